/*
 * Offers four tag check boxes as a search constraint and turns the ticked set into a readable
 * summary and into a Hibernate criterion. Each toggle posts a ConstraintsUpdatedEvent on the
 * context's event bus, so listeners learn that constraint2String and applyConstraints would now
 * give different results. The box labels and the summary use the same resource keys, so the
 * summary names tags exactly as the boxes show them.
 */
package dalvalin.replaypro.search.reset.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;

import dalvalin.common.Context;
import dalvalin.profile.comm.utils.BinaryUtils;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class TagConstraintPanel extends PropertyConstraintPanel
{

  /**
   * One box per tag: box N maps to bit N-1 in applyConstraints and to the key generic.tagN in the
   * labels and the summary.
   */
  private final JCheckBox tag1Checkbox;
  private final JCheckBox tag2Checkbox;
  private final JCheckBox tag3Checkbox;
  private final JCheckBox tag4Checkbox;

  public TagConstraintPanel(Context context)
  {
    super(context);

    setOpaque(false);

    tag1Checkbox = new JCheckBox(resReader.getString("generic.tag1"));
    tag2Checkbox = new JCheckBox(resReader.getString("generic.tag2"));
    tag3Checkbox = new JCheckBox(resReader.getString("generic.tag3"));
    tag4Checkbox = new JCheckBox(resReader.getString("generic.tag4"));

    tag1Checkbox.setOpaque(false);
    tag1Checkbox.setSelected(Boolean.FALSE);
    tag2Checkbox.setOpaque(false);
    tag2Checkbox.setSelected(Boolean.FALSE);
    tag3Checkbox.setOpaque(false);
    tag3Checkbox.setSelected(Boolean.FALSE);
    tag4Checkbox.setOpaque(false);
    tag4Checkbox.setSelected(Boolean.FALSE);
    // CheckBoxListener is declared further down, but field initializers run before the constructor
    // body, so it is already set when these registrations happen.
    tag1Checkbox.addActionListener(CheckBoxListener);
    tag2Checkbox.addActionListener(CheckBoxListener);
    tag3Checkbox.addActionListener(CheckBoxListener);
    tag4Checkbox.addActionListener(CheckBoxListener);

    this.setLayout(new BorderLayout());

    // Glue above and below, and left and right in the horizontal box, keeps the column centred in
    // the space BorderLayout.CENTER gives it, and the struts put 5 pixels between boxes.
    Box verticalBox = Box.createVerticalBox();
    final int INTER_SPACE = 5;
    verticalBox.add(Box.createVerticalGlue());
    verticalBox.add(tag1Checkbox);
    verticalBox.add(Box.createVerticalStrut(INTER_SPACE));
    verticalBox.add(tag2Checkbox);
    verticalBox.add(Box.createVerticalStrut(INTER_SPACE));
    verticalBox.add(tag3Checkbox);
    verticalBox.add(Box.createVerticalStrut(INTER_SPACE));
    verticalBox.add(tag4Checkbox);
    verticalBox.add(Box.createVerticalGlue());

    Box horizontalBox = Box.createHorizontalBox();
    horizontalBox.add(Box.createHorizontalGlue());
    horizontalBox.add(verticalBox);
    horizontalBox.add(Box.createHorizontalGlue());

    add(horizontalBox, BorderLayout.CENTER);


    setBorder(BorderFactory.createTitledBorder(resReader.getString(
        "search.constraints.tags.border-title")));

  }

  @Override
  public void reset()
  {
    // setSelected fires no ActionEvent, so clearing the boxes here posts no
    // ConstraintsUpdatedEvent.
    tag1Checkbox.setSelected(Boolean.FALSE);
    tag2Checkbox.setSelected(Boolean.FALSE);
    tag3Checkbox.setSelected(Boolean.FALSE);
    tag4Checkbox.setSelected(Boolean.FALSE);
  }

  @Override
  public String constraint2String()
  {
    StringBuilder result = new StringBuilder(64);
    if(tag1Checkbox.isSelected())
    {
      result.append(resReader.getString("generic.tag1"));
      result.append(";");
    }
    if(tag2Checkbox.isSelected())
    {
      result.append(resReader.getString("generic.tag2"));
      result.append(";");
    }
    if(tag3Checkbox.isSelected())
    {
      result.append(resReader.getString("generic.tag3"));
      result.append(";");
    }
    if(tag4Checkbox.isSelected())
    {
      result.append(resReader.getString("generic.tag4"));
      result.append(";");
    }
    // No tag ticked yields " * ". Otherwise the trailing ';' becomes a space, so ticking tag1 and
    // tag3 gives "<tag1>;<tag3> ".
    if(result.length() == 0)
    {
      result.append(" * ");
    }
    else
    {
      result.setCharAt(result.length() - 1, ' ');
    }
    return result.toString();
  }
  private final ActionListener CheckBoxListener = new ActionListener()
  {

    public void actionPerformed(ActionEvent ev)
    {
      context.getEventBus().post(new ConstraintsUpdatedEvent());
    }
  };

  @Override
  public void applyConstraints(Criteria c)
  {
    // Selected tags form a bit mask, one bit per tag
    int value = 0;
    if(tag1Checkbox.isSelected())
    {
      value = BinaryUtils.setBit(value, 0, true);
    }
    if(tag2Checkbox.isSelected())
    {
      value = BinaryUtils.setBit(value, 1, true);
    }
    if(tag3Checkbox.isSelected())
    {
      value = BinaryUtils.setBit(value, 2, true);
    }
    if(tag4Checkbox.isSelected())
    {
      value = BinaryUtils.setBit(value, 3, true);
    }
    // Nothing ticked leaves the criteria untouched. The match is equality, so ticking tag1 and
    // tag3 (bits 0 and 2) finds only records whose boolTags equals that exact value, not records
    // that merely include those bits.
    if(value != 0)
    {
      c.add(Restrictions.eq("boolTags", value));
    }
  }

}
