/*
 * Drives a CM1 window through DialogDriver, which answers file dialogs from its queued files and
 * records each message shown, and checks the outcome on the public fields of cm1.curveconfig and
 * the tab fields. Tests cover curve updates with clamping and sorting, advance and retard, curve
 * and config save and load round trips, a config field's range, the printed pages, the assembler
 * listing, and a data file whose top object is another class. Each test gets a fresh CM1 after
 * security.txt is deleted, and the driver is closed afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The 3.1.1 curve, config and print jobs through CM1 as the program joins them */
public class CM1Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    DialogDriver dialogs;
    CM1 cm1;

    @Before
    public void start() {
        // Deleted before CM1 is built, so no security.txt left by an earlier test is present at
        // start.
        new File("security.txt").delete();
        dialogs = new DialogDriver();
        cm1 = new CM1();
    }

    @After
    public void stop() {
        dialogs.close();
    }

    Container tab(String title) {
        return DialogDriver.tab(cm1.tabbedPane, title);
    }

    /** A curve tab's fields: the ten settings, then RPM and advance of each break point */
    static List<WholeNumberField> fields(Container c) {
        return DialogDriver.all(c, WholeNumberField.class);
    }

    /** A curve tab's boxes: the offset sign, then the firing mode */
    static List<JComboBox> boxes(Container c) {
        return DialogDriver.all(c, JComboBox.class);
    }

    /**
     * The latest message recorded by the driver; this throws if no message has been shown yet.
     */
    String lastMessage() {
        return dialogs.messages.get(dialogs.messages.size() - 1);
    }

    /**
     * Copies the ten ADV values into a new array, so the snapshot keeps its values when the sheet
     * changes later.
     */
    static int[] advances(CurveSheet c) {
        int[] adv = new int[10];
        for (int i = 0; i < 10; i++) {
            adv[i] = c.Curve[i].ADV;
        }
        return adv;
    }

    @Test
    public void updateCurveClampsAndSorts() {
        Container t = tab("Curve2");
        List<WholeNumberField> f = fields(t);
        CurveSheet c = cm1.curveconfig.Curve2;
        // By the field order, index 10 is break point 0's RPM and index 6 is the rev limit; 30000
        // is above 25500, so it is held at 25500, and sorting moves it to break point 9.
        f.get(10).setValue(30000);
        f.get(6).setValue(6300);
        // Index 0 of the second box selects single fire, as the assertion on singleFire shows.
        boxes(t).get(1).setSelectedIndex(0);
        DialogDriver.click(t, "Update Curve");
        assertEquals("Valid RPM Range 100 - 25500", lastMessage());
        assertEquals(6300, c.RevLimit);
        assertTrue(c.singleFire);
        assertEquals(25500, c.Curve[9].RPM);
        for (int i = 1; i < 10; i++) {
            assertTrue(c.Curve[i - 1].RPM <= c.Curve[i].RPM);
        }
        // 10 + 2 * 2 + 1 = 15 is break point 2's advance; 99 is outside the allowed total, so that
        // advance is held at maximumAdvance.
        f.get(10 + 2 * 2 + 1).setValue(99);
        DialogDriver.click(t, "Update Curve");
        assertTrue(lastMessage(), lastMessage().startsWith("Valid Total Advance Range"));
        assertEquals(c.maximumAdvance, c.Curve[2].ADV);
    }

    @Test
    public void advanceAndRetardTimingApplyTheTabsSettings() {
        Container t = tab("Curve2");
        List<WholeNumberField> f = fields(t);
        CurveSheet c = cm1.curveconfig.Curve2;
        // Update runs first, so the snapshot holds advances already calculated from the tab's
        // values.
        DialogDriver.click(t, "Update Curve");
        int[] before = advances(c);
        f.get(6).setValue(7000);
        // Field 9 is the rear cylinder offset, and box 0 index 0 gives it a positive sign, so the
        // sheet reads 3.0.
        f.get(9).setValue(3);
        boxes(t).get(0).setSelectedIndex(0);
        boxes(t).get(1).setSelectedIndex(0);
        // Advance Timing adds one degree to each of the ten break points and also applies the
        // tab's other settings to Curve2 only; Curve1 keeps its firing mode.
        DialogDriver.click(t, "Advance Timing");
        for (int i = 0; i < 10; i++) {
            assertEquals(before[i] + 1, c.Curve[i].ADV);
        }
        assertEquals(7000, c.RevLimit);
        assertEquals(3.0, c.rearCylinderOffset, 0);
        assertTrue(c.singleFire);
        assertTrue(!cm1.curveconfig.Curve1.singleFire);

        // Retard takes the degree off again, so all ten advances match the snapshot.
        DialogDriver.click(t, "Retard Timing");
        assertArrayEquals(before, advances(c));
    }

    @Test
    public void saveCurveThenLoadCurve() throws Exception {
        Container t = tab("Curve3");
        List<WholeNumberField> f = fields(t);
        CurveSheet c = cm1.curveconfig.Curve3;
        f.get(0).setValue(4200);
        f.get(6).setValue(8800);
        f.get(9).setValue(4);
        boxes(t).get(0).setSelectedIndex(0);
        // 10 + 2 * 3 + 1 = 17 is break point 3's advance.
        f.get(10 + 2 * 3 + 1).setValue(28);
        dialogs.files.add(new File(tmp.getRoot(), "street"));
        // Given the name "street", the save writes street.dtk, with the extension added.
        DialogDriver.click(t, "Save Curve");
        assertTrue(new File(tmp.getRoot(), "street.dtk").exists());

        f.get(0).setValue(1000);
        f.get(6).setValue(5000);
        f.get(9).setValue(0);
        f.get(10 + 2 * 3 + 1).setValue(11);
        // Retard applies the changed fields, so the sheet really differs from the file before it
        // is loaded.
        DialogDriver.click(t, "Retard Timing");
        assertEquals(5000, c.RevLimit);

        dialogs.files.add(new File(tmp.getRoot(), "street.dtk"));
        DialogDriver.click(t, "Load Curve");
        assertEquals("Curve loaded", lastMessage());
        assertEquals(4200, c.PJOn1);
        assertEquals(8800, c.RevLimit);
        assertEquals(4.0, c.rearCylinderOffset, 0);
        assertEquals(28, c.Curve[3].ADV);
        // The load also refills the tab's fields, not just the sheet.
        assertEquals(4200, f.get(0).getValue());
        assertEquals(8800, f.get(6).getValue());
        assertEquals(4, f.get(9).getValue());
        assertEquals(28, f.get(10 + 2 * 3 + 1).getValue());

        // The saved sheet, read back on its own, calculates and keeps its settings' limits
        CurveSheet read;
        // The file is read directly as a CurveSheet, so its top-level object must be that class.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(tmp.getRoot(), "street.dtk")))) {
            read = (CurveSheet) in.readObject();
        }
        // Both sheets are recalculated from their points, so equal curvebytes show that the points
        // survived the round trip.
        read.calcCurve();
        c.calcCurve();
        assertArrayEquals(c.curvebytes, read.curvebytes);
        // Field 7 is dead revs; setSettings returns 0 when it accepts the fields, and offset 4.0
        // comes from field 9, which the load set back to 4.
        f.get(7).setValue(5);
        assertEquals(0, read.setSettings(f.toArray(new WholeNumberField[0]), boxes(t).get(1), boxes(t).get(0)));
        assertEquals(5, read.deadRevs);
        assertEquals(4.0, read.rearCylinderOffset, 0);
    }

    static List<Integer> values(Container c) {
        List<Integer> values = new ArrayList<Integer>();
        for (WholeNumberField f : DialogDriver.all(c, WholeNumberField.class)) {
            values.add(f.getValue());
        }
        return values;
    }

    @Test
    public void saveConfigThenLoadConfig() {
        Container t = tab("Config");
        ConfigSheet sheet = cm1.curveconfig;
        sheet.setRevLimit(9900);
        sheet.setLaunchLimit(3100);
        sheet.setRpmSwitch1On(4400);
        sheet.Curve1.RevLimit = 9700;
        dialogs.files.add(new File(tmp.getRoot(), "race"));
        // Given "race", the save writes race.dcf.
        DialogDriver.click(t, "Save Config");
        assertTrue(new File(tmp.getRoot(), "race.dcf").exists());

        sheet.setRevLimit(8000);
        sheet.setLaunchLimit(2000);
        sheet.setRpmSwitch1On(3000);
        // The curve's own rev limit is changed too, so the load is checked to restore nested
        // CurveSheet values as well.
        sheet.Curve1.RevLimit = 6000;
        dialogs.files.add(new File(tmp.getRoot(), "race.dcf"));
        DialogDriver.click(t, "Load Config");
        assertEquals("Configuration loaded", lastMessage());
        assertEquals(9900, sheet.getRevLimit());
        assertEquals(3100, sheet.getLaunchLimit());
        assertEquals(4400, sheet.getRpmSwitch1On());
        assertEquals(9700, sheet.Curve1.RevLimit);
        // The tab is looked up again, so the check reads the fields shown after the load.
        List<Integer> shown = values(tab("Config"));
        assertTrue(shown.toString(), shown.contains(9900) && shown.contains(3100) && shown.contains(4400));
    }

    @Test
    public void configFieldKeepsAnOutOfRangeValueInRange() {
        Container t = tab("Config");
        for (WholeNumberField f : DialogDriver.all(t, WholeNumberField.class)) {
            // Uses the first field whose value equals the current rev limit.
            if (f.getValue() == cm1.curveconfig.getRevLimit()) {
                f.setValue(30000);
                // Calling focusLost by hand runs the field's checks, as leaving the field would.
                for (FocusListener l : f.getFocusListeners()) {
                    l.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
                }
                // 30000 is held at 25500 in both the field and the sheet.
                assertEquals(25500, f.getValue());
                assertEquals(25500, cm1.curveconfig.getRevLimit());
                return;
            }
        }
        throw new AssertionError("no RPM Limit field");
    }

    @Test
    public void printedCurveAndDiagnosticsPages() throws Exception {
        BufferedImage page = new BufferedImage(800, 800, BufferedImage.TYPE_INT_RGB);
        PrintPanel curvePage = new PrintPanel(cm1.curveconfig, cm1.curveconfig.Curve1, cm1.config, CM1.version);
        // Page 0 prints and page 1 does not, so the curve page is a single page.
        assertEquals(Printable.PAGE_EXISTS, curvePage.print(page.createGraphics(), new PageFormat(), 0));
        assertEquals(Printable.NO_SUCH_PAGE, curvePage.print(page.createGraphics(), new PageFormat(), 1));
        // A new, empty Diagnostics is enough to print the diagnostics page.
        PrintDiagnosticsPanel diagnosticsPage = new PrintDiagnosticsPanel(
            new Diagnostics(), cm1.curveconfig, cm1.curveconfig.Curve1, cm1.config, CM1.version);
        assertEquals(Printable.PAGE_EXISTS, diagnosticsPage.print(page.createGraphics(), new PageFormat(), 0));
    }

    @Test
    public void printCurvesListsTheFourCurves() {
        ConfigSheet sheet = cm1.curveconfig;
        // The curves are calculated first, so their Curvedata lines exist for the listing.
        sheet.Curve1.calcCurve();
        sheet.Curve2.calcCurve();
        sheet.Curve3.calcCurve();
        sheet.Curve4.calcCurve();
        sheet.setLaunchLimit(3300);
        ByteArrayOutputStream listing = new ByteArrayOutputStream();
        sheet.printCurves(new PrintStream(listing, true), cm1.config, new JComboBox(new String[] {"1"}));
        String text = listing.toString();
        // 3300 is printed as it stands, and its byte is 3300 / 100 = 33 at offset 42 of the
        // settings block.
        assertTrue(text.contains(";TWOSTAGELIMIT = 3300\n\tfcb\t33\n"));
        // MAP1 to MAP4 hold the part throttle curves and MAP5 to MAP8 the full throttle curves.
        for (int map = 1; map <= 8; map++) {
            assertTrue(text.contains("\torg\tMAP" + map + "\n"));
        }
        // Curvedata is printed in the full throttle group and Curvedata2 in the part throttle
        // group.
        assertTrue(text.contains(sheet.Curve1.Curvedata[0]));
        assertTrue(text.contains(sheet.Curve4.Curvedata2[0]));
    }

    @Test
    public void foreignClassInADataFileIsRefused() throws Exception {
        File foreign = new File(tmp.getRoot(), "foreign.dtk");
        // A genuine CurveSheet is wrapped in an ArrayList, so the top-level object in the file is
        // the list, not a sheet.
        ArrayList<Object> holder = new ArrayList<Object>();
        holder.add(new CurveSheet("Curve1", java.awt.Color.red));
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(foreign))) {
            o.writeObject(holder);
        }
        int adv = cm1.curveconfig.Curve1.Curve[2].ADV;
        // Both loaders return -1 for this file, and Curve1's advance is left as it was.
        assertEquals(-1, cm1.loadCurves(cm1.curveconfig.Curve1, foreign));
        assertEquals(-1, cm1.loadConfig(cm1.curveconfig, foreign));
        assertEquals(adv, cm1.curveconfig.Curve1.Curve[2].ADV);
    }
}
