/*
 * Builds the main window view: a menu bar whose items are bound to the controller's actions, a
 * centred actions toolbar, and a bottom strip with a status label on the left and a logo on the
 * right. The status label doubles as the busy indicator. showBusy starts its animation with an
 * initializing message, and the two stop methods end it either with the warning colour and
 * resource-formatted text or with the success colour, literal text and a tooltip.
 */
package dalvalin.replaypro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;

import org.jdesktop.application.FrameView;
import org.jdesktop.swingx.JXBusyLabel;

public class UserInterfaceImpl extends FrameView implements UserInterface {
	
	private final Context context;
	private final Controller controller;
	
	
	/**
	 * Created by buildUI during construction, so it is set before any of the busy methods can run.
	 */
	private JXBusyLabel busyLabel;
	
	
	public UserInterfaceImpl(Context ctx, Controller controller) {
		super(ctx.getApplication());
		context = ctx;
		this.controller = controller;
		buildUI(ctx.getResReader());
	}

	@Override
	public void showBusy() {
		busyLabel.setText(context.getResReader().getString("replaypro.message.database.initializing"));
		busyLabel.setBusy(true);
	}

	@Override
	public void stopBusyWithWarning(String key, Object[] args) {

		// switch color...
		busyLabel.setForeground(SwingUtils.DALVALIN_WARNING_COLOR);

		busyLabel.setBusy(false);

		// Args fill the key's placeholders; with null the plain resource string is used.
		if(args != null){
			busyLabel.setText(context.getResReader().getString(key, args));
		}else{
			busyLabel.setText(context.getResReader().getString(key));
		}

		// Clearing the icon leaves only the text in the status strip.
		busyLabel.setIcon(null);
	}
	
	@Override
	public void stopBusyWithSuccess(String text, String tooltipText) {
		busyLabel.setBusy(false);
		busyLabel.setIcon(null);
		busyLabel.setForeground(SwingUtils.DALVALIN_DARK_BLUE);

		busyLabel.setText(text);
		// Unlike the warning path, the text and tooltip here are shown as given, not looked up as
		// resource keys.
		busyLabel.setToolTipText(tooltipText);
	}
	
	
	// initialize the content.
	private void buildUI(ResourceReader resReader){

		setMenuBar(createMenuBar());

		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		// menu-bar
		JToolBar actionsBar = new ActionsMenuBar(context, controller);

		// bottom stuff...
		// --------------

		busyLabel = new JXBusyLabel();
		busyLabel.setOpaque(false);

		busyLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Initial colour only; the stop methods replace it with the warning colour or dark blue.
		busyLabel.setForeground(new Color(0, 116, 198));
		busyLabel.setFont( resReader.getFont("replaypro.busyLabel.font"));

		busyLabel.setBorder(BorderFactory.createEmptyBorder(0,5,7,0));

		// Base and highlight colours of the spinning painter shown while busy.
		busyLabel.getBusyPainter().setBaseColor(SwingUtils.DALVALIN_DARK_BLUE);
		busyLabel.getBusyPainter().setHighlightColor(SwingUtils.WINDOWS_DEFAULT_BACKGROUND);


		JLabel logoLabel = new JLabel();
		logoLabel.setOpaque(false);
		logoLabel.setIcon( resReader.getIcon("replaypro.logoLabel.icon"));
		logoLabel.setBorder(BorderFactory.createEmptyBorder(0,0,5,12));

		// Bottom alignment in the horizontal box lines both labels up on their lower edges.
		busyLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		logoLabel.setAlignmentY(Component.BOTTOM_ALIGNMENT);

		// align the text labels to the bottom...
		Box bottom = Box.createHorizontalBox();
		bottom.add(busyLabel);
		// Glue absorbs the spare width, keeping the status label at the left and the logo at the
		// right.
		bottom.add(Box.createHorizontalGlue());
		bottom.add(logoLabel);

		JPanel centerPanel = new JPanel(new GridBagLayout());
		centerPanel.setOpaque(false);
		// Default constraints place the toolbar alone in the middle of the centre area without
		// stretching it.
		centerPanel.add(actionsBar, new GridBagConstraints());

		content.add(centerPanel, BorderLayout.CENTER);
		content.add(bottom, BorderLayout.SOUTH);

		setComponent(content);
	}


	private JMenuBar createMenuBar(){

		JMenuBar mainMenu = new JMenuBar();
		ResourceReader resReader = context.getResReader();

		JMenu fileMenu = new JMenu();
		fileMenu.setText(resReader.getString("menu-bar.file.text"));

		JMenu helpMenu = new JMenu();
		helpMenu.setText(resReader.getString("menu-bar.help.text"));
		
		
		JMenu handsetMenu = new JMenu();
		handsetMenu.setText(resReader.getString("menu-bar.handset.text"));
		
		
		JMenu databaseMenu = new JMenu();
		databaseMenu.setText(resReader.getString("menu-bar.database.text"));
		

		// create menu-items

		JMenuItem exitMenuItem = new JMenuItem();
		// Each item takes its text and behaviour from the controller's shared action, so enabling
		// or disabling that action also changes the item.
		exitMenuItem.setAction( controller.getActionMap().get(Controller.ACTION_QUIT));

		// handset
		JMenuItem commsSettings = new JMenuItem();
		commsSettings.setAction( controller.getActionMap().get(Controller.ACTION_COMMS_PROPERTIES));

		JMenuItem connect = new JMenuItem();
		connect.setAction( controller.getActionMap().get(Controller.ACTION_CONNECT_P2_HANDSET));

		// database
		JMenuItem searchRecords = new JMenuItem();
		searchRecords.setAction( controller.getActionMap().get(Controller.ACTION_BROWSE_RECORD_DATABASE));

		JMenuItem configDatabase = new JMenuItem();
		// Same action that ready starts automatically on a first run.
		configDatabase.setAction( controller.getActionMap().get(Controller.ACTION_CONFIG_DB_CONNECTIONS));

		JMenuItem export2CBDFile = new JMenuItem();
		export2CBDFile.setAction( controller.getActionMap().get(Controller.ACTION_EXPORT_CBD_FILE));
		
		JMenuItem importRecords = new JMenuItem();
		importRecords.setAction( controller.getActionMap().get(Controller.ACTION_IMPORT_RECORDS));


		// help...
		JMenuItem about = new JMenuItem();
		about.setAction( controller.getActionMap().get(Controller.ACTION_ABOUT));

		JMenuItem refresh = new JMenuItem();
		refresh.setAction( controller.getActionMap().get(Controller.ACTION_REFRESH));

		// add menu-items to menu.
		helpMenu.add(about);

		fileMenu.add(refresh);
		fileMenu.addSeparator();
		fileMenu.add(exitMenuItem);

		databaseMenu.add(searchRecords);
		databaseMenu.add(importRecords);
		databaseMenu.add(configDatabase);
		databaseMenu.addSeparator();
		databaseMenu.add(export2CBDFile);
		
		// handset menu
		handsetMenu.add(commsSettings);
		handsetMenu.add(connect);

		mainMenu.add(fileMenu);
		mainMenu.add(handsetMenu);
		mainMenu.add(databaseMenu);
		// Glue pushes the help menu to the right end of the bar.
		mainMenu.add(Box.createHorizontalGlue());
		mainMenu.add(helpMenu);

		return mainMenu;
	}

}
