/*
 * Tracks whether any registered Swing input component has been edited since its last reset. add
 * picks a listener by component type, and each listener calls change. change sets that component's
 * flag in a map and sends a ChangeEvent, with the component as its source, to every registered
 * dalvalin ChangeListener. isChanged reports whether any flag is set, and resetAll clears them
 * all. While disabled, edits neither set flags nor notify listeners.
 */
package dalvalin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;

public class ChangeManager {

    private boolean enabled = true;
    /**
     * A component appears here only after add or reset. Hashtable rejects null keys, so change or
     * reset with null throws NullPointerException.
     */
    private Map<JComponent, Boolean> components = new Hashtable<JComponent, Boolean>(15);
    private List<ChangeListener> changeListeners = new ArrayList<ChangeListener>(3);

    public void change(final JComponent c) {
        // A disabled edit is dropped entirely: no flag is set and no listener is told.
        if (!enabled) return;

        components.put(c, true);
        notifyListeners(c);
    }

    public void reset(final JComponent c) {
        components.put(c, false);
    }

    /**
     * Other component types are ignored and never tracked. JFormattedTextField extends JTextField,
     * so the first text branch already catches it. Of the buttons, only JCheckBox is tracked.
     */
    public void add(final JComponent c) {
        if (c instanceof JSpinner) {
            addSpiner((JSpinner) c);
        } else if (c instanceof JTextField || c instanceof JTextArea || c instanceof JFormattedTextField) {
            addTextField((JTextComponent) c);
        } else if (c instanceof JComboBox) {
            addCombobox((JComboBox) c);
        } else if (c instanceof JXDatePicker) {
            addDatePicker((JXDatePicker) c);
        } else if (c instanceof JCheckBox) {
            addAbstractButton((AbstractButton) c);
        }
    }

    private void addAbstractButton(final AbstractButton button) {
        // The button starts clean. Each click fires the action, so checking and then unchecking it
        // still leaves it marked changed.
        reset(button);
        button.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                change(button);
            }
        });
    }

    public void addDatePicker(final JXDatePicker datePicker) {
        reset(datePicker);
        datePicker.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                // Other property changes of the picker are ignored; only a change of the date
                // property counts as an edit.
                if ("date".equals(evt.getPropertyName())) {
                    change(datePicker);
                }
            }
        });
    }

    public void addCombobox(final JComboBox combo) {
        reset(combo);
        // JComboBox also fires actionPerformed on a programmatic setSelectedItem, so setting a
        // value while enabled marks the combo as changed.
        combo.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                change(combo);
            }
        });
    }

    public void addSpiner(final JSpinner spinner) {
        reset(spinner);
        spinner.addChangeListener(new javax.swing.event.ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                change(spinner);
            }
        });
    }

    public void addTextField(final JTextComponent txt) {
        reset(txt);
        txt.getDocument().addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent dev) {
                // Inserts and removals both go through changedUpdate, so typing, deleting and
                // attribute changes all share the same focusable-and-editable check.
                changedUpdate(dev);
            }

            public void removeUpdate(DocumentEvent dev) {
                changedUpdate(dev);
            }

            public void changedUpdate(DocumentEvent dev) {
                // Only an edit of the text of an editable, focusable field marks it changed; a
                // caret move does not.
                if (txt.isFocusable() && txt.isEditable()) {
                    change(txt);
                }
            }
        });
    }

    public void resetAll() {
        // Only the flags are cleared. Components stay registered, and their listeners keep
        // reporting later edits.
        Iterator<JComponent> it = components.keySet().iterator();
        while (it.hasNext()) {
            reset(it.next());
        }
    }

    /**
     * Returns true as soon as one flag is set. An empty map, or one where every flag is false,
     * gives false.
     */
    public boolean isChanged() {
        Iterator<Boolean> it = components.values().iterator();
        while (it.hasNext()) {
            if (it.next().booleanValue()) {
                return true;
            }
        }
        return false;
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    public void removeAllChangeListeners() {
        changeListeners = new ArrayList<ChangeListener>(3);
    }

    private void notifyListeners(JComponent c) {
        for (ChangeListener l : changeListeners) {
            // Each listener gets its own event. If a listener adds or removes listeners during
            // this loop, the ArrayList iterator throws ConcurrentModificationException.
            l.stateChanged(new ChangeEvent(c));
        }
    }

    /**
     * Disabling keeps the existing flags and only stops new edits from being recorded.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
