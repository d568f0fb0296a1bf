package dalvalin.profile.bean;

import org.dom4j.DocumentException;
import org.hibernate.HibernateException;

/**
 * Hibernate user type storing AnalysisResults in one character column (analysis_results_xml) as
 * the XML of its P3Properties. NULL maps to null.
 */
public class AnalysisResultsType extends StringFormUserType {

    @Override
    public Class<?> returnedClass() {
        return AnalysisResults.class;
    }

    @Override
    protected String toStringForm(Object value) {
        // The value is never null here; the base class turns null into NULL before calling.
        return ((AnalysisResults) value).getP3Properties().toXMLString();
    }

    @Override
    protected Object fromStringForm(String xml) throws HibernateException {
        P3Properties p = new P3Properties();
        try {
            // An empty string leaves no values, so every result reads back as -1 and the flags as
            // 0.
            p.setProperties(xml);
        } catch (DocumentException e) {
            // A parse error fails the load instead of giving results with all defaults.
            throw new HibernateException("Invalid analysis results XML", e);
        }
        AnalysisResults results = new AnalysisResults();
        results.setP3Properties(p);
        return results;
    }

    /**
     * A copy of the results themselves, without the XML round trip.
     */
    @Override
    public Object deepCopy(Object value) {
        return value == null ? null : new AnalysisResults((AnalysisResults) value);
    }
}
