package dalvalin.replaypro.search.reset.ui;

import java.util.List;

import dalvalin.profile.bean.Device;
import dalvalin.profile.bean.Record;
import dalvalin.profile.bean.RecordProperty;

import org.hibernate.Criteria;

/**
 * View contract for the record search screen: the constraints, the search results and the record
 * "pot" of collected records.
 */
public interface UserInterface
{

  public void resetConstraints();

  public void setConstraintValues(List<String> breakerIds, List<String> breakerTypes,
      List<String> circuits, List<Device> devices, List<String> substations);

  public void setSearchResults(List<Record> records);

  public void setPotRecords(List<Record> records);

  public void applyConstraints(Criteria c);

  /**
   * selected true takes only the selected results, false every result. The boolean flags on the
   * pot methods work the same way.
   */
  public void copyRecords2Pot(boolean selected);

  public void removePotRecords(boolean selected);

  public List<Record> getPotRecords(boolean selected);

  public RecordProperty getSelectedEditableProperty();

  public String getSelectedValue(RecordProperty selectedProperty);
}
