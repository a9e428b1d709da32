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
    public static final byte BADPIN = 'P';
    public static final int PINLENGTH = 6;

    public final Properties state;
    public final int mode;
    /** The blocks kept, by their tag: 2.1.9 '1' to '4', 3.1.1 '3', '2' and '4' */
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
                if (mode == 3) {
                    answer3(command);
                } else {
                    answer2(command);
                }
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

    /** Reads length bytes and their error byte; the bytes when they check and are not refused, else null, after a NAK */
    private byte[] checked(int command, int length) throws IOException {
        byte[] frame = new byte[length + 1];
        in.readFully(frame);
        if (frame[length] != checksum(frame, 0, length) || refused(command)) {
            log.println("Command " + (char) command + " refused");
            reply(NAK);
            return null;
        }
        return java.util.Arrays.copyOf(frame, length);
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
            byte[] data = checked(command, 128);
            if (data == null) {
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

    /** The part of the settings block that both programs lay out the same way */
    private void printSettings(byte[] s) {
        log.println("Block 4 (settings) kept");
        log.println("  rev limits " + hundreds(s, 0, 4));
        log.println("  PowerJet 1 on/off " + hundreds(s, 4, 8));
        log.println("  PowerJet 2 on/off " + hundreds(s, 12, 8));
        log.println("  PV on/off " + hundreds(s, 20, 8));
        log.println("  tach " + (s[28] & 0xFF) + ", trailing edge " + (s[29] & 0xFF) + ", leading edge " + (s[31] & 0xFF)
                    + ", launch limit " + (s[42] & 0xFF) * 100);
    }

    private void printSettings2(byte[] s) {
        printSettings(s);
        log.println("  CSS " + (s[33] & 0xFF) + "," + (s[34] & 0xFF) + "," + (s[35] & 0xFF) + "," + (s[36] & 0xFF)
                    + "  TPS " + (s[37] & 0xFF) + "," + (s[38] & 0xFF) + "," + (s[39] & 0xFF));
        log.println("  PVPJON " + (s[40] & 0xFF) + ", AUXMODE " + (s[41] & 0xFF));
    }

    // ---------------------------------------------------------------------------------------
    // 3.1.1: 18 identity, 1 TPS, 'D' diagnostics record, and the frames that carry the PIN:
    // '3' full and '2' part throttle curves, '4' settings, 'R' reset, 'P' change PIN and
    // 'C' curve select reset. A frame is the command, the PIN, the data and an error byte.
    // ---------------------------------------------------------------------------------------

    static byte[] pinBytes(String pin) throws IOException {
        return java.util.Arrays.copyOf(pin.getBytes("ISO-8859-1"), PINLENGTH);
    }

    /** Reads a frame's PIN, data and error byte; the data when they are good, else null, after the refusal */
    private byte[] frame(int command, int length) throws IOException {
        byte[] frame = checked(command, PINLENGTH + length);
        if (frame == null) {
            return null;
        }
        if (!java.util.Arrays.equals(java.util.Arrays.copyOf(frame, PINLENGTH), pinBytes(state.getProperty("pin", "")))) {
            log.println("Command " + (char) command + ": wrong PIN");
            reply(BADPIN);
            return null;
        }
        return java.util.Arrays.copyOfRange(frame, PINLENGTH, PINLENGTH + length);
    }

    private void answer3(int command) throws IOException {
        byte[] data;
        switch (command) {
        case 18:
            log.println("Identity request");
            reply(state.getProperty("identity", "").getBytes("ISO-8859-1"));
            break;
        case 1:
            log.println("TPS request: " + number("tps"));
            reply((byte) 1, (byte) number("tps"));
            break;
        case '2':
        case '3':
            if ((data = frame(command, 128)) != null) {
                keep(command, data);
                printCurves("Block " + (char) command + (command == '3' ? " (full throttle)" : " (part throttle)"), data);
            }
            break;
        case '4':
            if ((data = frame(command, 128)) != null) {
                keep(command, data);
                programmed(data);
                printSettings3(data);
            }
            break;
        case 'D':
            log.println("Diagnostics request");
            reply(record());
            break;
        case 'R':
            if ((data = frame(command, 1)) != null) {
                reset(data[0]);
                keep(command, data);
            }
            break;
        case 'P':
            if ((data = frame(command, PINLENGTH)) != null) {
                state.setProperty("pin", new String(data, "ISO-8859-1").replace("\0", ""));
                log.println("PIN changed to " + state.getProperty("pin"));
                keep(command, data);
            }
            break;
        case 'C':
            if ((data = frame(command, 0)) != null) {
                state.setProperty("curveSelect", "1");
                log.println("Curve select reset to curve 1");
                keep(command, data);
            }
            break;
        default:
            log.println("Unknown command " + command);
        }
    }

    private double decimal(String key) {
        return Double.parseDouble(state.getProperty(key, "0").trim());
    }

    /** Counts a programming and keeps the lowest dead revs and the lowest and highest rev limits programmed */
    private void programmed(byte[] s) {
        state.setProperty("programs", String.valueOf(number("programs") + 1));
        state.setProperty("revLimit", String.valueOf((s[48] & 0xFF) * 100));
        int low = Integer.MAX_VALUE;
        int high = 0;
        int dead = Integer.MAX_VALUE;
        for (int c = 0; c < 4; c++) {
            low = Math.min(low, (s[c] & 0xFF) * 100);
            high = Math.max(high, (s[c] & 0xFF) * 100);
            dead = Math.min(dead, s[53 + c] & 0xFF);
        }
        if (state.getProperty("revLimitMin") != null) {
            low = Math.min(low, number("revLimitMin"));
            high = Math.max(high, number("revLimitMax"));
            dead = Math.min(dead, number("deadRevsMin"));
        }
        state.setProperty("revLimitMin", String.valueOf(low));
        state.setProperty("revLimitMax", String.valueOf(high));
        state.setProperty("deadRevsMin", String.valueOf(dead));
    }

    /** Clears the data chosen by the mask's bits and counts each reset */
    private void reset(byte mask) {
        String[][] cleared = {
            {"maxRpm", "maxRpmResets"},
            {"nearLimit", "nearLimitResets"},
            {"longestWot longestWotRpm", "longestWotResets"},
            {"rpmHours", "rpmDataResets"},
            {"wot", "wotResets"},
            {"starts", "startsResets"}};
        for (int i = 0; i < cleared.length; i++) {
            if ((mask & (1 << i)) != 0) {
                for (String key : cleared[i][0].split(" ")) {
                    state.setProperty(key, key.equals("rpmHours") ? "0,0,0,0,0,0,0,0,0,0,0,0" : "0");
                }
                state.setProperty(cleared[i][1], String.valueOf(number(cleared[i][1]) + 1));
                log.println("Reset " + cleared[i][0]);
            }
        }
    }

    private static void put(byte[] record, int from, int length, long value) {
        for (int i = from + length - 1; i >= from; i--) {
            record[i] = (byte) value;
            value = value >> 8;
        }
    }

    /** The diagnostics record: big-endian numbers, times in tenths of a second, then its error byte */
    private byte[] record() throws IOException {
        byte[] r = new byte[122];
        put(r, 0, 2, number("starts"));
        put(r, 2, 4, Math.round(decimal("running") * 36000));
        put(r, 6, 4, Math.round(decimal("wot") * 36000));
        put(r, 10, 4, Math.round(decimal("longestWot") * 10));
        put(r, 14, 2, number("longestWotRpm"));
        put(r, 16, 2, number("maxRpm"));
        put(r, 18, 2, number("revLimit"));
        put(r, 20, 4, Math.round(decimal("nearLimit") * 10));
        put(r, 24, 1, number("deadRevsMin"));
        put(r, 25, 2, number("revLimitMin"));
        put(r, 27, 2, number("revLimitMax"));
        String[] resets = {"startsResets", "wotResets", "rpmDataResets", "longestWotResets", "nearLimitResets",
                           "maxRpmResets", "programs"};
        for (int i = 0; i < resets.length; i++) {
            put(r, 29 + 2 * i, 2, number(resets[i]));
        }
        System.arraycopy(pinBytes(state.getProperty("pin", "")), 0, r, 43, PINLENGTH);
        String[] rpm = state.getProperty("rpmBreakpoints", "").split(",");
        String[] hours = state.getProperty("rpmHours", "").split(",");
        for (int i = 0; i < 12; i++) {
            put(r, 49 + 6 * i, 2, i < rpm.length && rpm[i].trim().length() > 0 ? Integer.parseInt(rpm[i].trim()) : 0);
            put(r, 51 + 6 * i, 4, i < hours.length && hours[i].trim().length() > 0
                ? Math.round(Double.parseDouble(hours[i].trim()) * 36000) : 0);
        }
        r[121] = checksum(r, 0, 121);
        return r;
    }

    private void printSettings3(byte[] s) {
        printSettings(s);
        log.println("  TPS " + (s[37] & 0xFF) + "," + (s[38] & 0xFF) + ", rev limit " + (s[48] & 0xFF) * 100 + ", reverse limit " + (s[47] & 0xFF) * 100
                    + ", RPM switches " + hundreds(s, 49, 4));
        log.println("  dead revs " + (s[53] & 0xFF) + "," + (s[54] & 0xFF) + "," + (s[55] & 0xFF) + "," + (s[56] & 0xFF)
                    + "  single fire " + s[57] + "," + s[58] + "," + s[59] + "," + s[60]
                    + "  rear cylinder offset " + s[61] + "," + s[62] + "," + s[63] + "," + s[64]);
        log.println("  dwell " + hundreds(s, 65, 4) + "  closed/open TPS " + (s[69] & 0xFF) + "/" + (s[70] & 0xFF));
    }
}
