import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Answers the program's modal dialogs in tests, as a user would: a file chooser gets the next
 * queued file and is approved, an input dialog gets the next queued text, and a message dialog is
 * recorded and closed with OK.
 */
public class DialogDriver {
    public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    public final ConcurrentLinkedQueue<File> files = new ConcurrentLinkedQueue<File>();
    public final ConcurrentLinkedQueue<String> inputs = new ConcurrentLinkedQueue<String>();
    private final Timer timer = new Timer(50, e -> answer());

    public DialogDriver() {
        timer.start();
    }

    public void close() {
        timer.stop();
    }

    private void answer() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) {
                continue;
            }
            JFileChooser chooser = find((JDialog) w, JFileChooser.class);
            if (chooser != null && !files.isEmpty()) {
                chooser.setSelectedFile(files.poll());
                chooser.approveSelection();
                continue;
            }
            JOptionPane pane = find((JDialog) w, JOptionPane.class);
            if (pane != null && pane.getClass() == JOptionPane.class) {
                messages.add(String.valueOf(pane.getMessage()));
                if (pane.getWantsInput()) {
                    pane.setInputValue(inputs.poll());
                }
                pane.setValue(JOptionPane.OK_OPTION);
            }
        }
    }

    /** The first component of the given class in the tree, in the order it was added */
    public static <T> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
