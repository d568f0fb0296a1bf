/*
 * Text field whose document refuses any insertion that would push its content past
 * Constants.MAX_NAME_FIELD_LENGTH characters.
 */
package dalvalin.replaypro.swing;

import javax.swing.JTextField;

import dalvalin.common.Constants;

public class LimitedInputTextField extends JTextField{

    public LimitedInputTextField(int columns) {
        super(columns);
        setDocument(new MaximumCharactersDocument(Constants.MAX_NAME_FIELD_LENGTH));
    }

}
