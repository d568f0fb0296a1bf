/*
 * Builds a modal about box with the application's full name and version centred beside an empty
 * image panel, and a titled grid of contact labels below. The name and version come from
 * ProfilePreferences, and every other string comes from the context's resource reader. The whole
 * dialog is assembled in the constructor, and the caller must make it visible.
 */
package dalvalin.replaypro;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.profile.ProfilePreferences;
import dalvalin.swing.ClearPanel;

import org.jdesktop.swingx.JXPanel;

public class AboutDialog extends JDialog {

    /**
     * The dialog is given this fixed 550 by 340 pixel size rather than being packed to fit its
     * content.
     */
    private static final Dimension SIZE = new Dimension(550, 340);

    public AboutDialog(Context context) {
        super(context.getMainFrame());
        ResourceReader resources = context.getResReader();

        setTitle(resources.getString("diag.about.title"));
        
        // Empty panel that takes the left half of the centre split; nothing is drawn into it here.
        JXPanel img = new JXPanel();
        JLabel description = new JLabel(ProfilePreferences.getApplicationFullName());
        JLabel version = new JLabel("Version " + ProfilePreferences.getApplicationVersion());

        // Centre alignment on both labels makes the vertical Box centre each line horizontally
        // within its column.
        description.setAlignmentX(CENTER_ALIGNMENT);
        version.setAlignmentX(CENTER_ALIGNMENT);
        Box details = Box.createVerticalBox();
        // Glue above and below the labels shares the spare height equally, so the name and version
        // sit vertically centred.
        details.add(Box.createVerticalGlue());
        details.add(description);
        details.add(version);
        details.add(Box.createVerticalGlue());

        // A one-row, two-column GridLayout gives the image and the details equal widths.
        JPanel centerSplit = new ClearPanel(new GridLayout(1,2));
        centerSplit.add(img);
        centerSplit.add(details);

        // The 3 by 3 grid fills row by row, so each group of three adds below becomes one row of
        // name, email and phone; changing the order of the adds moves labels between rows.
        JPanel contact = new ClearPanel(new GridLayout(3,3));
        contact.setBorder(BorderFactory.createTitledBorder(resources.getString("diag.about.contact.title")));

        contact.add(new JLabel(resources.getString("diag.about.dalvalinLtd")));
        contact.add(new JLabel(resources.getString("diag.about.email")));
        contact.add(new JLabel(resources.getString("diag.about.phone")));

        contact.add(new JLabel(resources.getString("diag.about.sales")));
        contact.add(new JLabel(resources.getString("diag.about.sales.email")));
        contact.add(new JLabel(resources.getString("diag.about.sales.phone")));

        contact.add(new JLabel(resources.getString("diag.about.kelvatekusa")));
        contact.add(new JLabel(resources.getString("diag.about.kelvatekusa.email")));
        contact.add(new JLabel(resources.getString("diag.about.kelvatekusa.phone")));

        JPanel content = new ClearPanel(new BorderLayout());
        content.add(centerSplit, BorderLayout.CENTER);
        content.add(contact, BorderLayout.SOUTH);
        
        setContentPane(content);
        setSize(SIZE);
        // Passing null centres the dialog on the screen rather than on its owner frame.
        setLocationRelativeTo(null);
        // Because the dialog is modal, setVisible(true) blocks the caller until it closes;
        // DISPOSE_ON_CLOSE then releases it.
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

}
