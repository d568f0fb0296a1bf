/*
 * Shared java.awt.Font constants in Arial, Dialog and SansSerif at sizes 9 to 12 points, each
 * built once when the class loads and read statically.
 */
package dalvalin.common.utils;

import java.awt.Font;

/**
 * Holds Font constants used by Applications throughout Dalvalin.
 */
public class ApplicationFont
{

    public static final Font ARIAL_BOLD_10 = new Font("Arial", Font.BOLD, 10);

    public static final Font ARIAL_BOLD_11 = new Font("Arial", Font.BOLD, 11);

    public static final Font ARIAL_BOLD_12 = new Font("Arial", Font.BOLD, 12);

    public static final Font DIALOG_BOLD_10 = new Font("Dialog", Font.BOLD, 10);

    public static final Font DIALOG_BOLD_11 = new Font("Dialog", Font.BOLD, 11);

    public static final Font DIALOG_BOLD_12 = new Font("Dialog", Font.BOLD, 12);

    public static final Font SansSerif_BOLD_11 = new Font("SansSerif", Font.BOLD, 11);

    public static final Font SansSerif_PLAIN_11 = new Font("SansSerif", Font.PLAIN, 11);

    public static final Font SansSerif_PLAIN_10 = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * BOLD and ITALIC are bit flags, so OR-ing them asks for bold italic.
     */
    public static final Font SansSerif_BOLDITALIC_11 = new Font("SansSerif", Font.BOLD | Font.ITALIC, 11);

    /**
     * ITALIC alone gives plain italic, because PLAIN is zero.
     */
    public static final Font SansSerif_PLAINITALIC_11 = new Font("SansSerif", Font.ITALIC, 11);

    public static final Font SansSerif_BOLD_9 = new Font("SansSerif", Font.BOLD, 9);

    /**
     * Private, so the class is never instantiated.
     */
    private ApplicationFont()
    {}

}
