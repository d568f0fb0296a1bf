/*
 * Lets the user bound a search by record timestamp with an optional start day and end day. The
 * user can tick From/To and pick dates, or click one of four period links that fill both pickers
 * and tick both boxes. The check boxes decide whether each picker is enabled, and applyConstraints
 * reads that enabled state, so the two must stay in step; both listeners and reset keep them so.
 * Every user change posts a ConstraintsUpdatedEvent on the context's event bus, and
 * constraint2String summarises the same state from the check boxes.
 */
package dalvalin.replaypro.search.reset.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import dalvalin.common.Constants;
import dalvalin.common.Context;
import dalvalin.common.utils.SwingUtils;
import dalvalin.swing.ClearPanel;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXHyperlink;

public class TimeConstraintsPanel extends PropertyConstraintPanel
{

  /**
   * Both pickers hold a date even while disabled: reset fills them, and applyConstraints compares
   * start with end whether or not the end is restricted.
   */
  private final JXDatePicker startDatePicker = new JXDatePicker();
  private final JXDatePicker endDatePicker = new JXDatePicker();
  private final JXHyperlink oneDayLink = new PeriodHyperLink();
  private final JXHyperlink oneWeekLink = new PeriodHyperLink();
  private final JXHyperlink oneMonthLink = new PeriodHyperLink();
  private final JXHyperlink oneYearLink = new PeriodHyperLink();
  private final JCheckBox fromCheckbox;
  private final JCheckBox toCheckbox;

  public TimeConstraintsPanel(Context context)
  {
    super(context);

    setOpaque(false);

    fromCheckbox = new JCheckBox(context.getResReader().getString(
        "search.constraints.time.from"));
    toCheckbox = new JCheckBox(context.getResReader().getString("search.constraints.time.to"));

    fromCheckbox.setOpaque(false);
    toCheckbox.setOpaque(false);

    oneDayLink.setText(resReader.getString("search.constraints.time.one-day"));
    oneWeekLink.setText(resReader.getString("search.constraints.time.one-week"));
    oneMonthLink.setText(resReader.getString("search.constraints.time.one-month"));
    oneYearLink.setText(resReader.getString("search.constraints.time.one-year"));

    oneDayLink.addActionListener(hyperLinkListener);
    oneWeekLink.addActionListener(hyperLinkListener);
    oneMonthLink.addActionListener(hyperLinkListener);
    oneYearLink.addActionListener(hyperLinkListener);

    fromCheckbox.addActionListener(checkBoxListener);
    toCheckbox.addActionListener(checkBoxListener);

    startDatePicker.setFormats(new DateFormat[]
        {Constants.DATE_ONLY_FORMAT});
    endDatePicker.setFormats(new DateFormat[]
        {Constants.DATE_ONLY_FORMAT});

    // Each picker stays disabled until its check box is ticked; the reset call at the end of the
    // constructor applies the same state again.
    startDatePicker.setEnabled(false);
    startDatePicker.getEditor().setOpaque(false);
    endDatePicker.setEnabled(false);
    endDatePicker.getEditor().setOpaque(false);

    startDatePicker.setFont(resReader.getFont("search.constraints.date-picker.font"));
    endDatePicker.setFont(startDatePicker.getFont());


    setLayout(new BorderLayout());
    JPanel content = new ClearPanel(new GridBagLayout());

    // One constraints object is moved row by row. The four links take rows 0 to 3 across both
    // columns, the pickers take row 5 and the check boxes row 6, so each check box sits under the
    // picker it controls. The insets apply to every cell.
    GridBagConstraints c = new GridBagConstraints();

    c.gridx = 0;
    c.gridy = 0;

    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.CENTER;
    c.gridwidth = 2;
    c.insets = new Insets(10, 5, 0, 0);

    content.add(oneDayLink, c);
    c.gridy++;
    content.add(oneWeekLink, c);
    c.gridy++;
    content.add(oneMonthLink, c);
    c.gridy++;
    content.add(oneYearLink, c);
    c.gridy++;
    c.weighty = 1.0;
    content.add(Box.createVerticalGlue());
    c.gridy++;
    c.weighty = 0.0;
    c.gridwidth = 1;
    content.add(startDatePicker, c);
    c.gridx++;
    content.add(endDatePicker, c);
    c.gridy++;
    c.gridx = 0;
    content.add(fromCheckbox, c);
    c.gridx++;
    content.add(toCheckbox, c);

    content.setBorder(SwingUtils.createTitledShadowBorder(resReader.getString(
        "search.constraints.time.border-title")));
    add(content, BorderLayout.CENTER);

    reset();

  }

  @Override
  public void reset()
  {
    fromCheckbox.setSelected(Boolean.FALSE);
    toCheckbox.setSelected(Boolean.FALSE);
    startDatePicker.setEnabled(false);
    endDatePicker.setEnabled(false);
    // The default start is seven days before the current moment, time of day included, while the
    // end comes from Constants.TODAY.
    Calendar oneWeekAgo = Calendar.getInstance();
    oneWeekAgo.add(Calendar.DATE, -7);
    Date start = oneWeekAgo.getTime();
    Date end = Constants.TODAY.getTime();
    startDatePicker.setDate(start);
    endDatePicker.setDate(end);
  }

  @Override
  public String constraint2String()
  {
    StringBuilder result = new StringBuilder(64);
    boolean fromEnabled = fromCheckbox.isSelected();
    boolean toEnabled = toCheckbox.isSelected();
    // The summary has four shapes: both boxes ticked give "start : end", only From gives "start :
    // *", only To gives "* : end", and neither gives " * ".
    if(fromEnabled || toEnabled)
    {
      if(fromEnabled)
      {
        result.append(Constants.DATE_ONLY_FORMAT.format(startDatePicker.getDate()));
      }
      else
      {
        result.append("*");
      }
      result.append(" : ");
      if(toEnabled)
      {
        result.append(Constants.DATE_ONLY_FORMAT.format(endDatePicker.getDate()));
      }
      else
      {
        result.append(" *");
      }
    }
    else
    {
      result.append(" * ");
    }
    return result.toString();
  }

  @Override
  public void applyConstraints(Criteria c)
  {
    // The enabled state, not the check boxes, decides which bounds apply; the listeners keep the
    // two equal.
    boolean restrictStart = startDatePicker.isEnabled();
    boolean restrictEnd = endDatePicker.isEnabled();
    Date end = endDatePicker.getDate();
    Date start = startDatePicker.getDate();
    if(restrictEnd)
    {
      // The pickers hold a day at 00:00: the span covers the whole end day
      Calendar dayAfterEnd = Calendar.getInstance();
      dayAfterEnd.setTime(end);
      dayAfterEnd.add(Calendar.DATE, 1);
      // Using lt on the following day keeps every timestamp of the end day: with end day D, a
      // record at 23:59 on D passes, while one at 00:00 on D+1 does not.
      c.add(Restrictions.lt("timestamp", dayAfterEnd.getTime()));
    }

    // A start date after the end date is ignored
    if(restrictStart && !start.after(end))
    {
      // ge makes the start day inclusive. When the start is later than the end picker's date, even
      // an unticked one, no lower bound is added.
      c.add(Restrictions.ge("timestamp", start));
    }

  }

  private final ActionListener checkBoxListener = new ActionListener()
  {

    @Override
    public void actionPerformed(ActionEvent ev)
    {
      // Each picker follows its own box, so one listener serves both check boxes.
      startDatePicker.setEnabled(fromCheckbox.isSelected());
      endDatePicker.setEnabled(toCheckbox.isSelected());
      context.getEventBus().post(new ConstraintsUpdatedEvent());
    }
  };
  private final ActionListener hyperLinkListener = new ActionListener()
  {

    @Override
    public void actionPerformed(ActionEvent aev)
    {
      // setSelected fires no ActionEvent, so ticking the boxes here does not reach
      // checkBoxListener; the pickers are enabled directly instead.
      startDatePicker.setEnabled(true);
      endDatePicker.setEnabled(true);
      fromCheckbox.setSelected(true);
      toCheckbox.setSelected(true);
      if(aev.getSource() == oneDayLink)
      {
        setInterval(1);
      }
      else if(aev.getSource() == oneWeekLink)
      {
        setInterval(7);
      }
      else if(aev.getSource() == oneMonthLink)
      {
        // A month and a year are counted as fixed spans of 30 and 365 days.
        setInterval(30);
      }
      else if(aev.getSource() == oneYearLink)
      {
        setInterval(365);
      }
      context.getEventBus().post(new ConstraintsUpdatedEvent());
    }
  };

  private void setInterval(int days)
  {
    // Calendar.add changes a calendar in place, so Constants.TODAY is cloned to avoid shifting the
    // shared constant. With days = 7 the start is seven days before TODAY, and the end is
    // Constants.CURRENT_DATE.
    endDatePicker.setDate(Constants.CURRENT_DATE);
    Calendar start = (Calendar) Constants.TODAY.clone();
    start.add(Calendar.DATE, -days);
    startDatePicker.setDate(start.getTime());
  }

  /**
   * A link that keeps one colour in its normal, clicked and unclicked states and is transparent
   * over the panel.
   */
  private static class PeriodHyperLink extends JXHyperlink
  {

    private PeriodHyperLink()
    {
      setForeground(SwingUtils.DALVALIN_DARK_BLUE);
      setClickedColor(SwingUtils.DALVALIN_DARK_BLUE);
      setUnclickedColor(SwingUtils.DALVALIN_DARK_BLUE);
      setOpaque(false);
    }
  }
}
