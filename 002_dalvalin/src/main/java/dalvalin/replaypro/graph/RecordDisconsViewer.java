/*
 * Opens a modal dialog in which a RecordDiscontinuityPlotter plots one record, with the plotter's
 * parameter controls in a bar above the chart. On closing, if testParameters returns false for the
 * record, the user is asked whether to keep the changes; a yes applies the parameters to the
 * record and writes it to the home database.
 */
package dalvalin.replaypro.graph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dalvalin.common.utils.SwingUtils;
import dalvalin.profile.bean.Record;
import dalvalin.profile.db.DatabaseGateway;

import org.jdesktop.swingx.JXHeader;

/**
 * 
 * Record discontinuity plotter/viewer.
 *
 */
public class RecordDisconsViewer {

	private RecordDiscontinuityPlotter plotter;

	private final dalvalin.common.Context context;
	private final Record record;

	public RecordDisconsViewer(dalvalin.common.Context context, Record record) {
		this.record = record;
		this.context = context;
	}

	/**
	 * Applies the plotter's parameters to the record before writing that single record; it depends
	 * on plotter, which is only set in show.
	 */
	private void commit() {
		plotter.applyParameters(record);
		DatabaseGateway.GetHomeDatabase().updateRecords(Collections.singleton(record), null);
	}

	public void show() {
		String title = context.getResReader().getString("graph.diag.discons-view.title",
				new Object[] { record.getRecordNumber(), record.getDevice().getSerial(),
				record.getTimestamp() });

		JDialog dialog = new JDialog(context.getMainFrame());
		dialog.setTitle(title);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// A new plotter is made on each show call, replacing the previous one.
		this.plotter = new RecordDiscontinuityPlotter(context.getResReader());

		JPanel topBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topBar.setBorder(null);
		topBar.add(plotter.getParametersComponent());
		topBar.add(Box.createHorizontalGlue());

		JPanel content = new JPanel(new BorderLayout());
		content.add(topBar, BorderLayout.NORTH);
		content.add(plotter.getChartPanel(), BorderLayout.CENTER);
		dialog.getContentPane().add(content, BorderLayout.CENTER);

		JXHeader header = new JXHeader();
		header.setDescription(context.getResReader().getString("graph.diag.discons-view.description", new Object[0]));
		header.setIcon(context.getResReader().getIcon("graph.diag.discons-view.icon"));
		header.setTitle(title);
		// The dialog takes 90% of the main frame's width and height, and the same size is given to
		// the plotter.
		Dimension size = new Dimension((int) (context.getMainFrame().getSize().getWidth() * 0.9d),
				(int) (context.getMainFrame().getSize().getHeight() * 0.9d));
		dialog.getContentPane().add(header, BorderLayout.NORTH);

		dialog.setSize(size);
		dialog.setResizable(false);
		dialog.setModal(true);
		SwingUtils.centerDialogOnScreen(dialog);

		// Plotting is queued with invokeLater because setVisible on a modal dialog blocks this
		// call until the dialog closes; the queued task runs while the dialog is open.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				plotter.plot(record, size);
			}
		});

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Answering no only skips the commit; the dialog is still disposed because of
				// DISPOSE_ON_CLOSE.
				if (!plotter.testParameters(record)) {
					int result = JOptionPane.showConfirmDialog(dialog,
							context.getResReader().getString("graph.diag.discons-view.changes-msg", new Object[0]),
							null,
							JOptionPane.YES_NO_OPTION);
					if (result == JOptionPane.YES_OPTION)
						commit();
				}
			}
		});
		dialog.setVisible(true);
	}
}
