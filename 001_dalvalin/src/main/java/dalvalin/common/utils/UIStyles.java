package dalvalin.common.utils;

import java.awt.Font;

import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Holds some general styles to apply to the dalvalin Swing applicaitons.
 */
public class UIStyles {

    private UIStyles() {
    }

    public static void init() {
        // Lists and text fields get the 10-point font; labels get 11-point.
        Font defaultFont = ApplicationFont.SansSerif_PLAIN_10;
        
        /* resetting fonts for specific GUI components */
        FontUIResource defaultFontUI = new FontUIResource(defaultFont);
        UIManager.put("List.font", defaultFontUI);
        UIManager.put("TextField.font", defaultFontUI);
        UIManager.put("Label.font", new FontUIResource(ApplicationFont.SansSerif_PLAIN_11));
        
        /* set the look and feel */
        try {
            // Set after the font entries; failure is only printed and the current look and feel
            // stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    public static JRadioButton createRadio(String text) {
        JRadioButton button = new JRadioButton(text);
        // Non-opaque so the radio button shows its container's background.
        button.setOpaque(false);
        
        return button;
    }
    
}
