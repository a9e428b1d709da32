import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JComboBox;

import ignition.StandIn;

/**
 * A virtual serial pair made by socat, with the stand-in ignition module on one end when it is
 * given a state; the program is given the other end, named by the javax.comm.ports property.
 */
public class VirtualIgnition {
    public final String port;
    public final StandIn standIn;
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Process socat;
    private final File dir;

    public VirtualIgnition(Properties state, int mode) throws IOException, InterruptedException {
        dir = Files.createTempDirectory("ign").toFile();
        port = new File(dir, "program").getPath();
        String module = new File(dir, "module").getPath();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + module)
            .inheritIO().start();
        // This waits at most 100 × 50 ms = 5 s for socat's two links. If they never appear it goes
        // on, and opening the port fails later.
        for (int i = 0; i < 100 && !(new File(port).exists() && new File(module).exists()); i++) {
            Thread.sleep(50);
        }
        // This property is read each time the program lists ports, and it is global to the JVM, so
        // only one virtual pair can be named at a time.
        System.setProperty("javax.comm.ports", port);
        if (state != null) {
            // With no state, nothing answers on the module end of the pair.
            standIn = new StandIn(module, state, mode, new PrintStream(printed, true));
            standIn.start();
        } else {
            standIn = null;
        }
    }

    /** Selects this port in the program's port list, as a user does on the Config tab */
    public void selectIn(Object program) throws Exception {
        JComboBox ports = (JComboBox) DialogDriver.field(program, "portNameList");
        ports.setSelectedItem(port);
        if (!port.equals(ports.getSelectedItem())) {
            throw new AssertionError("the program does not list " + port);
        }
    }

    public void close() throws InterruptedException {
        if (standIn != null) {
            standIn.stop();
        }
        socat.destroy();
        socat.waitFor();
        // File.delete removes only an empty folder.
        dir.delete();
    }
}
