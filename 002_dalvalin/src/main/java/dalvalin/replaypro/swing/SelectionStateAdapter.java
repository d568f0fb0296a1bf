/*
 * Keeps a toggle button and an action in step through the action's SELECTED_KEY property: item
 * events write the button's state to the action, and property events set the button. The
 * constructor registers both listeners at once.
 */
package dalvalin.replaypro.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;

public class SelectionStateAdapter implements PropertyChangeListener, ItemListener {

    private Action action;
    private AbstractButton toggleButton;

    public SelectionStateAdapter(Action _action, AbstractButton _toggleButton) {
        action = _action;
        toggleButton = _toggleButton;
        configure();
    }

    private void configure() {
        action.addPropertyChangeListener(this);
        toggleButton.addItemListener(this);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean value = e.getStateChange() == ItemEvent.SELECTED;
        action.putValue("SELECTED_KEY", value);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only this property is handled; changing the button here fires an item event that writes
        // the same value back to the action.
        if (evt.getPropertyName().equals("SELECTED_KEY")) {
            Boolean newSelectedState = (Boolean) evt.getNewValue();
            toggleButton.setSelected(newSelectedState);
        }
    }
}
