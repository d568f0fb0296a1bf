/*
 * Shows the connected handset's memory type, input voltage range, power switch type and two
 * calibration dates as one column of labels, with the serial number in the titled border. Texts
 * are MessageFormat templates injected from resources. Every field starts with the unknown value,
 * and all fields are filled when hardware details arrive. Calibration dates older than a year turn
 * their label to the warning colour.
 */
package dalvalin.replaypro.handset;

import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dalvalin.common.Constants;
import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.HardwareVersionDetails;

import org.jdesktop.application.Application;
import org.jdesktop.application.Resource;
import org.jdesktop.application.ResourceMap;

/**
 * Panel aka informational area displaying Handset details.
 */
class HandsetDetailsPanel extends JPanel implements HardwareDetailsAvailableListener
{

    private JLabel memorySizeLabel;
    private JLabel maxInputVoltageLabel;
    private JLabel powerSwitchTypeLabel;
    private JLabel currentCalibrationLabel;
    private JLabel voltageCalibrationLabel;
    @Resource(key = "unknownValue")
    private static String UNKNOWN_VALUE;
    @Resource(key = "memorySizeText")
    private String memorySizeText;
    @Resource(key = "maxInputVoltageText")
    private String maxInputVoltageText;
    @Resource(key = "switchTypeText")
    private String switchTypeText;
    @Resource(key = "borderText")
    private String borderText;
    @Resource(key = "currentCalibration")
    private String currentCalibrationText;
    @Resource(key = "voltageCalibration")
    private String voltageCalibrationText;

    public HandsetDetailsPanel()
    {
        ResourceMap resource = Application.getInstance(HandsetApplication.class).getContext()
                .getResourceMap(HandsetDetailsPanel.class);
        // Injection must come first, because the labels and templates below use the injected
        // strings.
        resource.injectFields(this);
        // Zero rows with one column puts each added label on its own row.
        setLayout(new GridLayout(0, 1));
        setAlignmentY(JPanel.BOTTOM_ALIGNMENT);
        memorySizeLabel = new JLabel(UNKNOWN_VALUE, JLabel.LEFT);
        maxInputVoltageLabel = new JLabel(UNKNOWN_VALUE, JLabel.LEFT);
        powerSwitchTypeLabel = new JLabel(UNKNOWN_VALUE, JLabel.LEFT);
        currentCalibrationLabel = new JLabel(UNKNOWN_VALUE, JLabel.LEFT);
        voltageCalibrationLabel = new JLabel(UNKNOWN_VALUE, JLabel.LEFT);
        add(memorySizeLabel);
        add(maxInputVoltageLabel);
        add(powerSwitchTypeLabel);
        add(currentCalibrationLabel);
        add(voltageCalibrationLabel);
        // Fills every template with the unknown value until the handset reports its details.
        setBorderText(UNKNOWN_VALUE);
        displayMemorySizeText(UNKNOWN_VALUE);
        displayMaxInputVoltage(UNKNOWN_VALUE);
        displayPowerSwitchType(UNKNOWN_VALUE);
        displayCurrentCalibration(UNKNOWN_VALUE);
        displayVoltageCalibration(UNKNOWN_VALUE);
    }

    public void hardwareDetailsAvailable(final HardwareVersionDetails details)
    {
        // The header load delivers the details on its own thread; the labels change on the event
        // dispatch thread.
        if( !SwingUtilities.isEventDispatchThread())
        {
            // The method calls itself again on the event dispatch thread with the same details and
            // returns, so the label updates below only run there.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    hardwareDetailsAvailable(details);
                }
            });
            return;
        }
        // The serial number replaces the border title; it has no label of its own.
        displaySerialNumber(Integer.toString(details.getSerialNumber()));
        displayMaxInputVoltage(Integer.toString(details.getVoltInputRange()));
        displayPowerSwitchType(details.getSwitch().toString());
        displayMemorySizeText(details.getMemoryType().toString());
        // Only the date part is shown, formatted with the shared date-only format.
        displayCurrentCalibration(Constants.DATE_ONLY_FORMAT.format(details.getCalibrationData().getCurrentCalibrationTime()));
        // Labels turn to the warning colour after one year.
        // The popup in the application warns only after two years. A colour, once set, is never
        // reset.
        if( Constants.CURRENT_DATE.getTime() - details.getCalibrationData().getCurrentCalibrationTime().getTime() > Constants.ONE_YEAR_MS)
            currentCalibrationLabel.setForeground(SwingUtils.DALVALIN_WARNING_COLOR);
        displayVoltageCalibration(Constants.DATE_ONLY_FORMAT.format(details.getCalibrationData().getVoltageCalibrationTime()));
        if( Constants.CURRENT_DATE.getTime() - details.getCalibrationData().getVoltageCalibrationTime().getTime() > Constants.ONE_YEAR_MS)
            voltageCalibrationLabel.setForeground(SwingUtils.DALVALIN_WARNING_COLOR);
    }

    private void displayVoltageCalibration(String voltageCalibration)
    {
        setLabelText(voltageCalibrationText, voltageCalibration, voltageCalibrationLabel);
    }

    private void displayCurrentCalibration(String currentCalibration)
    {
        setLabelText(currentCalibrationText, currentCalibration, currentCalibrationLabel);
    }

    private void displaySerialNumber(String _serial)
    {
        setBorderText(_serial);
    }

    private void displayMemorySizeText(String _memorySize)
    {
        setLabelText(memorySizeText, _memorySize, memorySizeLabel);
    }

    private void displayMaxInputVoltage(String _inputVoltage)
    {
        setLabelText(maxInputVoltageText, _inputVoltage, maxInputVoltageLabel);
    }

    private void displayPowerSwitchType(String _switchType)
    {
        setLabelText(switchTypeText, _switchType, powerSwitchTypeLabel);
    }

    /**
     * MessageFormat puts the value into the template's placeholder; for example, a template
     * "Memory: {0}" with "X" gives "Memory: X".
     */
    private void setLabelText(String text, String param, JLabel label)
    {
        label.setText(MessageFormat.format(text, param));
    }

    private void setBorderText(String handsetSerial)
    {
        // Rebuilds the titled border each time, with the serial number put into the border
        // template.
        setBorder(SwingUtils.createTitledBorder(MessageFormat.format(borderText, handsetSerial)));
    }

}
