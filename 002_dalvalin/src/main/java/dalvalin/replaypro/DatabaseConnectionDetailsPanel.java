/*
 * Builds a Swing form that describes a MySQL or MSSQL connection, with a type combo, host, port,
 * database name and alias in a two-column grid. The single-argument constructor builds an empty
 * form; the other prefills it from an existing database and locks the type. One shared verifier
 * checks each text field when it loses focus and colours invalid fields.
 * getConfiguredDatabaseConnection reruns all four checks and builds the matching database object,
 * or returns null.
 */
package dalvalin.replaypro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.db.MSSqlDatabase;
import dalvalin.profile.db.MysqlDatabase;
import dalvalin.profile.db.ReplayProDatabase;
import dalvalin.swing.ClearPanel;

public class DatabaseConnectionDetailsPanel extends ClearPanel {

	/**
	 * These strings are both the combo items and the values compared against the selection when
	 * the connection is built.
	 */
	private static final String MYSQL = "MySQL";
	private static final String MSSQL = "MSSQL";

	private transient JTextField locationField;
	private transient JTextField portField;
	private transient JTextField nameField;
	private transient JTextField aliasField;
	/**
	 * Restored on a field when it passes verification again.
	 */
	private transient Color defaultBackground;
	private transient JComboBox connectionTypeCombo;

	public DatabaseConnectionDetailsPanel(Context context, ReplayProDatabase database) {
		this(context);

		// The type is locked when editing; a database of another subclass leaves the combo on its
		// initial first item, MySQL.
		connectionTypeCombo.setEnabled(false);
		if (database instanceof MysqlDatabase) {
			connectionTypeCombo.setSelectedItem(MYSQL);
		} else if (database instanceof MSSqlDatabase) {
			connectionTypeCombo.setSelectedItem(MSSQL);
		}

		locationField.setText(database.getHostString());
		portField.setText(database.getPort());
		nameField.setText(database.getDatabaseName());
		aliasField.setText(database.getAlias());
	}

	public DatabaseConnectionDetailsPanel(Context context) {
		JLabel dbTypeLabel;
		JLabel locationLabel;
		JLabel portLabel;
		JLabel nameLabel;
		JLabel aliasLabel;
		InputVerifier verifier;

		ResourceReader resources = context.getResReader();
		defaultBackground = UIManager.getColor("TextField.background");

		connectionTypeCombo = new JComboBox(new String[] { MYSQL, MSSQL });

		dbTypeLabel = new JLabel(resources.getString("diag.connections.newconnection.type.text"));
		dbTypeLabel.setFont(resources.getFont("diag.connections.newconnection.type.font"));
		dbTypeLabel.setToolTipText(resources.getString("diag.connections.newconnection.type.toolTipText"));

		locationLabel = new JLabel(resources.getString("diag.connections.newconnection.location.text"));
		locationLabel.setFont(resources.getFont("diag.connections.newconnection.type.font"));
		locationLabel.setToolTipText(resources.getString("diag.connections.newconnection.location.toolTipText"));

		portLabel = new JLabel(resources.getString("diag.connections.newconnection.port.text"));
		portLabel.setFont(resources.getFont("diag.connections.newconnection.port.font"));
		portLabel.setToolTipText(resources.getString("diag.connections.newconnection.port.toolTipText"));

		nameLabel = new JLabel(resources.getString("diag.connections.newconnection.name.text"));
		nameLabel.setFont(resources.getFont("diag.connections.newconnection.name.font"));
		nameLabel.setToolTipText(resources.getString("diag.connections.newconnection.name.toolTipText"));

		aliasLabel = new JLabel(resources.getString("diag.connections.newconnection.alias.text"));
		aliasLabel.setFont(resources.getFont("diag.connections.newconnection.alias.font"));
		aliasLabel.setToolTipText(resources.getString("diag.connections.newconnection.alias.toolTipText"));

		// One verifier instance serves all four fields and tells them apart by object identity.
		verifier = new DetailsInputVerifier();

		locationField = new JTextField();
		locationField.setName("locationTxt");
		locationField.setInputVerifier(verifier);
		// Copies the label's tooltip.
		locationField.setToolTipText(locationLabel.getToolTipText());

		portField = new JTextField();
		portField.setName("portTxt");
		portField.setInputVerifier(verifier);
		portField.setToolTipText(portLabel.getToolTipText());

		nameField = new JTextField();
		nameField.setName("nameTxt");
		nameField.setInputVerifier(verifier);
		nameField.setToolTipText(nameLabel.getToolTipText());

		aliasField = new JTextField();
		aliasField.setName("aliasTxt");
		aliasField.setInputVerifier(verifier);
		aliasField.setToolTipText(aliasLabel.getToolTipText());

		// Each row puts a label in column 0 and its input in column 1, with 10 pixels above and
		// below each cell.
		setPreferredSize(new Dimension(300, 220));

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.insets = new Insets(10, 0, 10, 0);
		c.gridx = 0;
		c.gridy = 0;
		add(dbTypeLabel, c);
		c.gridx++;
		add(connectionTypeCombo, c);

		c.gridy++;
		c.gridx = 0;
		add(locationLabel, c);
		c.gridx++;
		add(locationField, c);

		c.gridy++;
		c.gridx = 0;
		add(portLabel, c);
		c.gridx++;
		add(portField, c);

		c.gridy++;
		c.gridx = 0;
		add(nameLabel, c);
		c.gridx++;
		add(nameField, c);

		c.gridy++;
		c.gridx = 0;
		add(aliasLabel, c);
		c.gridx++;
		add(aliasField, c);
	}

	public ReplayProDatabase getConfiguredDatabaseConnection() {
		boolean good = true;
		// Using &= instead of a short-circuit check runs every verifier, so each invalid field is
		// coloured, not just the first.
		good &= locationField.getInputVerifier().verify(locationField);
		good &= nameField.getInputVerifier().verify(nameField);
		good &= aliasField.getInputVerifier().verify(aliasField);
		good &= portField.getInputVerifier().verify(portField);
		if (!good) {
			return null;
		}
		String host = locationField.getText().trim();
		String dbName = nameField.getText().trim();
		String port = portField.getText().trim();
		String alias = aliasField.getText().trim();
		ReplayProDatabase connection = null;
		// Returns null if the selection matches neither type.
		if (MYSQL.equals(connectionTypeCombo.getSelectedItem())) {
			connection = new MysqlDatabase(host, dbName, port, alias);
		} else if (MSSQL.equals(connectionTypeCombo.getSelectedItem())) {
			connection = new MSSqlDatabase(host, dbName, port, alias);
		}
		return connection;
	}

	private class DetailsInputVerifier extends InputVerifier {

		/**
		 * Names need at least one letter or digit, so an empty name fails; aliases also allow dots
		 * and hyphens.
		 */
		private Pattern az09Pattern = Pattern.compile("[a-zA-Z0-9]+");
		private Pattern az09DotPattern = Pattern.compile("[a-zA-Z0-9\\.\\-]+");

		@Override
		public boolean verify(JComponent component) {
			JTextField txt = (JTextField) component;
			String value = txt.getText().trim();
			try {
				boolean result = true;
				if (txt == portField) {
					// An empty port passes; otherwise anything Integer.parseInt accepts passes,
					// e.g. "3306" or even "-1", while "33o6" throws and is caught below.
					if (value.length() > 0) {
						Integer.parseInt(value);// must be a number.
						result = true;
					}
				} else if (txt == nameField) {
					Matcher m = az09Pattern.matcher(value);
					result = m.matches();
				} else if (txt == locationField) {
					// The text is trimmed first, so only inner spaces fail; an empty host passes.
					result = value.indexOf(' ') == -1;
				} else if ((txt == aliasField) && (value.length() > 0)) {
					Matcher m = az09DotPattern.matcher(value);
					result = m.matches();
				}
				txt.setBackground(result ? defaultBackground : SwingUtils.DALVALIN_WARNING_COLOR);
				return result;
			} catch (NumberFormatException e) {
				txt.setBackground(SwingUtils.DALVALIN_WARNING_COLOR);
				return false;
			}
		}
	}
}
