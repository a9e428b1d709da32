/*
 * Stand-in for the ignition module, which is a device and is not rebuilt here. It opens one end of
 * a serial port (in use, one end of a virtual pair made by socat), answers the frames that
 * CurveMaker sends, keeps what it was sent and prints it decoded. Its identity reply, TPS reading
 * and, for 3.1.1, its PIN and engine statistics come from a small state file (Java properties),
 * never from the code under test. The protocol is the one the programs' code speaks:
 * mode 2 for CurveMaker 2.1.9, mode 3 for 3.1.1.
 *
 * Usage: java -jar ignition-standin.jar PORT STATEFILE [2|3]
 */
package ignition;

import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

import com.fazecast.jSerialComm.SerialPort;

public class StandIn implements Runnable {
    public static final byte ACK = 'A';
    public static final byte NAK = 'N';
    public static final byte NXT = 'X';

    public final Properties state;
    public final int mode;
    /** The blocks kept, by their tag: 2.1.9 '1' to '4' */
    public final byte[][] blocks = new byte[128][];

    private final SerialPort port;
    private final DataInputStream in;
    private final OutputStream out;
    private final PrintStream log;

    public StandIn(String portName, Properties state, int mode, PrintStream log) throws IOException {
        this.state = state;
        this.mode = mode;
        this.log = log;
        port = SerialPort.getCommPort(portName);
        if (!port.openPort()) {
            throw new IOException("cannot open " + portName);
        }
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
        in = new DataInputStream(port.getInputStream());
        out = port.getOutputStream();
    }

    public static Properties load(String file) throws IOException {
        Properties p = new Properties();
        try (FileReader r = new FileReader(file)) {
            p.load(r);
        }
        return p;
    }

    public static void main(String[] args) throws Exception {
        StandIn standIn = new StandIn(args[0], load(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 2,
                                      System.out);
        System.out.println("Ignition stand-in (mode " + standIn.mode + ") on " + args[0]);
        standIn.run();
    }

    /** Starts the stand-in on its own thread */
    public Thread start() {
        Thread t = new Thread(this, "ignition stand-in");
        t.setDaemon(true);
        t.start();
        return t;
    }

    public void stop() {
        port.closePort();
    }

    public void run() {
        try {
            while (true) {
                int command = in.read();
                if (command < 0) {
                    return;
                }
                answer2(command);
                out.flush();
            }
        } catch (IOException e) {
            log.println("Port closed");
        }
    }

    private int number(String key) {
        return Integer.parseInt(state.getProperty(key, "0").trim());
    }

    private void reply(byte... bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /** Low 8 bits of the signed sum of the bytes, as the programs compute it */
    static byte checksum(byte[] data, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += data[i];
        }
        return (byte) sum;
    }

    /** Acknowledges a frame, then once it is kept, tells the program to go on, as two writes */
    private void keep(int tag, byte[] data) throws IOException {
        reply(ACK);
        blocks[tag] = data;
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        reply(NXT);
    }

    private boolean refused(int tag) {
        return (" " + state.getProperty("refuse", "") + " ").contains(" " + (char) tag + " ");
    }

    // ---------------------------------------------------------------------------------------
    // 2.1.9: 'F' identity, 'A' TPS, '1' to '3' curve blocks, '4' settings block
    // ---------------------------------------------------------------------------------------

    private void answer2(int command) throws IOException {
        switch (command) {
        case 'F':
            log.println("Identity request");
            reply(state.getProperty("identity", "").getBytes("ISO-8859-1"));
            break;
        case 'A':
            log.println("TPS request: " + number("tps"));
            reply((byte) 'A', (byte) number("tps"));
            break;
        case '1':
        case '2':
        case '3':
        case '4':
            byte[] frame = new byte[129];
            in.readFully(frame);
            byte[] data = java.util.Arrays.copyOf(frame, 128);
            if (frame[128] != checksum(frame, 0, 128) || refused(command)) {
                log.println("Block " + (char) command + " refused");
                reply(NAK);
                return;
            }
            keep(command, data);
            if (command == '4') {
                printSettings2(data);
            } else {
                printCurves("Block " + (char) command
                            + new String[] {"", " (closed throttle)", " (part throttle)", " (full throttle)"}[command - '0'],
                            data);
            }
            break;
        default:
            log.println("Unknown command " + command);
        }
    }

    /** Four 32-byte tables of 8 entries: RPM key (hundreds of RPM, 255 ends the table), then 3 bytes */
    private void printCurves(String title, byte[] data) {
        log.println(title + " kept");
        for (int table = 0; table < 4; table++) {
            StringBuilder keys = new StringBuilder("  curve " + (table + 1) + " RPM keys:");
            for (int entry = 0; entry < 8; entry++) {
                int key = data[table * 32 + entry * 4] & 0xFF;
                keys.append(key == 255 ? " end" : " " + key * 100);
            }
            log.println(keys);
        }
    }

    private static String hundreds(byte[] data, int from, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            s.append(i == from ? "" : ",").append((data[i] & 0xFF) * 100);
        }
        return s.toString();
    }

    private void printSettings2(byte[] s) {
        log.println("Block 4 (settings) kept");
        log.println("  rev limits " + hundreds(s, 0, 4));
        log.println("  PowerJet 1 on/off " + hundreds(s, 4, 8));
        log.println("  PowerJet 2 on/off " + hundreds(s, 12, 8));
        log.println("  PV on/off " + hundreds(s, 20, 8));
        log.println("  tach " + (s[28] & 0xFF) + ", trailing edge " + (s[29] & 0xFF) + ", leading edge " + (s[31] & 0xFF));
        log.println("  CSS " + (s[33] & 0xFF) + "," + (s[34] & 0xFF) + "," + (s[35] & 0xFF) + "," + (s[36] & 0xFF)
                    + "  TPS " + (s[37] & 0xFF) + "," + (s[38] & 0xFF) + "," + (s[39] & 0xFF));
        log.println("  PVPJON " + (s[40] & 0xFF) + ", AUXMODE " + (s[41] & 0xFF) + ", launch limit " + (s[42] & 0xFF) * 100);
    }
}
