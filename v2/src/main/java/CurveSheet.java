/*
 * Holds three ten-point curves of (RPM, ADV) pairs, seven RPM settings, a description and a
 * colour, and turns each curve into an eight-entry table of packed four-byte records. getCurve and
 * getSettings push stored values into arrays of WholeNumberField inputs. setCurve and setSettings
 * read them back, clamp them into the min/max bounds, write each clamped value back into its
 * field, and return -1 when anything was clamped. setCurve also sorts each curve by RPM, and that
 * order matters later: calcCurve only makes an entry where the next point's RPM is at least 100
 * above the current one. For each such gap, calcCurve fits a line and fills curvebytes with binary
 * records and Curvedata with matching fcb listing lines.
 */
import java.awt.Color;
import java.io.Serializable;

import javax.swing.JTextArea;

/**
 * Serializable, so the curves, settings, limits, description and colour are written out with the
 * sheet; the transient listing lines and byte tables are not, and calcCurve is what fills them.
 */
public class CurveSheet implements Serializable {

    /** public data */
    public CurvePoint[] Curve = new CurvePoint[10];
    /**
     * Curve, Curve2 and Curve3 each hold ten points, index i being point i of that curve; setCurve
     * leaves each array sorted by ascending RPM.
     */
    public CurvePoint[] Curve2 = new CurvePoint[10];
    public CurvePoint[] Curve3 = new CurvePoint[10];
    public String ID = "undefined";

    /**
     * Listing text, one fcb line per table entry and eight entries per curve, filled by calcCurve
     * with end-marker lines after the last real entry.
     */
    public transient String[] Curvedata = new String[8];
    public transient String[] Curvedata2 = new String[8];
    public transient String[] Curvedata3 = new String[8];
    /**
     * calcCurve subtracts each point's ADV from leadingEdge, floored at zero, to get the time at
     * that point; getMaxAdvance returns it.
     */
    public int leadingEdge = 36;
    public int trailingEdge = 0;
    /**
     * Bounds that setCurve clamps every advance column into.
     */
    public int maximumAdvance = 50;
    public int minimumAdvance = 1;
    /**
     * Bounds that setCurve and setSettings clamp every RPM value into; 25500 / 100 = 255 is also
     * the largest value the one-byte RPM field of a curvebytes record can carry.
     */
    public int maximumRPM = 25500;
    public int minimumRPM = 100;
    public int waitangle = 0;
    /**
     * Scales factor in calcCurve: with the default 45, factor = 30000000 * 45 / 360 = 3750000.
     */
    public int calcangle = 45;
    /**
     * Eight records of four bytes each: RPM/100, then the three bytes of the packed slope/origin
     * value, high byte first.
     */
    public transient byte[] curvebytes = new byte[32];
    public transient byte[] curvebytes2 = new byte[32];
    public transient byte[] curvebytes3 = new byte[32];
    /**
     * The seven settings map to indices 0 to 6 of the settings field array in this order: PJOn1,
     * PJOff1, PJOn2, PJOff2, SLOn, SLOff, RevLimit.
     */
    public int PJOn1 = 1000;
    public int PJOff1 = 3000;
    public int PJOn2 = 8100;
    public int PJOff2 = 12000;
    public int SLOn = 9500;
    public int SLOff = 9400;
    public int RevLimit = 9800;
    public String Description = "No description available";
    public Color CurveColor = Color.blue;


    /**
     * Fills all thirty points with a default shape; each curve repeats RPM 1750 with advances 4
     * then 23 or 25, giving a step, and the three curves differ only at indices 2 to 4 (23/21/21,
     * 23/23/23, 25/25/25).
     */
    public CurveSheet(String ID, Color curvecolor) {
        this.ID = ID;
        this.CurveColor = curvecolor;
        Curve[0] = new CurvePoint(100, 4);
        Curve[1] = new CurvePoint(1750, 4);
        Curve[2] = new CurvePoint(1750, 23);
        Curve[3] = new CurvePoint(3500, 21);
        Curve[4] = new CurvePoint(5600, 21);
        Curve[5] = new CurvePoint(8000, 10);
        Curve[6] = new CurvePoint(9700, 7);
        Curve[7] = new CurvePoint(10000, 12);
        Curve[8] = new CurvePoint(13000, 12);
        Curve[9] = new CurvePoint(14000, 12);

        Curve2[0] = new CurvePoint(100, 4);
        Curve2[1] = new CurvePoint(1750, 4);
        Curve2[2] = new CurvePoint(1750, 23);
        Curve2[3] = new CurvePoint(3500, 23);
        Curve2[4] = new CurvePoint(5600, 23);
        Curve2[5] = new CurvePoint(8000, 10);
        Curve2[6] = new CurvePoint(9700, 7);
        Curve2[7] = new CurvePoint(10000, 12);
        Curve2[8] = new CurvePoint(13000, 12);
        Curve2[9] = new CurvePoint(14000, 12);

        Curve3[0] = new CurvePoint(100, 4);
        Curve3[1] = new CurvePoint(1750, 4);
        Curve3[2] = new CurvePoint(1750, 25);
        Curve3[3] = new CurvePoint(3500, 25);
        Curve3[4] = new CurvePoint(5600, 25);
        Curve3[5] = new CurvePoint(8000, 10);
        Curve3[6] = new CurvePoint(9700, 7);
        Curve3[7] = new CurvePoint(10000, 12);
        Curve3[8] = new CurvePoint(13000, 12);
        Curve3[9] = new CurvePoint(14000, 12);

    }

    /**
     * Copies values into this sheet's existing CurvePoint objects, so no points are shared with
     * sheet. ID, CurveColor, the edge and limit fields and the derived tables are not copied. Both
     * sheets need all 10 points in each curve.
     */
    public int copy(CurveSheet sheet) {
        for (int i = 0; i < 10; i++) {
            this.Curve[i].RPM = sheet.Curve[i].RPM;
            this.Curve[i].ADV = sheet.Curve[i].ADV;
            this.Curve2[i].RPM = sheet.Curve2[i].RPM;
            this.Curve2[i].ADV = sheet.Curve2[i].ADV;
            this.Curve3[i].RPM = sheet.Curve3[i].RPM;
            this.Curve3[i].ADV = sheet.Curve3[i].ADV;
        }
        this.PJOn1 = sheet.PJOn1;
        this.PJOff1 = sheet.PJOff1;
        this.PJOn2 = sheet.PJOn2;
        this.PJOff2 = sheet.PJOff2;
        this.SLOn = sheet.SLOn;
        this.SLOff = sheet.SLOff;
        this.RevLimit = sheet.RevLimit;
        this.Description = sheet.Description;
        return 0;
    }

    /**
     * WNF needs at least seven entries, filled in the settings order above; always returns 0.
     */
    public int getSettings(WholeNumberField[] WNF) {
        WNF[0].setValue(PJOn1);
        WNF[1].setValue(PJOff1);
        WNF[2].setValue(PJOn2);
        WNF[3].setValue(PJOff2);
        WNF[4].setValue(SLOn);
        WNF[5].setValue(SLOff);
        WNF[6].setValue(RevLimit);
        return 0;
    }

    /**
     * Clamps each of the seven fields into [minimumRPM, maximumRPM] before storing anything, so
     * with the defaults 30000 becomes 25500 and 50 becomes 100. Returns -1 if any field was
     * changed, else 0.
     */
    public int setSettings(WholeNumberField[] WNF) {
        int exception = 0;
        for (int i = 0; i < 7; i++) {
            if (WNF[i].getValue() > maximumRPM) {
                WNF[i].setValue(maximumRPM);
                exception = -1;
            }
            // The upper check runs first, so if minimumRPM ever exceeded maximumRPM the lower
            // bound would be what remains.
            if (WNF[i].getValue() < minimumRPM) {
                WNF[i].setValue(minimumRPM);
                exception = -1;
            }
        }
        // Read after clamping so the stored settings match what the fields now show.
        PJOn1 = WNF[0].getValue();
        PJOff1 = WNF[1].getValue();
        PJOn2 = WNF[2].getValue();
        PJOff2 = WNF[3].getValue();
        SLOn = WNF[4].getValue();
        SLOff = WNF[5].getValue();
        RevLimit = WNF[6].getValue();

        return exception;
    }

    /**
     * Row i of WNF holds point i of all three curves: columns 0/1 are RPM/ADV of Curve, 2/3 of
     * Curve2 and 4/5 of Curve3. WNF needs ten rows of six; always returns 0.
     */
    public int getCurve(WholeNumberField[][] WNF, JTextArea jTextAreaPopup) {
        jTextAreaPopup.setText(this.Description);
        for (int i = 0; i < 10; i++) {
            WNF[i][0].setValue(Curve[i].RPM);
            WNF[i][1].setValue(Curve[i].ADV);
            WNF[i][2].setValue(Curve2[i].RPM);
            WNF[i][3].setValue(Curve2[i].ADV);
            WNF[i][4].setValue(Curve3[i].RPM);
            WNF[i][5].setValue(Curve3[i].ADV);
        }
        return 0;
    }

    /**
     * Reads the grid laid out as in getCurve, clamps it, sorts it inside the fields themselves and
     * only then copies it into the points, so the inputs show exactly what was stored. Returns -1
     * if any value was clamped.
     */
    public int setCurve(WholeNumberField[][] WNF, JTextArea jTextAreaPopup) {
        // The description is taken whether or not any value gets clamped.
        this.Description = jTextAreaPopup.getText();
        int exception = 0;
        for (int i = 0; i < 10; i++) {
            // Even columns are RPM and use the RPM bounds; odd columns further down use the
            // advance bounds.
            if (WNF[i][0].getValue() > maximumRPM) {
                WNF[i][0].setValue(maximumRPM);
                exception = -1;
            }
            if (WNF[i][0].getValue() < minimumRPM) {
                WNF[i][0].setValue(minimumRPM);
                exception = -1;
            }
            if (WNF[i][2].getValue() > maximumRPM) {
                WNF[i][2].setValue(maximumRPM);
                exception = -1;
            }
            if (WNF[i][2].getValue() < minimumRPM) {
                WNF[i][2].setValue(minimumRPM);
                exception = -1;
            }
            if (WNF[i][4].getValue() > maximumRPM) {
                WNF[i][4].setValue(maximumRPM);
                exception = -1;
            }
            if (WNF[i][4].getValue() < minimumRPM) {
                WNF[i][4].setValue(minimumRPM);
                exception = -1;
            }
            if (WNF[i][1].getValue() > maximumAdvance) {
                WNF[i][1].setValue(maximumAdvance);
                exception = -1;
            }
            if (WNF[i][1].getValue() < minimumAdvance) {
                WNF[i][1].setValue(minimumAdvance);
                exception = -1;
            }
            if (WNF[i][3].getValue() > maximumAdvance) {
                WNF[i][3].setValue(maximumAdvance);
                exception = -1;
            }
            if (WNF[i][3].getValue() < minimumAdvance) {
                WNF[i][3].setValue(minimumAdvance);
                exception = -1;
            }
            if (WNF[i][5].getValue() > maximumAdvance) {
                WNF[i][5].setValue(maximumAdvance);
                exception = -1;
            }
            if (WNF[i][5].getValue() < minimumAdvance) {
                WNF[i][5].setValue(minimumAdvance);
                exception = -1;
            }
        }

        // sort each curve by ascending RPM
        for (int i = 1; i < 10; i++) {
            // Bubble sort: nine passes of adjacent swaps are enough for ten rows. The strict <
            // leaves rows with equal RPM in their entered order, which keeps a step such as the
            // two 1750 points (advance 4 then 23) the right way round. Each swap carries the
            // advance in column 1 along with its RPM.
            for (int j = 1; j < 10; j++) {
                int t1 = 0;
                if ((t1 = WNF[j][0].getValue()) < WNF[j - 1][0].getValue()) {
                    WNF[j][0].setValue(WNF[j - 1][0].getValue());
                    WNF[j - 1][0].setValue(t1);
                    // adjust advance as well
                    t1 = WNF[j][1].getValue();
                    WNF[j][1].setValue(WNF[j - 1][1].getValue());
                    WNF[j - 1][1].setValue(t1);
                }
            }
        }
        // Same sort on columns 2/3 for Curve2.
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                int t1 = 0;
                if ((t1 = WNF[j][2].getValue()) < WNF[j - 1][2].getValue()) {
                    WNF[j][2].setValue(WNF[j - 1][2].getValue());
                    WNF[j - 1][2].setValue(t1);
                    // adjust advance as well
                    t1 = WNF[j][3].getValue();
                    WNF[j][3].setValue(WNF[j - 1][3].getValue());
                    WNF[j - 1][3].setValue(t1);
                }
            }
        }
        // Same sort on columns 4/5 for Curve3.
        for (int i = 1; i < 10; i++) {
            for (int j = 1; j < 10; j++) {
                int t1 = 0;
                if ((t1 = WNF[j][4].getValue()) < WNF[j - 1][4].getValue()) {
                    WNF[j][4].setValue(WNF[j - 1][4].getValue());
                    WNF[j - 1][4].setValue(t1);
                    // adjust advance as well
                    t1 = WNF[j][5].getValue();
                    WNF[j][5].setValue(WNF[j - 1][5].getValue());
                    WNF[j - 1][5].setValue(t1);
                }
            }
        }
        // now i need to transfer them to the curve points
        for (int i = 0; i < 10; i++) {
            // Only the RPM and ADV values are overwritten; the CurvePoint objects stay the same,
            // so all thirty must already exist.
            this.Curve[i].RPM = WNF[i][0].getValue();
            this.Curve[i].ADV = WNF[i][1].getValue();
            this.Curve2[i].RPM = WNF[i][2].getValue();
            this.Curve2[i].ADV = WNF[i][3].getValue();
            this.Curve3[i].RPM = WNF[i][4].getValue();
            this.Curve3[i].ADV = WNF[i][5].getValue();
        }
        return exception;
    }

    /**
     * Runs the same procedure three times, once per curve. For each pair of neighbouring points at
     * least 100 RPM apart, it fits a line time = slope * angleTime / 256 + origin through the two
     * end points. Each point's time is base * (leadingEdge - ADV) / (360 * rpm), and its angleTime
     * is factor / rpm. Always returns 0.
     */
    public int calcCurve() {
        int origin = 0;
        int slope = 0;
        int slopestart1 = 0;
        int originstart1 = 0;
        long base = 30000000L;
        // Kept as long because base * calcangle passes the int limit from calcangle 72 upward
        // (30000000 * 72 = 2160000000).
        long factor = base * (long) calcangle / 360L;
        long TrailingAdvance = 0L;
        long LeadingAdvance = 0L;

        long rpmstart = 0;
        long rpmfinish = 0;
        long TrailingTime = 0;
        long LeadingTime = 0;
        long StartAngleTime = 0;
        long FinishAngleTime = 0;
        int k = 0; // counter to keep track of bytes

        for (int j = 0; j < 9; j++) {

            // previous fit, shown for comparison in the listing
            slopestart1 = slope;
            // slope and origin are not reset between curves, so this carries over across curves as
            // well as segments.
            originstart1 = origin;
            // RPMs are floored to a multiple of 100 and raised to at least 100; Curve[0].RPM 100
            // gives rpmstart 100.
            rpmstart = 100 * (this.Curve[j].RPM / 100);
            if (rpmstart < 100) {
                rpmstart = 100;
            }
            // Set 100 below the next point's floored RPM because the do loop adds 100 before the
            // first fit; for 1750 it is 1600, so the first fit uses 1700.
            rpmfinish = 100 * (this.Curve[j + 1].RPM / 100) - 100;
            if (rpmfinish < 100) {
                rpmfinish = 100;
            }
            int numcycles = 0;
            // Gaps under 100 RPM, such as the two default points at 1750, make no entry and use no
            // slot.
            if ((this.Curve[j + 1].RPM - this.Curve[j].RPM) >= 100) {
                do {
                    // fit a line through the two end points
                    rpmfinish = rpmfinish + 100; // widen the fitting gap by 100 rpm each pass

                    // ADV above leadingEdge gives a negative difference, which the checks below
                    // turn into zero.
                    TrailingAdvance = leadingEdge - Curve[j].ADV;
                    LeadingAdvance = leadingEdge - Curve[j + 1].ADV;
                    // limit to zero
                    if (TrailingAdvance < 0) {
                        TrailingAdvance = 0;
                    }
                    if (LeadingAdvance < 0) {
                        LeadingAdvance = 0;
                    }

                    // Trace of the default Curve between 100 and 1750 with leadingEdge 36: both
                    // advances give 32, TrailingTime = 960000000 / 36000 = 26666, LeadingTime =
                    // 960000000 / 612000 = 1568, StartAngleTime = 3750000 / 100 = 37500,
                    // FinishAngleTime = 3750000 / 1700 = 2205.
                    TrailingTime = base * TrailingAdvance / (360 * rpmstart);
                    LeadingTime = base * LeadingAdvance / (360 * rpmfinish);
                    StartAngleTime = factor / rpmstart;
                    FinishAngleTime = factor / rpmfinish;

                    int timeDelta = (int) (LeadingTime - TrailingTime);
                    int periodDelta = (int) (FinishAngleTime - StartAngleTime);
                    // Continuing the trace: slope = 256 * -25098 / -35295 = 182, and origin =
                    // (26666 * 2205 - 1568 * 37500) / -35295 = -1470 / -35295 = 0. Both are inside
                    // the limits, so one pass suffices.
                    slope = 256 * timeDelta / periodDelta;
                    origin = (int) ((TrailingTime * FinishAngleTime - LeadingTime * StartAngleTime) / periodDelta);
                    // The loop retries with rpmfinish another 100 higher while slope is outside
                    // ±1023 or origin outside ±4095, and stops after 21 passes at most.
                    numcycles = numcycles + 1;

                } while ((Math.abs(slope) >= 1024 || Math.abs(origin) >= 4096) && numcycles <= 20);
                // pack slope (11 bits) and origin (13 bits) into one 24-bit value
                int intstart3 = (slope + 2048) % 2048 * 8192 + (origin + 8192) % 8192;
                // ok, break this down into 3 bytes
                // instead of bitshifting which is kind of confusing, lets use arithmetic instead
                int ByteValues1 = intstart3 % 256;
                // Packing trace for slope 182, origin 0: intstart3 = 182 * 8192 = 1490944, which
                // splits into 1490944 / 65536 = 22, (1490944 / 256) % 256 = 192 and 1490944 % 256
                // = 0, giving the record 001,022,192,000. A negative slope such as -100 is stored
                // as 1948, its 11-bit two's complement, and origin -5 as 8187.
                int ByteValues2 = ((intstart3 - ByteValues1) / 256) % 256;
                int ByteValues3 = intstart3 / (256 * 256);
                // Each listing number is zero-padded by prefixing zeros and keeping the last 3, 5
                // or 2 characters, so a longer value keeps only its last digits; ADV 123 would
                // show as 23.
                String String1 = "000" + String.valueOf(rpmstart / 100);
                String1 = String1.substring(String1.length() - 3);
                String String2 = "000" + String.valueOf(ByteValues3);
                String2 = String2.substring(String2.length() - 3);
                String String3 = "000" + String.valueOf(ByteValues2);
                String3 = String3.substring(String3.length() - 3);
                String String4 = "000" + String.valueOf(ByteValues1);
                String4 = String4.substring(String4.length() - 3);
                String String5 = "00000" + String.valueOf(rpmstart);
                String5 = String5.substring(String5.length() - 5);
                String String6 = "00" + String.valueOf(this.Curve[j].ADV);
                String6 = String6.substring(String6.length() - 2);
                // The two numbers evaluate the new fit and the previous segment's fit at
                // StartAngleTime; for the trace, 182 * 37500 / 256 + 0 = 26660, close to
                // TrailingTime 26666.
                String String7 = "   " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                // More than one pass means rpmfinish was widened past the next point, and the
                // listing shows the rpmfinish actually used; more than 19 passes get the stronger
                // label with the raw slope and origin.
                if (numcycles > 1) {
                    String7 = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                if (numcycles > 19) {
                    String7 = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(origin) + ",  " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                // the table holds at most 8 entries
                if (k < 8) {
                    // The (byte) casts keep the low 8 bits, so RPM/100 values from 128 to 255 read
                    // negative in Java but keep their bit pattern. k only advances when a record
                    // is written, so skipped gaps leave no holes, and a ninth qualifying gap is
                    // dropped.
                    curvebytes[k * 4 + 0] = (byte) (rpmstart / 100);
                    curvebytes[k * 4 + 1] = (byte) (ByteValues3);
                    curvebytes[k * 4 + 2] = (byte) (ByteValues2);
                    curvebytes[k * 4 + 3] = (byte) (ByteValues1);
                    Curvedata[k++] = "\t   fcb " + String1 + "," + String2 + "," + String3 + "," + String4 + "    RPM " + String5 + "    ADV " + String6 + String7;
                }
            }
        }
        // fill the unused entries with the end marker
        for (; k < 8; k++) {
            // Records k to 7 get 255,0,0,0 and a matching listing line. With the default curves,
            // eight of the nine gaps qualify, so all eight slots are used and this loop does
            // nothing.
            Curvedata[k] = "\t   fcb 255,000,000,000    RPM 25000    ADV ";
            curvebytes[k * 4 + 0] = (byte) (255);
            curvebytes[k * 4 + 1] = (byte) (0);
            curvebytes[k * 4 + 2] = (byte) (0);
            curvebytes[k * 4 + 3] = (byte) (0);
        }


        // now lets do it all over again for the second curve
        k = 0;
        // Same procedure as for Curve, writing Curvedata2 and curvebytes2; k was reset to 0 so
        // this table fills from its first record.
        for (int j = 0; j < 9; j++) {

            // previous fit, shown for comparison in the listing
            slopestart1 = slope;
            // Because slope and origin carry over, the first Curve2 entry compares against the
            // last fit made for Curve.
            originstart1 = origin;
            rpmstart = 100 * (this.Curve2[j].RPM / 100);
            if (rpmstart < 100) {
                rpmstart = 100;
            }
            rpmfinish = 100 * (this.Curve2[j + 1].RPM / 100) - 100;
            if (rpmfinish < 100) {
                rpmfinish = 100;
            }
            int numcycles = 0;
            if ((this.Curve2[j + 1].RPM - this.Curve2[j].RPM) >= 100) {
                do {
                    // fit a line through the two end points
                    rpmfinish = rpmfinish + 100; // widen the fitting gap by 100 rpm each pass

                    TrailingAdvance = leadingEdge - Curve2[j].ADV;
                    LeadingAdvance = leadingEdge - Curve2[j + 1].ADV;
                    // limit to zero
                    if (TrailingAdvance < 0) {
                        TrailingAdvance = 0;
                    }
                    if (LeadingAdvance < 0) {
                        LeadingAdvance = 0;
                    }

                    TrailingTime = base * TrailingAdvance / (360 * rpmstart);
                    LeadingTime = base * LeadingAdvance / (360 * rpmfinish);
                    StartAngleTime = factor / rpmstart;
                    FinishAngleTime = factor / rpmfinish;

                    int timeDelta = (int) (LeadingTime - TrailingTime);
                    int periodDelta = (int) (FinishAngleTime - StartAngleTime);
                    slope = 256 * timeDelta / periodDelta;
                    origin = (int) ((TrailingTime * FinishAngleTime - LeadingTime * StartAngleTime) / periodDelta);
                    numcycles = numcycles + 1;

                } while ((Math.abs(slope) >= 1024 || Math.abs(origin) >= 4096) && numcycles <= 20);
                // pack slope (11 bits) and origin (13 bits) into one 24-bit value
                int intstart3 = (slope + 2048) % 2048 * 8192 + (origin + 8192) % 8192;
                // ok, break this down into 3 bytes
                // instead of bitshifting which is kind of confusing, lets use arithmetic instead
                int ByteValues1 = intstart3 % 256;
                int ByteValues2 = ((intstart3 - ByteValues1) / 256) % 256;
                int ByteValues3 = intstart3 / (256 * 256);
                String String1 = "000" + String.valueOf(rpmstart / 100);
                String1 = String1.substring(String1.length() - 3);
                String String2 = "000" + String.valueOf(ByteValues3);
                String2 = String2.substring(String2.length() - 3);
                String String3 = "000" + String.valueOf(ByteValues2);
                String3 = String3.substring(String3.length() - 3);
                String String4 = "000" + String.valueOf(ByteValues1);
                String4 = String4.substring(String4.length() - 3);
                String String5 = "00000" + String.valueOf(rpmstart);
                String5 = String5.substring(String5.length() - 5);
                String String6 = "00" + String.valueOf(this.Curve2[j].ADV);
                String6 = String6.substring(String6.length() - 2);
                String String7 = "   " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                if (numcycles > 1) {
                    String7 = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                if (numcycles > 19) {
                    String7 = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(origin) + ",  " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                // the table holds at most 8 entries
                if (k < 8) {
                    curvebytes2[k * 4 + 0] = (byte) (rpmstart / 100);
                    curvebytes2[k * 4 + 1] = (byte) (ByteValues3);
                    curvebytes2[k * 4 + 2] = (byte) (ByteValues2);
                    curvebytes2[k * 4 + 3] = (byte) (ByteValues1);
                    Curvedata2[k++] = "\t   fcb " + String1 + "," + String2 + "," + String3 + "," + String4 + "    RPM " + String5 + "    ADV " + String6 + String7;
                }
            }
        }
        // fill the unused entries with the end marker
        for (; k < 8; k++) {
            Curvedata2[k] = "\t   fcb 255,000,000,000    RPM 25000    ADV ";
            curvebytes2[k * 4 + 0] = (byte) (255);
            curvebytes2[k * 4 + 1] = (byte) (0);
            curvebytes2[k * 4 + 2] = (byte) (0);
            curvebytes2[k * 4 + 3] = (byte) (0);
        }

        // now lets do it all over again for the third curve
        k = 0;
        // Third pass for Curve3, writing Curvedata3 and curvebytes3 and again starting from record
        // 0; its first entry compares against the last fit made for Curve2.
        for (int j = 0; j < 9; j++) {

            // previous fit, shown for comparison in the listing
            slopestart1 = slope;
            originstart1 = origin;
            rpmstart = 100 * (this.Curve3[j].RPM / 100);
            rpmfinish = 100 * (this.Curve3[j + 1].RPM / 100) - 100;
            int numcycles = 0;
            if ((this.Curve3[j + 1].RPM - this.Curve3[j].RPM) >= 100) {
                do {
                    // fit a line through the two end points
                    rpmfinish = rpmfinish + 100; // widen the fitting gap by 100 rpm each pass

                    // Same end-point times as the first two passes, measured from leadingEdge and
                    // floored at zero.
                    TrailingAdvance = leadingEdge - Curve3[j].ADV;
                    LeadingAdvance = leadingEdge - Curve3[j + 1].ADV;
                    // limit to zero
                    if (TrailingAdvance < 0) {
                        TrailingAdvance = 0;
                    }
                    if (LeadingAdvance < 0) {
                        LeadingAdvance = 0;
                    }

                    TrailingTime = base * TrailingAdvance / (360 * rpmstart);
                    LeadingTime = base * LeadingAdvance / (360 * rpmfinish);
                    StartAngleTime = factor / rpmstart;
                    FinishAngleTime = factor / rpmfinish;

                    int timeDelta = (int) (LeadingTime - TrailingTime);
                    int periodDelta = (int) (FinishAngleTime - StartAngleTime);
                    slope = 256 * timeDelta / periodDelta;
                    origin = (int) ((TrailingTime * FinishAngleTime - LeadingTime * StartAngleTime) / periodDelta);
                    numcycles = numcycles + 1;

                } while ((Math.abs(slope) >= 1024 || Math.abs(origin) >= 4096) && numcycles <= 20);
                // pack slope (11 bits) and origin (13 bits) into one 24-bit value
                int intstart3 = (slope + 2048) % 2048 * 8192 + (origin + 8192) % 8192;
                // ok, break this down into 3 bytes
                // instead of bitshifting which is kind of confusing, lets use arithmetic instead
                int ByteValues1 = intstart3 % 256;
                int ByteValues2 = ((intstart3 - ByteValues1) / 256) % 256;
                int ByteValues3 = intstart3 / (256 * 256);
                String String1 = "000" + String.valueOf(rpmstart / 100);
                String1 = String1.substring(String1.length() - 3);
                String String2 = "000" + String.valueOf(ByteValues3);
                String2 = String2.substring(String2.length() - 3);
                String String3 = "000" + String.valueOf(ByteValues2);
                String3 = String3.substring(String3.length() - 3);
                String String4 = "000" + String.valueOf(ByteValues1);
                String4 = String4.substring(String4.length() - 3);
                String String5 = "00000" + String.valueOf(rpmstart);
                String5 = String5.substring(String5.length() - 5);
                String String6 = "00" + String.valueOf(this.Curve3[j].ADV);
                String6 = String6.substring(String6.length() - 2);
                String String7 = "   " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                if (numcycles > 1) {
                    String7 = "  error  RPM2=" + String.valueOf(rpmfinish) + " , " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                if (numcycles > 19) {
                    String7 = "  ERROR UNCORRECTABLE  slope=" + String.valueOf(slope) + "  offset=" + String.valueOf(origin) + ",  " + String.valueOf(slope * StartAngleTime / 256L + origin) + ",  " + String.valueOf(slopestart1 * StartAngleTime / 256L + originstart1);
                }
                // the table holds at most 8 entries
                if (k < 8) {
                    // Records are laid out exactly as in curvebytes and curvebytes2, four bytes
                    // per qualifying gap.
                    curvebytes3[k * 4 + 0] = (byte) (rpmstart / 100);
                    curvebytes3[k * 4 + 1] = (byte) (ByteValues3);
                    curvebytes3[k * 4 + 2] = (byte) (ByteValues2);
                    curvebytes3[k * 4 + 3] = (byte) (ByteValues1);
                    Curvedata3[k++] = "\t   fcb " + String1 + "," + String2 + "," + String3 + "," + String4 + "    RPM " + String5 + "    ADV " + String6 + String7;
                }
            }
        }
        // fill the unused entries with the end marker
        for (; k < 8; k++) {
            // End-marker fill for Curve3, as for the other two tables.
            Curvedata3[k] = "\t   fcb 255,000,000,000    RPM 25000    ADV ";
            curvebytes3[k * 4 + 0] = (byte) (255);
            curvebytes3[k * 4 + 1] = (byte) (0);
            curvebytes3[k * 4 + 2] = (byte) (0);
            curvebytes3[k * 4 + 3] = (byte) (0);
        }

        return 0;
    }

    /**
     * Returns leadingEdge, not maximumAdvance; it is the value calcCurve measures each ADV
     * against.
     */
    public int getMaxAdvance() {
        return leadingEdge;
    }
}
