package dalvalin.common.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * Various Swing utilities.
 */
public final class SwingUtils
{

    /* colors we use */
    public static final Color DALVALIN_WARNING_COLOR = new Color(238, 99, 99);

    public static final Color DALVALIN_DARK_BLUE = new Color(60, 113, 182);
    public static final Color WINDOWS_DEFAULT_BACKGROUND = new Color(236, 233, 216);

    /* some standard analysis settings */
    public static final Color ANALYSIS_MODIFIED = DALVALIN_WARNING_COLOR;
    public static final Color ANALYSIS_UNMODIFIED = Color.BLACK;

    /* common frame sizes */
    public static final Dimension _640x480 = new Dimension(640, 480);
    public static final Dimension _320x240 = new Dimension(320, 240);
    public static final Dimension _820x500 = new Dimension(820, 500);

    /* An un-grouping 4 digit, zero fill formatter */
    public static final NumberFormat INT4DIGIT = NumberFormat.getIntegerInstance();

    static
    {
        // Pads with zeros to four digits, e.g. 7 gives "0007"; larger values are not cut, 12345
        // stays "12345".
        INT4DIGIT.setMinimumIntegerDigits(4);
        // Grouping is off so 12345 prints without a separator.
        INT4DIGIT.setGroupingUsed(false);
    }


    /**
     * Text is cleared after setAction, so the button shows only the action's icon, and the focus
     * ring is not painted.
     */
    public static JButton CreateActionButton(Action anAction)
    {
        JButton aButton = new JButton();

        aButton.setAction(anAction);
        aButton.setText("");
        aButton.setFocusPainted(false);

        return aButton;
    }

    public static Border createTitledBorder(String title, Color titleColor)
    {

        TitledBorder tb = BorderFactory.createTitledBorder(title);
        tb.setTitlePosition(TitledBorder.TOP);
        tb.setTitleJustification(TitledBorder.LEFT);
        // A null colour keeps the look and feel's default title colour.
        if (titleColor != null)
        {
            tb.setTitleColor(titleColor);
        }
        return tb;
    }

    public static Border createTitledBorder(String title)
    {
        return createTitledBorder(title, null);
    }

    public static void centerDialogOnFrame(JDialog dialog, Frame parentFrame)
    {
        // Parent bounds are screen coordinates, so the dialog is placed relative to the frame
        // wherever it sits.
        Rectangle parentBounds = parentFrame.getBounds();
        // Size the dialog before calling; for a dialog wider than the parent the offset is
        // negative and it overhangs both sides equally.
        dialog.setLocation(
                parentBounds.x + (int) ((parentBounds.width - dialog.getSize().width) / 2.0),
                parentBounds.y + (int) ((parentBounds.height - dialog.getSize().height) / 2.0)
        );
    }

    public static void centerDialogOnScreen(JDialog dialog)
    {
        // Uses the whole screen size, so on several monitors this centres against the primary
        // screen only.
        Dimension screenDimensions = Toolkit.getDefaultToolkit().getScreenSize();

        Rectangle dialogBounds = dialog.getBounds();

        dialog.setLocation(
                (int) ((screenDimensions.width - dialogBounds.width) / 2.0),
                (int) ((screenDimensions.height - dialogBounds.height) / 2.0)
        );
    }

    public static void configureModifiedAnalysisField(JComponent component, boolean modified)
    {
        configureModifiedAnalysisField(component, modified, "");
    }

    /**
     * This configures the  JComponent to display itself based on whether it is a modified analysis field or not. If the
     * modified parameter is true, we set the component foreground colour to the application constant too.
     *
     * @param component
     * @param modified
     * @param toolTip
     */
    public static void configureModifiedAnalysisField(JComponent component, boolean modified, String toolTip)
    {

        // Unmodified fields always clear the tooltip, whatever text was passed.
        if (modified)
        {
            component.setForeground(ANALYSIS_MODIFIED);
            component.setToolTipText(toolTip);
        }
        else
        {
            component.setForeground(ANALYSIS_UNMODIFIED);
            component.setToolTipText("");
        }
    }

    /**
     * Creates a drop shadow capable TitledBorder.
     *
     * @param title
     *
     * @return the compound shadow and titled border
     */
    public static Border createTitledShadowBorder(String title)
    {
        // The shadow is the outer border and the title sits inside it.
        return new CompoundBorder(createShadowBorder(), createTitledBorder(title));
    }

    /**
     * Create the drop shadow border.
     *
     * @return the drop shadow border
     */
    public static Border createShadowBorder()
    {
        // Shadow is black, size 5, opacity 0.5, corner size 12, drawn on all four sides.
        return new DropShadowBorder(Color.black, 5, 0.5f, 12, true, true, true, true);
    }

    /**
     * Convenience method that returns a JPanel, it will be grid layout with the size of the given component (so assume
     * you only  use one dimension for the component), it will have a border applied, and the component will be add to
     * the panel.
     *
     * @param title
     * @param component
     *
     * @return the wrapping panel
     */
    public static JComponent wrapComponentInPanelWithShadowBorder(String title, JComponent component)
    {
        // A 1x1 grid makes the single component fill the whole panel.
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBorder(createTitledShadowBorder(title));
        panel.add(component);
        return panel;
    }

    /**
     * Sets the column width to the preferred width of its header plus the margin on each side.
     *
     * @param table
     * @param vColIndex
     * @param margin
     */
    public static void packColumn(JTable table, int vColIndex, int margin)
    {
        // Cast assumes the table uses DefaultTableColumnModel; any other model throws
        // ClassCastException.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
        TableColumn col = colModel.getColumn(vColIndex);
        int width = 0;

        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null)
        {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        // Only the header is measured; cell contents never widen the column.
        Component comp = renderer.getTableCellRendererComponent(
                table,
                col.getHeaderValue(),
                false,
                false,
                0,
                0
        );
        width = comp.getPreferredSize().width;
        width += 2 * margin;

        col.setPreferredWidth(width);
    }

    private SwingUtils()
    {}
}
