/*
 * Handles a load action for one curve sheet. It asks for a file through the owner's shared file
 * chooser and passes that file to the owner's loader. When loading succeeds, it copies the sheet
 * back into the settings fields, the curve grid and the text area, then repaints. The chooser, the
 * last chosen curve file and the fire and advance modes all live on the owner, so other actions
 * share them. The chooser always starts at the file given at construction, not at the owner's last
 * chosen file.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class LoadCurveListener implements ActionListener {
    private final CurveSheet currentCurve;
    private final File currentCurveFile;
    private final WholeNumberField[] settings;
    private final WholeNumberField[][] curveData;
    private final JTextArea textArea;
    private final ImagePanel imagePanel;
    private final JPanel pane;
    private final CM1 owner;

    LoadCurveListener(CM1 owner, CurveSheet currentCurve, File currentCurveFile,
                         WholeNumberField[] settings,
                         WholeNumberField[][] curveData, JTextArea textArea,
                         ImagePanel imagePanel, JPanel pane) {
        this.owner = owner;
        this.currentCurve = currentCurve;
        this.currentCurveFile = currentCurveFile;
        this.settings = settings;
        this.curveData = curveData;
        this.textArea = textArea;
        this.imagePanel = imagePanel;
        this.pane = pane;
    }

    public void actionPerformed(ActionEvent e) {
        //get the file name
        owner.fc.rescanCurrentDirectory();
        owner.fc.setDialogTitle("Load " + currentCurve.ID);
        owner.fc.setSelectedFile(currentCurveFile);
        int returnVal = owner.fc.showOpenDialog(owner);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            //load into curve
            owner.curveFile = owner.fc.getSelectedFile();
            // The loader's result picks the outcome: -1 shows a failure message, 0 refreshes the
            // display and confirms, and any other value leaves the screen unchanged with no
            // message.
            switch (owner.loadCurves(currentCurve, owner.curveFile)) {
            case - 1:
                JOptionPane.showMessageDialog(pane, "Failure loading curve",
                                              "Load Curve",
                                              JOptionPane.PLAIN_MESSAGE);
                break;
            case 0:
                //update data displayed
                currentCurve.getSettings(settings, owner.fireMode,
                                             owner.advanceMode);
                // Settings are read back before the grid and text area, so the fields shown match
                // the sheet that was just loaded.
                currentCurve.getCurve(curveData, textArea);
                imagePanel.repaint();
                pane.repaint();
                JOptionPane.showMessageDialog(pane, "Curve loaded", "Load Curve",
                                              JOptionPane.PLAIN_MESSAGE);
            }
        }
        // Runs on both the approve and cancel paths, so the shared chooser is reset before its
        // next use.
        owner.fc.cancelSelection();
    }
}
