/*
 * Guards application exit. canExit shows a yes/no dialog built from injected resource values and
 * allows the exit only when the user picks Yes; willExit does nothing.
 */
package dalvalin;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.jdesktop.application.Resource;

public class ConfirmExitListener implements Application.ExitListener {

    @Resource(key = "exitOptionPane.confirmExitMessage")
    private String confirmMessage;
    @Resource(key = "exitOptionPane.icon")
    private Icon questionIcon;
    @Resource(key = "exitOptionPane.title")
    private String titleMessage;

    @Override
    public boolean canExit(EventObject e) {
        Object source = (e != null) ? e.getSource() : null;
        // The dialog is owned by the event source when that source is a Component, and by nothing
        // otherwise.
        Component owner = (source instanceof Component) ? (Component) source : null;
        int option = JOptionPane.showConfirmDialog(owner,confirmMessage,titleMessage,
            JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,questionIcon);
        // Closing the dialog without choosing returns CLOSED_OPTION, which is not YES_OPTION, so
        // the exit is refused.
        return (option == JOptionPane.YES_OPTION);
    }

    @Override
    public void willExit(EventObject event) {
    }
}
