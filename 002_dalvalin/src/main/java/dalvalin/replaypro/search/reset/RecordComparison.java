/*
 * Shows a modal dialog that compares the analysis timings of two or three records side by side.
 * The first record in timestamp order is the reference. compare builds a header with one detail
 * row and a phase chooser per record, a status warning, a six-row table, and a collapsible pane
 * for editing thresholds. The table shows each record's values plus relative (%) and absolute (ms)
 * differences from the reference. The table model reads each record's chosen phase from a shared
 * map, and the highlighters colour negative differences against thresholds read from
 * ProfilePreferences at paint time. Phase changes, mode radios and threshold saves all finish by
 * repainting the table, which is how new settings reach the cells.
 */
package dalvalin.replaypro.search.reset;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.SortedList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;

import dalvalin.common.Context;
import dalvalin.common.ResourceReader;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.ProfilePreferences.AnalysisDeltaParameters;
import dalvalin.profile.bean.AnalysisResults;
import dalvalin.profile.bean.Phase;
import dalvalin.profile.bean.PhaseResults;
import dalvalin.profile.bean.Record;

import org.jdesktop.swingx.JXHeader;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXLabel;
import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.JXStatusBar;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.decorator.HighlighterFactory;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.LabelProvider;
import org.jdesktop.swingx.renderer.StringValue;

/**
 * The dialog instance holds the state its inner classes share: the table, the two- or three-record
 * flag, the highlight mode flag and the phase chosen for each record.
 */
public class RecordComparison extends JDialog {
  private final ResourceReader resReader;
  private DeltaValuesGrid dataTable;
  /**
   * Starts true and is cleared by compare when only two records are given; the deviation highlight
   * predicates use it to pick which column indexes to colour.
   */
  private boolean threeRecordsCompareMode = true;
  /**
   * True selects the relative (%) colouring and false the absolute (ms) colouring; the two
   * deviation predicates test it in opposite senses, so exactly one of them can act at a time.
   */
  private boolean isRelativeHighligterMode;
  /**
   * Phase whose results each record contributes to table rows 0 to 2. compare fills it with L1 for
   * every shown record, and the phase combos update it. It is keyed by Record, so lookups rely on
   * Record's equals and hashCode.
   */
  private Map<Record, Phase> inUsePhaseMap = new HashMap<Record, Phase>();

  public RecordComparison(final Context context) {
    super(context.getMainFrame());
    this.resReader = context.getResReader();

    // Preference mode 0 means relative; any other stored value starts the dialog in absolute mode,
    // matching the 0/1 values the save link writes.
    this.isRelativeHighligterMode = (ProfilePreferences.getDeltaComparisonMode() == 0);
  }

  /**
   * Builds and shows the dialog for the given records. Because the dialog is made modal before
   * setVisible, this call blocks until the user closes it. Only the entries at sorted positions 0
   * to 2 feed the table and the status checks.
   */
  public void compare(final List<Record> records) {
    // Fewer than two records cannot be compared, so the call fails before any component is built.
    if (records.size() < 2)
      throw new IllegalArgumentException("call with two records");

    // The first record in Record.TimestampComparator order becomes the reference that every
    // difference column is measured against.
    final EventList<Record> myRecords = new SortedList<Record>(GlazedLists.eventList(records), Record
        .TimestampComparator());
    // With two records, a null is added as a placeholder third entry and the flag switches to the
    // two-record column layout; the code below treats a null third record as absent.
    if (records.size() < 3) {
      myRecords.add(null);
      threeRecordsCompareMode = false;
    }

    final Record referenceRecord = myRecords.get(0);
    final Record secondRecord = myRecords.get(1);
    final Record thirdRecord = myRecords.get(2);

    // create record details section
    JPanel recordDetailsBox = new JPanel(new GridBagLayout());
    recordDetailsBox.setOpaque(false);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5, 5, 5, 5);
    c.fill = GridBagConstraints.HORIZONTAL;

    // The trailing space in the pattern is part of the formatted text, and month names follow the
    // default locale.
    SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm ");
    // Starts at -1 because each record row increments gridy before use, so the first row lands at
    // 0.
    c.gridy = -1;
    c.gridx = 0;
    for (int i = 0; i < myRecords.size(); i++) {
      Record r = myRecords.get(i);
      // Skips the null placeholder, so two records produce two detail rows.
      if (r == null) {
        continue;
      }
      c.gridy++;
      c.gridx = 0;
      // The label key carries the 1-based position in the sorted list; for example, the reference
      // record uses the key ending in -1.
      String orderFmt = "record-compare-diag.record-details.label-" + (i + 1);
      JLabel orderLbl = new JLabel(resReader.getString(orderFmt));
      orderLbl.setOpaque(false);
      recordDetailsBox.add(orderLbl, c);
      c.gridx++;
      JLabel descLabel = new JLabel(resReader.getString("record-compare-diag.record-details.label-desc",
         r.getRecordNumber(), df.format(r.getTimestamp()), r.getDevice().getSerial()));
      descLabel.setOpaque(false);
      recordDetailsBox.add(descLabel, c);

      // L1 is always offered, and L2 and L3 are offered only when the record's analysis results
      // report them, so the combo never lists a phase that has no results.
      Vector<Phase> phases = new Vector<Phase>();
      phases.add(Phase.L1);
      if (r.getAnalysisResults().hasL2PhaseResults())
        phases.add(Phase.L2);
      if (r.getAnalysisResults().hasL3PhaseResults())
        phases.add(Phase.L3);

      // The map starts at L1, the combo's first and therefore initially selected item, so the
      // table and the combo agree before any user choice.
      inUsePhaseMap.put(r, phases.get(0));
      JComboBox recordPhaseOptions = new JComboBox(phases);
      // The record id is stored as the combo name so that the shared listener can find its record;
      // the listener parses it back with Long.parseLong, so the id's string form must be a long.
      recordPhaseOptions.setName(r.getId().toString());
      recordPhaseOptions.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          JComboBox combo = (JComboBox) e.getSource();
          Phase phase = (Phase) combo.getSelectedItem();
          // Scans the entries for the record whose id matches this combo and stops at the first
          // match; the other records keep their phase.
          Iterator<Map.Entry<Record, Phase>> it = inUsePhaseMap.entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry<Record, Phase> next = it.next();
            if (next.getKey().getId().equals(Long.parseLong(combo.getName()))) {
              next.setValue(phase);
              break;
            }
          }
          // dataTable is assigned further down in compare, before the dialog is shown, so it is
          // set by the time a user can touch a combo. The repaint makes getValueAt read the newly
          // chosen phase.
          dataTable.repaint();
        }
      });
      recordPhaseOptions.setOpaque(false);
      c.gridx++;
      recordDetailsBox.add(recordPhaseOptions, c);
    }

    JXPanel content = new JXPanel(new BorderLayout());
    content.setOpaque(false);

    final JPanel northPanel = new JPanel(new BorderLayout());
    northPanel.setOpaque(false);

    JXHeader header = new JXHeader();
    header.setTitle(resReader.getString("record-compare-diag.title"));
    header.setIcon(resReader.getIcon("record-compare-diag.icon"));
    northPanel.add(header, BorderLayout.CENTER);
    northPanel.add(recordDetailsBox, BorderLayout.SOUTH);

    // Must be created before ConfigureThresholdsPane, whose constructor repaints dataTable.
    dataTable = new DeltaValuesGrid();
    JXStatusBar statusBar = new JXStatusBar();
    JXLabel statusLabel = new JXLabel();

    statusLabel.setFont(resReader.getFont("record-compare-diag.statusLabel.font"));
    statusLabel.setForeground(resReader.getColor("record-compare-diag.statusLabel.foreground"));

    statusBar.add(statusLabel, new JXStatusBar.Constraint(JXStatusBar.Constraint.ResizeBehavior.FILL));

    // At most one warning is shown. A non-trip record takes precedence over mismatched breakers,
    // and the breaker check runs only when every shown record is a trip operation. If both checks
    // pass, the label stays empty.
    if (!referenceRecord.isTripOperation() || !secondRecord.isTripOperation()
        || (thirdRecord != null && !thirdRecord.isTripOperation())) {
      statusLabel.setText(resReader.getString("record-compare-diag.notTripRecordsWarningMsg"));
    } else if (!referenceRecord.getBreaker().equals(secondRecord.getBreaker())
        || (thirdRecord != null && !referenceRecord.getBreaker().equals(thirdRecord.getBreaker()))) {
      statusLabel.setText(resReader.getString("record-compare-diag.differentBreakerswarningMsg"));
    }

    JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
    taskPaneContainer.add(new ConfigureThresholdsPane());

    JXPanel centerPanel = new JXPanel();
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
    centerPanel.add(new JScrollPane(dataTable));
    centerPanel.add(taskPaneContainer);

    content.add(statusBar, BorderLayout.SOUTH);
    content.add(centerPanel, BorderLayout.CENTER);
    content.add(northPanel, BorderLayout.NORTH);
    setContentPane(content);
    // Order matters: index i names table row i, and getValueAt and the highlighters map the same
    // row numbers to buffer, acon, buffer-to-acon and the three main-contact values.
    String[] rowNames = {
         resReader.getString("record-compare-diag.row-buffer"),
         resReader.getString("record-compare-diag.row-acon"),
         resReader.getString("record-compare-diag.row-bufferACon"),
         resReader.getString("record-compare-diag.row-MConA"),
         resReader.getString("record-compare-diag.row-MConB"),
         resReader.getString("record-compare-diag.row-MConC") };

    // Column 0 is the row-name column with an empty header. cols2 gives 5 columns and cols3 gives
    // 8, matching the indexes used in getValueAt and in the highlight predicates.
    String[] cols2 = { "", resReader.getString("record-compare-diag.col-1st-trip"),
                       resReader.getString("record-compare-diag.col-2nd-trip"),
                       resReader.getString("record-compare-diag.col-diffr12"),
                       resReader.getString("record-compare-diag.col-diffr12ms")
    };
    String[] cols3 = { "", resReader.getString("record-compare-diag.col-1st-trip"),
                       resReader.getString("record-compare-diag.col-2nd-trip"),
                       resReader.getString("record-compare-diag.col-3rd-trip"),
                       resReader.getString("record-compare-diag.col-diffr12"),
                       resReader.getString("record-compare-diag.col-diffr12ms"),
                       resReader.getString("record-compare-diag.col-diffr13"),
                       resReader.getString("record-compare-diag.col-diffr13ms") };
    dataTable.setModel(new RecordComparableDataModel(rowNames, cols2, cols3, referenceRecord, secondRecord, thirdRecord));

    // A third record adds a detail row, so the window is made 80 pixels taller.
    if (thirdRecord == null) {
      setSize(840, 490);
    } else {
      setSize(840, 570);
    }
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setLocationRelativeTo(null);
    // Modality is set before setVisible(true), so the call blocks here until the dialog is
    // disposed on close.
    setModal(true);
    setVisible(true);
  }

/**
 * Table that displays the comparison: fixed rows, no selection, two-decimal rendering of Double
 * cells, and a chain of highlighters that read the dialog's mode flags each time a cell is
 * painted. It is an inner class because it needs resReader and those flags.
 */
private class DeltaValuesGrid extends JXTable {

    private DeltaValuesGrid() {
      setShowGrid(false);

      setFont(resReader.getFont("record-compare-diag.values.font"));
      HighlightPredicate relDiffColsPredicate = new HighlightPredicate() {
        public boolean isHighlighted(final Component renderer, final ComponentAdapter adapter) {
          // Returns false in absolute mode, so only the absolute highlighter colours cells then.
          if (RecordComparison.this.isRelativeHighligterMode == false)
            return false;
          // With three records the relative columns are 4 (records 1 to 2) and 6 (records 1 to 3).
          // With two records the only relative column is 3, and column + 2 = 5 does not exist, so
          // it never matches.
          int column = threeRecordsCompareMode ? 4 : 3;
          // Null cells, shown as n/a, are left uncoloured.
          return (adapter.column == column || adapter.column == column + 2) && adapter.getValue() != null;
        }
      };
      HighlightPredicate absDiffColsPredicate = new HighlightPredicate() {
        public boolean isHighlighted(final Component renderer, final ComponentAdapter adapter) {
          if (RecordComparison.this.isRelativeHighligterMode == true)
            return false;
          // Absolute columns are 5 and 7 with three records, and 4 alone with two.
          int column = threeRecordsCompareMode ? 5 : 4;
          return (adapter.column == column || adapter.column == column + 2) && adapter.getValue() != null;
        }
      };

      // The same two colours serve both modes: one for differences beyond the threshold and one
      // for those within it.
      Color OverThresholdColor = resReader.getColor("record-compare-diag.overthreshold.foreground");
      Color BelowThresholdColor = resReader.getColor("record-compare-diag.threshold.foreground");
      Highlighter relativeDeviationColumnHighlighter = new RelativeDeviationHighlighter(relDiffColsPredicate,
          OverThresholdColor, BelowThresholdColor);

      Highlighter absoluteDeviationColumnHighlighter = new AbsoluteDeviationHighlighter(absDiffColsPredicate,
          OverThresholdColor, BelowThresholdColor);

      HighlightPredicate col0Predicate = new HighlightPredicate() {
        public boolean isHighlighted(final Component renderer, final ComponentAdapter adapter) {
          return adapter.column == 0;
        }
      };
      Color RowNameForegroundColor = resReader.getColor("record-compare-diag.rowNames.foreground");
      Font RowNameFont = resReader.getFont("record-compare-diag.rowNames.font");
      Highlighter rowNamesColumnHighlighter = new RowNamesColumnHighlighter(col0Predicate, RowNameFont,
          RowNameForegroundColor);

      // Highlighters are applied in array order. The row-name font and colour therefore override
      // the striping in column 0, and the tooltip highlighter, built without a predicate, sets a
      // tooltip on every cell.
      Highlighter[] highlighters = {
          HighlighterFactory.createSimpleStriping(),
          relativeDeviationColumnHighlighter, absoluteDeviationColumnHighlighter, rowNamesColumnHighlighter,
          new TooltipHighlighter()
      };

      setHighlighters(highlighters);
      setRowSelectionAllowed(false);
      setColumnSelectionAllowed(false);
      setCellSelectionEnabled(false);

      // Sorting stays off so that rows keep model order, which the highlighters' row-number maps
      // assume.
      setSortable(false);

      setRowHeight(25);

      // Two decimals with half-even rounding; for example, a relative difference of -15.0 shows as
      // -15.00.
      final NumberFormat FORMATTER = new DecimalFormat("0.00");
      FORMATTER.setRoundingMode(RoundingMode.HALF_EVEN);
      StringValue dfDoubleRenderer = new StringValue() {
        public String getString(final Object value) {
          // The value and delta helpers return null for non-positive inputs, and those cells show
          // n/a.
          if (value == null)
            return "n/a";
          return FORMATTER.format(value);
        }
      };
      // Alignment 0 is SwingConstants.CENTER, so the numbers are centred.
      LabelProvider provider = new LabelProvider(dfDoubleRenderer, 0);
      // Registered for Double, which getColumnClass returns for every column except 0.
      setDefaultRenderer(Double.class, new DefaultTableRenderer(provider));
    }
  }

  /**
   * Sets a tooltip on each rendered cell giving the row's relative and absolute thresholds. It
   * reads them from ProfilePreferences on each call, so saved values appear on the next paint.
   */
  private static class TooltipHighlighter extends AbstractHighlighter {
    private Map<Integer, AnalysisDeltaParameters> row2AbsParamMap;
    private Map<Integer, AnalysisDeltaParameters> row2RelParamMap;

    TooltipHighlighter() {
      super();
      row2AbsParamMap = new HashMap<Integer, AnalysisDeltaParameters>();
      row2RelParamMap = new HashMap<Integer, AnalysisDeltaParameters>();
      // Rows 3 to 5 share the main-contact parameter, so one threshold pair covers all three
      // main-contact rows; both maps mirror the deviation highlighters' mappings.
      row2RelParamMap.put(0, AnalysisDeltaParameters.BFFR_THRESHOLD_REL);
      row2RelParamMap.put(1, AnalysisDeltaParameters.ACON_THRESHOLD_REL);
      row2RelParamMap.put(2, AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_REL);
      row2RelParamMap.put(3, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
      row2RelParamMap.put(4, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
      row2RelParamMap.put(5, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
      row2AbsParamMap.put(0, AnalysisDeltaParameters.BFFR_THRESHOLD_ABS);
      row2AbsParamMap.put(1, AnalysisDeltaParameters.ACON_THRESHOLD_ABS);
      row2AbsParamMap.put(2, AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_ABS);
      row2AbsParamMap.put(3, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
      row2AbsParamMap.put(4, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
      row2AbsParamMap.put(5, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
    }

    @Override
    protected Component doHighlight(Component renderer, ComponentAdapter adapter) {
      if (renderer instanceof JComponent) {
        JComponent jcomp = (JComponent) renderer;
        // -1.0 is kept for a row outside 0 to 5 and then shows as -1.00.
        double relThreshold = -1.0;
        double absThreshold = -1.0;
        if (row2RelParamMap.containsKey(adapter.row)) {
          relThreshold = ProfilePreferences.getDeltaThreshold(row2RelParamMap.get(adapter.row));
        }
        if (row2AbsParamMap.containsKey(adapter.row)) {
          absThreshold = ProfilePreferences.getDeltaAbsThreshold(row2AbsParamMap.get(adapter.row));
        }
        // Locale.UK keeps a dot as the decimal separator; for example, thresholds 10 and 2.5 give
        // "Threshold is set at 10.00% and/or 2.50ms".
        jcomp.setToolTipText("Threshold is set at " + String.format(Locale.UK, "%.2f", relThreshold) + "% and/or "
            + String.format(Locale.UK, "%.2f", absThreshold) + "ms");
      }
      return renderer;
    }
  }

  /**
   * Colours negative differences in the columns its predicate selects. Subclasses fill
   * row2ParamMapping with the threshold parameter for each row and may override threshold to read
   * a different preference.
   */
  private abstract static class DeviationHighlighter extends AbstractHighlighter {
    private Color overThresholdColor;
    private Color underThresholdColor;
    /**
     * Filled by the subclass constructors; a row with no entry is left uncoloured.
     */
    protected final Map<Integer, AnalysisDeltaParameters> row2ParamMapping = new HashMap<Integer, AnalysisDeltaParameters>();

    DeviationHighlighter(final HighlightPredicate predicate, final Color overThresholdColor,
        final Color underThresholdColor) {
      super(predicate);
      this.overThresholdColor = overThresholdColor;
      this.underThresholdColor = underThresholdColor;
    }

    @Override
    protected Component doHighlight(final Component renderer, final ComponentAdapter adapter) {

      // Non-Double values, including null n/a cells, pass through unchanged.
      if (adapter.getValue() instanceof Double) {
        double value = (Double) adapter.getValue();
        // Zero and positive differences keep the renderer's colour; only a drop relative to the
        // reference is checked against a threshold.
        if (value >= 0)
          return renderer;

        AnalysisDeltaParameters param = row2ParamMapping.get(adapter.row);

        if (param == null) {
          return renderer;
        }

        Color clr = underThresholdColor;
        // The value is negated because it is negative here. Example: reference 20 and other 17
        // give a relative value of -15.0; with a threshold of 10.0, 15 > 10 selects the
        // over-threshold colour, while the absolute value -3.0 against 10.0 gets the
        // under-threshold colour.
        if (-value > threshold(param)) {
          clr = overThresholdColor;
        }
        renderer.setForeground(clr);
      }
      return renderer;
    }

    /**
     * The default reads the relative threshold; the absolute subclass overrides this.
     */
    protected double threshold(AnalysisDeltaParameters param) {
      return ProfilePreferences.getDeltaThreshold(param);
    }
  }

  /**
   * Relative (%) variant: rows map to the _REL parameters, and the inherited threshold lookup is
   * used.
   */
  private static class RelativeDeviationHighlighter extends DeviationHighlighter {

    RelativeDeviationHighlighter(final HighlightPredicate predicate, final Color overThresholdColor,
        final Color underThresholdColor) {
      super(predicate, overThresholdColor, underThresholdColor);
      row2ParamMapping.put(0, AnalysisDeltaParameters.BFFR_THRESHOLD_REL);
      row2ParamMapping.put(1, AnalysisDeltaParameters.ACON_THRESHOLD_REL);
      row2ParamMapping.put(2, AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_REL);
      row2ParamMapping.put(3, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
      row2ParamMapping.put(4, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
      row2ParamMapping.put(5, AnalysisDeltaParameters.MCON_THRESHOLD_REL);
    }
  }

  /**
   * Absolute (ms) variant: rows map to the _ABS parameters, and thresholds are read through
   * getDeltaAbsThreshold.
   */
  private static class AbsoluteDeviationHighlighter extends DeviationHighlighter {
    AbsoluteDeviationHighlighter(final HighlightPredicate predicate, final Color overThresholdColor,
        final Color underThresholdColor) {
      super(predicate, overThresholdColor, underThresholdColor);
      row2ParamMapping.put(0, AnalysisDeltaParameters.BFFR_THRESHOLD_ABS);
      row2ParamMapping.put(1, AnalysisDeltaParameters.ACON_THRESHOLD_ABS);
      row2ParamMapping.put(2, AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_ABS);
      row2ParamMapping.put(3, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
      row2ParamMapping.put(4, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
      row2ParamMapping.put(5, AnalysisDeltaParameters.MCON_THRESHOLD_ABS);
    }

    @Override
    protected double threshold(AnalysisDeltaParameters param) {
      return ProfilePreferences.getDeltaAbsThreshold(param);
    }
  }

  /**
   * Gives column 0, the row names, its own font and colour. The setters fire a state change only
   * when the value actually changes.
   */
  private static class RowNamesColumnHighlighter extends AbstractHighlighter {
    private Font font;
    private Color color;

    RowNamesColumnHighlighter(final HighlightPredicate predicate, final Font font, final Color color) {
      super(predicate);
      // The fields start null, so the first call to each setter always stores the value and fires.
      setFont(font);
      setColor(color);
    }

    @Override
    protected Component doHighlight(final Component component, final ComponentAdapter adapter) {
      component.setFont(font);
      component.setForeground(color);
      return component;
    }

    public final void setFont(final Font font) {
      // equals is called on the argument, so font must not be null.
      if (font.equals(this.font))
        return;
      this.font = font;
      fireStateChanged();
    }

    public final void setColor(final Color color) {
      // Same rule as setFont: color must not be null.
      if (color.equals(this.color))
        return;
      this.color = color;
      fireStateChanged();
    }

  }

  /**
   * Table model over the three records. It reads values from the records each time a cell is
   * requested, so a phase change takes effect on repaint without firing a model event.
   */
  private class RecordComparableDataModel extends AbstractTableModel {
    private final String[] rowNames;
    private final String[] columnsCompare2;
    private final String[] columnsCompare3;
    /**
     * r3 is null in two-record mode, and the column count and column names depend on that.
     */
    private Record r1 = null;
    private Record r2 = null;
    private Record r3 = null;

    RecordComparableDataModel(final String[] rowNames, final String[] col2, final String[] col3, final Record referenceRecord, final Record secondRecord, final Record thirdRecord) {
      this.rowNames = rowNames;
      this.columnsCompare2 = col2;
      this.columnsCompare3 = col3;
      this.r1 = referenceRecord;
      this.r2 = secondRecord;
      this.r3 = thirdRecord;
    }

    /**
     * 5 columns for two records, 8 for three.
     */
    public int getColumnCount() {
      if (r3 == null)
        return columnsCompare2.length;
      return columnsCompare3.length;
    }

    @Override
    public String getColumnName(final int column) {
      if (r3 == null)
        return columnsCompare2[column];
      return columnsCompare3[column];
    }

    /**
     * Fixed at six, the length of the rowNames array built in compare.
     */
    public int getRowCount() {
      return 6;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
      // Every value column is Double so that the two-decimal renderer applies; column 0 keeps
      // AbstractTableModel's Object class for the names.
      if (columnIndex > 0)
        return Double.class;
      return super.getColumnClass(columnIndex);
    }

    public Object getValueAt(final int row, final int col) {
      if (col == 0)
        return rowNames[row];

      AnalysisResults r1Results = r1.getAnalysisResults();
      // Phase results follow the combo selection stored in inUsePhaseMap. Rows 3 to 5 come from
      // the record-level results and ignore the phase.
      PhaseResults r1PhaseResults = r1Results.getPhaseResults(inUsePhaseMap.get(r1));
      
      AnalysisResults r2Results = r2.getAnalysisResults();
      PhaseResults r2PhaseResults = r2Results.getPhaseResults(inUsePhaseMap.get(r2));
      
      // Without a third record, both third-record references stay null; the branches that use them
      // are reached only when there are three records.
      AnalysisResults r3Results = (r3 == null ? null : r3.getAnalysisResults());
      PhaseResults r3PhaseResults = null;
      if (r3Results != null)
        r3PhaseResults = r3Results.getPhaseResults(inUsePhaseMap.get(r3));

      // Column layout: two records use 1 and 2 for values, 3 for relative and 4 for absolute.
      // Three records use 1 to 3 for values, 4 and 5 for differences from record 1 to record 2,
      // and 6 and 7 for record 1 to record 3. -1 makes the third-record branch unreachable with
      // two records.
      final int thirdRecordValuesColumn = (r3Results == null ? -1 : 3);
      final int relDeviation1 = (r3Results == null ? 3 : 4);
      final int absDeviation1 = (r3Results == null ? 4 : 5);

      if (col == 1) {
        switch (row) {
          case 0:
            return createAnalysisValue(r1PhaseResults.getBuffer());
          case 1:
            return createAnalysisValue(r1PhaseResults.getAcon());
          case 2:
            return createAnalysisValue(r1PhaseResults.getBuffer2ACon());
          case 3:
            return createAnalysisValue(r1Results.getMainConA());
          case 4:
            return createAnalysisValue(r1Results.getMainConB());
          case 5:
            return createAnalysisValue(r1Results.getMainConC());
          default:
            return null;
        }
      } else if (col == 2) {
        switch (row) {
          case 0:
            return createAnalysisValue(r2PhaseResults.getBuffer());
          case 1:
            return createAnalysisValue(r2PhaseResults.getAcon());
          case 2:
            return createAnalysisValue(r2PhaseResults.getBuffer2ACon());
          case 3:
            return createAnalysisValue(r2Results.getMainConA());
          case 4:
            return createAnalysisValue(r2Results.getMainConB());
          case 5:
            return createAnalysisValue(r2Results.getMainConC());
          default:
            return null;
        }
      } else if (col == thirdRecordValuesColumn) {
        switch (row) {
          case 0:
            return createAnalysisValue(r3PhaseResults.getBuffer());
          case 1:
            return createAnalysisValue(r3PhaseResults.getAcon());
          case 2:
            return createAnalysisValue(r3PhaseResults.getBuffer2ACon());
          case 3:
            return createAnalysisValue(r3Results.getMainConA());
          case 4:
            return createAnalysisValue(r3Results.getMainConB());
          case 5:
            return createAnalysisValue(r3Results.getMainConC());
          default:
            return null;
        }
      } else if (col == relDeviation1) {
        switch (row) {
          case 0:
            return createRelDeltaValue(r1PhaseResults.getBuffer(), r2PhaseResults.getBuffer());
          case 1:
            return createRelDeltaValue(r1PhaseResults.getAcon(), r2PhaseResults.getAcon());
          case 2:
            return createRelDeltaValue(r1PhaseResults.getBuffer2ACon(), r2PhaseResults.getBuffer2ACon());
          case 3:
            return createRelDeltaValue(r1Results.getMainConA(), r2Results.getMainConA());
          case 4:
            return createRelDeltaValue(r1Results.getMainConB(), r2Results.getMainConB());
          case 5:
            return createRelDeltaValue(r1Results.getMainConC(), r2Results.getMainConC());
          default:
            return null;
        }
      } else if (col == absDeviation1) {
        switch (row) {
          case 0:
            return createAbsDeltaValue(r1PhaseResults.getBuffer(), r2PhaseResults.getBuffer());
          case 1:
            return createAbsDeltaValue(r1PhaseResults.getAcon(), r2PhaseResults.getAcon());
          case 2:
            return createAbsDeltaValue(r1PhaseResults.getBuffer2ACon(), r2PhaseResults.getBuffer2ACon());
          case 3:
            return createAbsDeltaValue(r1Results.getMainConA(), r2Results.getMainConA());
          case 4:
            return createAbsDeltaValue(r1Results.getMainConB(), r2Results.getMainConB());
          case 5:
            return createAbsDeltaValue(r1Results.getMainConC(), r2Results.getMainConC());
          default:
            return null;
        }
      } else if (col == 6) {
        switch (row) {
          case 0:
            return createRelDeltaValue(r1PhaseResults.getBuffer(), r3PhaseResults.getBuffer());
          case 1:
            return createRelDeltaValue(r1PhaseResults.getAcon(), r3PhaseResults.getAcon());
          case 2:
            return createRelDeltaValue(r1PhaseResults.getBuffer2ACon(), r3PhaseResults.getBuffer2ACon());
          case 3:
            return createRelDeltaValue(r1Results.getMainConA(), r3Results.getMainConA());
          case 4:
            return createRelDeltaValue(r1Results.getMainConB(), r3Results.getMainConB());
          case 5:
            return createRelDeltaValue(r1Results.getMainConC(), r3Results.getMainConC());
          default:
            return null;
        }
      } else if (col == 7) {
        switch (row) {
          case 0:
            return createAbsDeltaValue(r1PhaseResults.getBuffer(), r3PhaseResults.getBuffer());
          case 1:
            return createAbsDeltaValue(r1PhaseResults.getAcon(), r3PhaseResults.getAcon());
          case 2:
            return createAbsDeltaValue(r1PhaseResults.getBuffer2ACon(), r3PhaseResults.getBuffer2ACon());
          case 3:
            return createAbsDeltaValue(r1Results.getMainConA(), r3Results.getMainConA());
          case 4:
            return createAbsDeltaValue(r1Results.getMainConB(), r3Results.getMainConB());
          case 5:
            return createAbsDeltaValue(r1Results.getMainConC(), r3Results.getMainConC());
          default:
            return null;
        }
      }
      // Reached only for a column index that none of the branches handles.
      return Double.valueOf(-1.0);

    }

    /**
     * Zero or negative values count as missing and become null, shown as n/a.
     */
    private Double createAnalysisValue(final double value) {
      if (value > 0.0)
        return Double.valueOf(value);
      return null;
    }

    /**
     * Second minus first when both are positive; for example, 20 and 17 give -3.0. Otherwise
     * returns null.
     */
    private Double createAbsDeltaValue(final double value1, final double value2) {
      if (value1 > 0.0 && value2 > 0.0)
        return Double.valueOf(value2 - value1);
      return null;
    }

    /**
     * Percentage change relative to value1; requiring value1 > 0 keeps the division defined.
     * Example: 20 and 17 give 100 * (-3 / 20) = -15.0.
     */
    private Double createRelDeltaValue(final double value1, final double value2) {
      if (value1 > 0.0 && value2 > 0.0)
        return Double.valueOf(100.0 * ((value2 - value1) / value1));

      return null;
    }
  }

  /**
   * Collapsible editor for the eight thresholds and the highlight mode. Radio clicks change the
   * mode for this dialog only; the save link writes all spinners and the mode to
   * ProfilePreferences, and the reset link reloads them.
   */
  private class ConfigureThresholdsPane extends JXTaskPane {
    /**
     * One relative and one absolute spinner per parameter; the main-contact pair covers table rows
     * 3 to 5.
     */
    JSpinner relBffrSpnr, relAconSpnr, relBffr2AconSpnr, relMconSpnr, absBffrSpnr, absAconSpnr, absBffr2AconSpnr, absMconSpnr;
    JRadioButton relModeRadio, absModeRadio;

    private ConfigureThresholdsPane() {
      super();
      relBffrSpnr = new DeviationValuesSpinner();
      relAconSpnr = new DeviationValuesSpinner();
      relBffr2AconSpnr = new DeviationValuesSpinner();
      relMconSpnr = new DeviationValuesSpinner();
      absBffrSpnr = new DeviationValuesSpinner();
      absAconSpnr = new DeviationValuesSpinner();
      absBffr2AconSpnr = new DeviationValuesSpinner();
      absMconSpnr = new DeviationValuesSpinner();
      relModeRadio = new JRadioButton();
      absModeRadio = new JRadioButton();

      setTitle(resReader.getString("record-compare-diag.changeThresholdsPane.title"));
      // Starts collapsed, leaving the space to the table until the user opens it.
      setCollapsed(true);
      setLayout(new GridBagLayout());
      Font LblFont = resReader.getFont("record-compare-diag.changeThresholdsPane.labelFont");
      Color LblForeground = resReader.getColor("record-compare-diag.changeThresholdsPane.foreground");

      JXLabel bffrLbl = new JXLabel(resReader.getString("record-compare-diag.buffer"));
      bffrLbl.setFont(LblFont);
      bffrLbl.setForeground(LblForeground);
      JXLabel aconLbl = new JXLabel(resReader.getString("record-compare-diag.acon"));
      aconLbl.setFont(LblFont);
      aconLbl.setForeground(LblForeground);
      JXLabel bffrToAconLbl = new JXLabel(resReader.getString("record-compare-diag.bufferACon"));
      bffrToAconLbl.setFont(LblFont);
      bffrToAconLbl.setForeground(LblForeground);
      JXLabel mconALbl = new JXLabel(resReader.getString("record-compare-diag.MainContact"));
      mconALbl.setFont(LblFont);
      mconALbl.setForeground(LblForeground);

      JXLabel relColTitle = new JXLabel(resReader.getString("record-compare-diag.rel-col-title"));
      relColTitle.setFont(LblFont);
      relColTitle.setForeground(LblForeground);
      JXLabel absColTitle = new JXLabel(resReader.getString("record-compare-diag.abs-col-title"));
      absColTitle.setFont(LblFont);
      absColTitle.setForeground(LblForeground);

      ActionListener radioActionListener = new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          // Changes only the dialog's flag; the preference is written only by the save link.
          RecordComparison.this.isRelativeHighligterMode = relModeRadio.isSelected();
          dataTable.repaint();
        }
      };

      relModeRadio.setOpaque(false);
      // Initial selection only; readSettings at the end of the constructor replaces it with the
      // stored mode.
      relModeRadio.setSelected(true);
      absModeRadio.setOpaque(false);

      relModeRadio.addActionListener(radioActionListener);
      absModeRadio.addActionListener(radioActionListener);
      // The group exists before readSettings runs, so selecting the absolute radio there deselects
      // the relative one, and the flag read afterwards comes out false.
      ButtonGroup grp = new ButtonGroup();
      grp.add(relModeRadio);
      grp.add(absModeRadio);


      // Grid: row 0 holds the mode radios and row 1 the column titles, both in columns 1 and 2.
      // Rows 2 to 5 hold a label followed by the relative and absolute spinners, and the last row
      // holds the save and reset links.
      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(3, 20, 0, 0);
      c.gridy = 0;
      c.gridx = 1;
      add(relModeRadio, c);
      c.gridx = 2;
      add(absModeRadio, c);
      c.gridy++;
      c.gridx = 1;
      add(relColTitle, c);
      c.gridx = 2;
      add(absColTitle, c);
      c.gridy++;
      c.gridx = 0;
      add(bffrLbl, c);
      c.gridx++;
      add(relBffrSpnr, c);
      c.gridx++;
      add(absBffrSpnr, c);
      c.gridy++;
      c.gridx = 0;
      add(aconLbl, c);
      c.gridx++;
      add(relAconSpnr, c);
      c.gridx++;
      add(absAconSpnr, c);
      c.gridy++;
      c.gridx = 0;
      add(bffrToAconLbl, c);
      c.gridx++;
      add(relBffr2AconSpnr, c);
      c.gridx++;
      add(absBffr2AconSpnr, c);
      c.gridy++;
      c.gridx = 0;
      add(mconALbl, c);
      c.gridx++;
      add(relMconSpnr, c);
      c.gridx++;
      add(absMconSpnr, c);
      JXHyperlink saveLink = new JXHyperlink();
      saveLink.setText(resReader.getString("record-compare-diag.changeThresholdsPane.saveLabel"));
      saveLink.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          // Values are read through Number because the spinner model holds Doubles.
          double relBffr = ((Number) relBffrSpnr.getValue()).doubleValue();
          double relAcon = ((Number) relAconSpnr.getValue()).doubleValue();
          double relBffr2Acon = ((Number) relBffr2AconSpnr.getValue()).doubleValue();
          double relMcon = ((Number) relMconSpnr.getValue()).doubleValue();
          double absBffr = ((Number) absBffrSpnr.getValue()).doubleValue();
          double absAcon = ((Number) absAconSpnr.getValue()).doubleValue();
          double absBffr2Acon = ((Number) absBffr2AconSpnr.getValue()).doubleValue();
          double absMcon = ((Number) absMconSpnr.getValue()).doubleValue();

          // Eight stores, one per parameter, all made through setDeltaThreshold.
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.BFFR_THRESHOLD_REL, relBffr);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.ACON_THRESHOLD_REL, relAcon);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_REL, relBffr2Acon);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.MCON_THRESHOLD_REL, relMcon);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.BFFR_THRESHOLD_ABS, absBffr);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.ACON_THRESHOLD_ABS, absAcon);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_ABS, absBffr2Acon);
          ProfilePreferences.setDeltaThreshold(AnalysisDeltaParameters.MCON_THRESHOLD_ABS, absMcon);
          // 0 for relative and 1 for absolute, the values that the dialog constructor and
          // readSettings test against 0.
          ProfilePreferences.setDeltaComparisonMode(relModeRadio.isSelected() ? 0 : 1);

          RecordComparison.this.isRelativeHighligterMode = relModeRadio.isSelected();

          // Highlighters and tooltips read preferences at paint time, so this repaint applies the
          // saved thresholds and mode.
          dataTable.repaint();
          JOptionPane.showMessageDialog(null, resReader.getString("record-compare-diag.changeThresholdsPane.saveConfirmation"));
        }
      });
      c.gridy++;
      c.gridx = 0;
      add(saveLink, c);
      c.gridx++;
      JXHyperlink resetLink = new JXHyperlink();
      resetLink.setText(resReader.getString("record-compare-diag.changeThresholdsPane.resetLabel"));
      resetLink.addActionListener(new ActionListener() {
        public void actionPerformed(final ActionEvent e) {
          // Discards unsaved spinner and radio edits by reloading everything from preferences.
          readSettings();
        }
      });
      add(resetLink, c);

      // read settings from profile
      readSettings();
      // dataTable must already exist, which compare ensures by creating it first; the repaint
      // applies the mode loaded by readSettings.
      dataTable.repaint();
    }

    /**
     * Loads all eight thresholds and the mode from ProfilePreferences into the controls, then
     * syncs the dialog's mode flag with the radios.
     */
    private void readSettings() {
      relBffrSpnr.setValue(ProfilePreferences.getDeltaThreshold(AnalysisDeltaParameters.BFFR_THRESHOLD_REL));
      relBffr2AconSpnr.setValue(ProfilePreferences.getDeltaThreshold(AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_REL));
      relAconSpnr.setValue(ProfilePreferences.getDeltaThreshold(AnalysisDeltaParameters.ACON_THRESHOLD_REL));
      relMconSpnr.setValue(ProfilePreferences.getDeltaThreshold(AnalysisDeltaParameters.MCON_THRESHOLD_REL));
      // The absolute thresholds are read with getDeltaAbsThreshold, as in the highlighters.
      absBffrSpnr.setValue(ProfilePreferences.getDeltaAbsThreshold(AnalysisDeltaParameters.BFFR_THRESHOLD_ABS));
      absBffr2AconSpnr.setValue(ProfilePreferences.getDeltaAbsThreshold(AnalysisDeltaParameters.BFFR2ACON_THRESHOLD_ABS));
      absAconSpnr.setValue(ProfilePreferences.getDeltaAbsThreshold(AnalysisDeltaParameters.ACON_THRESHOLD_ABS));
      absMconSpnr.setValue(ProfilePreferences.getDeltaAbsThreshold(AnalysisDeltaParameters.MCON_THRESHOLD_ABS));
      int mode = ProfilePreferences.getDeltaComparisonMode();
      if (mode == 0)
        relModeRadio.setSelected(true);
      else
        absModeRadio.setSelected(true);
      // Reading the radio gives the same result as testing mode, because the group keeps exactly
      // one radio selected after setSelected(true).
      RecordComparison.this.isRelativeHighligterMode = relModeRadio.isSelected();
    }
  }

  /**
   * Spinner used for every threshold; the editor pattern shows one decimal, matching the 0.1 step.
   */
  private static class DeviationValuesSpinner extends JSpinner {
    public DeviationValuesSpinner() {
      super(new DeviationValuesSpinnerNumberModel());
      setEditor(new JSpinner.NumberEditor(this, "0.0"));
    }
  }

  private static class DeviationValuesSpinnerNumberModel extends SpinnerNumberModel {
    public DeviationValuesSpinnerNumberModel() {
      // Starts at 10.0 and ranges from 0.1 to 75.0 in steps of 0.1; the same bounds serve both
      // percentage and millisecond thresholds.
      super(10.0, 0.1, 75.0, 0.1);
    }
  }
}
