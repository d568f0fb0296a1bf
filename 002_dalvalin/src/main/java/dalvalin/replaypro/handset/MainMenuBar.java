/*
 * Builds the Actions menu from the application's named actions: read headers, read data, reset
 * handset time and quit, in that order and split into groups by separators. Each item shares the
 * action object, so its text, icon and enabled state follow the application's properties.
 */
package dalvalin.replaypro.handset;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import dalvalin.swing.ApplicationMenuBar;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A menu bar for the Data Downloader application.
 */
public class MainMenuBar
        extends ApplicationMenuBar
{

    /**
     * Builds the actions menu of the application.
     */
    public MainMenuBar()
    {
        // The menu's own texts come from this class's resource map.
        ResourceMap resources = Application.getInstance().getContext().getResourceMap(
                (MainMenuBar.class));

        JMenu actionsMenu = new JMenu();
        actionsMenu.setName("actions");

        JMenuItem loadRecordHeadersMenuItem = new JMenuItem();
        // Items bound to an action take their label from it and are enabled or disabled with it.
        loadRecordHeadersMenuItem.setAction(getActionByName(Actions.READ_RECORD_HEADER_ACTION));

        JMenuItem resetTimeMenuItem = new JMenuItem();
        resetTimeMenuItem.setAction(getActionByName(Actions.RESET_HANDSET_TIME_ACTION));

        JMenuItem readRecordDataMenuItem = new JMenuItem();
        readRecordDataMenuItem.setAction(getActionByName(Actions.READ_RECORD_DATA_ACTION));

        JMenuItem quitMenuItem = new JMenuItem();
        quitMenuItem.setAction(getActionByName(Actions.QUIT_APP_ACTION));
        // Fills the menu's text and properties from resources found through its name "actions",
        // which was set above.
        resources.injectComponent(actionsMenu);
        actionsMenu.add(loadRecordHeadersMenuItem);
        actionsMenu.add(readRecordDataMenuItem);
        actionsMenu.addSeparator();
        actionsMenu.add(resetTimeMenuItem);
        actionsMenu.addSeparator();
        actionsMenu.add(quitMenuItem);

        add(actionsMenu);
    }
}
