/*
 * Builds a fixed, transparent toolbar with three icon-only buttons in one row and a caption label
 * under each button in a second row, laid out on a GridBagLayout. Each button's behaviour comes
 * from an Action looked up in the controller's action map by a Controller key. Icons, rollover
 * icons, tooltips, caption text and fonts all come from the context's resource reader.
 */
package dalvalin.replaypro;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JToolBar;

import dalvalin.common.Context;

import org.jdesktop.swingx.JXLabel;

/**
 * Toolbar holding the main action buttons with a label beneath each.
 */
class ActionsMenuBar extends JToolBar {

    ActionsMenuBar(Context context, Controller controller) {
        setFloatable(false);
        setOrientation(HORIZONTAL);
        setOpaque(false);

        JButton p2HandsetButton = new JButton();
        p2HandsetButton.setName("p2HandsetButton");
        // setAction runs first because it copies the action's name, and its icon if it has one,
        // onto the button. The later setIcon and setText("") calls then override those values,
        // leaving an icon-only button that still fires the action.
        p2HandsetButton.setAction(controller.getActionMap().get(Controller.ACTION_CONNECT_P2_HANDSET));
        p2HandsetButton.setIcon(context.getResReader().getIcon("replaypro.p2HandsetButton.icon"));
        p2HandsetButton.setRolloverIcon(context.getResReader().getIcon("replaypro.p2HandsetButton.rolloverIcon"));
        p2HandsetButton.setText("");
        // With no content fill, no opacity and no focus ring, only the icon, or the rollover icon
        // under the mouse, is painted over the toolbar.
        p2HandsetButton.setContentAreaFilled(false);
        p2HandsetButton.setOpaque(false);
        p2HandsetButton.setFocusPainted(false);
        p2HandsetButton.setToolTipText(context.getResReader().getString("replaypro.p2HandsetButton.toolTipText"));
		
        JButton searchDatabaseButton = new JButton();
        searchDatabaseButton.setName("searchDatabaseButton");
        searchDatabaseButton.setAction(controller.getActionMap().get(Controller.ACTION_BROWSE_RECORD_DATABASE));
        searchDatabaseButton.setIcon(context.getResReader().getIcon("replaypro.searchDatabaseButton.icon"));
        searchDatabaseButton.setRolloverIcon(context.getResReader().getIcon("replaypro.searchDatabaseButton.rolloverIcon"));
        searchDatabaseButton.setText("");
        searchDatabaseButton.setContentAreaFilled(false);
        searchDatabaseButton.setOpaque(false);
        searchDatabaseButton.setFocusPainted(false);
        searchDatabaseButton.setToolTipText(context.getResReader().getString("replaypro.searchDatabaseButton.toolTipText"));

        JButton importRecordsButton = new JButton();
        importRecordsButton.setName("importRecordsButton");
        importRecordsButton.setAction(controller.getActionMap().get(Controller.ACTION_IMPORT_RECORDS));
        importRecordsButton.setIcon(context.getResReader().getIcon("replaypro.importRecordsButton.icon"));
        importRecordsButton.setRolloverIcon(context.getResReader().getIcon("replaypro.importRecordsButton.rolloverIcon"));
        importRecordsButton.setText("");
        importRecordsButton.setContentAreaFilled(false);
        importRecordsButton.setOpaque(false);
        importRecordsButton.setFocusPainted(false);
        importRecordsButton.setToolTipText(context.getResReader().getString("replaypro.importRecordsButton.toolTipText"));

		// Replaces the toolbar's own layout so buttons and captions can line up in columns; this
		// has to happen before any of the add calls.
		setLayout(new GridBagLayout());

        // A single constraints object is reused for every add, which works because GridBagLayout
        // copies the constraints when each component is added. The insets give 10 pixels left,
        // right and below, and none above.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(0,10,10,10);

		add(p2HandsetButton, c);
        c.gridx++;
		add(searchDatabaseButton, c);
        c.gridx++;
		add(importRecordsButton, c);
        
        // Going back to column 0 on row 1 puts each caption under the button added at the same
        // gridx: column 0 for the first button, 1 for the second, 2 for the third.
        c.gridx = 0;
        c.gridy = 1;
        JXLabel p2ImportLabel = new JXLabel(context.getResReader().getString("replaypro.p2ImportLabel.text"));
        p2ImportLabel.setOpaque(false);
        p2ImportLabel.setFont(context.getResReader().getFont("replaypro.p2ImportLabel.font"));
        add(p2ImportLabel, c);

        c.gridx++;
        JXLabel auxiliaryLabel = new JXLabel(context.getResReader().getString("replaypro.auxiliaryLabel.text"));
        auxiliaryLabel.setOpaque(false);
        auxiliaryLabel.setFont(context.getResReader().getFont("replaypro.auxiliaryLabel.font"));
        add(auxiliaryLabel, c);
        // This increment moves to column 2, so the third caption lands under the third button.
        c.gridx++;

        JXLabel fileSystemImportLabel = new JXLabel(context.getResReader().getString("replaypro.fileSystemImportLabel.text"));
        fileSystemImportLabel.setOpaque(false);
        fileSystemImportLabel.setFont(context.getResReader().getFont("replaypro.fileSystemImportLabel.font"));
        add(fileSystemImportLabel, c);
    }
}
