/*
 * Holds four ignition curves and the board settings, fills them with default values, and turns
 * them into two outputs: assembler source text and a serial upload. printCurves writes a settings
 * block and then twelve maps: closed, part and full throttle for each of the four curves.
 * sendCurves uploads the same three map groups as blocks 1 to 3 and a 128-byte settings block as
 * block 4. Each block carries a check byte from calcErrorByte or createSettingsByte. The
 * checkboxes and the tach combo box are read at call time and shape both outputs the same way.
 * copy overwrites this sheet with the values of another.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Holds the four ignition curves and the board settings.
 * The constructor loads the 2001 YFM660R Raptor defaults; Curve 4 is the stock curve.
 * The settings can be printed as assembler source or uploaded to the board over a serial link.
 */

public class ConfigSheet implements Serializable {

    /**
     * These sheet-level angles are copied into each curve by the constructor. printCurves and
     * createSettingsByte then read Curve1's copies, not these fields, so changing them after
     * construction has no effect on the output unless the curves are updated too.
     */
    public int leadingEdge;
    public int trailingEdge;
    public int waitangle;
    public int calcangle;
    /**
     * Model is printed as the first comment line of the assembler output. Within this class, dir
     * is only carried over by copy.
     */
    public String dir = new String("2001 YFM660R");
    public String Model = new String("2001-2002 Yamaha YFM660R Raptor");
    /**
     * Curve N fills the Nth slot of every four-slot group in both outputs. Because ConfigSheet is
     * Serializable, CurveSheet must be serializable as well, or writing the whole sheet fails with
     * NotSerializableException.
     */
    public CurveSheet Curve1 = new CurveSheet("Curve 1", Color.green);
    public CurveSheet Curve2 = new CurveSheet("Curve 2", Color.cyan);
    public CurveSheet Curve3 = new CurveSheet("Curve 3", Color.magenta);
    public CurveSheet Curve4 = new CurveSheet("Curve 4", Color.white);
    /**
     * CSS holds four thresholds and TPS holds three. Both are printed as decimal text and uploaded
     * as one byte each. An upload keeps only the low 8 bits, so a value of 300 would be sent as 44
     * while the assembler text still shows 300.
     */
    public int[] CSS = {48, 112, 176, 252};
    public int[] TPS = {60, 150, 252};
    public int closedTPS = 0;
    /**
     * As a transient field, currentTPS is not written by serialization and reads back as 0. copy
     * also leaves it alone, so it only holds the live reading of this instance.
     */
    public transient int currentTPS = 0;

    /**
     * In this class closedTPS and openTPS are read only by copy and their getters.
     */
    public int openTPS = 255;
    /**
     * launchLimit is in RPM and is divided by 100 to fit one byte, so the default 2500 becomes 25
     * in both the printed TWOSTAGELIMIT line and settings slot 42.
     */
    public int launchLimit;
    public int timingRetard;
    public int killTimeout;
    /**
     * The table must keep at least 32 entries, because copy and createSettingsByte both index 0 to
     * 31. The bytes go into settings slots 80 to 111 unchanged and never appear in the printed
     * source.
     */
    public byte[] chargebytes = {(byte) 0x11, (byte) 0x15, (byte) 0xDD, (byte) 0xDD, (byte) 0xDD, (byte) 0xDD, (byte)
            0xD6, (byte) 0xD3, (byte) 0xD1, (byte) 0xCE,
            (byte) 0xD0, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC,
            (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC,
            (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC,
            (byte) 0xCC, (byte) 0xCC, (byte) 0xCC, (byte) 0xCC};
    /**
     * These are the ASCII letters 'A', 'N' and 'X', compared with the first byte of each reply.
     * NAK also serves as the "no answer yet" start value, so every wait loop runs at least once.
     */
    static byte ACK = 0x41;
    static byte NAK = 0x4E;
    static byte NXT = 0x58;

    /**
     * Each curve gets the same ten points in all three of its point arrays, so closed, part and
     * full throttle start out equal. The arrays inside CurveSheet must already exist with at least
     * ten slots each.
     */
    public ConfigSheet() {
        this.launchLimit = 2500;
        this.timingRetard = 4;
        this.killTimeout = 29;
        // These four values must be set before the curve blocks below, because each block ends by
        // copying them into its curve. Moving these assignments later would copy zeros into every
        // curve.
        leadingEdge = 72;
        trailingEdge = 12;
        waitangle = 0;
        calcangle = 30;

        // Curve1 alone uses these lower PJ and SL values. Like every RPM value here, they are
        // divided by 100 on output, so 4000 becomes 40.
        this.Curve1.PJOn1 = 4000;
        this.Curve1.PJOff1 = 5000;
        this.Curve1.PJOn2 = 6000;
        this.Curve1.PJOff2 = 7000;
        this.Curve1.SLOn = 8000;
        this.Curve1.SLOff = 9000;
        this.Curve1.RevLimit = 9100;
        // The first value of each point rises from 100 to 17100 across the ten slots. The same
        // sequence is repeated for Curve2 and Curve3.
        this.Curve1.Curve[0] = new CurvePoint(100, 13);
        this.Curve1.Curve[1] = new CurvePoint(1500, 13);
        this.Curve1.Curve[2] = new CurvePoint(2400, 13);
        this.Curve1.Curve[3] = new CurvePoint(3000, 26);
        this.Curve1.Curve[4] = new CurvePoint(5000, 39);
        this.Curve1.Curve[5] = new CurvePoint(5300, 39);
        this.Curve1.Curve[6] = new CurvePoint(9000, 39);
        this.Curve1.Curve[7] = new CurvePoint(10100, 39);
        this.Curve1.Curve[8] = new CurvePoint(15000, 39);
        this.Curve1.Curve[9] = new CurvePoint(17100, 39);
        this.Curve1.Curve2[0] = new CurvePoint(100, 13);
        this.Curve1.Curve2[1] = new CurvePoint(1500, 13);
        this.Curve1.Curve2[2] = new CurvePoint(2400, 13);
        this.Curve1.Curve2[3] = new CurvePoint(3000, 26);
        this.Curve1.Curve2[4] = new CurvePoint(5000, 39);
        this.Curve1.Curve2[5] = new CurvePoint(5300, 39);
        this.Curve1.Curve2[6] = new CurvePoint(9000, 39);
        this.Curve1.Curve2[7] = new CurvePoint(10100, 39);
        this.Curve1.Curve2[8] = new CurvePoint(15000, 39);
        this.Curve1.Curve2[9] = new CurvePoint(17100, 39);
        this.Curve1.Curve3[0] = new CurvePoint(100, 13);
        this.Curve1.Curve3[1] = new CurvePoint(1500, 13);
        this.Curve1.Curve3[2] = new CurvePoint(2400, 13);
        this.Curve1.Curve3[3] = new CurvePoint(3000, 26);
        this.Curve1.Curve3[4] = new CurvePoint(5000, 39);
        this.Curve1.Curve3[5] = new CurvePoint(5300, 39);
        this.Curve1.Curve3[6] = new CurvePoint(9000, 39);
        this.Curve1.Curve3[7] = new CurvePoint(10100, 39);
        this.Curve1.Curve3[8] = new CurvePoint(15000, 39);
        this.Curve1.Curve3[9] = new CurvePoint(17100, 39);
        this.Curve1.Description = "2001 YFM660R Raptor Dyna curve 1";
        // Each curve keeps its own copy of the angles. Later edits to one curve do not reach the
        // others.
        this.Curve1.leadingEdge = leadingEdge;
        this.Curve1.trailingEdge = trailingEdge;
        this.Curve1.waitangle = waitangle;
        this.Curve1.calcangle = calcangle;
/////////////////
        this.Curve2.PJOn1 = 16000;
        // Curves 2 to 4 share these values, which become 160, 170, 180 and 190 after the divide by
        // 100. Those results still fit in one unsigned byte when uploaded.
        this.Curve2.PJOff1 = 17000;
        this.Curve2.PJOn2 = 18000;
        this.Curve2.PJOff2 = 19000;
        this.Curve2.SLOn = 16000;
        this.Curve2.SLOff = 17000;
        this.Curve2.RevLimit = 9100;
        this.Curve2.Curve[0] = new CurvePoint(100, 13);
        this.Curve2.Curve[1] = new CurvePoint(1500, 13);
        this.Curve2.Curve[2] = new CurvePoint(2300, 13);
        this.Curve2.Curve[3] = new CurvePoint(3000, 27);
        this.Curve2.Curve[4] = new CurvePoint(4800, 40);
        this.Curve2.Curve[5] = new CurvePoint(5300, 40);
        this.Curve2.Curve[6] = new CurvePoint(9000, 38);
        this.Curve2.Curve[7] = new CurvePoint(10100, 38);
        this.Curve2.Curve[8] = new CurvePoint(15000, 38);
        this.Curve2.Curve[9] = new CurvePoint(17100, 38);
        this.Curve2.Curve2[0] = new CurvePoint(100, 13);
        this.Curve2.Curve2[1] = new CurvePoint(1500, 13);
        this.Curve2.Curve2[2] = new CurvePoint(2300, 13);
        this.Curve2.Curve2[3] = new CurvePoint(3000, 27);
        this.Curve2.Curve2[4] = new CurvePoint(4800, 40);
        this.Curve2.Curve2[5] = new CurvePoint(5300, 40);
        this.Curve2.Curve2[6] = new CurvePoint(9000, 38);
        this.Curve2.Curve2[7] = new CurvePoint(10100, 38);
        this.Curve2.Curve2[8] = new CurvePoint(15000, 38);
        this.Curve2.Curve2[9] = new CurvePoint(17100, 38);
        this.Curve2.Curve3[0] = new CurvePoint(100, 13);
        this.Curve2.Curve3[1] = new CurvePoint(1500, 13);
        this.Curve2.Curve3[2] = new CurvePoint(2300, 13);
        this.Curve2.Curve3[3] = new CurvePoint(3000, 27);
        this.Curve2.Curve3[4] = new CurvePoint(4800, 40);
        this.Curve2.Curve3[5] = new CurvePoint(5300, 40);
        this.Curve2.Curve3[6] = new CurvePoint(9000, 38);
        this.Curve2.Curve3[7] = new CurvePoint(10100, 38);
        this.Curve2.Curve3[8] = new CurvePoint(15000, 38);
        this.Curve2.Curve3[9] = new CurvePoint(17100, 38);
        this.Curve2.Description = "2001 YFM660R Raptor Dyna curve 2";
        this.Curve2.leadingEdge = leadingEdge;
        this.Curve2.trailingEdge = trailingEdge;
        this.Curve2.waitangle = waitangle;
        this.Curve2.calcangle = calcangle;
//////////////////
        this.Curve3.PJOn1 = 16000;
        this.Curve3.PJOff1 = 17000;
        this.Curve3.PJOn2 = 18000;
        this.Curve3.PJOff2 = 19000;
        this.Curve3.SLOn = 16000;
        this.Curve3.SLOff = 17000;
        this.Curve3.RevLimit = 9100;
        this.Curve3.Curve[0] = new CurvePoint(100, 13);
        this.Curve3.Curve[1] = new CurvePoint(1500, 13);
        // Curve3 moves its breakpoints to lower values than Curve2: 2200, 2900 and 4600 instead of
        // 2300, 3000 and 4800.
        this.Curve3.Curve[2] = new CurvePoint(2200, 13);
        this.Curve3.Curve[3] = new CurvePoint(2900, 28);
        this.Curve3.Curve[4] = new CurvePoint(4600, 41);
        this.Curve3.Curve[5] = new CurvePoint(6300, 41);
        this.Curve3.Curve[6] = new CurvePoint(9000, 38);
        this.Curve3.Curve[7] = new CurvePoint(10100, 38);
        this.Curve3.Curve[8] = new CurvePoint(15000, 38);
        this.Curve3.Curve[9] = new CurvePoint(17100, 38);
        this.Curve3.Curve2[0] = new CurvePoint(100, 13);
        this.Curve3.Curve2[1] = new CurvePoint(1500, 13);
        this.Curve3.Curve2[2] = new CurvePoint(2200, 13);
        this.Curve3.Curve2[3] = new CurvePoint(2900, 28);
        this.Curve3.Curve2[4] = new CurvePoint(4600, 41);
        this.Curve3.Curve2[5] = new CurvePoint(6300, 41);
        this.Curve3.Curve2[6] = new CurvePoint(9000, 38);
        this.Curve3.Curve2[7] = new CurvePoint(10100, 38);
        this.Curve3.Curve2[8] = new CurvePoint(15000, 38);
        this.Curve3.Curve2[9] = new CurvePoint(17100, 38);
        this.Curve3.Curve3[0] = new CurvePoint(100, 13);
        this.Curve3.Curve3[1] = new CurvePoint(1500, 13);
        this.Curve3.Curve3[2] = new CurvePoint(2200, 13);
        this.Curve3.Curve3[3] = new CurvePoint(2900, 28);
        this.Curve3.Curve3[4] = new CurvePoint(4600, 41);
        this.Curve3.Curve3[5] = new CurvePoint(6300, 41);
        this.Curve3.Curve3[6] = new CurvePoint(9000, 38);
        this.Curve3.Curve3[7] = new CurvePoint(10100, 38);
        this.Curve3.Curve3[8] = new CurvePoint(15000, 38);
        this.Curve3.Curve3[9] = new CurvePoint(17100, 38);
        this.Curve3.Description = "2001 YFM660R Raptor Dyna curve 3";
        this.Curve3.leadingEdge = leadingEdge;
        this.Curve3.trailingEdge = trailingEdge;
        this.Curve3.waitangle = waitangle;
        this.Curve3.calcangle = calcangle;
//////////////////
        this.Curve4.PJOn1 = 16000;
        this.Curve4.PJOff1 = 17000;
        this.Curve4.PJOn2 = 18000;
        this.Curve4.PJOff2 = 19000;
        this.Curve4.SLOn = 16000;
        this.Curve4.SLOff = 17000;
        this.Curve4.RevLimit = 9100;
        this.Curve4.Curve[0] = new CurvePoint(100, 13);
        this.Curve4.Curve[1] = new CurvePoint(1500, 13);
        this.Curve4.Curve[2] = new CurvePoint(2500, 13);
        this.Curve4.Curve[3] = new CurvePoint(3000, 24);
        this.Curve4.Curve[4] = new CurvePoint(5000, 37);
        this.Curve4.Curve[5] = new CurvePoint(5300, 38);
        this.Curve4.Curve[6] = new CurvePoint(9000, 38);
        this.Curve4.Curve[7] = new CurvePoint(10100, 38);
        this.Curve4.Curve[8] = new CurvePoint(15000, 38);
        this.Curve4.Curve[9] = new CurvePoint(17100, 38);
        this.Curve4.Curve2[0] = new CurvePoint(100, 13);
        this.Curve4.Curve2[1] = new CurvePoint(1500, 13);
        this.Curve4.Curve2[2] = new CurvePoint(2500, 13);
        this.Curve4.Curve2[3] = new CurvePoint(3000, 24);
        this.Curve4.Curve2[4] = new CurvePoint(5000, 37);
        this.Curve4.Curve2[5] = new CurvePoint(5300, 38);
        this.Curve4.Curve2[6] = new CurvePoint(9000, 38);
        this.Curve4.Curve2[7] = new CurvePoint(10100, 38);
        this.Curve4.Curve2[8] = new CurvePoint(15000, 38);
        this.Curve4.Curve2[9] = new CurvePoint(17100, 38);
        this.Curve4.Curve3[0] = new CurvePoint(100, 13);
        this.Curve4.Curve3[1] = new CurvePoint(1500, 13);
        this.Curve4.Curve3[2] = new CurvePoint(2500, 13);
        this.Curve4.Curve3[3] = new CurvePoint(3000, 24);
        this.Curve4.Curve3[4] = new CurvePoint(5000, 37);
        this.Curve4.Curve3[5] = new CurvePoint(5300, 38);
        this.Curve4.Curve3[6] = new CurvePoint(9000, 38);
        this.Curve4.Curve3[7] = new CurvePoint(10100, 38);
        this.Curve4.Curve3[8] = new CurvePoint(15000, 38);
        this.Curve4.Curve3[9] = new CurvePoint(17100, 38);
        // Each description is appended directly after the "# Closed Throttle", "# Part Throttle"
        // or "# Full Throttle" text, with no space between them.
        this.Curve4.Description = "2001 YFM660R Raptor stock curve";
        this.Curve4.leadingEdge = leadingEdge;
        this.Curve4.trailingEdge = trailingEdge;
        this.Curve4.waitangle = waitangle;
        this.Curve4.calcangle = calcangle;
    }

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
    //   Code to copy all settings from another sheet
    //   -----------------------------------------------------------------------------

    public int copy(ConfigSheet sheet) {
        // The String references are shared, which is harmless because strings are immutable. The
        // arrays are filled element by element, so this sheet keeps its own arrays. The source
        // arrays must be at least 32, 4 and 3 long, or an ArrayIndexOutOfBoundsException stops the
        // copy part way through. The curves are copied through CurveSheet.copy.
        this.dir = sheet.dir;
        this.Model = sheet.Model;
        this.Curve1.copy(sheet.Curve1);
        this.Curve2.copy(sheet.Curve2);
        this.Curve3.copy(sheet.Curve3);
        this.Curve4.copy(sheet.Curve4);
        this.leadingEdge = sheet.leadingEdge;
        this.trailingEdge = sheet.trailingEdge;
        this.waitangle = sheet.waitangle;
        this.calcangle = sheet.calcangle;
        this.closedTPS = sheet.closedTPS;
        this.openTPS = sheet.openTPS;
        this.launchLimit = sheet.launchLimit;
        this.timingRetard = sheet.timingRetard;
        this.killTimeout = sheet.killTimeout;
        // Only the first 32 charge bytes are copied, matching the 32 slots the settings block
        // uses.
        for (int i = 0; i < 32; i++) {
            this.chargebytes[i] = sheet.chargebytes[i];
        }
        for (int i = 0; i < 4; i++) {
            this.CSS[i] = sheet.CSS[i];
        }
        for (int i = 0; i < 3; i++) {
            this.TPS[i] = sheet.TPS[i];
        }
        // The result is 0 on every path that finishes.
        return (0);
    }

    //   -----------------------------------------------------------------------------
    //   Code to print the settings and curves as assembler source
    //   -----------------------------------------------------------------------------

    public int printCurves(PrintStream p, JCheckBox[] checkBoxes, JComboBox TACH) {
        // The output order is fixed: model comment, settings block from SETTINGSTART to
        // SETTINGEND, then the twelve maps.
        p.println(";#" + Model);
        p.println("\torg\tREVLIMIT1");

        p.println("SETTINGSTART\tequ\t*");
        p.println(";REVLIMIT1= " + String.valueOf(this.Curve1.RevLimit));
        // With checkbox 0 selected, Curve1's limit fills all four slots. The default 9100 prints
        // as "91,91,91,91". Integer division truncates, so 9150 would also print 91.
        if (checkBoxes[0].isSelected()) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.RevLimit / 100) + "," + String.valueOf(this.Curve1.
                    RevLimit / 100) + "," + String.valueOf(this.Curve1.RevLimit / 100) + "," + String.valueOf(
                    this.Curve1.RevLimit / 100));
        }
        // This test is the exact opposite of the one above, so exactly one REVLIMIT line is
        // printed.
        if (checkBoxes[0].isSelected() == false) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.RevLimit / 100) + "," + String.valueOf(this.Curve2.
                    RevLimit / 100) + "," + String.valueOf(this.Curve3.RevLimit / 100) + "," + String.valueOf(
                    this.Curve4.RevLimit / 100));
        }

        // In both PJ lines, each curve contributes an on/off pair, in curve order 1 to 4.
        p.println(";PJON1,PJOFF1,PJON2,PJOFF2,PJON3,PJOFF3,PJON4,PJOFF4");
        // Checkbox 1 makes Curve1's PJ values stand for all four curves, in both PJ lines. The
        // settings block sent by sendCurves follows checkboxes 0 and 1 the same way.
        if (checkBoxes[1].isSelected()) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.PJOn1 / 100) + "," + String.valueOf(this.Curve1.PJOff1 /
                    100) + "," + String.valueOf(this.Curve1.PJOn1 / 100) + "," + String.valueOf(this.Curve1.PJOff1 /
                    100) + "," + String.valueOf(this.Curve1.PJOn1 / 100) + "," + String.valueOf(this.Curve1.PJOff1 /
                    100) + "," + String.valueOf(this.Curve1.PJOn1 / 100) + "," + String.valueOf(this.Curve1.PJOff1 /
                    100));
        }
        if (checkBoxes[1].isSelected() == false) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.PJOn1 / 100) + "," + String.valueOf(this.Curve1.PJOff1 /
                    100) + "," + String.valueOf(this.Curve2.PJOn1 / 100) + "," + String.valueOf(this.Curve2.PJOff1 /
                    100) + "," + String.valueOf(this.Curve3.PJOn1 / 100) + "," + String.valueOf(this.Curve3.PJOff1 /
                    100) + "," + String.valueOf(this.Curve4.PJOn1 / 100) + "," + String.valueOf(this.Curve4.PJOff1 /
                    100));
        }

        p.println(";PJON5,PJOFF5,PJON6,PJOFF6,PJON7,PJOFF7,PJON8,PJOFF8");
        if (checkBoxes[1].isSelected()) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.PJOn2 / 100) + "," + String.valueOf(this.Curve1.PJOff2 /
                    100) + "," + String.valueOf(this.Curve1.PJOn2 / 100) + "," + String.valueOf(this.Curve1.PJOff2 /
                    100) + "," + String.valueOf(this.Curve1.PJOn2 / 100) + "," + String.valueOf(this.Curve1.PJOff2 /
                    100) + "," + String.valueOf(this.Curve1.PJOn2 / 100) + "," + String.valueOf(this.Curve1.PJOff2 /
                    100));
        }
        if (checkBoxes[1].isSelected() == false) {
            p.println("\tfcb\t" + String.valueOf(this.Curve1.PJOn2 / 100) + "," + String.valueOf(this.Curve1.PJOff2 /
                    100) + "," + String.valueOf(this.Curve2.PJOn2 / 100) + "," + String.valueOf(this.Curve2.PJOff2 /
                    100) + "," + String.valueOf(this.Curve3.PJOn2 / 100) + "," + String.valueOf(this.Curve3.PJOff2 /
                    100) + "," + String.valueOf(this.Curve4.PJOn2 / 100) + "," + String.valueOf(this.Curve4.PJOff2 /
                    100));
        }

        // The SL line ignores the checkboxes and always lists each curve's own pair. With the
        // defaults it prints 80,90 for Curve1 and 160,170 for the rest.
        p.println(";SLON1,SLOFF1,SLON2,SLOFF2,SLON3,SLOFF3,SLON4,SLOFF4");
        p.println("\tfcb\t" + String.valueOf(this.Curve1.SLOn / 100) + "," + String.valueOf(this.Curve1.SLOff / 100)
                + "," + String.valueOf(this.Curve2.SLOn / 100) + "," + String.valueOf(this.Curve2.SLOff / 100) + "," +
                String.valueOf(this.Curve3.SLOn / 100) + "," + String.valueOf(this.Curve3.SLOff / 100) + "," + String
                .valueOf(this.Curve4.SLOn / 100) + "," + String.valueOf(this.Curve4.SLOff / 100));

        p.println(";TACH, MINADVANCE, MAXADVANCE");
        // With the defaults, tach choice "1" prints "$01,12,$00,72,$00": trailing edge as the
        // minimum, leading edge as the maximum. If the selection matches neither branch, the
        // header comment is still printed but no data line follows it.
        if (TACH.getSelectedItem() == "1") {
            p.println("\tfcb\t$01," + String.valueOf(this.Curve1.trailingEdge) + ",$00," + String.valueOf(this.Curve1
                    .leadingEdge) + ",$00");
        }
        if (TACH.getSelectedItem() == "2") {
            p.println("\tfcb\t$03," + String.valueOf(this.Curve1.trailingEdge) + ",$00," + String.valueOf(this.Curve1
                    .leadingEdge) + ",$00");
        }
        // The output jumps to a second origin for the thresholds. CSS and TPS are printed exactly
        // as stored, without the divide by 100 used for RPM values.
        p.println("\torg CSS1");
        p.println(";CSS1, CSS2, CSS3, CSS4");
        p.println("\tfcb\t" + String.valueOf(this.CSS[0]) + "," + String.valueOf(this.CSS[1]) + "," + String
                .valueOf(this.CSS[2]) + "," + String.valueOf(this.CSS[3]));

        p.println(";TPS1, TPS2, TPS3");
        p.println("\tfcb\t" + String.valueOf(this.TPS[0]) + "," + String.valueOf(this.TPS[1]) + "," + String.valueOf(
                this.TPS[2]));

        p.println(";PVPJON");
        // Checkbox 5 is the only input for the PVPJON flag. The same choice sets settings slot 40
        // in the upload.
        if (checkBoxes[5].isSelected()) {
            p.println("\tfcb\t01");
        } else {
            p.println("\tfcb\t00");
        }

        // AUXMODE and the lines that follow, except TWOSTAGELIMIT, are printed as fixed constants
        // that no sheet field changes.
        p.println(";AUXMODE");
        p.println("\tfcb\t00");

        p.println(";TWOSTAGELIMIT = " + String.valueOf(this.launchLimit) + ", actual PARK BRAKE limiting RPM");
        p.println("\tfcb\t" + String.valueOf(this.launchLimit / 100));
        p.println(";POINT1,POINT2");
        p.println("\tfcb\t10,100");
        p.println(";RETARDDEG max degrees of retard = (RETARDDEG/256)*QREVPERIOD?");
        p.println("\tfcb\t00");
        p.println(";MINRUNRPM = 200");
        p.println("\tfcb\t02");
        p.println(";REVERSELIMIT = 3000");
        p.println("\tfcb\t30");
        p.println("\t");
        p.println(" ");
        p.println("SETTINGEND\tequ\t*");
        p.println("");
        p.println(";Ignition curves");
        p.println(";TPS used to determine which of three groups(1-4,5-8,9-12) of curves to use");
        p.println(";CSS is used to select one curve from within the group");
        p.println(";Both inputs pulled high if not connected, so TPS would select 3rd group,");
        p.println("; CSS would select 4th curve.");
        p.println("");
        // curvenum is incremented after each use, so the maps are numbered MAP1 to MAP12. Maps 1
        // to 4 hold closed throttle (Curvedata3), 5 to 8 part throttle (Curvedata2) and 9 to 12
        // full throttle (Curvedata). This matches upload blocks 1, 2 and 3.
        int curvenum = 1;
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Closed Throttle" + this.Curve1.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        // Each map prints eight entries, so every Curvedata array must have at least eight
        // elements.
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve1.Curvedata3[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Closed Throttle" + this.Curve2.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve2.Curvedata3[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Closed Throttle" + this.Curve3.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve3.Curvedata3[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Closed Throttle" + this.Curve4.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve4.Curvedata3[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        // The part-throttle maps use Curvedata2, which pairs with curvebytes2 in upload block 2.
        p.println("# Part Throttle" + this.Curve1.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve1.Curvedata2[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Part Throttle" + this.Curve2.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve2.Curvedata2[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Part Throttle" + this.Curve3.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve3.Curvedata2[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Part Throttle" + this.Curve4.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve4.Curvedata2[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        // The full-throttle maps use Curvedata, which pairs with curvebytes in upload block 3.
        p.println("# Full Throttle" + this.Curve1.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve1.Curvedata[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Full Throttle" + this.Curve2.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve2.Curvedata[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Full Throttle" + this.Curve3.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve3.Curvedata[i]);
        }

        p.println("");
        p.println("\torg\tMAP" + String.valueOf(curvenum++));
        p.println("# Full Throttle" + this.Curve4.Description);
        p.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
        for (int i = 0; i < 8; i++) {
            p.println(this.Curve4.Curvedata[i]);
        }
        p.println("");
        // The result is always 0. Write errors on a PrintStream do not throw, so they are not
        // reported here.
        return (0);
    }

    //   -----------------------------------------------------------------------------
    //   Code to program entire board
    //   -----------------------------------------------------------------------------

    public int sendCurves(InputStream fromSerial, OutputStream toSerial, JCheckBox[] checkBoxes, JComboBox TACH, String
            port, int returnvalue) {
        // data receives the 128-byte settings block for block 4. incomingdata is reused for every
        // reply, and only its first byte is read after the handshake.
        int checkdata = 0;
        int errorbyte;
        int returnbyte;
        int failed = 0;
        byte[] data = new byte[128];
        byte[] incomingdata = new byte[32];
        try {
            // The handshake sends 'F' and expects 'D' at index 2 of the reply. Any other answer
            // skips the whole upload, and because failed stays 0, the method returns the
            // returnvalue passed in.
            toSerial.write('F');
            fromSerial.read(incomingdata);
            // incomingdata is freshly zeroed, so a reply shorter than three bytes leaves index 2
            // at 0 and fails the 'D' test.
            returnbyte = incomingdata[2];
            if (returnbyte == 'D') {
                if (checkBoxes[4].isSelected()) {
                    System.err.println("DynaFS found on " + port);
                }
                int counter = 0;
                // returnvalue is reset to 0 and counts blocks that were both ACKed and followed by
                // NXT. After a clean run it is 4. A block that fails sets failed to 1 (never ACKed)
                // or 2 (ACKed but no NXT), and the last such code is returned instead of the count.
                returnbyte = ConfigSheet.NAK;
                returnvalue = 0;
                checkdata = 0;

                // Block 1 carries the closed-throttle bytes of all four curves, like MAP1 to MAP4
                // in printCurves.
                checkdata = calcErrorByte(checkdata, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3,
                        Curve4.curvebytes3);
                errorbyte = ConfigSheet.NAK;
                counter = 0;
                // The whole block is resent, with the same check byte, until the first reply byte
                // is ACK or five attempts have been made. After five replies that are not ACK, the
                // block counts as failed with code 1.
                while ((errorbyte != ConfigSheet.ACK) && (counter < 5)) {
                    writeBytes(toSerial, 1, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3, Curve4.
                            curvebytes3, (byte) checkdata);
                    fromSerial.read(incomingdata);
                    errorbyte = incomingdata[0];
                    if (checkBoxes[4].isSelected()) {
                        System.err.println("Block 1 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                .valueOf(errorbyte) + "  errorbyte  " + String.valueOf(checkdata));
                    }
                    counter++;
                }
                if (errorbyte == ConfigSheet.ACK) {
                    returnbyte = ConfigSheet.NAK;
                    counter = 0;
                    // After an ACK, the loop only reads, without sending again, and waits up to
                    // five replies for NXT. If NXT never comes, the failure code is 2.
                    while ((returnbyte != ConfigSheet.NXT) && (counter < 5)) {
                        fromSerial.read(incomingdata);
                        returnbyte = incomingdata[0];
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Ack 1 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                    .valueOf(returnbyte));
                        }
                        counter++;
                    }
                    if (returnbyte == ConfigSheet.NXT) {
                        returnvalue++;
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Block 1 programmed");
                        }
                    } else {
                        failed = 2;
                    }
                } else {
                    failed = 1;
                }

                // checkdata is reset so block 2's check byte covers only the part-throttle bytes.
                checkdata = 0;
                checkdata = calcErrorByte(checkdata, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2,
                        Curve4.curvebytes2);
                errorbyte = ConfigSheet.NAK;
                counter = 0;
                // Failure of an earlier block does not stop this one. Every block is attempted in
                // turn, and only the last failure code survives.
                while ((errorbyte != ConfigSheet.ACK) && (counter < 5)) {
                    writeBytes(toSerial, 2, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.
                            curvebytes2, (byte) checkdata);
                    fromSerial.read(incomingdata);
                    errorbyte = incomingdata[0];
                    if (checkBoxes[4].isSelected()) {
                        System.err.println("Block 2 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                .valueOf(errorbyte) + "  errorbyte  " + String.valueOf(checkdata));
                    }
                    counter++;
                }
                if (errorbyte == ConfigSheet.ACK) {
                    returnbyte = ConfigSheet.NAK;
                    counter = 0;
                    while ((returnbyte != ConfigSheet.NXT) && (counter < 5)) {
                        fromSerial.read(incomingdata);
                        returnbyte = incomingdata[0];
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Ack 2 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                    .valueOf(returnbyte));
                        }
                        counter++;
                    }
                    if (returnbyte == ConfigSheet.NXT) {
                        returnvalue++;
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Block 2 programmed");
                        }
                    } else {
                        failed = 2;
                    }
                } else {
                    failed = 1;
                }

                // Block 3 carries the full-throttle bytes, like MAP9 to MAP12 in printCurves.
                checkdata = 0;
                checkdata = calcErrorByte(checkdata, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4
                        .curvebytes);
                errorbyte = ConfigSheet.NAK;
                counter = 0;
                while ((errorbyte != ConfigSheet.ACK) && (counter < 5)) {
                    writeBytes(toSerial, 3, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes,
                            (byte) checkdata);
                    fromSerial.read(incomingdata);
                    errorbyte = incomingdata[0];
                    if (checkBoxes[4].isSelected()) {
                        System.err.println("Block 3 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                .valueOf(errorbyte) + "  errorbyte  " + String.valueOf(checkdata));
                    }
                    counter++;
                }
                if (errorbyte == ConfigSheet.ACK) {
                    returnbyte = ConfigSheet.NAK;
                    counter = 0;
                    while ((returnbyte != ConfigSheet.NXT) && (counter < 5)) {
                        fromSerial.read(incomingdata);
                        returnbyte = incomingdata[0];
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Ack 3 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                    .valueOf(returnbyte));
                        }
                        counter++;
                    }
                    if (returnbyte == ConfigSheet.NXT) {
                        returnvalue++;
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Block 3 programmed");
                        }
                    } else {
                        failed = 2;
                    }
                } else {
                    failed = 1;
                }

                checkdata = 0;
                // The call fills data in place and returns its check byte. It must run before the
                // loop, because the loop sends data and checkdata as they stand.
                checkdata = createSettingsByte(data, TACH, checkBoxes, checkdata);
                errorbyte = ConfigSheet.NAK;
                counter = 0;
                while ((errorbyte != ConfigSheet.ACK) && (counter < 5)) {
                    // Block 4 is sent here rather than through writeBytes. It has the same
                    // framing: the command byte '4', then the 128 settings bytes, then the check
                    // byte.
                    toSerial.write('4');
                    toSerial.write(data);
                    toSerial.write((byte) checkdata);
                    fromSerial.read(incomingdata);
                    errorbyte = incomingdata[0];
                    if (checkBoxes[4].isSelected()) {
                        System.err.println("Block 4 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                .valueOf(errorbyte) + "  errorbyte  " + String.valueOf(checkdata));
                    }
                    counter++;
                }

                if (errorbyte == ConfigSheet.ACK) {
                    returnbyte = ConfigSheet.NAK;
                    counter = 0;
                    while ((returnbyte != ConfigSheet.NXT) && (counter < 5)) {
                        fromSerial.read(incomingdata);
                        returnbyte = incomingdata[0];
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Ack 4 retry  " + String.valueOf(counter) + "  returnbyte  " + String
                                    .valueOf(returnbyte));
                        }
                        counter++;
                    }
                    if (returnbyte == ConfigSheet.NXT) {
                        returnvalue++;
                        if (checkBoxes[4].isSelected()) {
                            System.err.println("Block 4 programmed");
                        }
                    } else {
                        failed = 2;
                    }
                } else {
                    failed = 1;
                }
            }

        } catch (IOException e) {
            // An IOException from any write or read ends the upload at that point, and the
            // remaining blocks are not sent. The result is then the count so far, or a failure
            // code if one was already set. So after a 'D' reply, only a result of 4 means every
            // block was confirmed.
            ;
        }
        // A failure code replaces the block count. A partial run therefore returns 1 or 2, not the
        // number of blocks that succeeded.
        if (failed != 0) {
            returnvalue = failed;
        }
        // The result is printed whether or not checkbox 4, which gates every other log line here,
        // is selected.
        System.err.println("Returnval" + String.valueOf(returnvalue));
        return returnvalue;
    }

    //   -----------------------------------------------------------------------------
    //   procedure to calculate error byte for uploading bytes to the board
    //   -----------------------------------------------------------------------------

    public byte calcErrorByte(int errorval, byte[] bytegroup1, byte[] bytegroup2, byte[] bytegroup3, byte[] bytegroup4)
    {
        // The loop adds the first 32 bytes of each of the four arrays to the starting value, so
        // every array needs at least 32 elements. Java bytes are signed, so 0xCC adds -52, but the
        // low 8 bits of the total match an unsigned sum. For example, 0xFF plus 0x02 gives -1 + 2
        // = 1, and 255 + 2 = 257 also has low byte 1.
        for (int i = 0; i < 32; i++) {
            errorval = errorval + bytegroup1[i];
            errorval = errorval + bytegroup2[i];
            errorval = errorval + bytegroup3[i];
            errorval = errorval + bytegroup4[i];
        }
        // Java's % keeps the sign, so -300 % 256 is -44. Casting that to a byte gives 0xD4, the
        // same as the low 8 bits of -300. The result is therefore always the low byte of the sum.
        return (byte) (errorval % 256);
    }

    //   -----------------------------------------------------------------------------
    //   procedure to send bytes to the board
    //   -----------------------------------------------------------------------------

    public int writeBytes(OutputStream toSerial, int outnum, byte[] byte1, byte[] byte2, byte[] byte3, byte[] byte4,
                          byte errorbyte) {
        try {
            // Adding 48 turns the block number into its ASCII digit, so outnum 1 sends '1'.
            // OutputStream.write(int) sends only the low 8 bits.
            toSerial.write((byte) (48 + outnum));
            // Each array is written whole, in curve order 1 to 4, followed by the check byte that
            // the caller computed for the same arrays.
            toSerial.write(byte1);
            toSerial.write(byte2);
            toSerial.write(byte3);
            toSerial.write(byte4);
            toSerial.write(errorbyte);
        } catch (IOException f) {
            // A write error is dropped here and 0 is still returned. The caller can only notice it
            // through a missing ACK.
            ;
        }
        return (0);
    }

    //   -----------------------------------------------------------------------------
    //   procedure to fill the 128 byte settings block for upload and
    //   return its error byte
    //   -----------------------------------------------------------------------------

    public byte createSettingsByte(byte[] newdata, JComboBox TACH, JCheckBox[] checkBoxes, int errorval) {
        // The sum always starts from 0 here, so the value passed in does not affect the returned
        // check byte.
        errorval = 0;
        // Every slot that is not set below stays 0xFF. That covers bytes 48 to 79 and 112 to 127.
        for (int i = 0; i < 128; i++) {
            newdata[i] = (byte) 0xFF;
        }
        // Values are divided by 100 and cast to a byte, which keeps the low 8 bits. 9100 becomes
        // 91, while 25600 or more would wrap, for example 25600 / 100 = 256, which becomes 0.
        newdata[0] = (byte) (this.Curve1.RevLimit / 100);
        newdata[1] = (byte) (this.Curve2.RevLimit / 100);
        newdata[2] = (byte) (this.Curve3.RevLimit / 100);
        newdata[3] = (byte) (this.Curve4.RevLimit / 100);
        // Slots 4 to 11 hold each curve's first PJ pair and slots 12 to 19 the second pair, in the
        // same order as the two printed PJ lines.
        newdata[4] = (byte) (this.Curve1.PJOn1 / 100);
        newdata[5] = (byte) (this.Curve1.PJOff1 / 100);
        newdata[6] = (byte) (this.Curve2.PJOn1 / 100);
        newdata[7] = (byte) (this.Curve2.PJOff1 / 100);
        newdata[8] = (byte) (this.Curve3.PJOn1 / 100);
        newdata[9] = (byte) (this.Curve3.PJOff1 / 100);
        newdata[10] = (byte) (this.Curve4.PJOn1 / 100);
        newdata[11] = (byte) (this.Curve4.PJOff1 / 100);
        newdata[12] = (byte) (this.Curve1.PJOn2 / 100);
        newdata[13] = (byte) (this.Curve1.PJOff2 / 100);
        newdata[14] = (byte) (this.Curve2.PJOn2 / 100);
        newdata[15] = (byte) (this.Curve2.PJOff2 / 100);
        newdata[16] = (byte) (this.Curve3.PJOn2 / 100);
        newdata[17] = (byte) (this.Curve3.PJOff2 / 100);
        newdata[18] = (byte) (this.Curve4.PJOn2 / 100);
        newdata[19] = (byte) (this.Curve4.PJOff2 / 100);
        // Slots 20 to 27 hold the SL pairs, which no checkbox overrides.
        newdata[20] = (byte) (this.Curve1.SLOn / 100);
        newdata[21] = (byte) (this.Curve1.SLOff / 100);
        newdata[22] = (byte) (this.Curve2.SLOn / 100);
        newdata[23] = (byte) (this.Curve2.SLOff / 100);
        newdata[24] = (byte) (this.Curve3.SLOn / 100);
        newdata[25] = (byte) (this.Curve3.SLOff / 100);
        newdata[26] = (byte) (this.Curve4.SLOn / 100);
        newdata[27] = (byte) (this.Curve4.SLOff / 100);
        // Checkboxes 0 and 1 put Curve1's rev limit and PJ pairs in every curve's slots, as printCurves lists them.
        if (checkBoxes[0].isSelected()) {
            // The rev-limit override runs after slots 1 to 3 were filled, so it replaces them with
            // slot 0.
            newdata[1] = newdata[2] = newdata[3] = newdata[0];
        }
        if (checkBoxes[1].isSelected()) {
            // For i = 6 to 11, i % 2 picks the on slot (even) or the off slot (odd) of Curve1's
            // pair. For example, i = 7 copies slot 5 into 7 and slot 13 into 15.
            for (int i = 6; i < 12; i++) {
                newdata[i] = newdata[4 + i % 2];
                newdata[i + 8] = newdata[12 + i % 2];
            }
        }
        // If the tach selection matches neither value, slot 28 keeps its 0xFF filler.
        if (TACH.getSelectedItem() == "1") {
            newdata[28] = (byte) (0x01);
        }
        // TACH type = 1
        if (TACH.getSelectedItem() == "2") {
            newdata[28] = (byte) (0x03);
        }
        // TACH type =2
        newdata[29] = (byte) this.Curve1.trailingEdge; // MINADVANCE
        newdata[30] = (byte) (0x00); // MINADVANCE
        newdata[31] = (byte) this.Curve1.leadingEdge; // MAXADVANCE
        newdata[32] = (byte) (0x00); // MAXADVANCE
        // Slots 33 to 39 carry the thresholds in array order. Each value is cut to its low 8 bits.
        newdata[33] = (byte) this.CSS[0]; // CSS1
        newdata[34] = (byte) this.CSS[1]; // CSS2
        newdata[35] = (byte) this.CSS[2]; // CSS3
        newdata[36] = (byte) this.CSS[3]; // CSS4
        newdata[37] = (byte) this.TPS[0]; // TPS1
        newdata[38] = (byte) this.TPS[1]; // TPS2
        newdata[39] = (byte) this.TPS[2]; // TPS3
        if (checkBoxes[5].isSelected()) {
            newdata[40] = (byte) (0x01);
            // PVPJON
        } else {
            newdata[40] = (byte) (0x00);
            // PVPJON
        }
        newdata[41] = (byte) (0x00); // AUXMODE
        newdata[42] = (byte) (this.launchLimit / 100); // TWOSTAGELIMIT
        // Slots 43 to 47 are fixed constants that no sheet field or checkbox changes.
        newdata[43] = (byte) (0x50); // POINT1
        newdata[44] = (byte) (0xA0); // POINT2
        newdata[45] = (byte) (0x00); // RETARDDEG
        newdata[46] = (byte) (0x02); // MINRUNRPM
        newdata[47] = (byte) (0x1E); // REVERSELIMIT
        // The 32 charge bytes fill slots 80 to 111. chargebytes must hold at least 32 entries.
        for (int i = 0; i < 32; i++) {
            newdata[i + 80] = chargebytes[i];
        }
        // The check byte covers all 128 slots, including the 0xFF filler. Each filler byte adds -1
        // to the signed sum.
        for (int j = 0; j < 128; j++) {
            errorval = errorval + newdata[j];
        }
        // As in calcErrorByte, the result is the low 8 bits of the sum. sendCurves sends it
        // straight after the 128 data bytes.
        return (byte) (errorval % 256);
    }
}
