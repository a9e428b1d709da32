import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Holds the four ignition curves and the settings of the ignition module for CurveMaker 3.1.1.
 * The settings can be printed as assembler source, and the curves, settings, diagnostics, PIN and
 * curve select are exchanged with the module over a serial link.
 */

public class ConfigSheet implements Serializable {

    static String PINDEFAULT = "000000";
    static int PINLENGTH = 6;

    public String dir = new String("curves");
    public String Model = new String("Programmable ignition module");
    /** The start of the module's reply to the identity request (command 18) */
    public String identity = new String("IGN3");
    public CurveSheet Curve1 = new CurveSheet("Curve1", Color.green);
    public CurveSheet Curve2 = new CurveSheet("Curve2", Color.cyan);
    public CurveSheet Curve3 = new CurveSheet("Curve3", Color.magenta);
    public CurveSheet Curve4 = new CurveSheet("Curve4", Color.white);
    /** TPS breakpoints: part throttle point [0], full throttle point [1] */
    public int[] TPS = {60, 150};
    public int closedTPS = 0;
    /** The live reading; not serialized */
    public transient int currentTPS = 0;
    public int openTPS = 255;
    public int revLimit = 9000;
    public int launchLimit = 2500;
    public int reverseRevLimit = 3000;
    public int rpmSwitch1On = 4000;
    public int rpmSwitch1Off = 5000;
    public int rpmSwitch2On = 6000;
    public int rpmSwitch2Off = 7000;

    /**
     * Reply codes are ASCII: 'A' for ACK, 'N' for NAK, 'X' for NXT and 'P' when the module refuses
     * the PIN.
     */
    static byte ACK = 0x41;
    static byte NAK = 0x4E;
    static byte NXT = 0x58;
    static byte BADPIN = 0x50;

    /** Length of the diagnostics record, its checksum byte included */
    static final int RECORDLENGTH = 122;
    /** RPM values travel in hundreds, in one byte */
    static final int MAXRPM = 25500;

    public int getClosedTPS() {
        return this.closedTPS;
    }

    public int getCurrentTPS() {
        return this.currentTPS;
    }

    public int getOpenTPS() {
        return this.openTPS;
    }

    public void setClosedTPS(int closedTPS) {
        this.closedTPS = closedTPS;
    }

    public void setCurrentTPS(int currentTPS) {
        this.currentTPS = currentTPS;
    }

    public void setOpenTPS(int openTPS) {
        this.openTPS = openTPS;
    }

    //   -----------------------------------------------------------------------------
    //   RPM settings: each setter keeps the value within 0 - 25500 RPM, which is what
    //   one byte of hundreds can carry, and returns the value kept
    //   -----------------------------------------------------------------------------

    static int keepRPM(int rpm) {
        return Math.max(0, Math.min(MAXRPM, rpm));
    }

    public int getLaunchLimit() {
        return this.launchLimit;
    }

    public int setLaunchLimit(int rpm) {
        return this.launchLimit = keepRPM(rpm);
    }

    public int getRevLimit() {
        return this.revLimit;
    }

    public int setRevLimit(int rpm) {
        return this.revLimit = keepRPM(rpm);
    }

    public int getReverseRevLimit() {
        return this.reverseRevLimit;
    }

    public int setReverseRevLimit(int rpm) {
        return this.reverseRevLimit = keepRPM(rpm);
    }

    public int getRpmSwitch1On() {
        return this.rpmSwitch1On;
    }

    public int setRpmSwitch1On(int rpm) {
        return this.rpmSwitch1On = keepRPM(rpm);
    }

    public int getRpmSwitch1Off() {
        return this.rpmSwitch1Off;
    }

    public int setRpmSwitch1Off(int rpm) {
        return this.rpmSwitch1Off = keepRPM(rpm);
    }

    public int getRpmSwitch2On() {
        return this.rpmSwitch2On;
    }

    public int setRpmSwitch2On(int rpm) {
        return this.rpmSwitch2On = keepRPM(rpm);
    }

    public int getRpmSwitch2Off() {
        return this.rpmSwitch2Off;
    }

    public int setRpmSwitch2Off(int rpm) {
        return this.rpmSwitch2Off = keepRPM(rpm);
    }

    //   -----------------------------------------------------------------------------
    //   Code to copy all settings from another sheet
    //   -----------------------------------------------------------------------------

    public int copy(ConfigSheet sheet) {
        this.dir = sheet.dir;
        this.Model = sheet.Model;
        this.identity = sheet.identity;
        // The curves are copied into the existing CurveSheet objects, so the tabs and graphs
        // that hold them see the copied values.
        this.Curve1.copy(sheet.Curve1);
        this.Curve2.copy(sheet.Curve2);
        this.Curve3.copy(sheet.Curve3);
        this.Curve4.copy(sheet.Curve4);
        this.TPS[0] = sheet.TPS[0];
        this.TPS[1] = sheet.TPS[1];
        this.closedTPS = sheet.closedTPS;
        this.openTPS = sheet.openTPS;
        this.revLimit = sheet.revLimit;
        this.launchLimit = sheet.launchLimit;
        this.reverseRevLimit = sheet.reverseRevLimit;
        this.rpmSwitch1On = sheet.rpmSwitch1On;
        this.rpmSwitch1Off = sheet.rpmSwitch1Off;
        this.rpmSwitch2On = sheet.rpmSwitch2On;
        this.rpmSwitch2Off = sheet.rpmSwitch2Off;
        return (0);
    }

    //   -----------------------------------------------------------------------------
    //   Code to print the settings and curves as assembler source
    //   -----------------------------------------------------------------------------

    private static String fcb(byte[] data, int from, int count) {
        String line = "\tfcb\t";
        for (int i = from; i < from + count; i++) {
            line = line + (i == from ? "" : ",") + String.valueOf(data[i] & 0xFF);
        }
        return line;
    }

    public int printCurves(PrintStream p, JCheckBox[] checkBoxes, JComboBox TACH) {
        byte[] data = new byte[128];
        createSettingsByte(data, TACH);
        CurveSheet[] curves = {this.Curve1, this.Curve2, this.Curve3, this.Curve4};

        p.println(";#" + Model);
        p.println("\torg\tREVLIMIT1");
        p.println("SETTINGSTART\tequ\t*");
        p.println(";REVLIMIT1,REVLIMIT2,REVLIMIT3,REVLIMIT4");
        p.println(fcb(data, 0, 4));
        p.println(";PJON1,PJOFF1,PJON2,PJOFF2,PJON3,PJOFF3,PJON4,PJOFF4");
        p.println(fcb(data, 4, 8));
        p.println(";PJON5,PJOFF5,PJON6,PJOFF6,PJON7,PJOFF7,PJON8,PJOFF8");
        p.println(fcb(data, 12, 8));
        p.println(";SLON1,SLOFF1,SLON2,SLOFF2,SLON3,SLOFF3,SLON4,SLOFF4");
        p.println(fcb(data, 20, 8));
        p.println(";TACH, MINADVANCE, MAXADVANCE");
        p.println(fcb(data, 28, 5));
        p.println(";TPS1, TPS2");
        p.println(fcb(data, 37, 2));
        p.println(";TWOSTAGELIMIT = " + String.valueOf(this.launchLimit));
        p.println(fcb(data, 42, 1));
        p.println(";REVERSELIMIT = " + String.valueOf(this.reverseRevLimit));
        p.println(fcb(data, 47, 1));
        p.println(";REVLIMIT = " + String.valueOf(this.revLimit));
        p.println(fcb(data, 48, 1));
        p.println(";RPMSW1ON,RPMSW1OFF,RPMSW2ON,RPMSW2OFF");
        p.println(fcb(data, 49, 4));
        p.println(";DEADREVS1,DEADREVS2,DEADREVS3,DEADREVS4");
        p.println(fcb(data, 53, 4));
        p.println(";SINGLEFIRE1,SINGLEFIRE2,SINGLEFIRE3,SINGLEFIRE4");
        p.println(fcb(data, 57, 4));
        p.println(";REAROFFSET1,REAROFFSET2,REAROFFSET3,REAROFFSET4");
        p.println(fcb(data, 61, 4));
        p.println(";DWELL1,DWELL2,DWELL3,DWELL4 in hundreds");
        p.println(fcb(data, 65, 4));
        p.println(";CLOSEDTPS,OPENTPS");
        p.println(fcb(data, 69, 2));
        p.println(" ");
        p.println("SETTINGEND\tequ\t*");
        p.println("");
        p.println(";Ignition curves");
        p.println(";TPS selects the part (1-4) or full (5-8) throttle group of curves");
        p.println("");
        int curvenum = 1;
        for (int c = 0; c < 4; c++) {
            p.println("\torg\tMAP" + String.valueOf(curvenum++));
            p.println("# Part Throttle" + curves[c].Description);
            p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
            for (int i = 0; i < 8; i++) {
                p.println(curves[c].Curvedata2[i]);
            }
            p.println("");
        }
        for (int c = 0; c < 4; c++) {
            p.println("\torg\tMAP" + String.valueOf(curvenum++));
            p.println("# Full Throttle" + curves[c].Description);
            p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
            for (int i = 0; i < 8; i++) {
                p.println(curves[c].Curvedata[i]);
            }
            p.println("");
        }
        return (0);
    }

    //   -----------------------------------------------------------------------------
    //   Frames: a command byte, the PIN where the module checks it, the data and an error
    //   byte. The module answers ACK (or NAK, or BADPIN for a PIN it refuses), then NXT
    //   once it has kept the data.
    //   -----------------------------------------------------------------------------

    /** Asks the module for its identity (command 18); true when the reply starts with it */
    private boolean identify(InputStream fromSerial, OutputStream toSerial, JCheckBox[] checkBoxes, String port)
        throws IOException {
        byte[] incomingdata = new byte[identity.length()];
        toSerial.write(18);
        int count = fromSerial.read(incomingdata);
        boolean found = count >= identity.length()
            && identity.equals(new String(incomingdata, 0, identity.length(), "ISO-8859-1"));
        if (found && checkBoxes[4].isSelected()) {
            System.err.println("Ignition " + identity + " found on " + port);
        }
        return found;
    }

    /** The PIN as it travels: PINLENGTH bytes, a short PIN padded with zero bytes */
    static byte[] pinBytes(String pin) throws IOException {
        byte[] bytes = new byte[PINLENGTH];
        byte[] given = pin.getBytes("ISO-8859-1");
        System.arraycopy(given, 0, bytes, 0, Math.min(given.length, PINLENGTH));
        return bytes;
    }

    /** The low 8 bits of the signed sum of the bytes, as the 2.1.9 sheets compute it */
    public byte calcErrorByte(byte[] data, int from, int to) {
        int errorval = 0;
        for (int i = from; i < to; i++) {
            errorval = errorval + data[i];
        }
        return (byte) (errorval % 256);
    }

    private int readByte(InputStream fromSerial) throws IOException {
        byte[] incomingdata = new byte[1];
        if (fromSerial.read(incomingdata) < 1) {
            return -1;
        }
        return incomingdata[0];
    }

    /**
     * Sends one frame, up to 5 times until it is acknowledged, then waits for NXT. Returns 1 when
     * the module kept it, 2 when it acknowledged but never kept it, -1 when it never acknowledged
     * and -3 when it refused the PIN.
     */
    public int writeBytes(InputStream fromSerial, OutputStream toSerial, int command, byte[] data,
                          JCheckBox[] checkBoxes) throws IOException {
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) command;
        System.arraycopy(data, 0, frame, 1, data.length);
        frame[frame.length - 1] = calcErrorByte(frame, 1, frame.length - 1);
        int returnbyte = NAK;
        int counter = 0;
        while ((returnbyte != ACK) && (returnbyte != BADPIN) && (counter < 5)) {
            toSerial.write(frame);
            returnbyte = readByte(fromSerial);
            if (checkBoxes[4].isSelected()) {
                System.err.println("Command " + command + " retry  " + String.valueOf(counter) + "  returnbyte  "
                                   + String.valueOf(returnbyte) + "  errorbyte  " + frame[frame.length - 1]);
            }
            counter++;
        }
        if (returnbyte == BADPIN) {
            return -3;
        }
        if (returnbyte != ACK) {
            return -1;
        }
        counter = 0;
        while ((returnbyte != NXT) && (counter < 5)) {
            returnbyte = readByte(fromSerial);
            counter++;
        }
        if (checkBoxes[4].isSelected()) {
            System.err.println("Command " + command + (returnbyte == NXT ? " programmed" : " not programmed"));
        }
        return (returnbyte == NXT) ? 1 : 2;
    }

    /** PIN followed by the given bytes */
    private static byte[] withPIN(String pin, byte[] data) throws IOException {
        byte[] all = new byte[PINLENGTH + data.length];
        System.arraycopy(pinBytes(pin), 0, all, 0, PINLENGTH);
        System.arraycopy(data, 0, all, PINLENGTH, data.length);
        return all;
    }

    private static byte[] tables(byte[] table1, byte[] table2, byte[] table3, byte[] table4) {
        byte[] all = new byte[128];
        System.arraycopy(table1, 0, all, 0, 32);
        System.arraycopy(table2, 0, all, 32, 32);
        System.arraycopy(table3, 0, all, 64, 32);
        System.arraycopy(table4, 0, all, 96, 32);
        return all;
    }

    //   -----------------------------------------------------------------------------
    //   Code to program entire board: full throttle curves ('3'), part throttle curves
    //   ('2') and the settings ('4'), each with the PIN. Returns 3 when all three are kept,
    //   else the failure of the first block that failed; the caller's code when the port
    //   does not identify.
    //   -----------------------------------------------------------------------------

    public int sendCurves(InputStream fromSerial, OutputStream toSerial, String pin, JCheckBox[] checkBoxes,
                          JComboBox TACH, String port, int returnvalue) {
        try {
            if (identify(fromSerial, toSerial, checkBoxes, port)) {
                byte[] settings = new byte[128];
                createSettingsByte(settings, TACH);
                byte[][] blocks = {
                    tables(Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes),
                    tables(Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.curvebytes2),
                    settings};
                int[] commands = {'3', '2', '4'};
                returnvalue = 0;
                for (int i = 0; i < 3; i++) {
                    int result = writeBytes(fromSerial, toSerial, commands[i], withPIN(pin, blocks[i]), checkBoxes);
                    if (result != 1) {
                        return result;
                    }
                    returnvalue++;
                }
            }
        } catch (IOException e) {
            returnvalue = -1;
        }
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   Reads the diagnostics record ('D'): RECORDLENGTH bytes, the last one its error
    //   byte. Numbers are big-endian, times in tenths of a second. Returns 1 when read, -1
    //   when it did not come whole and -2 when its error byte does not match.
    //   -----------------------------------------------------------------------------

    private static int number(byte[] data, int from, int length) {
        int value = 0;
        for (int i = from; i < from + length; i++) {
            value = value * 256 + (data[i] & 0xFF);
        }
        return value;
    }

    public int readDiagnostics(InputStream fromSerial, OutputStream toSerial, String pin, Diagnostics diagnostics,
                               JCheckBox[] checkBoxes, String port, int returnvalue) {
        try {
            if (identify(fromSerial, toSerial, checkBoxes, port)) {
                byte[] record = new byte[RECORDLENGTH];
                toSerial.write('D');
                int count = 0;
                int got = 0;
                while (count < RECORDLENGTH && (got = fromSerial.read(record, count, RECORDLENGTH - count)) > 0) {
                    count += got;
                }
                if (count < RECORDLENGTH) {
                    return -1;
                }
                if (record[RECORDLENGTH - 1] != calcErrorByte(record, 0, RECORDLENGTH - 1)) {
                    return -2;
                }
                diagnostics.setDate(new java.util.Date());
                diagnostics.setNumberOfStarts(number(record, 0, 2));
                diagnostics.setTimeRunning(number(record, 2, 4) / 36000.0);
                diagnostics.setTimeAtWOT(number(record, 6, 4) / 36000.0);
                diagnostics.setLongestWOT(number(record, 10, 4) / 10.0);
                diagnostics.setLongestWOTRPM(number(record, 14, 2));
                diagnostics.setMaxRPM(number(record, 16, 2));
                diagnostics.setRevLimit(number(record, 18, 2));
                diagnostics.setTimeAtRevLimit(number(record, 20, 4) / 10.0);
                diagnostics.setMinDeadRevs(number(record, 24, 1));
                diagnostics.setMinRevLimit(number(record, 25, 2));
                diagnostics.setMaxRevLimit(number(record, 27, 2));
                diagnostics.setNumberOfStartsResets(number(record, 29, 2));
                diagnostics.setTimeAtWOTResets(number(record, 31, 2));
                diagnostics.setRPMDataResets(number(record, 33, 2));
                diagnostics.setLongestWOTResets(number(record, 35, 2));
                diagnostics.setTimeAtRevLimitResets(number(record, 37, 2));
                diagnostics.setMaxRPMResets(number(record, 39, 2));
                diagnostics.setNumberOfPrograms(number(record, 41, 2));
                byte[] raw = new byte[PINLENGTH];
                System.arraycopy(record, 43, raw, 0, PINLENGTH);
                diagnostics.setPINRaw(raw);
                diagnostics.setPIN(new String(raw, "ISO-8859-1"));
                double[][] table = new double[12][2];
                for (int i = 0; i < 12; i++) {
                    table[i][0] = number(record, 49 + i * 6, 2);
                    table[i][1] = number(record, 51 + i * 6, 4) / 36000.0;
                }
                diagnostics.setRPMBreakPoints(12);
                diagnostics.setTimeAtRPMTable(table);
                returnvalue = 1;
            }
        } catch (IOException e) {
            returnvalue = -1;
        }
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   Clears the diagnostics data chosen by the boxes ('R', PIN, one byte with bit i set
    //   for box i). Returns 3 when done, 2, -1 or -3 as writeBytes fails.
    //   -----------------------------------------------------------------------------

    public int resetDiagnostics(InputStream fromSerial, OutputStream toSerial, String pin, JCheckBox[] checkBoxes,
                                JCheckBox[] resetBoxes, String port, int returnvalue) {
        try {
            if (identify(fromSerial, toSerial, checkBoxes, port)) {
                byte[] mask = new byte[1];
                for (int i = 0; i < resetBoxes.length; i++) {
                    if (resetBoxes[i].isSelected()) {
                        mask[0] |= (byte) (1 << i);
                    }
                }
                returnvalue = writeBytes(fromSerial, toSerial, 'R', withPIN(pin, mask), checkBoxes);
                if (returnvalue == 1) {
                    returnvalue = 3;
                }
            }
        } catch (IOException e) {
            returnvalue = -1;
        }
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   Changes the module's PIN ('P', current PIN, new PIN). Returns 1 when changed, -2
    //   when the module did not keep it, -1 when it never acknowledged, -3 when it refused
    //   the current PIN.
    //   -----------------------------------------------------------------------------

    public int changePIN(InputStream fromSerial, OutputStream toSerial, String pin, String newPin,
                         JCheckBox[] checkBoxes, String port, int returnvalue) {
        try {
            if (identify(fromSerial, toSerial, checkBoxes, port)) {
                returnvalue = writeBytes(fromSerial, toSerial, 'P', withPIN(pin, pinBytes(newPin)), checkBoxes);
                if (returnvalue == 2) {
                    returnvalue = -2;
                }
            }
        } catch (IOException e) {
            returnvalue = -1;
        }
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   Resets the module's curve select to its first curve ('C', PIN). Returns 3 when
    //   done, as sendCurves.
    //   -----------------------------------------------------------------------------

    public int resetCurveSelect(InputStream fromSerial, OutputStream toSerial, String pin, JCheckBox[] checkBoxes,
                                String port, int returnvalue) {
        try {
            if (identify(fromSerial, toSerial, checkBoxes, port)) {
                returnvalue = writeBytes(fromSerial, toSerial, 'C', pinBytes(pin), checkBoxes);
                if (returnvalue == 1) {
                    returnvalue = 3;
                }
            }
        } catch (IOException e) {
            returnvalue = -1;
        }
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   procedure to fill the 128 byte settings block; RPM values in hundreds, slots not
    //   used stay 0xFF
    //   -----------------------------------------------------------------------------

    public void createSettingsByte(byte[] newdata, JComboBox TACH) {
        CurveSheet[] curves = {this.Curve1, this.Curve2, this.Curve3, this.Curve4};
        for (int i = 0; i < 128; i++) {
            newdata[i] = (byte) 0xFF;
        }
        for (int c = 0; c < 4; c++) {
            newdata[c] = (byte) (curves[c].RevLimit / 100);
            newdata[4 + 2 * c] = (byte) (curves[c].PJOn1 / 100);
            newdata[5 + 2 * c] = (byte) (curves[c].PJOff1 / 100);
            newdata[12 + 2 * c] = (byte) (curves[c].PJOn2 / 100);
            newdata[13 + 2 * c] = (byte) (curves[c].PJOff2 / 100);
            newdata[20 + 2 * c] = (byte) (curves[c].SLOn / 100);
            newdata[21 + 2 * c] = (byte) (curves[c].SLOff / 100);
            newdata[53 + c] = (byte) curves[c].deadRevs;
            newdata[57 + c] = (byte) (curves[c].singleFire ? 1 : 0);
            newdata[61 + c] = (byte) Math.rint(curves[c].rearCylinderOffset);
            newdata[65 + c] = (byte) (curves[c].dwellTime / 100);
        }
        if ("1".equals(TACH.getSelectedItem())) {
            newdata[28] = (byte) (0x01);
        }
        if ("2".equals(TACH.getSelectedItem())) {
            newdata[28] = (byte) (0x03);
        }
        newdata[29] = (byte) this.Curve1.trailingEdge; // MINADVANCE
        newdata[30] = (byte) (0x00);
        newdata[31] = (byte) this.Curve1.leadingEdge; // MAXADVANCE
        newdata[32] = (byte) (0x00);
        newdata[37] = (byte) this.TPS[0]; // TPS1
        newdata[38] = (byte) this.TPS[1]; // TPS2
        newdata[42] = (byte) (this.launchLimit / 100); // TWOSTAGELIMIT
        newdata[47] = (byte) (this.reverseRevLimit / 100); // REVERSELIMIT
        newdata[48] = (byte) (this.revLimit / 100);
        newdata[49] = (byte) (this.rpmSwitch1On / 100);
        newdata[50] = (byte) (this.rpmSwitch1Off / 100);
        newdata[51] = (byte) (this.rpmSwitch2On / 100);
        newdata[52] = (byte) (this.rpmSwitch2Off / 100);
        newdata[69] = (byte) this.closedTPS;
        newdata[70] = (byte) this.openTPS;
    }
}
