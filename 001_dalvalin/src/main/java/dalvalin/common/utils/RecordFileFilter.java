package dalvalin.common.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import dalvalin.common.ResourceReader;

/**
 * File Filter that accepts directories and Record files with a rec, recx or rec.gz extension.
 */
public class RecordFileFilter extends FileFilter
{

    private final ResourceReader resReader;

    /**
     * Constructs a RecordFileFilter with the given ResourceReader to get the description of the filter instance.
     *
     * @param resReader
     */
    public RecordFileFilter(ResourceReader resReader)
    {
        this.resReader = resReader;
    }

    @Override
    public boolean accept(File f)
    {

        if (f.isDirectory())
        {
            return true;
        }

        // Lowercased so ".REC" and ".Rec.GZ" match as well.
        String extension = f.getName().toLowerCase();

        // ".rec.gz" needs its own test because the name ends in ".gz", not ".rec".
        if (extension.endsWith(".rec") || extension.endsWith(".recx") || extension.endsWith(".rec.gz"))
        {
            return true;
        }

        return false;
    }

    @Override
    public String getDescription()
    {
        // With no ResourceReader the fixed English description is used instead of the resource
        // text.
        if (resReader == null)
        {
            return "Profile Record files";
        }
        else
        {
            return (resReader.getString("record-file-filter.description"));
        }
    }
}
