import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Lets the curve chooser show folders and curve files (*.dtk) */
public class CurveFilter extends FileFilter {
    public boolean accept(File f) {
	// Folders must pass so the user can browse into them; the match ignores case.
	return f.isDirectory() || f.getName().toLowerCase().endsWith(".dtk");
    }

    public String getDescription() {
	return "Curve files (*.dtk)";
    }
}
