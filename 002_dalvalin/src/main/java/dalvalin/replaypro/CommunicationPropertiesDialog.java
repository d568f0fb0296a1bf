/*
 * A dialog whose single tab holds two combo boxes, one for the serial port and one for the baud
 * rate. Each combo writes its choice straight to ProfilePreferences as soon as it fires an action
 * event, so there is no separate OK or apply step. The constructor builds the layout, fixes the
 * size, and centres the dialog over the main frame.
 */
package dalvalin.replaypro;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.DefaultEventComboBoxModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.comm.ProfileConnector;
import dalvalin.swing.EscapeDialog;

/**
 * Lets the user choose the serial port and baud rate used for communication.
 */
public class CommunicationPropertiesDialog extends EscapeDialog {
    
    /**
     * With setResizable(false) the dialog stays at this shared fixed size.
     */
    private static final Dimension DEFAULT_SIZE = SwingUtils._320x240;
    
    public CommunicationPropertiesDialog(Context context) {
        super(context.getMainFrame(), context.getResReader().getString("diag.comms-properties.title"));
        initLayout(context.getResReader());
        setSize(DEFAULT_SIZE);
        setResizable(false);
        SwingUtils.centerDialogOnFrame(this, context.getMainFrame());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }
    
    private void initLayout(ResourceReader resReader) {
        final JTabbedPane tabbedPane = new JTabbedPane();
        // Two rows with 0 columns means the column count comes from the components; with two
        // panels the port box sits above the baud box.
        JPanel commPortPanel = new JPanel(new GridLayout(2, 0));
        commPortPanel.setOpaque(false);

        JPanel commPortCombo = new JPanel();
        commPortCombo.setOpaque(false);
        commPortCombo.setBorder(SwingUtils.createTitledBorder(resReader.getString("diag.comms-properties.border.commport")));
        commPortCombo.add(new PortCombobox());

        JPanel baudRate = new JPanel();
        baudRate.setOpaque(false);
        baudRate.setBorder(SwingUtils.createTitledBorder(resReader.getString("diag.comms-properties.border.baudrate")));
        baudRate.add(new BaudRateCombo());

        commPortPanel.add(commPortCombo);
        commPortPanel.add(baudRate);

        tabbedPane.add(resReader.getString("diag.comms-properties.comms-port-tab.title"), commPortPanel);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        content.add(tabbedPane, BorderLayout.CENTER);
    }
    
    private static class PortCombobox extends JComboBox {
        PortCombobox() {
            // The port list is read once, when the combo is built, so ports that appear later only
            // show the next time the dialog is opened.
            final List<String> ports = ProfileConnector.getSerialPortNameList();
            setModel(new DefaultEventComboBoxModel(GlazedLists.eventList(ports)));
            // The stored port is selected before the listener is attached, so this initial
            // selection does not write back to preferences. A stored value that is not in the list
            // leaves the selection as the model's default.
            setSelectedItem(ProfilePreferences.getSerialPort());
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent aev) {
                    // Saves on every action event, including when the same item is chosen again.
                    ProfilePreferences.setSerialPort(PortCombobox.this.getSelectedItem().toString());
                }
            });
        }
    }
    
    private static class BaudRateCombo extends JComboBox {
        BaudRateCombo() {
            // 9600 is the only rate offered. It is stored as an Integer, and the stored preference
            // selects it only if it is equal to that item.
            super(new Object[] {9600});
            setSelectedItem(ProfilePreferences.getBaudRate());
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent aev) {
                    // The selected Integer is turned back into a number through its text, so 9600
                    // becomes "9600" and then 9600.
                    ProfilePreferences.setBaudRate(Integer.parseInt(BaudRateCombo.this.getSelectedItem().toString()));
                }
            });
        }
    }
    
}
