package dalvalin.replaypro.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaximumCharactersDocument extends PlainDocument {

    /**
     * Maximum total length of the document.
     */
    private int characterCount = 0;

    /**
     * Constructs a PlainDocument with a maximum number of characters allowed.
     * @param count The maximum number of characters allowed before the input
     * to this document is refused.
     */
    public MaximumCharactersDocument(final int count) {
        characterCount = count;
    }

    /** {@inheritDoc} */
    @Override
    public void insertString(final int offs, final String str,
                             final AttributeSet atrSet) throws BadLocationException {
        // A null insert is ignored.
        if (str == null) {
            return;
        }
        final String old = getText(0, getLength());
        // The resulting text is built only to measure it. With limit 21 and 20 characters present,
        // inserting "ab" gives 22, so the whole insert is dropped, not truncated.
        final String newString = old.substring(0, offs) + str + old.substring(offs);
        if ((newString.length()) <= characterCount) {
            super.insertString(offs, str, atrSet);
        }
    }
}
