/*
 * Runs the CM1 tool end to end against a VirtualIgnition. Each test calls start, which deletes
 * security.txt, builds the ignition from a Properties state and points a new CM1 at it. The test
 * then clicks buttons on CM1's tabs through DialogDriver. It checks the messages the driver
 * recorded and the blocks and state the ignition kept. Direct CM1 calls are checked by return
 * code: 3 or 1 on success, -3 for a wrong PIN, and 100 or -1 when start was given null. stop
 * closes both drivers after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import ignition.StandIn;

/** The 3.1.1 serial jobs through CM1, with the stand-in ignition on a socat pair */
public class IgnitionTest {
    DialogDriver dialogs = new DialogDriver();
    VirtualIgnition ignition;
    CM1 cm1;

    /** The example state file that ships with the stand-in */
    static Properties state() throws Exception {
        // The path is resolved against the basedir system property, falling back to the working
        // directory when it is unset.
        return StandIn.load(System.getProperty("basedir", ".") + "/../stubs/ignition/v3.properties");
    }

    void start(Properties state) throws Exception {
        // CM1 loads its PIN from security.txt when built, and changePINTakesTheNewPINAndKeepsIt
        // writes that file, so deleting it first stops one test's PIN from leaking into the next.
        new File("security.txt").delete();
        ignition = new VirtualIgnition(state, 3);
        cm1 = new CM1();
        // This must follow the CM1 construction, because the ignition is attached to that
        // particular instance.
        ignition.selectIn(cm1);
    }

    @After
    public void stop() throws Exception {
        dialogs.close();
        ignition.close();
    }

    Container tab(String title) {
        return DialogDriver.tab(cm1.tabbedPane, title);
    }

    String lastMessage() {
        // This throws IndexOutOfBoundsException if no dialog message has been recorded yet.
        return dialogs.messages.get(dialogs.messages.size() - 1);
    }

    /**
     * Only exact, whole-label matches count, so "42" does not match a label reading "420".
     */
    static boolean shows(Container c, String text) {
        for (JLabel l : DialogDriver.all(c, JLabel.class)) {
            if (text.equals(l.getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void sendCurvesProgramsTheIgnitionWithThePIN() throws Exception {
        start(state());
        Container t = tab("Curve1");
        // Field 6 holds the rev limit that comes back at block '4' byte 0 divided by 100 (9700 ->
        // 97), and field 7's value comes back at byte 53.
        List<WholeNumberField> f = CM1Test.fields(t);
        f.get(6).setValue(9700);
        f.get(7).setValue(3);
        DialogDriver.click(t, "Send Curves");
        assertEquals("Curves sent succesfully!", lastMessage());
        ConfigSheet sheet = cm1.curveconfig;
        CurveSheet[] c = {sheet.Curve1, sheet.Curve2, sheet.Curve3, sheet.Curve4};
        // The blocks are indexed by character code, so kept['3'] is row 51.
        byte[][] kept = ignition.standIn.blocks;
        for (int i = 0; i < 4; i++) {
            // Each of the four curves takes a 32-byte slice, so curve i spans i*32 to i*32+31, for
            // example Curve3 at 64..95. Block '3' holds curvebytes and block '2' holds
            // curvebytes2.
            assertArrayEquals(c[i].curvebytes, Arrays.copyOfRange(kept['3'], i * 32, i * 32 + 32));
            assertArrayEquals(c[i].curvebytes2, Arrays.copyOfRange(kept['2'], i * 32, i * 32 + 32));
        }
        assertEquals(97, kept['4'][0]);
        assertEquals(3, kept['4'][53]);
        assertEquals(sheet.getRevLimit() / 100, kept['4'][48]);
        assertEquals("4", ignition.standIn.state.getProperty("programs"));
        assertTrue(ignition.printed.toString().contains("rev limits 9700,"));

        // Break points all at one RPM make no segment: the curve keeps the table it had
        byte[] table = sheet.Curve1.curvebytes.clone();
        for (int i = 0; i < 10; i++) {
            // The ten break-point fields sit at even offsets from 10 (10, 12, ... 28), and all of
            // them get the same RPM here.
            f.get(10 + 2 * i).setValue(5000);
        }
        DialogDriver.click(t, "Send Curves");
        assertEquals("Curves sent succesfully!", lastMessage());
        assertArrayEquals(table, Arrays.copyOfRange(ignition.standIn.blocks['3'], 0, 32));

        cm1.securityPIN = "999999";
        // With a PIN the ignition rejects, sendCurves returns -3 instead of showing the success
        // dialog.
        assertEquals(-3, cm1.sendCurves());
    }

    @Test
    public void downloadFillsTheDiagnostics() throws Exception {
        start(state());
        Container t = tab("Diagnostics");
        DialogDriver.click(t, "Download");
        assertEquals("Diagnostic data downloaded", lastMessage());
        assertTrue(shows(t, "42"));
        assertTrue(shows(t, "9400"));
        assertTrue(shows(t, "12.5"));
        assertTrue(shows(t, "18.5"));

        Diagnostics d = new Diagnostics();
        assertEquals(1, cm1.readDiagnostics(d));
        assertEquals(1.25, d.getTimeAtWOT(2), 0);
        assertEquals(33.2, d.getTimeAtRevLimit(1), 0);
        assertEquals(8700, d.getLongestWOTRPM());
        assertEquals(9200, d.getMaxRevLimit());
        assertEquals(3, d.getNumberOfPrograms());
        assertEquals("000000", d.getPIN());
        assertEquals(6000, d.getTimeAtRPMTable()[11][0], 0);
        // A tolerance is used here, unlike the exact checks above, because this cell is a computed
        // double.
        assertEquals(1.5, d.getTimeAtRPMTable()[1][1], 1e-9);
    }

    @Test
    public void resetClearsJustTheChosenData() throws Exception {
        start(state());
        Container t = tab("Diagnostics");
        for (JCheckBox box : DialogDriver.all(t, JCheckBox.class)) {
            // Every box is set explicitly, so only these two are checked whatever state they
            // started in.
            box.setSelected(box.getText().equals("Reset Maximum Engine Speed")
                            || box.getText().equals("Reset Number of Starts"));
        }
        DialogDriver.click(t, "Reset");
        assertEquals("Diagnostic Data Reset", lastMessage());
        Properties s = ignition.standIn.state;
        assertEquals("0", s.getProperty("maxRpm"));
        assertEquals("0", s.getProperty("starts"));
        assertEquals("1", s.getProperty("maxRpmResets"));
        assertEquals("1", s.getProperty("startsResets"));
        assertEquals("1.25", s.getProperty("wot"));
        assertEquals("0", s.getProperty("wotResets"));
        assertTrue(shows(t, "1.25"));
        // The value 42 that Download shows from the example state must be gone after the reset.
        assertTrue(!shows(t, "42"));
    }

    @Test
    public void changePINTakesTheNewPINAndKeepsIt() throws Exception {
        start(state());
        Container t = tab("Diagnostics");
        // The queued inputs answer the next input dialogs in order, here a new PIN and a
        // confirmation that differs.
        dialogs.inputs.add("1111");
        dialogs.inputs.add("2222");
        DialogDriver.click(t, "Change PIN");
        assertEquals("New passwords did not match", lastMessage());

        dialogs.inputs.add("1234");
        dialogs.inputs.add("1234");
        DialogDriver.click(t, "Change PIN");
        assertEquals("PIN successfully changed", lastMessage());
        assertEquals("1234", ignition.standIn.state.getProperty("pin"));
        assertEquals(3, cm1.sendCurves());
        // The PIN is saved padded with two NULs to six characters, and ISO-8859-1 maps each byte
        // to one char.
        assertEquals("1234\0\0", new String(Files.readAllBytes(new File("security.txt").toPath()), "ISO-8859-1"));
        assertEquals("1234\0\0", new CM1().securityPIN);

        cm1.securityPIN = "999999";
        // Using the wrong current PIN returns -3 and leaves the stored PIN unchanged, as the next
        // line checks.
        assertEquals(-3, cm1.changePIN("5555"));
        assertEquals("1234", ignition.standIn.state.getProperty("pin"));
    }

    @Test
    public void curveSelectAndTPS() throws Exception {
        Properties state = state();
        // The TPS reading is overridden before start so that getTPSValue has a known value to
        // return.
        state.setProperty("tps", "200");
        start(state);
        assertEquals(3, cm1.curveSelect());
        assertEquals("1", ignition.standIn.state.getProperty("curveSelect"));
        assertEquals(200, cm1.getTPSValue());
    }

    @Test
    public void noIgnitionOnThePort() throws Exception {
        // A null state leaves no ignition answering, which the calls below report as 100 or -1.
        start(null);
        assertEquals(100, cm1.sendCurves());
        assertEquals(100, cm1.readDiagnostics(new Diagnostics()));
        assertEquals(-1, cm1.getTPSValue());
    }
}
