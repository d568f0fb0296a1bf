/*
 * Contract between the reader window and its logic. The string constants are the names under which
 * the implementation registers its actions in the action map. The user interface is handed in
 * once, onReady is called after startup, and onSelectedRecord reacts to a record the user picks.
 */
package dalvalin.replaypro.p3reader;

import javax.swing.ActionMap;

import dalvalin.profile.bean.Record;

public interface Controller {
  
  static final String ACTION_QUIT_APP = "p3reader.quit";
  static final String ACTION_LOAD_RECORDS = "p3reader.load-records";
  static final String ACTION_DOWNLOAD_ALL = "p3reader.download-all";
  static final String ACTION_DOWNLOAD_SELECTED = "p3reader.download-selected";
  static final String ACTION_AMEND_SELECTED = "p3reader.amend-selected";
  static final String ACTION_SQLITE_DATABASE_CHOOSER = "p3reader.sqlitedatabase-chooser";
  static final String ACTION_EXPORT_SELECTED  = "p3reader.export-2-file-selected";
  static final String ACTION_EXPORT_ALL       = "p3reader.export-2-file-all";

  

  ActionMap getActionMap();

  void setUserInterface(UserInterface ui);

  void onReady();

  void onSelectedRecord(Record record);

}
