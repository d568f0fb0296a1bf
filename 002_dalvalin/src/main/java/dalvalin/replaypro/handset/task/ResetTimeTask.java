/*
 * Background task that connects to the handset, sets its clock to the host's current time and
 * waits half a second. Disconnecting sits in a finally block, so a failed connect or time set
 * still disconnects.
 */
package dalvalin.replaypro.handset.task;

import java.util.Date;

import dalvalin.profile.comm.ProfileConnector;

public class ResetTimeTask extends HandsetTask {

  public ResetTimeTask() {
    this(null);
  }

  public ResetTimeTask(final ProfileConnector _connector) {
    super(_connector);
  }

  @Override
  public Object doInBackground() throws Exception {
    try {
      setProgress(10);
      connectDevice();
      setProgress(50);
      message("SetHandsetTime.setTimeMessage");
      connector.getCommunicator().setTime(new Date());
      message("SetHandsetTime.setTimeMessage");
      Thread.sleep(500);
    } finally {
      disconect();
    }
    return new Object();
  }
}
