/*
 * Base for background handset tasks in the handset application. The subclasses here call
 * connectDevice at the start of doInBackground and disconect in a finally block. connectDevice
 * reuses an existing connection. Otherwise it opens one on the saved serial port, or, when none is
 * saved, on the first listed port that accepts it. It then remembers the port that worked.
 */
package dalvalin.replaypro.handset.task;

import gnu.io.NoSuchPortException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import dalvalin.ApplicationManager;
import dalvalin.profile.ProfilePreferences;
import dalvalin.profile.comm.ProfileConnector;
import dalvalin.replaypro.handset.HandsetApplication;

import org.apache.log4j.Logger;
import org.jdesktop.application.Task;

public abstract class HandsetTask extends Task<Object, Object> implements PropertyChangeListener {

    protected static final Logger logger = Logger.getLogger(HandsetTask.class);
    protected ProfileConnector connector;

    public HandsetTask() {
        this(null);
    }

    public HandsetTask(ProfileConnector _connector) {
        super(ApplicationManager.getInstance(HandsetApplication.class));
        connector = _connector;
        addPropertyChangeListener(this);
    }

    protected void connectDevice() throws IOException, NoSuchPortException {
        // A connector that has a communicator is treated as connected, so nothing is opened again.
        if (connector == null || connector.getCommunicator() == null) {
            message("connect.message");
            connector = new ProfileConnector();
            String port = ProfilePreferences.getSerialPort();
            List<String> ports = new ArrayList<String>(3);
            // With no saved port, every port found is tried in order; with a saved port, only that
            // one is tried.
            if (port == null) {
                message("connect.portsearch");
                ports = ProfileConnector.getSerialPortNameList();
                if (ports.size() == 0) {
                    message("connect.noserialports");
                    // The exception text comes from the task's resource map under
                    // connect.noserialports.
                    throw new IOException(getResourceMap().getString("connect.noserialports"));
                }

                port = ports.get(0);
            } else {
                // add previously used port at first place
                ports.add(port);
            }

            // Only IOException moves on to the next port, and on the last port it is rethrown;
            // NoSuchPortException propagates at once.
            for (int i = 0; i < ports.size(); i++) {
                try {
                    port = ports.get(i);
                    message("connect.viaport", port);
                    connect(port);
                } catch (IOException e) {
                    if (i == ports.size() - 1) {
                        throw e; // used all ports
                    }
                    continue;
                }
                if (Thread.currentThread().isInterrupted()) {
                    // An interrupt after connecting returns without saving the port.
                    return;
                }
                break; // got connection, can exit
            }
            // Saves the working port so the next connection tries it directly.
            ProfilePreferences.setSerialPort(port);
        }
    }

    private void connect(String port) throws IOException, NoSuchPortException {
        connector.connect(port, ProfilePreferences.getBaudRate());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("progress".equals(evt.getPropertyName())) {
            setProgress((Integer) evt.getNewValue());
        } else if ("message".equals(evt.getPropertyName())) {
            setMessage((String) evt.getNewValue());
        }
    }

    protected void disconect() {
        if (connector != null) {
            connector.disconect();
        }
    }
}
