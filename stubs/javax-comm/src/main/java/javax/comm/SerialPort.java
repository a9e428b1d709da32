/*
 * Replacement for javax.comm's SerialPort, with only the members that CM1 calls, over a jSerialComm
 * port. Reads keep javax.comm's meaning: with a receive timeout a read returns what has come, 0
 * bytes when the timeout passes; with a receive threshold it waits for that many bytes (at most the
 * buffer's length) or the timeout. Without a timeout a read waits for its bytes.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;

    private final com.fazecast.jSerialComm.SerialPort port;
    private int receiveTimeout = 0;
    private int receiveThreshold = 0;

    SerialPort(com.fazecast.jSerialComm.SerialPort port) {
        this.port = port;
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
        throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity)) {
            throw new UnsupportedCommOperationException();
        }
    }

    public void enableReceiveTimeout(int rcvTimeout) throws UnsupportedCommOperationException {
        receiveTimeout = rcvTimeout;
    }

    public void enableReceiveThreshold(int thresh) throws UnsupportedCommOperationException {
        receiveThreshold = thresh;
    }

    public InputStream getInputStream() throws IOException {
        return new InputStream() {
            public int read() throws IOException {
                byte[] one = new byte[1];
                return (read(one, 0, 1) == 1) ? (one[0] & 0xFF) : -1;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                int wanted = Math.min(Math.max(receiveThreshold, 1), len);
                long end = System.currentTimeMillis() + receiveTimeout;
                int got = 0;
                while (got < wanted && (receiveTimeout == 0 || System.currentTimeMillis() < end)) {
                    int available = port.bytesAvailable();
                    if (available < 0) {
                        throw new IOException("port closed");
                    }
                    if (available > 0) {
                        got += port.readBytes(b, Math.min(available, len - got), off + got);
                    } else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                }
                return got;
            }

            public int available() {
                return Math.max(port.bytesAvailable(), 0);
            }
        };
    }

    public OutputStream getOutputStream() throws IOException {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                if (port.writeBytes(b, len, off) != len) {
                    throw new IOException("write failed");
                }
            }
        };
    }

    public void close() {
        port.closePort();
    }
}
