/*
 * Previews the header fields of a record file next to a file chooser while the user browses. The
 * constructor registers the panel as a property listener on the given chooser. On a directory or
 * selection change it reads the file with RecordFileFactory and fills a text area with labelled
 * fields. Otherwise it clears the text area or shows a failure message.
 */
package dalvalin.replaypro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.exin.RecordFileFactory;

class ChooserAccesory extends JPanel implements PropertyChangeListener {
    /**
     * Date-time format for the default locale, reused for the timestamp in every preview.
     */
    private final DateFormat df = DateFormat.getDateTimeInstance();
    private final JTextComponent infoTxtArea;
    
    private final ResourceReader resReader;
    
    ChooserAccesory(JFileChooser fc, ResourceReader resReader) {
        super(new BorderLayout());
        this.resReader = resReader;
        
        // Registering during construction means the panel hears every chooser property change from
        // the start; propertyChange filters out the ones that do not matter.
        fc.addPropertyChangeListener(this);
        setOpaque(false);
        setPreferredSize(new Dimension(150, 150));
        setBorder(SwingUtils.createTitledBorder(resReader.getString("diag.file-chooser.accesory.bordertext")));

        infoTxtArea = new JTextArea();
        infoTxtArea.setOpaque(false);
        // The text area uses the panel's current font, resized to 11 points.
        infoTxtArea.setFont(getFont().deriveFont(11f));
        add(infoTxtArea, BorderLayout.CENTER);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        boolean update = false;
        File selectedfile = null;
        String property = evt.getPropertyName();

        // For both property names the new value is a File or null. On a directory change it is the
        // new directory, which fillDetails treats as a reason to clear the preview.
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property)
                || JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property)) {
            update = true;
            selectedfile = (File)evt.getNewValue();

        }
        if (update)
            fillDetails(selectedfile);
    }

    private void fillDetails(File file) {
        /* only single record files are previewed */
        if (file == null || file.isDirectory() || file.getAbsolutePath().endsWith(".records")) {
            infoTxtArea.setText("");
            return;
        }
        try {
            Record rec = RecordFileFactory.read(file, true);
            // 160 is only an initial capacity hint; the builder grows if the text is longer.
            StringBuilder builder = new StringBuilder(160);
            builder.append(resReader.getString("diag.file-chooser.accesory.record"));
            // Each field is written as its label line followed by the value on the next line,
            // indented three spaces. The last field has no trailing newline.
            builder.append("\n   ");
            builder.append(rec.getRecordNumber());
            builder.append("\n");

            builder.append(resReader.getString("diag.file-chooser.accesory.timestamp"));
            builder.append("\n   ");
            builder.append(df.format(rec.getTimestamp()));
            builder.append("\n");

            builder.append(resReader.getString("diag.file-chooser.accesory.substation"));
            builder.append("\n   ");
            builder.append(rec.getSubstation());
            builder.append("\n");

            builder.append(resReader.getString("diag.file-chooser.accesory.breakerid"));
            builder.append("\n   ");
            builder.append(rec.getBreaker());
            builder.append("\n");

            builder.append(resReader.getString("diag.file-chooser.accesory.breakertype"));
            builder.append("\n   ");
            builder.append(rec.getType());
            builder.append("\n");

            builder.append(resReader.getString("diag.file-chooser.accesory.profile"));
            builder.append("\n   ");
            builder.append(rec.getDevice());

            infoTxtArea.setText(builder.toString());
        }
        catch (Exception e) {
            // Any exception from reading the file or building the text replaces the whole preview
            // with the parse-failure message.
            infoTxtArea.setText(resReader.getString("diag.file-chooser.accesory.parsefailtext"));
        }
    }
}
