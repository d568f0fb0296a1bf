/*
 * Gives a JFileChooser one shared icon for record files, matched case-insensitively on .rec, .recx
 * or .rec.gz endings.
 */
package dalvalin.common.utils;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * File View for getting Icons to use within JFileChooser implementations.
 */
public class RecordFileView extends FileView
{

    private Icon icon;

    public RecordFileView(Icon icon)
    {
        this.icon = icon;
    }

    @Override
    public Icon getIcon(File f)
    {
        if (f.isDirectory())
        {
            // Null lets the chooser use its default icon, so folders keep theirs.
            return null;
        }

        String extension = f.getName().toLowerCase();

        if (extension.endsWith(".rec") || extension.endsWith(".recx") || extension.endsWith(".rec.gz"))
        {
            return icon;
        }

        return null;
    }
}
