/*
 * Replacement for javax.comm's CommPortIdentifier (the Java Communications API is served by no
 * registry). It holds only the members that CM1 calls and hands the serial work on to jSerialComm.
 * The ports are the machine's serial ports as jSerialComm lists them or, when the system property
 * javax.comm.ports names ports (separated by commas), those ports.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
    public static final int PORT_SERIAL = 1;

    private final String name;

    private CommPortIdentifier(String name) {
        this.name = name;
    }

    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
        String named = System.getProperty("javax.comm.ports");
        if (named != null) {
            for (String name : named.split(",")) {
                if (name.trim().length() > 0) {
                    ports.add(new CommPortIdentifier(name.trim()));
                }
            }
        } else {
            for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
                ports.add(new CommPortIdentifier(port.getSystemPortPath()));
            }
        }
        return ports.elements();
    }

    public String getName() {
        return name;
    }

    public int getPortType() {
        return PORT_SERIAL;
    }

    /**
     * The name and timeout are ignored, and any open failure throws, whereas javax.comm waits up
     * to timeout milliseconds for the owner.
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        try {
            com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
            if (port.openPort()) {
                return new SerialPort(port);
            }
        } catch (com.fazecast.jSerialComm.SerialPortInvalidPortException e) {
            // a named port that is gone cannot be opened either
        }
        throw new PortInUseException();
    }
}
