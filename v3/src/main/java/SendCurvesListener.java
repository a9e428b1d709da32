/*
 * Handles a send action. It pushes the on-screen settings and curve grid into the current sheet,
 * then recalculates all four curves held in the owner's configuration. It optionally prints the
 * curves, hands them to the owner's sender, and turns the returned status code into a message. A
 * progress monitor is shown throughout but only moves through fixed steps before the send begins.
 * Range problems found in the sheet are reported to the user but do not stop the send.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;

class SendCurvesListener implements ActionListener {
    private final JPanel pane;
    private final CurveSheet currentCurve;
    private final WholeNumberField[] settings;
    private final WholeNumberField[][] curveData;
    private final JTextArea textArea;
    private final CM1 owner;

    SendCurvesListener(CM1 owner, JPanel pane, CurveSheet currentCurve,
                       WholeNumberField[] settings, WholeNumberField[][] curveData,
                       JTextArea textArea) {
        this.owner = owner;
        this.pane = pane;
        this.currentCurve = currentCurve;
        this.settings = settings;
        this.curveData = curveData;
        this.textArea = textArea;
    }

    public void actionPerformed(ActionEvent e) {
        // The range runs from 0 to 100. The progress values set below, 1, 5 and 10, are fixed
        // markers, not a measure of transfer progress.
        ProgressMonitor pm =
            new ProgressMonitor(pane, "", "Sending Curves...", 0, 100);
        pm.setProgress(1);
        pm.setNote("Sending Curves...");
        // Both zero delays make the monitor appear immediately instead of after its default wait.
        pm.setMillisToDecideToPopup(0);
        pm.setMillisToPopup(0);
        // A -1 from setSettings means a settings value is out of range. The user is told, but the
        // flow continues into setCurve and the send regardless.
        if (currentCurve.setSettings(settings, owner.fireMode, owner.advanceMode) == - 1) {
            JOptionPane.showMessageDialog(pane, "Curve Settings out of range",
                                          "Update Curve",
                                          JOptionPane.PLAIN_MESSAGE);
        }
        // Here -1 and -2 mean an RPM or total advance value outside the sheet's limits, and each
        // is shown with the valid range. Other results pass silently.
        switch (currentCurve.setCurve(curveData, textArea)) {
        case - 1:
            JOptionPane.showMessageDialog(pane,
                                          "Valid RPM Range " +
                                          currentCurve.minimumRPM + " - " +
                                          currentCurve.maximumRPM,
                                          "Update Curve",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        case - 2:
            JOptionPane.showMessageDialog(pane,
                                          "Valid Total Advance Range : " +
                                          currentCurve.minimumAdvance +
                                          " - " +
                                          currentCurve.maximumAdvance,
                                          "Update Curve",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        }
        pm.setProgress(5);
        // All four curves in the owner's configuration are recalculated before sending, not only
        // the sheet this listener edits.
        owner.curveconfig.Curve1.calcCurve();
        owner.curveconfig.Curve2.calcCurve();
        owner.curveconfig.Curve3.calcCurve();
        owner.curveconfig.Curve4.calcCurve();
        pm.setProgress(10);
        // When the fourth configuration option is selected, the curves are printed before sending.
        if (owner.config[3].isSelected()) {
            owner.printCurves();
        }
        // Sender status codes: -1 and 1 both mean communication failure, 2 programming failure, 3
        // success, 100 ignition not found, and -3 incorrect security pin. Any other value shows no
        // message.
        switch (owner.sendCurves()) {
        case - 1:
            JOptionPane.showMessageDialog(pane, "Communication failure",
                                          "Send Curves",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        case 1:
            JOptionPane.showMessageDialog(pane, "Communication failure",
                                          "Send Curves",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        case 2:
            JOptionPane.showMessageDialog(pane, "Programming failure",
                                          "Send Curves",
                                          JOptionPane.PLAIN_MESSAGE);
            break;
        case 3:
            JOptionPane.showMessageDialog(pane, "Curves sent succesfully!",
                               "Send Curves", JOptionPane.PLAIN_MESSAGE);
            break;
        case 100:
            JOptionPane.showMessageDialog(pane, "Ignition not found",
                                          "Send Curves",
                                          JOptionPane.PLAIN_MESSAGE);
            break;

        // This is the last case, so the missing break changes nothing.
        case- 3:
            JOptionPane.showMessageDialog(pane, "Incorrect Security Pin",
                                          "Send Curves",
                                          JOptionPane.PLAIN_MESSAGE);

        }
        // The monitor is closed only after the modal result message has been dismissed.
        pm.close();
    }
}
