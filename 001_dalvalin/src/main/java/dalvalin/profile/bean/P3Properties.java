package dalvalin.profile.bean;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Named values with an XML string form, used for the metadata columns of recordings and for the
 * analysis results. The form is one element per value, in the order the values were set:
 * <pre>
 * &lt;properties&gt;&lt;property name="range" value="20.0"/&gt;...&lt;/properties&gt;
 * </pre>
 * No XML declaration is written, so the short meta columns (256 characters) hold a recording's
 * three values.
 */
public class P3Properties {

    private static final String ROOT_ELEMENT = "properties";
    private static final String PROPERTY_ELEMENT = "property";
    private static final String NAME_ATTRIBUTE = "name";
    private static final String VALUE_ATTRIBUTE = "value";

    /**
     * A LinkedHashMap keeps the order the values were set in, and the XML follows it. Setting a
     * name again replaces its value and keeps its first place.
     */
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void setProperty(String name, double value) {
        // Double.toString writes values such as 20.0, -1.0 or 1.0E-4, and parseDouble reads them
        // back exactly.
        properties.put(name, Double.toString(value));
    }

    public void setProperty(String name, int value) {
        properties.put(name, Integer.toString(value));
    }

    /**
     * A missing or non-numeric value gives defaultValue.
     */
    public double getPropertyAsDouble(String name, double defaultValue) {
        String value = properties.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A missing or non-integer value gives defaultValue.
     */
    public int getPropertyAsInteger(String name, int defaultValue) {
        String value = properties.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // A value written by setProperty(double), for example "0.0", is not an integer and
            // gives defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Replaces all values with those of the XML string. A null or empty string (a NULL column)
     * leaves no values, so every getter returns its default.
     */
    public void setProperties(String xml) throws DocumentException {
        // Cleared first, so a parse error leaves no values rather than the old ones.
        properties.clear();
        if (xml == null || xml.trim().length() == 0) {
            return;
        }
        // Only direct property children of the root are read; the root element's name is not
        // checked.
        Document document = DocumentHelper.parseText(xml);
        for (Iterator<?> it = document.getRootElement().elementIterator(PROPERTY_ELEMENT); it.hasNext();) {
            Element element = (Element) it.next();
            // A name that appears twice keeps its last value.
            properties.put(element.attributeValue(NAME_ATTRIBUTE), element.attributeValue(VALUE_ATTRIBUTE));
        }
    }

    public String toXMLString() {
        Element root = DocumentHelper.createElement(ROOT_ELEMENT);
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            root.addElement(PROPERTY_ELEMENT)
                    .addAttribute(NAME_ATTRIBUTE, entry.getKey())
                    .addAttribute(VALUE_ATTRIBUTE, entry.getValue());
        }
        // Writing the element instead of a document leaves out the XML declaration.
        return root.asXML();
    }
}
