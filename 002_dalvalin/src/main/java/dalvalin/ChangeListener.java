/*
 * Callback that ChangeManager invokes each time a tracked component is edited.
 */
package dalvalin;

import javax.swing.event.ChangeEvent;

public interface ChangeListener {

    public void stateChanged(ChangeEvent e);
    
}
