/*
 * Dialog that closes when Escape is pressed, acting the same way as the window's close button.
 * Each constructor binds Escape in the root pane's input maps to an action that calls close. close
 * then reads the default close operation and hides, disposes, exits or does nothing to match it.
 */
package dalvalin.swing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class EscapeDialog extends JDialog
{
  private static final KeyStroke ESCAPE = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0, false );

  public EscapeDialog() {
    super();
    
    atachEscapeListener();
  }
 
  public EscapeDialog( Frame owner, String title ) {
    super( owner, title );
    
    atachEscapeListener();
  }
  
  /**
   * Implementation has to close the dialog with same action like system close window (X)
   */
  protected void close() {
    int closeOperation = getDefaultCloseOperation();
    
    switch (closeOperation) {
      case WindowConstants.DO_NOTHING_ON_CLOSE:
        break;
      case WindowConstants.HIDE_ON_CLOSE:
        this.setVisible(false);
        break;
      case WindowConstants.DISPOSE_ON_CLOSE:
        this.dispose();
        break;
      case WindowConstants.EXIT_ON_CLOSE:
        System.exit(0);
        break;
      // Any other close operation falls back to disposing the dialog.
      default:
        this.dispose();
    }
  }

  private void atachEscapeListener() {
    Action escapeAction = new AbstractAction() {
      @Override
      public void actionPerformed( ActionEvent e ) {
       close();
      }
    };
    
    // Binding Escape in both the focused-window map and the focused map makes it work wherever
    // focus sits inside the dialog.
    getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put( ESCAPE, "ESCAPE" );
    getRootPane().getInputMap( JComponent.WHEN_FOCUSED).put( ESCAPE, "ESCAPE" );
    getRootPane().getActionMap().put( "ESCAPE", escapeAction );
  }
}
