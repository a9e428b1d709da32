/*
 * Ends the whole JVM when a window it listens to starts closing.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitOnCloseListener extends WindowAdapter {
    @Override
    public void windowClosing(WindowEvent e) {
        // Status zero reports a normal exit, whichever window sent the event.
        System.exit(0);
    }
}
