/*
 * Lays out the graph view's record details panel on a GridBagLayout. The phase results tabbed pane
 * fills column 0 over five rows, and columns 1 to 8 hold four rows of label and value pairs, each
 * row ending with a tag checkbox. The fifth row holds the date field over two columns and a
 * scrolling comment area that takes the rest of the row. The components themselves and their
 * update from a Record come from the inherited RecordInfoPanel.
 */
package dalvalin.replaypro.graph;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import dalvalin.RecordInfoPanel;
import dalvalin.common.Constants;
import dalvalin.profile.bean.Record;

public class GraphRecordInfoPanel extends RecordInfoPanel {

    private GridBagConstraints c;

    public GraphRecordInfoPanel(Context ctx) {
        super(ctx);
        // A titled border whose title is a single space, so the titled frame is drawn but shows no
        // visible text.
        this.setBorder(BorderFactory.createTitledBorder(" "));
    }

    @Override
    public void update(Record record) {
        super.update(record);
    }

    @Override
    protected void buildUI(dalvalin.common.Context ctx) {
        setLayout(new GridBagLayout());

        // One constraints object is reused for every add, and GridBagLayout copies it on each add,
        // so each value set here carries over to later components until changed; the order of
        // assignments matters.
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1d;
        c.gridy = 0;
        c.gridx = 0;
        c.insets = Constants.ZERO_INSETS;
        // gridheight 5 spans rows 0 to 4, the five rows filled below, and fill BOTH overrides the
        // HORIZONTAL set just above.
        c.gridheight = 5;
        c.fill = GridBagConstraints.BOTH;
        add(phaseResultsTabbedPane, c);

        // From here on each cell gets a 5-pixel left inset, takes one row and fills only
        // horizontally.
        c.insets = new Insets(0, 5, 0, 0);
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Each row restarts at gridx 1, right of the tabbed pane, and steps gridx across eight
        // cells: four label and value pairs.
        c.gridy = 0;
        c.gridx = 1;
        add(brkrIdLbl, c);
        c.gridx++;
        add(brkrIdField, c);
        c.gridx++;
        add(mconALbl, c);
        c.gridx++;
        add(mconAField, c);
        c.gridx++;
        add(clampLbl, c);
        c.gridx++;
        add(clampField, c);
        c.gridx++;
        add(tag1Lbl, c);
        c.gridx++;
        add(tag1Checkbox, c);

        c.gridy++;
        c.gridx = 1;
        add(brkrTypeLbl, c);
        c.gridx++;
        add(brkrTypeField, c);
        c.gridx++;
        add(mconBLbl, c);
        c.gridx++;
        add(mconBField, c);
        c.gridx++;
        add(testLbl, c);
        c.gridx++;
        add(testField, c);
        c.gridx++;
        add(tag2Lbl, c);
        c.gridx++;
        add(tag2Checkbox, c);

        c.gridy++;
        c.gridx = 1;
        add(circuitLbl, c);
        c.gridx++;
        add(circuitIdField, c);
        c.gridx++;
        add(mconCLbl, c);
        c.gridx++;
        add(mconCField, c);
        c.gridx++;
        add(typeLbl, c);
        c.gridx++;
        add(typeField, c);
        c.gridx++;
        add(tag3Lbl, c);
        c.gridx++;
        add(tag3Checkbox, c);

        c.gridy++;
        c.gridx = 1;
        add(substationLbl, c);
        c.gridx++;
        add(substationField, c);
        c.gridx++;
        add(spreadLbl, c);
        c.gridx++;
        add(spreadField, c);
        c.gridx++;
        add(relayLbl, c);
        c.gridx++;
        add(relayField, c);
        c.gridx++;
        add(tag4Lbl, c);
        c.gridx++;
        add(tag4Checkbox, c);

        // Fifth row (gridy 4): date label at column 1, date field over columns 2 and 3, and the
        // comment scroller from column 4 to the row's end.
        c.gridy++;
        c.gridx = 1;
        add(dateLbl, c);
        c.gridx++;
        c.gridwidth = 2;
        add(dateField, c);
        c.gridx += 2;

        // REMAINDER, BOTH and ipady 15 affect only the scroller, the last component added; ipady
        // adds 15 pixels to its minimum height.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.ipady = 15;

        JScrollPane scroller = new JScrollPane(commentArea);
        scroller.setBorder(BorderFactory.createTitledBorder(""));
        // The text area loses its own border so only the scroller's titled border frames the
        // comment.
        commentArea.setBorder(null);
        scroller.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scroller, c);
    }

}
