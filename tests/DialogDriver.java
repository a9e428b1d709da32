import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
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
    /** How long a message dialog stays up before it is answered, as a user takes time to read it */
    public long readingMillis = 0;
    private final WeakHashMap<Window, Long> shown = new WeakHashMap<Window, Long>();
    /**
     * A Swing timer fires on the event thread, which keeps dispatching while a modal dialog is up,
     * so answers are given on the event thread.
     */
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
            // With no file queued, the chooser is left up until a test queues one.
            if (chooser != null && !files.isEmpty()) {
                chooser.setSelectedFile(files.poll());
                chooser.approveSelection();
                continue;
            }
            JOptionPane pane = find((JDialog) w, JOptionPane.class);
            // The first tick that sees a dialog stamps it, so the reading time runs from up to 50
            // ms after it appears. Weak keys let closed dialogs drop out.
            shown.putIfAbsent(w, System.currentTimeMillis());
            // Only plain JOptionPane instances are answered; subclasses are left alone.
            if (pane != null && pane.getClass() == JOptionPane.class
                && System.currentTimeMillis() - shown.get(w) >= readingMillis) {
                messages.add(String.valueOf(pane.getMessage()));
                if (pane.getWantsInput()) {
                    // With no input queued, poll gives null as the input value.
                    pane.setInputValue(inputs.poll());
                }
                // Setting the value closes a dialog made by JOptionPane, as pressing OK does.
                pane.setValue(JOptionPane.OK_OPTION);
            }
        }
    }

    /** The first component of the given class in the tree, in the order it was added */
    public static <T> T find(Container c, Class<T> type) {
        // The search is depth first: a component comes before its own children, and they come
        // before its later siblings.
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

    /** A private field of the program, as the tests read it */
    public static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only in the object's own class, not its superclasses, and throws
        // NoSuchFieldException for a name it lacks.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Brings the tab of that title to the front, as a click on it does */
    public static Container tab(JTabbedPane tabs, String title) {
        // An unknown title gives index -1, which clears the selection, so null comes back.
        tabs.setSelectedIndex(tabs.indexOfTab(title));
        return (Container) tabs.getSelectedComponent();
    }

    /**
     * Clicks the button of that text on the event thread, as a user's click runs, and returns when
     * its handler has ended. A dialog it opens is shown from the event thread, so answering it
     * cannot race with showing it.
     */
    public static void click(Container c, String text) {
        for (JButton b : all(c, JButton.class)) {
            if (b.getText().equals(text)) {
                try {
                    // invokeAndWait throws an Error when called on the event thread, so click must
                    // be called from a test thread.
                    SwingUtilities.invokeAndWait(b::doClick);
                } catch (Exception e) {
                    throw new AssertionError(text, e);
                }
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
