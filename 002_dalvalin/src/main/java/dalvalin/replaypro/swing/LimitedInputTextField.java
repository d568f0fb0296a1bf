package dalvalin.replaypro.swing;

import javax.swing.JTextField;

public class LimitedInputTextField extends JTextField{

    public LimitedInputTextField(int columns) {
        super(columns);
        // Replaces the default document so at most 21 characters can be typed or pasted.
        setDocument(new MaximumCharactersDocument(21));
    }

}
