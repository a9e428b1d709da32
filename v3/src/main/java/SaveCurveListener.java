/*
 * Handles a save action for one curve sheet. It first writes the on-screen settings and curve grid
 * into the sheet, reports any out-of-range value and repaints. It then asks for a file through the
 * owner's shared chooser and passes that file to the owner's saver. A range problem is only
 * reported: the save dialog still opens afterwards, and the sheet is saved in whatever state
 * setCurve left it. The chosen file, with the extension added if needed, is kept on the owner as
 * its current curve file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class SaveCurveListener implements ActionListener {
    private final CurveSheet currentCurve;
    private final WholeNumberField[] settings;
    private final WholeNumberField[][] curveData;
    private final JTextArea textArea;
    private final JPanel pane;
    private final ImagePanel imagePanel;
    private final File currentCurveFile;
    private final CM1 owner;

    SaveCurveListener(CM1 owner, CurveSheet currentCurve,
                      WholeNumberField[] settings,
                      WholeNumberField[][] curveData,
                      JTextArea textArea, JPanel pane,
                      ImagePanel imagePanel, File currentCurveFile) {
        this.owner = owner;
        this.currentCurve = currentCurve;
        this.settings = settings;
        this.curveData = curveData;
        this.textArea = textArea;
        this.pane = pane;
        this.imagePanel = imagePanel;
        this.currentCurveFile = currentCurveFile;
    }

    public void actionPerformed(ActionEvent e) {
        //update data displayed
        currentCurve.setSettings(settings, owner.fireMode, owner.advanceMode);
        // A result of -1 is shown as the sheet's valid RPM range and -2 as its valid total advance
        // range. Any other result gives no message and the save carries on.
        switch (currentCurve.setCurve(curveData, textArea)) {
        case - 1:
            JOptionPane.showMessageDialog(pane, "Valid RPM Range " +
                                          currentCurve.minimumRPM + " - " +
                                          currentCurve.maximumRPM,
                                          "Update Curve",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        case - 2:
            JOptionPane.showMessageDialog(pane, "Valid Total Advance Range : " +
                                          currentCurve.minimumAdvance + " - " +
                                          currentCurve.maximumAdvance,
                                          "Update Curve",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        }
        imagePanel.repaint();
        pane.repaint();
        //get the file name
        owner.fc.rescanCurrentDirectory();
        owner.fc.setDialogTitle("Save " + currentCurve.ID);
        // The dialog is pre-set to the file fixed at construction each time, not to the file
        // chosen by the previous save.
        owner.fc.setSelectedFile(currentCurveFile);
        int returnVal = owner.fc.showSaveDialog(owner);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            owner.curveFile = owner.fc.getSelectedFile();
            // Appends .dtk when the chosen name lacks it: "curve" becomes "curve.dtk" and
            // "curve.dtk" is kept. The test is case sensitive, so "curve.DTK" becomes
            // "curve.DTK.dtk".
            if (!owner.curveFile.getName().endsWith(".dtk")) {
                owner.curveFile = new File(owner.curveFile.getAbsoluteFile() + ".dtk");
            }
            // Only -1 from the saver counts as an error; any other result is silent, with no
            // confirmation.
            if (owner.saveCurves(currentCurve, owner.curveFile) == -1) {
                JOptionPane.showMessageDialog(pane,
                                              "Error saving curve",
                                              "Save Curve",
                                              JOptionPane.PLAIN_MESSAGE);
            }
        }
        // Resets the shared chooser whether or not the dialog was approved.
        owner.fc.cancelSelection();
    }
}
