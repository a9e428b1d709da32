/*
 * Runs CM1's 2.1.9 jobs the way a user would: through its tabs, buttons and modal dialogs in JUnit
 * tests. A DialogDriver answers file choosers and messages from queued files and texts, and the
 * tests read the program's private fields by reflection. Each test starts with a fresh CM1 and its
 * ConfigSheet. Tests that talk to the ignition call withIgnition, which builds another CM1 on a
 * VirtualIgnition port whose StandIn runs in mode 2. The blocks sent are checked against the ones
 * StandIn kept under their tags and the lines it printed, and the After method closes the driver
 * and the virtual pair.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 2.1.9 jobs through CM1 as the program joins them; run with each vehicle's ConfigSheet */
public class CM1Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DialogDriver dialogs;
    CM1 cm1;
    ConfigSheet sheet;
    /**
     * Null unless withIgnition ran, which is why stop checks it before closing.
     */
    VirtualIgnition ignition;

    @Before
    public void start() throws Exception {
        dialogs = new DialogDriver();
        cm1 = new CM1();
        // The sheet is read from CM1's private curveconfig field, so the tests see the same values
        // the program saves and sends.
        sheet = (ConfigSheet) DialogDriver.field(cm1, "curveconfig");
    }

    @After
    public void stop() throws Exception {
        dialogs.close();
        if (ignition != null) {
            ignition.close();
        }
    }

    /** Starts CM1 anew with a virtual port, the stand-in ignition on its other end when a state is given, and selects it */
    void withIgnition(String... state) throws Exception {
        // State comes as key, value pairs, so an odd count reads past the end. With no arguments p
        // stays null, VirtualIgnition starts no StandIn, and nothing answers on the port.
        Properties p = null;
        if (state.length > 0) {
            p = new Properties();
            for (int i = 0; i < state.length; i += 2) {
                p.setProperty(state[i], state[i + 1]);
            }
        }
        ignition = new VirtualIgnition(p, 2);
        // CM1 is built again after VirtualIgnition has set javax.comm.ports, so any port listing
        // it makes then comes from that property; selectIn fails if the port is not listed.
        cm1 = new CM1();
        sheet = (ConfigSheet) DialogDriver.field(cm1, "curveconfig");
        ignition.selectIn(cm1);
    }

    Container tab(String title) {
        return DialogDriver.tab(cm1.tabbedPane, title);
    }

    /** The curve tab's fields: the seven settings, then RPM and advance of each break point */
    static List<WholeNumberField> fields(Container c) {
        return DialogDriver.all(c, WholeNumberField.class);
    }

    @Test
    public void updateCurveClampsAndSorts() {
        Container one = tab("One");
        List<WholeNumberField> f = fields(one);
        // Fields 7, 8 and 9 are break point 0's RPM and advance, then point 1's RPM. 30000 is
        // above range, so that point must end up last at maximumRPM with its 99 clamped to
        // maximumAdvance; 1 must rise to minimumRPM and sort first.
        f.get(7).setValue(30000);
        f.get(8).setValue(99);
        f.get(9).setValue(1);
        DialogDriver.click(one, "Update curve");
        CurveSheet c = sheet.Curve1;
        assertTrue(dialogs.messages.toString(), dialogs.messages.get(dialogs.messages.size() - 1).startsWith("Valid Advance range"));
        assertEquals(c.maximumRPM, c.Curve[9].RPM);
        assertEquals(c.maximumAdvance, c.Curve[9].ADV);
        // Field 7 + 18 is the RPM of break point 9, the last one.
        assertEquals(c.maximumRPM, f.get(7 + 18).getValue());
        assertEquals(c.minimumRPM, c.Curve[0].RPM);
        for (int i = 1; i < 10; i++) {
            assertTrue(c.Curve[i - 1].RPM <= c.Curve[i].RPM);
        }
    }

    @Test
    public void saveCurveThenLoadCurve() {
        File file = new File(tmp.getRoot(), "one.dtk");
        Container one = tab("One");
        List<WholeNumberField> f = fields(one);
        f.get(0).setValue(4200);
        // Field 14 is the advance of break point 3 (8 + 2 × 3), and field 0 is PJOn1.
        f.get(7 + 7).setValue(33);
        dialogs.files.add(file);
        DialogDriver.click(one, "Save Curve");
        assertTrue(file.exists());

        // Updating the curve to other values first shows that Load Curve, not the earlier state,
        // restores 33 and 4200.
        f.get(0).setValue(1000);
        f.get(7 + 7).setValue(10);
        DialogDriver.click(one, "Update curve");
        assertEquals(10, sheet.Curve1.Curve[3].ADV);
        dialogs.files.add(file);
        DialogDriver.click(one, "Load Curve");
        assertTrue(dialogs.messages.contains("Curve loaded"));
        assertEquals(33, sheet.Curve1.Curve[3].ADV);
        assertEquals(4200, sheet.Curve1.PJOn1);
        assertEquals(33, f.get(7 + 7).getValue());
        assertEquals(4200, f.get(0).getValue());
    }

    @Test
    public void saveConfigThenLoadConfigKeepsTheLaunchLimit() throws Exception {
        File file = new File(tmp.getRoot(), "bike.dcf");
        Container config = tab("Config");
        WholeNumberField launch = fields(config).get(0);
        launch.setValue(3300);
        // The test allows 1.5 s for the field's value to reach sheet.launchLimit before each
        // check.
        Thread.sleep(1500);
        assertEquals(3300, sheet.launchLimit);
        dialogs.files.add(file);
        DialogDriver.click(config, "Save Config");

        launch.setValue(2000);
        Thread.sleep(1500);
        assertEquals(2000, sheet.launchLimit);
        dialogs.files.add(file);
        // Keeps the "Configuration loaded" message up for 1.5 s before it is answered with OK.
        dialogs.readingMillis = 1500;
        DialogDriver.click(config, "Load Config");
        assertTrue(dialogs.messages.contains("Configuration loaded"));
        Thread.sleep(1500);
        assertEquals(3300, launch.getValue());
        assertEquals(3300, sheet.launchLimit);
    }

    /**
     * Draws page 0 on an 800 by 600 image and checks that page 1 does not exist.
     */
    static BufferedImage printed(ConfigSheet sheet, CurveSheet curve, JCheckBox[] boxes) throws Exception {
        BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        PrintPanel panel = new PrintPanel(sheet, curve, boxes, CM1.version);
        assertEquals(Printable.PAGE_EXISTS, panel.print(page.createGraphics(), new PageFormat(), 0));
        assertEquals(Printable.NO_SUCH_PAGE, panel.print(page.createGraphics(), new PageFormat(), 1));
        return page;
    }

    @Test
    public void printedPageDrawsTheCurve() throws Exception {
        JCheckBox[] boxes = (JCheckBox[]) DialogDriver.field(cm1, "config");
        // Adding 5 to every advance of Curve2 must change the drawn pixels, which are compared by
        // the hash of the whole image.
        BufferedImage before = printed(sheet, sheet.Curve2, boxes);
        for (CurvePoint p : sheet.Curve2.Curve) {
            p.ADV = p.ADV + 5;
        }
        BufferedImage after = printed(sheet, sheet.Curve2, boxes);
        assertNotEquals(Arrays.hashCode(before.getRGB(0, 0, 800, 600, null, 0, 800)),
                        Arrays.hashCode(after.getRGB(0, 0, 800, 600, null, 0, 800)));

        // The red limit line is the printed curve's, as its settings column lists it
        sheet.Curve2.RevLimit = 1000;
        // The first pure red pixel on row 200 marks the limit line, so raising RevLimit from 1000
        // to 1500 must move it to the right.
        int at1000 = redColumn(printed(sheet, sheet.Curve2, boxes));
        sheet.Curve2.RevLimit = 1500;
        assertTrue(at1000 > 0 && redColumn(printed(sheet, sheet.Curve2, boxes)) > at1000);
    }

    /**
     * Returns -1 when row 200 has no pure red pixel, which is why at1000 > 0 is asserted.
     */
    static int redColumn(BufferedImage page) {
        for (int x = 0; x < page.getWidth(); x++) {
            if ((page.getRGB(x, 200) & 0xFFFFFF) == 0xFF0000) {
                return x;
            }
        }
        return -1;
    }

    @Test
    public void failedLoadsLeaveTheSheetAsItWas() throws Exception {
        // A serialized String can be read back as an object but is not a curve. The second file
        // does not exist, and both must make the loads return -1 with the sheet unchanged.
        File foreign = new File(tmp.getRoot(), "foreign.dtk");
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(foreign))) {
            o.writeObject("not a curve");
        }
        int adv = sheet.Curve1.Curve[4].ADV;
        int limit = sheet.launchLimit;
        for (File bad : new File[] {foreign, new File(tmp.getRoot(), "missing.dtk")}) {
            assertEquals(-1, cm1.loadCurves(sheet.Curve1, bad));
            assertEquals(-1, cm1.loadConfig(sheet, bad));
        }
        assertEquals(adv, sheet.Curve1.Curve[4].ADV);
        assertEquals(limit, sheet.launchLimit);
    }

    @Test
    public void sendCurvesProgramsTheIgnition() throws Exception {
        // StandIn answers 'F' with FSD and 'A' with the byte 200.
        withIgnition("identity", "FSD", "tps", "200");
        Container one = tab("One");
        List<WholeNumberField> f = fields(one);
        // Field 6 = 9700 should arrive as 97 in settings byte 0. Fields 0 and 1 (4200 and 5300)
        // should arrive as 42 and 53.
        f.get(6).setValue(9700);
        f.get(0).setValue(4200);
        f.get(1).setValue(5300);
        DialogDriver.click(one, "Update curve");
        // Changing these advances makes the three tables of Curve1 differ. Each kept block holds
        // one table of every CurveSheet, 32 bytes each, at i × 32.
        sheet.Curve1.Curve2[4].ADV += 2;
        sheet.Curve1.Curve3[4].ADV += 3;
        JCheckBox[] boxes = (JCheckBox[]) DialogDriver.field(cm1, "config");
        boxes[5].setSelected(true);
        DialogDriver.click(one, "Send Curves");
        assertTrue(dialogs.messages.toString(), dialogs.messages.contains("Curves sent succesfully!"));

        byte[][] kept = ignition.standIn.blocks;
        CurveSheet[] c = {sheet.Curve1, sheet.Curve2, sheet.Curve3, sheet.Curve4};
        for (int i = 0; i < 4; i++) {
            assertArrayEquals(c[i].curvebytes3, Arrays.copyOfRange(kept['1'], i * 32, i * 32 + 32));
            assertArrayEquals(c[i].curvebytes2, Arrays.copyOfRange(kept['2'], i * 32, i * 32 + 32));
            assertArrayEquals(c[i].curvebytes, Arrays.copyOfRange(kept['3'], i * 32, i * 32 + 32));
        }
        // With only box 5 selected, byte 40 is 1 and each curve keeps its own settings: byte 1
        // comes from Curve2's limit and byte 10 from Curve4's PJOn1.
        assertEquals(97, kept['4'][0]);
        assertEquals(sheet.launchLimit / 100, kept['4'][42]);
        assertEquals(1, kept['4'][40]);
        assertEquals(0, kept['4'][41]);
        assertTrue(ignition.printed.toString().contains("rev limits 9700,"));
        assertEquals((byte) (sheet.Curve2.RevLimit / 100), kept['4'][1]);
        assertEquals((byte) (sheet.Curve4.PJOn1 / 100), kept['4'][10]);

        boxes[5].setSelected(false);
        // With boxes 0 and 1 selected, the assertions expect all four rev limit slots and PowerJet
        // pairs to carry Curve1's values, and byte 40 to be 0.
        boxes[0].setSelected(true);
        boxes[1].setSelected(true);
        assertEquals(4, cm1.sendCurves());
        byte[] s = ignition.standIn.blocks['4'];
        assertEquals(0, s[40]);
        for (int i = 0; i < 4; i++) {
            assertEquals(97, s[i]);
            assertEquals(42, s[4 + 2 * i]);
            assertEquals(53, s[5 + 2 * i]);
            assertEquals((byte) (sheet.Curve1.PJOn2 / 100), s[12 + 2 * i]);
            assertEquals((byte) (sheet.Curve1.PJOff2 / 100), s[13 + 2 * i]);
        }
        assertEquals(200, cm1.getTPSValue());
    }

    @Test
    public void refusedBlockGivesCommunicationFailure() throws Exception {
        // The refuse property makes StandIn's checked() answer block '4' with a NAK, so nothing is
        // kept under that tag.
        withIgnition("identity", "FSD", "refuse", "4");
        assertEquals(1, cm1.sendCurves());
        assertEquals(null, ignition.standIn.blocks['4']);

        // A refused first block is not made up for by the three blocks after it
        ignition.standIn.state.setProperty("refuse", "1");
        assertEquals(1, cm1.sendCurves());
    }

    @Test
    public void noIgnitionOnThePort() throws Exception {
        // With no StandIn on the pair, sending returns 100 and reading the TPS returns -1.
        withIgnition();
        assertEquals(100, cm1.sendCurves());
        assertEquals(-1, cm1.getTPSValue());
    }
}
