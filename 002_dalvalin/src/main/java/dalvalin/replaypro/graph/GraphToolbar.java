/*
 * Builds a non-floating toolbar from an array of actions whose index fixes each one's place, so
 * the array needs at least 18 entries. Actions 0 and 1 are plain buttons, 2 to 4 are toggle
 * buttons, 5 to 7 follow an R icon label and 8 to 10 a D icon label. Actions 15 to 17 sit between
 * glue, followed by two icon-only button pairs, 11 and 12 and then 13 and 14, each led by a digit
 * icon label. Label icons and tooltips come from ResourceReader keys, and struts and separators
 * space the groups.
 */
package dalvalin.replaypro.graph;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import dalvalin.common.ResourceReader;
import dalvalin.replaypro.swing.SelectionStateAdapter;

public class GraphToolbar extends JToolBar {

    /**
     * Width in pixels of the horizontal struts between groups.
     */
    private static final int SPACE = 10;

    public GraphToolbar(ResourceReader resReader, Action[] actions) {
        setFloatable(false);

        JLabel label;

        add(Box.createHorizontalStrut(SPACE));
        add(actions[0]);
        add(actions[1]);
        add(Box.createHorizontalStrut(SPACE));
        addSeparator();
        add(Box.createHorizontalStrut(SPACE));

        add(createToggleButton(actions[2]));
        add(createToggleButton(actions[3]));
        add(createToggleButton(actions[4]));
        add(Box.createHorizontalStrut(SPACE));
        addSeparator();
        label = new JLabel(resReader.getIcon("graph.r_letter.icon"));
        label.setToolTipText(resReader.getString("graph.r_letter.description"));
        add(label);

        add(actions[5]);
        add(actions[6]);
        add(actions[7]);
        add(Box.createHorizontalStrut(SPACE));
        addSeparator();
        label = new JLabel(resReader.getIcon("graph.d_letter.icon"));
        label.setToolTipText(resReader.getString("graph.d_letter.description"));
        add(label);
        add(actions[8]);
        add(actions[9]);
        add(actions[10]);
        add(Box.createHorizontalStrut(SPACE));
        addSeparator();

        // These four buttons are built now but added only after the glue-bounded group below;
        // setText(null) drops the action's text so only an icon can show.
        JButton pullBackButton = new JButton(actions[11]);
        pullBackButton.setFocusPainted(false);
        pullBackButton.setText(null);
        JButton advanceButton = new JButton(actions[12]);
        advanceButton.setFocusPainted(false);
        advanceButton.setText(null);
        JButton pullBackButton2 = new JButton(actions[13]);
        pullBackButton2.setFocusPainted(false);
        pullBackButton2.setText(null);
        JButton advanceButton2 = new JButton(actions[14]);
        advanceButton2.setFocusPainted(false);
        advanceButton2.setText(null);

        JLabel primaryLabel = new JLabel(
                resReader.getIcon("graph.1_digit.icon"));
        primaryLabel
                .setToolTipText(resReader.getString("graph.1_digit.description"));
        JLabel secondaryLabel = new JLabel(
                resReader.getIcon("graph.2_digit.icon"));
        secondaryLabel.setToolTipText(
                resReader.getString("graph.2_digit.description"));

        // The three glue points share any spare width, so actions 15 to 17 float between the fixed
        // groups as the toolbar widens.
        add(Box.createHorizontalGlue());
        add(actions[15]);
        add(actions[16]);
        add(actions[17]);
        add(Box.createHorizontalGlue());
        addSeparator();
        add(primaryLabel);
        add(pullBackButton);
        add(advanceButton);
        addSeparator();
        add(secondaryLabel);
        add(pullBackButton2);
        add(advanceButton2);
        addSeparator();
        add(Box.createHorizontalGlue());
    }

    /**
     * Each toggle starts selected, without text and without a focus outline; a
     * SelectionStateAdapter is created for the action and button pair and is not kept in a field.
     */
    private static AbstractButton createToggleButton(Action action) {
        AbstractButton button = new JToggleButton(action);
        button.setText(null);
        button.setSelected(true);
        button.setFocusPainted(false);
        new SelectionStateAdapter(action, button);

        return button;
    }

}
