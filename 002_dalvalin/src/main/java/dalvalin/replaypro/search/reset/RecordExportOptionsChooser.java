/*
 * Builds a folder chooser with an optional side panel: three format radio buttons, a description
 * area, and a check box for a custom XLS header. After the chooser closes, this object reports the
 * format and header choice the user made. show must run before getSelectedExportFormat or
 * isUseCustomHeader, because those read components that show creates. A listener keeps the
 * description equal to the clicked button's tooltip and shows the header box only for the Excel
 * option, and only when the template file exists.
 */
package dalvalin.replaypro.search.reset;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.bean.exin.RecordFileFormat;
import dalvalin.swing.ClearPanel;

public class RecordExportOptionsChooser {
	
	private final Context context;
	private JRadioButton csvOption,profileRecOption5, excelOption;
	private JTextArea descriptionArea;
	private JCheckBox useTemplateCheckBox;
	
	/**
	 * Checked once, in the constructor; it sets the header box's default state and decides whether
	 * the box can ever become visible.
	 */
	private boolean		customXLSTemplateExists;
	
	
	public RecordExportOptionsChooser(Context context){
		this.context = context;
		customXLSTemplateExists=new File(this.context.getResReader().getString("application.xls-export-template")).exists();
	}

	
	public File show(boolean showAccesory){
		JFileChooser chooser = new JFileChooser(ProfilePreferences.getLastVisitedFile());
		
	
		
		ActionListener l = new SelectionListener();
		
		ResourceReader resReader = context.getResReader();
		
		csvOption = new JRadioButton();
		csvOption.setOpaque(false);
		csvOption.setSelected(false);
		csvOption.setToolTipText(resReader.getString("search.diag.csvOption.toolTipText"));
		csvOption.setText(resReader.getString("search.diag.csvOption.text"));
		csvOption.addActionListener(l);
		
		profileRecOption5 = new JRadioButton();
		profileRecOption5.setOpaque(false);
		// This option starts selected, so with no click, or with the panel left out, the format is
		// PRF_V5.
		profileRecOption5.setSelected(true);
		profileRecOption5.setToolTipText(resReader.getString("search.diag.profileRecOption5.toolTipText"));
		profileRecOption5.setText(resReader.getString("search.diag.profileRecOption5.text"));
		profileRecOption5.addActionListener(l);
		
		
		excelOption = new JRadioButton();
		excelOption.setOpaque(false);
		excelOption.setSelected(false);		
		excelOption.setToolTipText(resReader.getString("search.diag.excelOption.toolTipText"));
		excelOption.setText(resReader.getString("search.diag.excelOption.text"));
		excelOption.addActionListener(l);
		
		
		descriptionArea = new JTextArea();
		descriptionArea.setOpaque(false);
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setLineWrap(true);
		descriptionArea.setFont(resReader.getFont("search.diag.descriptionArea.font"));
		
		
		useTemplateCheckBox = new JCheckBox(resReader.getString("search.diag.excelOption.customHeader"));
		useTemplateCheckBox.setOpaque(false);
		useTemplateCheckBox.setSelected(customXLSTemplateExists);
		// Hidden until the Excel option is clicked. Its ticked state is still reported when
		// hidden, and it starts ticked whenever the template exists.
		useTemplateCheckBox.setVisible(false);
		
		
		// Grouping the three buttons lets only one be selected at a time.
		ButtonGroup exGroup = new ButtonGroup();
		exGroup.add(csvOption);
		exGroup.add(profileRecOption5);
		exGroup.add(excelOption);
		
		chooser.setDialogTitle(context.getResReader().getString("search.diag.record-export.title"));
		// Only directories can be picked; the file filter for all files is turned off.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setApproveButtonText(resReader.getString("generic.select-folder"));
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);
		
		
		JPanel accesory = new ClearPanel(new GridBagLayout());
		accesory.setPreferredSize(new Dimension(200, 150));		
		
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.gridy = 0;
		c.gridx = 0;		
		accesory.add(csvOption,c);
		c.gridy++;
		accesory.add(profileRecOption5,c);

		c.gridy++;
		accesory.add(excelOption,c);
		
		c.gridy++; 
		c.weighty = 1;
		accesory.add(descriptionArea,c);
		
		c.gridy++;
		accesory.add(useTemplateCheckBox,c);
		
		
		// With showAccesory false the panel is built but not attached, so the default selections
		// remain.
		if(showAccesory)
			chooser.setAccessory(accesory);
		 
		// The description starts with the tooltip of the preselected profile option, before any
		// click.
		descriptionArea.setText(profileRecOption5.getToolTipText());
		
		int result = chooser.showOpenDialog(context.getMainFrame());
		
		if(result == JFileChooser.APPROVE_OPTION){
			return chooser.getSelectedFile();
		}
		return null;
	}
	
	private class SelectionListener implements ActionListener {
		public void actionPerformed(ActionEvent aev) {
			if(aev.getSource() instanceof JComponent){
				JComponent component = (JComponent) aev.getSource();
				// Every click on a radio button resets both the header box's visibility and the
				// description text.
				useTemplateCheckBox.setVisible(customXLSTemplateExists && (component == excelOption));
				descriptionArea.setText(component.getToolTipText());
			}
		};
	}
	
	public RecordFileFormat getSelectedExportFormat(){
		if(csvOption.isSelected())
			return RecordFileFormat.CSV;
		
		if(profileRecOption5.isSelected())
			return RecordFileFormat.PRF_V5;
		
		if(excelOption.isSelected())
			return RecordFileFormat.XLS;
		
		// Reached only when no button is selected; CSV is then returned as the default.
		return RecordFileFormat.CSV;
	}
	
	
	public boolean isUseCustomHeader(){
		return useTemplateCheckBox.isSelected();
	}
	
}
