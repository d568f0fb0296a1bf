/*
 * Window operations the controller uses to list, clear, select, show and redraw records.
 */
package dalvalin.replaypro.p3reader;

import java.util.List;

import dalvalin.profile.bean.Record;

public interface UserInterface {
  
  void addRecords(List<Record> records);

  void reset();

  List<Record> getSelectedRecords();

  void showRecordResults(Record record);

  void refresh();
}
