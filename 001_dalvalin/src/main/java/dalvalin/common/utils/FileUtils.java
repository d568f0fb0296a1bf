package dalvalin.common.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * Holder for various utility methods used during the course of application development. These methods are of a static
 * variety.
 */
public class FileUtils
{

    private final static String PROFILEP3_DRIVE_NAME = "ProfileP3";

    /**
     * Matches any one of > < : " / \ | ? *, each escaped for both Java and the regex.
     */
    private final static String InvalidWindowsFilenameCharactersPattern = "[\\>\\<\\:\\\"\\/\\\\\\|\\?\\*]";

    /**
     * This method returns the file associated with the SD Card device. Unfortuantley this has to be done whilst the SD
     * card is mounted as a drive, can't pull it out of a card reader for coding purposes.
     *
     * @return the root whose display name starts with the ProfileP3 drive name, or null if none is found
     */
    public static File getProfileP3DriveFile()
    {
        // Display names come from the platform shell, so matching depends on the drive label the
        // OS reports.
        FileSystemView sysFilesystemView = FileSystemView.getFileSystemView();

        for (File drive : File.listRoots())
        {

            // A prefix match, so a label like "ProfileP3 (E:)" still counts; the first matching
            // root wins.
            if (sysFilesystemView.getSystemDisplayName(drive).startsWith(PROFILEP3_DRIVE_NAME))
            {
                return drive;
            }
        }

        // Null when no mounted root matches; callers must check before use.
        return null;
    }

    /**
     * Some characters can't appear in windows filenames. Uses a regex pattern to check for invalid characters and then
     * runs a cleaning over the name.
     *
     * @param suggestedName
     *
     * @return the name with every invalid character replaced by an underscore
     */
    public static String cleanWindowsFilename(String suggestedName)
    {
        // Each invalid character becomes one underscore, e.g. "a:b?.rec" gives "a_b_.rec". A null
        // name throws NullPointerException.
        return suggestedName.replaceAll(InvalidWindowsFilenameCharactersPattern, "_");
    }

    /**
     * Returns all the File that are files within an array of File. It recursivley steps through the all the directories
     * within the given array of File's and adds them to to it's return value. If the given File is not a directory then
     * it's added to the return value without checking the existing of data within it.
     *
     * @param rootFiles an array of Files that contains all sub-files and directories that you require
     *
     * @return a List of all files contained within the given root files.
     */
    public static List<File> recursiveLoadOfFiles(File[] rootFiles)
    {

        // Sized for the roots only; directories expand the list beyond this.
        List<File> results = new ArrayList<File>(rootFiles.length);

        for (File rootFile : rootFiles)
        {
            // listFiles returns null for a directory that cannot be read: it is kept like a file, so
            // the caller reports it as not read.
            File[] children = rootFile.isDirectory() ? rootFile.listFiles() : null;
            if (children != null)
            {
                results.addAll(recursiveLoadOfFiles(children));
            }
            else
            {
                // Anything that is not a readable directory is kept, including paths that do not exist.
                results.add(rootFile);
            }
        }

        return results;
    }

}
