/*
 * Holds one ignition timing sheet: three curves of ten RPM/advance points each, plus switch RPMs,
 * limits and options, and turns the curves into packed byte tables with matching text lines.
 * getSettings and getCurve copy values onto WholeNumberField grids and combo boxes. setSettings
 * and setCurve read them back, clamp the fields in place, and return a nonzero status when a value
 * had to change. calcCurve reads the three point arrays and rewrites curvebytes, curvebytes2,
 * curvebytes3 and the Curvedata lines, so the tables reflect the points only as of its last call.
 * Transient tables and limits are rebuilt by readObject when a sheet is read from a stream.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JComboBox;
import javax.swing.JTextArea;

public class CurveSheet implements Serializable {

    /**
     * Each curve holds exactly ten points. copy, getCurve, setCurve and calcCurve index 0 to 9 and
     * dereference every slot, which the constructor fills.
     */
    public CurvePoint[] Curve = new CurvePoint[10];
    public CurvePoint[] Curve2 = new CurvePoint[10];
    public CurvePoint[] Curve3 = new CurvePoint[10];

    /**
     * Set by the constructor. copy leaves it unchanged, as it does CurveColor.
     */
    public String ID = "undefined";

    /**
     * These text lines and the byte tables below are transient. They are rebuilt by calcCurve, and
     * readObject makes them anew for a sheet read from a file.
     */
    public transient String[] Curvedata = new String[8];
    public transient String[] Curvedata2 = new String[8];
    public transient String[] Curvedata3 = new String[8];

    /**
     * getSettings and setSettings map true to fireMode index 0 and false to index 1.
     */
    public boolean singleFire = false;
    public boolean tipOver = true;

// This is all range and offset information

    public int leadingEdge = 65;
    public int trailingEdge = 0;
    /**
     * setCurve keeps each advance field within minimumAdvance..maximumAdvance, both as entered and
     * with rearCylinderOffset added.
     */
    public int maximumAdvance = 50;
    public int minimumAdvance = 1;
    /**
     * setCurve clamps every curve RPM to minimumRPM..maximumRPM, and setSettings clamps the first
     * seven setting fields the same way. 25500/100 is 255, which still fits the 8-bit key byte
     * calcCurve writes.
     */
    public int maximumRPM = 25500;
    public int minimumRPM = 100;
    public int waitangle = 0;
    /**
     * setSettings keeps this within MINDEADREVS..MAXDEADREVS.
     */
    public int deadRevs = 0;
    /**
     * Transient limits are not read from a file; readObject sets them to these values again.
     */
    public transient int MAXDEADREVS = 10;
    public transient int MINDEADREVS = 0;
    /**
     * Signed offset. getSettings shows its magnitude with the sign in advanceMode, and setCurve
     * adds it to each advance when checking the advance range.
     */
    public double rearCylinderOffset = 0.0;
    public transient double MAXREARCYLINDEROFFSET = 10.0;
    public transient double MINREARCYLINDEROFFSET = -10.0;

// This has ignition coil dwell time information....

    public int dwellTime = 20000;
    public transient double MAXDWELLTIME = 20000.0;
    public transient double MINDWELLTIME = 20000.0;

// Angle in degrees used to scale the period constant in calcCurve

    public int calcangle = 90;

// This is all the computer generated code information

    public transient byte[] curvebytes = new byte[32];
    public transient byte[] curvebytes2 = new byte[32];
    public transient byte[] curvebytes3 = new byte[32];


    /**
     * These seven values are edited in WNF[0]..WNF[6] and clamped to the RPM range by setSettings.
     */
    public int PJOn1 = 15000;
    public int PJOff1 = 15000;
    public int PJOn2 = 15000;
    public int PJOff2 = 15000;
    public int SLOn = 15000;
    public int SLOff = 15000;
    public int RevLimit = 5500;
    public String Description = "No description available";
    public Color CurveColor = Color.blue;

    /**
     * Fills all thirty points, so every method can be called on a new sheet. The points need not
     * rise. calcCurve skips any segment whose RPM does not climb by at least 100, so repeated 8000
     * entries add no table rows.
     */
    public CurveSheet(String name, Color color) {

        ID = name;
        CurveColor = color;

        // With these points calcCurve finds six segments of 100 RPM or more: 500-1000, 1000-2000,
        // 2000-3750, 3750-5000, 5000-8000 and 8000-8500. The 8500-to-8000 drop and the
        // 8000-to-8000 steps are skipped.
        Curve[0] = new CurvePoint(500, 1);
        Curve[1] = new CurvePoint(1000, 9);
        Curve[2] = new CurvePoint(2000, 20);
        Curve[3] = new CurvePoint(3750, 31);
        Curve[4] = new CurvePoint(5000, 35);
        Curve[5] = new CurvePoint(8000, 35);
        Curve[6] = new CurvePoint(8000, 35);
        Curve[7] = new CurvePoint(8500, 35);
        Curve[8] = new CurvePoint(8000, 35);
        Curve[9] = new CurvePoint(8000, 35);

        Curve2[0] = new CurvePoint(500, 12);
        Curve2[1] = new CurvePoint(1500, 35);
        Curve2[2] = new CurvePoint(8000, 35);
        Curve2[3] = new CurvePoint(8000, 35);
        Curve2[4] = new CurvePoint(8000, 35);
        Curve2[5] = new CurvePoint(8000, 35);
        Curve2[6] = new CurvePoint(8000, 35);
        Curve2[7] = new CurvePoint(8000, 35);
        Curve2[8] = new CurvePoint(8000, 35);
        Curve2[9] = new CurvePoint(8000, 35);

        Curve3[0] = new CurvePoint(500, 12);
        Curve3[1] = new CurvePoint(1500, 35);
        Curve3[2] = new CurvePoint(8000, 35);
        Curve3[3] = new CurvePoint(8000, 35);
        Curve3[4] = new CurvePoint(8000, 35);
        Curve3[5] = new CurvePoint(8000, 35);
        Curve3[6] = new CurvePoint(8000, 35);
        Curve3[7] = new CurvePoint(8000, 35);
        Curve3[8] = new CurvePoint(8000, 35);
        Curve3[9] = new CurvePoint(8000, 35);

        Description = "Traditional Dyna 2000 Curve 2";
    }

    /** A sheet read from a file gets its tables and limits anew, as the fields above give them. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        // Non-transient fields come from the stream. The transient arrays would otherwise be null,
        // and calcCurve writes into them without allocating. The limits would otherwise be 0,
        // which would make setSettings clamp deadRevs and the offset to 0.
        in.defaultReadObject();
        Curvedata = new String[8];
        Curvedata2 = new String[8];
        Curvedata3 = new String[8];
        curvebytes = new byte[32];
        curvebytes2 = new byte[32];
        curvebytes3 = new byte[32];
        MAXDEADREVS = 10;
        MINDEADREVS = 0;
        MAXREARCYLINDEROFFSET = 10.0;
        MINREARCYLINDEROFFSET = -10.0;
        MAXDWELLTIME = 20000.0;
        MINDWELLTIME = 20000.0;
    }

    /**
     * Copies values into the existing points rather than sharing the arrays of sheet. Both sheets
     * need all 30 points non-null.
     */
    public int copy(CurveSheet sheet) {

        // Copies all three curves point by point into this sheet's own CurvePoint objects, so
        // later edits to either sheet do not affect the other.
        for (int i = 0; i < 10; i++) {
            Curve[i].RPM = sheet.Curve[i].RPM;
            Curve[i].ADV = sheet.Curve[i].ADV;
            Curve2[i].RPM = sheet.Curve2[i].RPM;
            Curve2[i].ADV = sheet.Curve2[i].ADV;
            Curve3[i].RPM = sheet.Curve3[i].RPM;
            Curve3[i].ADV = sheet.Curve3[i].ADV;
        }
        // ID, CurveColor, the range fields and calcangle are not copied. The byte tables and
        // Curvedata are not copied either, so calcCurve must run again before this sheet's tables
        // match the copied points.
        PJOn1 = sheet.PJOn1;
        PJOff1 = sheet.PJOff1;
        PJOn2 = sheet.PJOn2;
        PJOff2 = sheet.PJOff2;
        SLOn = sheet.SLOn;
        SLOff = sheet.SLOff;
        RevLimit = sheet.RevLimit;
        rearCylinderOffset = sheet.rearCylinderOffset;
        deadRevs = sheet.deadRevs;
        singleFire = sheet.singleFire;
        tipOver  = sheet.tipOver;
        dwellTime = sheet.dwellTime;
        Description = sheet.Description;

        return 0;
    }

    /**
     * WNF needs at least ten fields, indexed as in setSettings. The method always returns 0.
     */
    public int getSettings(WholeNumberField[] WNF, JComboBox fireMode, JComboBox advanceMode) {

        WNF[0].setValue(PJOn1);
        WNF[1].setValue(PJOff1);
        WNF[2].setValue(PJOn2);
        WNF[3].setValue(PJOff2);
        WNF[4].setValue(SLOn);
        WNF[5].setValue(SLOff);
        WNF[6].setValue(RevLimit);
        WNF[7].setValue(deadRevs);
        WNF[8].setValue(dwellTime);
        // The field shows the rounded magnitude. The sign goes to advanceMode, with zero shown as
        // index 1.
        WNF[9].setValue((int) Math.rint(Math.abs(rearCylinderOffset)));
        // For example, an offset of -3.6 shows 4 with index 1, and +3.6 shows 4 with index 0.
        if (rearCylinderOffset > 0.0) {
            advanceMode.setSelectedIndex(0);
        } else {
            advanceMode.setSelectedIndex(1);
        }

        if (singleFire)
            fireMode.setSelectedIndex(0);
        else
            fireMode.setSelectedIndex(1);

        return 0;
    }
    /**
     * Clamps and stores the settings fields. It returns -1 if any value was out of range,
     * otherwise 0.
     */
    public int setSettings(WholeNumberField[] WNF, JComboBox fireMode, JComboBox advanceMode) {

        int status = 0;

        // The RPM fields are clamped in place, so the screen shows the value that is actually
        // stored.
        for (int i = 0; i < 7; i++) {

            if (WNF[i].getValue() > maximumRPM) {
                WNF[i].setValue(maximumRPM);
                status = -1;
            }

            if (WNF[i].getValue() < minimumRPM) {
                WNF[i].setValue(minimumRPM);
                status = -1;
            }
        }

        PJOn1 = WNF[0].getValue();
        PJOff1 = WNF[1].getValue();
        PJOn2 = WNF[2].getValue();
        PJOff2 = WNF[3].getValue();
        SLOn = WNF[4].getValue();
        SLOff = WNF[5].getValue();
        RevLimit = WNF[6].getValue();

        // Unlike the RPM fields, deadRevs is clamped only on the sheet; WNF[7] keeps the value as
        // entered.
        deadRevs = WNF[7].getValue();

        if (WNF[7].getValue() > MAXDEADREVS) {
            deadRevs = MAXDEADREVS;
            status = -1;
        }
        if (WNF[7].getValue() < MINDEADREVS) {
            deadRevs = MINDEADREVS;
            status = -1;
        }

        // The value comes from a whole-number field, so the offset is always an integer here. For
        // example, 12 with index 1 becomes -12, is clamped to -10, and sets status -1.
        rearCylinderOffset = WNF[9].getValue();
        // Index 1 of advanceMode means a negative offset. The field shows only the magnitude.
        if (advanceMode.getSelectedIndex() == 1) {
            rearCylinderOffset = 0.0 - rearCylinderOffset;
        }

        if (rearCylinderOffset > MAXREARCYLINDEROFFSET) {
            rearCylinderOffset = MAXREARCYLINDEROFFSET;
            status = -1;
        }
        if (rearCylinderOffset < MINREARCYLINDEROFFSET) {
            rearCylinderOffset = MINREARCYLINDEROFFSET;
            status = -1;
        }

        if (fireMode.getSelectedIndex() == 0) {
            singleFire = true;
        } else {
            singleFire = false;
        }
        return status;
    }

    /**
     * WNF must have at least ten rows of six columns. Columns 0/1, 2/3 and 4/5 hold RPM/advance
     * for Curve, Curve2 and Curve3.
     */
    public int getCurve(WholeNumberField[][] WNF, JTextArea TA) {

        TA.setText(Description);

        for (int i = 0; i < 10; i++) {
            WNF[i][0].setValue(Curve[i].RPM);
            WNF[i][1].setValue(Curve[i].ADV);
        }
        for (int i = 0; i < 10; i++) {
            WNF[i][2].setValue(Curve2[i].RPM);
            WNF[i][3].setValue(Curve2[i].ADV);
        }
        for (int i = 0; i < 10; i++) {
            WNF[i][4].setValue(Curve3[i].RPM);
            WNF[i][5].setValue(Curve3[i].ADV);
        }
        return 0;
    }

    /**
     * Reads the description and all three curves from the grid. The fields are clamped and sorted
     * in place before they are copied into the points.
     */
    public int setCurve(WholeNumberField[][] WNF, JTextArea TA) {

        int status = 0;

        Description = TA.getText();

// Clamp out-of-range RPM and Advance values and flag them in the returned status

        for (int i = 0; i < 10; i++) {
            if (WNF[i][0].getValue() > maximumRPM) {
                WNF[i][0].setValue(maximumRPM);
                status = -1;
            }
            if (WNF[i][0].getValue() < minimumRPM) {
                WNF[i][0].setValue(minimumRPM);
                status = -1;
            }
            if (WNF[i][2].getValue() > maximumRPM) {
                WNF[i][2].setValue(maximumRPM);
                status = -1;
            }
            if (WNF[i][2].getValue() < minimumRPM) {
                WNF[i][2].setValue(minimumRPM);
                status = -1;
            }
            if (WNF[i][4].getValue() > maximumRPM) {
                WNF[i][4].setValue(maximumRPM);
                status = -1;
            }
            if (WNF[i][4].getValue() < minimumRPM) {
                WNF[i][4].setValue(minimumRPM);
                status = -1;
            }
            // Status -2 marks an advance clamp and -1 an RPM clamp. Whichever clamp runs last sets
            // the returned status, so a later row's RPM clamp can overwrite an earlier -2.
            if (WNF[i][1].getValue() > maximumAdvance) {
                WNF[i][1].setValue(maximumAdvance);
                status = -2;
            }
            // For example, with offset 5.0 and maximumAdvance 50, an entered 48 gives 53 > 50 and
            // is set to 45.
            if (WNF[i][1].getValue() + rearCylinderOffset > maximumAdvance) {
                WNF[i][1].setValue(maximumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
            if (WNF[i][1].getValue() < minimumAdvance) {
                WNF[i][1].setValue(minimumAdvance);
                status = -2;
            }
            // For example, with offset -5.0 and minimumAdvance 1, an entered 3 gives (int)(-2.0) =
            // -2 < 1 and is set to 1 - (-5) = 6.
            if ((int) (WNF[i][1].getValue() + rearCylinderOffset) < minimumAdvance) {
                WNF[i][1].setValue(minimumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
            if (WNF[i][3].getValue() > maximumAdvance) {
                WNF[i][3].setValue(maximumAdvance);
                status = -2;
            }
            if (WNF[i][3].getValue() + rearCylinderOffset > maximumAdvance) {
                WNF[i][3].setValue(maximumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
            if (WNF[i][3].getValue() < minimumAdvance) {
                WNF[i][3].setValue(minimumAdvance);
                status = -2;
            }
            if (WNF[i][3].getValue() + rearCylinderOffset < minimumAdvance) {
                WNF[i][3].setValue(minimumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
            if (WNF[i][5].getValue() > maximumAdvance) {
                WNF[i][5].setValue(maximumAdvance);
                status = -2;
            }
            if (WNF[i][5].getValue() + rearCylinderOffset > maximumAdvance) {
                WNF[i][5].setValue(maximumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
            if (WNF[i][5].getValue() < minimumAdvance) {
                WNF[i][5].setValue(minimumAdvance);
                status = -2;
            }
            if (WNF[i][5].getValue() + rearCylinderOffset < minimumAdvance) {
                WNF[i][5].setValue(minimumAdvance - (int) rearCylinderOffset);
                status = -2;
            }
        }

// there is probably a fancier way to do this, but this "bubble-sorts" the operating curve

        for (int i = 1; i < 10; i++) {
            // Nine passes over adjacent pairs sort each RPM column in ascending order. The advance
            // in the neighbouring column moves with its RPM. Equal RPMs are not swapped. For the
            // default Curve, the rows 8500, 8000, 8000 end as 8000, 8000, 8500.
            for (int j = 1; j < 10; j++) {
                int x;
                x = WNF[j][0].getValue();
                if (x < WNF[j - 1][0].getValue()) {
                    WNF[j][0].setValue(WNF[j - 1][0].getValue());
                    WNF[j - 1][0].setValue(x);
                    x = WNF[j][1].getValue();
                    WNF[j][1].setValue(WNF[j - 1][1].getValue());
                    WNF[j - 1][1].setValue(x);
                }
            }
        }

        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                int x;
                x = WNF[j][2].getValue();
                if (x < WNF[j - 1][2].getValue()) {
                    WNF[j][2].setValue(WNF[j - 1][2].getValue());
                    WNF[j - 1][2].setValue(x);
                    x = WNF[j][3].getValue();
                    WNF[j][3].setValue(WNF[j - 1][3].getValue());
                    WNF[j - 1][3].setValue(x);
                }
            }
        }

        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                int x;
                x = WNF[j][4].getValue();
                if (x < WNF[j - 1][4].getValue()) {
                    WNF[j][4].setValue(WNF[j - 1][4].getValue());
                    WNF[j - 1][4].setValue(x);
                    x = WNF[j][5].getValue();
                    WNF[j][5].setValue(WNF[j - 1][5].getValue());
                    WNF[j - 1][5].setValue(x);
                }
            }
        }

        // The sorted, clamped field values become the points. The grid and the sheet now match.
        for (int i = 0; i < 10; i++) {
            Curve[i].RPM = WNF[i][0].getValue();
            Curve[i].ADV = WNF[i][1].getValue();
        }

        for (int i = 0; i < 10; i++) {
            Curve2[i].RPM = WNF[i][2].getValue();
            Curve2[i].ADV = WNF[i][3].getValue();
        }

        for (int i = 0; i < 10; i++) {
            Curve3[i].RPM = WNF[i][4].getValue();
            Curve3[i].ADV = WNF[i][5].getValue();
        }

        // The result is 0 when nothing was clamped, otherwise -1 or -2 as set by the last clamp.
        return status;
    }

    /**
     * Builds the packed slope and offset tables and the .DB listing lines for all three curves. A
     * curve with no segment of 100 RPM or more leaves its table as it was. It always returns 0.
     */
    public int calcCurve() {
        long tmpslp;
        int lowByte;
        int middleByte;
        int highByte;
        int cnt;
        int cnt2;
        int rpmstart;
        int rpmfinish;
        int trailingAdvance;
        int leadingAdvance;
        int numcycles;
        int tmpoff;
        int slope;
        int offset;
        String checkString;
        double SF = 2.0;
        long base, factor, startAngleTime, finishAngleTime, trailingTime, leadingTime;

        base = 30000000L;
        factor = base * calcangle / 360L;
        startAngleTime = finishAngleTime = trailingTime = leadingTime = 0;

        // cnt counts the table rows written so far. slope and offset start at 0, so the first
        // segment's check text compares against a line that evaluates to 0.
        cnt = 0;
        slope = 0;
        offset = 0;
        tmpslp = 0;
        tmpoff = 0;
        // Nine segments join the ten points; segment i runs from point i to point i+1.
        for (int i = 0; i < 9; i++) {
            tmpoff = offset;
            tmpslp = slope;

            // Rounds down to whole hundreds, with a floor of 100. For example, 1050 gives 1000,
            // and 50 gives 0, which becomes 100.
            if ((rpmstart = (Curve[i].RPM / 100) * 100) < 100) {
                rpmstart = 100;
            }

            // Set 100 below the rounded upper RPM because the loop adds 100 before the first use.
            // For example, 1000 gives 900, and the first pass runs at 1000.
            if ((rpmfinish = (Curve[i + 1].RPM / 100) * 100 - 100) < 100) {
                rpmfinish = 100;
            }

            numcycles = 0;
            // A segment is skipped when the RPM rises by less than 100, which includes equal and
            // falling pairs. offset and slope stay unchanged, so the next check still compares
            // against the last computed segment.
            if (Curve[i + 1].RPM - Curve[i].RPM < 100) {
                continue;
            }

            // Recomputes slope and offset, moving the upper RPM rpmfinish up by 100 each pass,
            // until slope fits in ±1023 and offset in ±4095. It stops after about 21 tries. The
            // numcycles count drives the error text below.
            do {

                rpmfinish += 100;
                // Each advance becomes a retard from leadingEdge, floored at 0. With leadingEdge
                // 65, ADV 1 gives 64 and ADV 9 gives 56.
                trailingAdvance = leadingEdge - Curve[i].ADV;
                if ((leadingAdvance = leadingEdge - Curve[i + 1].ADV) < 0) {
                    leadingAdvance = 0;
                }

                if (trailingAdvance < 0) {
                    trailingAdvance = 0;
                }

                // trailingTime is the delay for the retard from leadingEdge at the lower RPM,
                // scaled by SF. For example, trailingAdvance 64 at 500 RPM gives
                // 2*30000000*64/180000 = 21333.
                trailingTime = (long) (SF * (base * trailingAdvance) / (360 * rpmstart));
                leadingTime = (long) (SF * (base * leadingAdvance) / (360 * rpmfinish));
                // startAngleTime and finishAngleTime are the periods for calcangle degrees. With
                // calcangle 90, factor is 7500000, so at 500 RPM startAngleTime = 15000.
                startAngleTime = factor / rpmstart;
                finishAngleTime = factor / rpmfinish;
                // The pair trailingTime and startAngleTime is one point of a line and the pair
                // leadingTime and finishAngleTime is the other; slope is scaled by 256 for fixed
                // point. If both RPMs round to the same factor/rpm, finishAngleTime -
                // startAngleTime is zero and the division throws.
                slope = 256 * (int) (leadingTime - trailingTime) / (int) (finishAngleTime - startAngleTime);
                offset = (int) ((trailingTime * finishAngleTime - leadingTime * startAngleTime) / (finishAngleTime - startAngleTime));
                // For the default first segment one pass is enough. At 500 and 1000 RPM,
                // trailingTime 21333 and leadingTime 9333 against 15000 and 7500 give slope
                // 256*(-12000)/(-7500) = 409 and offset 20002500/(-7500) = -2667, both within
                // range.
                numcycles++;
            } while ((Math.abs(slope) >= 1024 || Math.abs(offset) >= 4096) && numcycles <= 20);

            int offsetBits;
            // Adding the range and taking the remainder stores a negative value as its
            // two's-complement bit pattern: 13 bits for offset and 11 bits for slope. For example,
            // -2667 becomes 5525, and 409 stays 409.
            offsetBits = (offset + 8192) % 8192;
            int slopeBits;
            slopeBits = (slope + 2048) % 2048;

            int theValue;

            // Packs slope into the upper 11 bits above the 13 offset bits, 24 bits in all. For
            // example slopeBits=1, offsetBits=5 gives 8197.
            theValue = slopeBits * 8192 + offsetBits;

            // Splits the 24-bit value into low, middle and high bytes. For 8197: lowByte=5,
            // middleByte=32, highByte=0.
            lowByte = theValue % 256;
            middleByte = (theValue - lowByte) / 256 % 256;
            // For the default first segment theValue is 409*8192+5525 = 3356053, giving highByte
            // 51, middleByte 53 and lowByte 149.
            highByte = theValue / 65536;

            StringBuffer SB;
            String keyText, highText, middleText, advText, lowText, rpmText;

            // Each text piece is right-aligned by prefixing spaces and keeping the last n
            // characters. Longer values lose their leading digits: rpmstart/100 keeps 3
            // characters, and an advance keeps 2.
            SB = new StringBuffer("   ");
            SB.append(String.valueOf(rpmstart / 100));
            keyText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(highByte));
            highText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(middleByte));
            middleText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(lowByte));
            lowText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("     ");
            SB.append(String.valueOf(rpmstart));
            rpmText = SB.substring(SB.length() - 5);

            SB = new StringBuffer("  ");
            SB.append(String.valueOf(Curve[i].ADV));
            advText = SB.substring(SB.length() - 2);

            // This is a check string. It evaluates the new line and the previous segment's line at
            // the lower period startAngleTime; matching values mean the segments join.
            checkString = "   " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            // When numcycles > 1, the upper RPM had to be moved to make the values fit.
            if (numcycles > 1) {
                // rpmfinish here is the upper RPM the loop ended on, which can be several hundred
                // above the point's own RPM.
                checkString = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            if (numcycles > 19) {
                checkString = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(offset) + ",  " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            // Only the first eight qualifying segments are stored; a ninth is computed and then
            // dropped. The byte casts keep the low 8 bits, so a key of 255 is stored as byte -1.
            if (cnt < 8) {
                curvebytes[cnt * 4 + 0] = (byte) (rpmstart / 100);
                curvebytes[cnt * 4 + 1] = (byte) highByte;
                curvebytes[cnt * 4 + 2] = (byte) middleByte;
                curvebytes[cnt * 4 + 3] = (byte) lowByte;

                // For the default first segment the line holds keyText "  5", highText " 51",
                // middleText " 53", lowText "149", rpmText "  500", advText " 1" and the check
                // text "   21297,  0".
                Curvedata[cnt++] =
                        "\t" + "   .DB " + keyText + "," + highText + "," + middleText + "," + lowText + "    ;RPM " + rpmText + "    ADV " + advText + checkString;
            }
        }

        cnt2 = (cnt - 1);

        // Unused rows repeat the last real row, so the table always has 8 entries. When cnt is 0
        // (no segment was 100 RPM or wider) there is no row to repeat and the table keeps its rows.
        for (int i = cnt; i < 8 && cnt > 0; i++) {
            // With the default Curve six rows are filled, so rows 6 and 7 repeat row 5, the 8000
            // to 8500 segment.
            curvebytes[i * 4 + 0] = curvebytes[cnt2 * 4 + 0];
            curvebytes[i * 4 + 1] = curvebytes[cnt2 * 4 + 1];
            curvebytes[i * 4 + 2] = curvebytes[cnt2 * 4 + 2];
            curvebytes[i * 4 + 3] = curvebytes[cnt2 * 4 + 3];

            Curvedata[i] = Curvedata[cnt2];
        }

        // slope and offset carry over from the previous curve
        cnt = 0;
        tmpslp = 0;
        tmpoff = 0;
        // tmpslp and tmpoff are reassigned from slope and offset at the top of each pass. The
        // first Curve2 check therefore compares against the last segment computed for Curve.
        for (int i = 0; i < 9; i++) {
            tmpoff = offset;
            tmpslp = slope;

            // Curve2 follows the same steps as Curve: the rounding, the skip rule, the fitting
            // loop, the packing and the padding all work the same way.
            if ((rpmstart = (Curve2[i].RPM / 100) * 100) < 100) {
                rpmstart = 100;
            }

            if ((rpmfinish = (Curve2[i + 1].RPM / 100) * 100 - 100) < 100) {
                rpmfinish = 100;
            }

            numcycles = 0;
            if (Curve2[i + 1].RPM - Curve2[i].RPM < 100) {
                continue;
            }

            do {

                rpmfinish += 100;
                trailingAdvance = leadingEdge - Curve2[i].ADV;
                if ((leadingAdvance = leadingEdge - Curve2[i + 1].ADV) < 0) {
                    leadingAdvance = 0;
                }

                if (trailingAdvance < 0) {
                    trailingAdvance = 0;
                }

                trailingTime = (long) (SF * (base * trailingAdvance) / (360 * rpmstart));
                leadingTime = (long) (SF * (base * leadingAdvance) / (360 * rpmfinish));
                startAngleTime = factor / rpmstart;
                finishAngleTime = factor / rpmfinish;
                slope = 256 * (int) (leadingTime - trailingTime) / (int) (finishAngleTime - startAngleTime);
                offset = (int) ((trailingTime * finishAngleTime - leadingTime * startAngleTime) / (finishAngleTime - startAngleTime));
                numcycles++;
            } while ((Math.abs(slope) >= 1024 || Math.abs(offset) >= 4096) && numcycles <= 20);

            int offsetBits;
            offsetBits = (offset + 8192) % 8192;
            int slopeBits;
            slopeBits = (slope + 2048) % 2048;

            int theValue;

            theValue = slopeBits * 8192 + offsetBits;

            lowByte = theValue % 256;
            middleByte = (theValue - lowByte) / 256 % 256;
            highByte = theValue / 65536;

            StringBuffer SB;
            String keyText, highText, middleText, advText, lowText, rpmText;

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(rpmstart / 100));
            keyText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(highByte));
            highText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(middleByte));
            middleText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(lowByte));
            lowText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("     ");
            SB.append(String.valueOf(rpmstart));
            rpmText = SB.substring(SB.length() - 5);

            SB = new StringBuffer("  ");
            SB.append(String.valueOf(Curve2[i].ADV));
            advText = SB.substring(SB.length() - 2);

            checkString = "   " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            if (numcycles > 1) {
                checkString = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            if (numcycles > 19) {
                checkString = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(offset) + ",  " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            if (cnt < 8) {
                curvebytes2[cnt * 4 + 0] = (byte) (rpmstart / 100);
                curvebytes2[cnt * 4 + 1] = (byte) highByte;
                curvebytes2[cnt * 4 + 2] = (byte) middleByte;
                curvebytes2[cnt * 4 + 3] = (byte) lowByte;

                Curvedata2[cnt++] =
                        "\t" + "   .DB " + keyText + "," + highText + "," + middleText + "," + lowText + "    ;RPM " + rpmText + "    ADV " + advText + checkString;
            }
        }

        cnt2 = (cnt - 1);

        for (int i = cnt; i < 8 && cnt > 0; i++) {
            // With the default Curve2 only 500-1500 and 1500-8000 qualify, so rows 2 through 7
            // repeat row 1.
            curvebytes2[i * 4 + 0] = curvebytes2[cnt2 * 4 + 0];
            curvebytes2[i * 4 + 1] = curvebytes2[cnt2 * 4 + 1];
            curvebytes2[i * 4 + 2] = curvebytes2[cnt2 * 4 + 2];
            curvebytes2[i * 4 + 3] = curvebytes2[cnt2 * 4 + 3];

            Curvedata2[i] = Curvedata2[cnt2];
        }

        cnt = 0;
        tmpslp = 0;
        tmpoff = 0;
        for (int i = 0; i < 9; i++) {
            tmpoff = offset;
            tmpslp = slope;

            // This curve has no 100 RPM floor on rpmstart or rpmfinish, unlike the first two. An
            // RPM below 100 gives rpmstart 0, and then 360*rpmstart and factor/rpmstart divide by
            // zero.
            rpmstart = (Curve3[i].RPM / 100) * 100;

            // The first pass uses this value plus 100, the rounded upper RPM, as for the other
            // curves.
            rpmfinish = (Curve3[i + 1].RPM / 100) * 100 - 100;

            numcycles = 0;
            if (Curve3[i + 1].RPM - Curve3[i].RPM < 100) {
                continue;
            }

            do {

                rpmfinish += 100;
                trailingAdvance = leadingEdge - Curve3[i].ADV;
                if ((leadingAdvance = leadingEdge - Curve3[i + 1].ADV) < 0) {
                    leadingAdvance = 0;
                }

                if (trailingAdvance < 0) {
                    trailingAdvance = 0;
                }

                trailingTime = (long) (SF * (base * trailingAdvance) / (360 * rpmstart));
                leadingTime = (long) (SF * (base * leadingAdvance) / (360 * rpmfinish));
                startAngleTime = factor / rpmstart;
                finishAngleTime = factor / rpmfinish;
                slope = 256 * (int) (leadingTime - trailingTime) / (int) (finishAngleTime - startAngleTime);
                offset = (int) ((trailingTime * finishAngleTime - leadingTime * startAngleTime) / (finishAngleTime - startAngleTime));
                numcycles++;
            } while ((Math.abs(slope) >= 1024 || Math.abs(offset) >= 4096) && numcycles <= 20);

            int offsetBits;
            offsetBits = (offset + 8192) % 8192;
            int slopeBits;
            slopeBits = (slope + 2048) % 2048;

            int theValue;

            theValue = slopeBits * 8192 + offsetBits;

            lowByte = theValue % 256;
            middleByte = (theValue - lowByte) / 256 % 256;
            highByte = theValue / 65536;

            StringBuffer SB;
            String keyText, highText, middleText, advText, lowText, rpmText;

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(rpmstart / 100));
            keyText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(highByte));
            highText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(middleByte));
            middleText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("   ");
            SB.append(String.valueOf(lowByte));
            lowText = SB.substring(SB.length() - 3);

            SB = new StringBuffer("     ");
            SB.append(String.valueOf(rpmstart));
            rpmText = SB.substring(SB.length() - 5);

            SB = new StringBuffer("  ");
            SB.append(String.valueOf(Curve3[i].ADV));
            advText = SB.substring(SB.length() - 2);

            checkString = "   " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            if (numcycles > 1) {
                checkString = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            if (numcycles > 19) {
                checkString = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(offset) + ",  " + String.valueOf(slope * startAngleTime / 256L + offset) + ",  " + String.valueOf(tmpslp * startAngleTime / 256L + tmpoff);
            }

            if (cnt < 8) {
                // Same row layout as curvebytes: the key, then the high, middle and low bytes.
                curvebytes3[cnt * 4 + 0] = (byte) (rpmstart / 100);
                curvebytes3[cnt * 4 + 1] = (byte) highByte;
                curvebytes3[cnt * 4 + 2] = (byte) middleByte;
                curvebytes3[cnt * 4 + 3] = (byte) lowByte;

                Curvedata3[cnt++] =
                        "\t" + "   .DB " + keyText + "," + highText + "," + middleText + "," + lowText + "    ;RPM " + rpmText + "    ADV " + advText + checkString;
            }
        }

        cnt2 = (cnt - 1);

        for (int i = cnt; i < 8 && cnt > 0; i++) {
            curvebytes3[i * 4 + 0] = curvebytes3[cnt2 * 4 + 0];
            curvebytes3[i * 4 + 1] = curvebytes3[cnt2 * 4 + 1];
            curvebytes3[i * 4 + 2] = curvebytes3[cnt2 * 4 + 2];
            curvebytes3[i * 4 + 3] = curvebytes3[cnt2 * 4 + 3];

            Curvedata3[i] = Curvedata3[cnt2];
        }
        return 0;
    }

    /**
     * Returns leadingEdge, the angle calcCurve measures each advance back from.
     */
    public int getMaxAdvance() {

        return leadingEdge;
    }
}
