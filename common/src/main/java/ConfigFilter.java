import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Lets the config chooser show folders and config files (*.dcf) */
public class ConfigFilter extends FileFilter {
    public boolean accept(File f) {
	// Folders must pass so the user can browse into them; the match ignores case.
	return f.isDirectory() || f.getName().toLowerCase().endsWith(".dcf");
    }

    public String getDescription() {
	return "Config files (*.dcf)";
    }
}
