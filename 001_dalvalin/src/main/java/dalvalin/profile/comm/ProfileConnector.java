package dalvalin.profile.comm;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import dalvalin.profile.bean.Product;

/**
 * Factory class to connect to the Profile
 */
public final class ProfileConnector {
    private ProfileCommunicator profile;
    private Object commPort;
    private int baudRate = 9600;


    /**
     * Only a SerialPort is closed and cleared. Any other port type leaves the state as it is.
     */
    public void disconect() {
        if (commPort == null) return;
        if (commPort instanceof SerialPort) {
            ((SerialPort) commPort).close();
            profile = null;
            commPort = null;
        }
    }

    /**
     * Establishes communications & connect with the profile
     *
     * @param portName - Name of the COMM port used to connect to the profile
     * @return A Communicator for the Profile
     * @throws IOException       - when there is a communications error
     * @throws NoSuchPortException
     */
    public synchronized ProfileCommunicator connect(String portName) throws IOException, NoSuchPortException {

        return connect(portName, baudRate);
    }

    /**
     * Establishes communications & connect with the profile
     *
     * @param portName - Name of the COMM port used to connect to the profile
     * @param baudRate - baud rate used to connect to the profile
     * @return A Communicator for the Profile
     * @throws IOException       - when there is a communications error
     * @throws NoSuchPortException
     */
    public synchronized ProfileCommunicator connect(String portName, int baudRate) throws IOException, NoSuchPortException {
        // The rate is kept for later connects without one.
        this.baudRate = baudRate;
        CommPort commPort;
        try {
            CommPortIdentifier commPortIdentifier = CommPortIdentifier.getPortIdentifier(portName);
            // Waits up to 10 seconds for ownership of the port, under the owner name "PROFILE".
            commPort = commPortIdentifier.open("PROFILE", 10000);
        } catch (PortInUseException puex) {
            // If the port is in use, any previous connection is dropped before the error is
            // reported.
            disconect();
            throw new IOException(puex.getMessage());
        }
        return connect(commPort, baudRate);
    }

    /**
     * Establishes communications with the profile through the given CommPort object
     *
     * @param cp - The CommPort class used to establish communications with
     * @return The communicator object associated with this profile
     * @throws  IOException - when there is a communications error
     */
    public synchronized ProfileCommunicator connect(CommPort cp, int baudRate) throws IOException {
        commPort = cp;
        // The port is cast to SerialPort, so a CommPort of another type throws ClassCastException.
        // A configuration error is thrown as an IOException.
        configureSerialPort(cp, baudRate);

        return connect(cp.getInputStream(), cp.getOutputStream());
    }

    private void configureSerialPort(CommPort commPort, int baudRate) throws IOException {
        SerialPort serialPort = (SerialPort) commPort;
        try {
            serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            // DTR is raised after the line settings are applied.
            serialPort.setDTR(true);
        } catch (UnsupportedCommOperationException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Connects using the input & output streams
     *
     * @param in  - The Input stream, typically from the COMM port
     * @param out - The OutputStream, typically from the COMM port
     * @return The communicator object associated with this profile
     * @throws IOException - when there is a communications error
     */
    public synchronized ProfileCommunicator connect(InputStream in, OutputStream out) throws IOException {
        return connectProfile(in, out, 3000, 3);
    }

    /**
     * Connects to the Profile with the input & output streams, and establishes whether the
     * profile is a P1 or a P2 profile, based on the software version it reports.
     *
     * @param in           - The Input stream, typically from the COMM port
     * @param out          - The OutputStream, typically from the COMM port
     * @param timeout      - not used
     * @param maxPktLength - not used
     * @return The communicator object associated with this profile
     * @throws IOException       - when there is a communications error
     */
    private synchronized ProfileCommunicator connectProfile(InputStream in, OutputStream out, int timeout, int maxPktLength) throws IOException {
        // The P2 communicator is tried first because its version query is what identifies the
        // product. On P1 both communicators share the same streams, and the P2 one is discarded.
        profile = connectProfileP2(in, out, timeout, maxPktLength);
        // This call uses the version reply already cached by resetSystemId, so it sends no new
        // request.
        if (Product.getProductBySoftwareVersion(profile.getSoftwareVersion()) == Product.P1) {
            profile = connectProfileP1(in, out, timeout, maxPktLength);
        }
        return profile;
    }

    /**
     * Attempts to establish communications with a P2 profile along the input and output provided
     *
     * @param in           - The Input stream, typically from the COMM port
     * @param out          - The Output stream, typically from the COMM port
     * @param timeout      - not used
     * @param maxPktLength - not used
     * @return The communicator object associated with this profile
     * @throws IOException - when there is a communications error
     */
    private synchronized ProfileP2Communicator connectProfileP2(InputStream in, OutputStream out, int timeout, int maxPktLength) throws IOException {
        ProfileP2Communicator profile = new ProfileP2Communicator(in, out);
        // This sends a version request, so a device that does not answer fails the connection here
        // with an IOException.
        profile.resetSystemId();
        return profile;
    }

    /**
     * Attempts to establish communications with a P1 profile along the input and output provided
     *
     * @param in           - The Input stream, typically from the COMM port
     * @param out          - The Output stream, typically from the COMM port
     * @param timeout      - not used
     * @param maxPktLength - not used
     * @return The communicator object associated with this profile
     * @throws IOException        - when there is a communications error
     */
    private synchronized ProfileP1Communicator connectProfileP1(InputStream in, OutputStream out, int timeout, int maxPktLength) throws IOException {
        ProfileP1Communicator profile = new ProfileP1Communicator(in, out);
        profile.resetSystemId();
        return profile;
    }

    public ProfileCommunicator getCommunicator() {
        return profile;
    }

    public static List<String> getSerialPortNameList() {
        List<String> portList = new ArrayList<String>(3);
        Enumeration pList = CommPortIdentifier.getPortIdentifiers();
        while (pList.hasMoreElements()) {
            Object element = pList.nextElement();
            if (element instanceof CommPortIdentifier) {
                CommPortIdentifier portInfo = (CommPortIdentifier) element;
                // Only serial ports are listed; parallel and other port types are skipped.
                if (portInfo.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    portList.add(portInfo.getName());
                }
            }
        }
        return portList;
    }
}
