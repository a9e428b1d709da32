/*
 * Builds a Swing tabbed window for editing four ignition curves, saving them and a shared
 * configuration as serialized files, and programming or reading an ignition over a serial port.
 * The constructor first loads each curve from its file in the curve folder, then builds an About
 * tab, four curve tabs and a Config tab. Every panel works on the one ConfigSheet held in
 * curveconfig and on its four CurveSheet members, so an edit made on one tab is seen by the
 * others. The check boxes in config are created by the Config tab and then read by curve drawing,
 * printing and sending. sendCurves and getTPSValue each walk the serial port list, open each
 * matching port, exchange bytes, close it, and share the static port and stream fields.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/** 
 *
 * CurveMaker is an ignition curve creation program. This is a java
 * program which can be used on any platform that supports Java and
 * Java Serial Communications.
 *
 */

public class CM1 extends JPanel {
    /**
     * Build flags that decide which controls appear. InternalVersion adds the assembly and
     * comm-logging check boxes and the tach and input mode lists; twostep adds the launch RPM
     * field and starts its copy timer; TPSVersion adds the 3D map box, the TPS calibration panels
     * and the Part and Closed break point tabs.
     */
    private boolean InternalVersion = false;
    private boolean twostep = true;
    private boolean TPSVersion = false;

    /**
     * Major, minor and patch numbers. The About tab prints the patch only when it is not zero, so
     * {2,1,9} shows as "2.1.9" there, while main puts only the first two into the window title,
     * giving "CurveMaker v2.1".
     */
    static final int[] version = {2,1,9};

    /**
     * The single configuration object that every tab, timer and listener reads and writes; loading
     * a config copies into it rather than replacing it.
     */
    private ConfigSheet curveconfig = new ConfigSheet();
    // The curve folder is made before the choosers open in it and the curve files are read from it.
    {
	new File(curveconfig.dir).mkdirs();
    }
    /**
     * Program option check boxes, filled in by makeConfigPanel and shared by reference with
     * ImagePanel, PrintPanel, printCurves and sendCurves. Index 7 controls whether indexes 2 and 6
     * can be ticked.
     */
    private JCheckBox[] config = new JCheckBox[10];
    /**
     * First entry is "Auto Detect", followed by the serial port names found when the Config tab
     * was built; the serial methods compare the selection against each port name.
     */
    private JComboBox portNameList = new JComboBox();
    private JComboBox tachMode = new JComboBox();
    private JComboBox analog2Mode = new JComboBox();
    private JComboBox analog3Mode = new JComboBox();
    /**
     * Curve files and config files have separate choosers, each opening in the curve folder and
     * each with its own file filter.
     */
    private JFileChooser fc = new JFileChooser(curveconfig.dir);
    private JFileChooser configChooser = new JFileChooser(curveconfig.dir);

    private File curveFile = null;
    private File configFile = null;
    /**
     * Index of the aux input function chosen last in analog3Mode, so its listener knows which
     * label and field to take away before adding the new pair. It starts at 0 ("None"), which
     * removes nothing.
     */
    private int lastChoice = 0;

    /**
     * Startup curve files, one per curve, named from the curve ID plus ".dtk" inside the curve
     * folder; an ID of "X" gives the file X.dtk there.
     */
    private File curve1File =
	new File(curveconfig.dir,curveconfig.Curve1.ID+".dtk");
    private File curve2File = 
	new File(curveconfig.dir,curveconfig.Curve2.ID+".dtk");
    private File curve3File =
	new File(curveconfig.dir,curveconfig.Curve3.ID+".dtk");
    private File curve4File = 
	new File(curveconfig.dir,curveconfig.Curve4.ID+".dtk");


    static final Color bg = Color.white;
    static final Color fg = Color.black;

    /**
     * Serial state shared by sendCurves and getTPSValue. Each call reassigns these fields for
     * every port it tries, so they hold only the last port opened.
     */
    static Enumeration portList;
    static CommPortIdentifier portId;
    static SerialPort serialPort;
    static OutputStream outputStream;
    static InputStream inputStream;

    ImageIcon icon = new ImageIcon("middle.gif");
    final JTabbedPane tabbedPane = new JTabbedPane();

    /** Sets the tabbed pane and loads the initial curves */
    public CM1() {
	fc.addChoosableFileFilter(new CurveFilter());
	configChooser.addChoosableFileFilter(new ConfigFilter());
	loadCurves(curveconfig.Curve1,curve1File);
	loadCurves(curveconfig.Curve2,curve2File);
	loadCurves(curveconfig.Curve3,curve3File);
	loadCurves(curveconfig.Curve4,curve4File);
	
	// The About tab becomes index 0; the four curve tabs follow as indexes 1 to 4 and Config as 5.
	// The Load Config listener relies on these positions when it replaces tabs.
	Component panel = makeHomePanel();
	tabbedPane.addTab("About", icon, panel,
					  "About CurveMaker");
	tabbedPane.setSelectedIndex(0);
	
	// The Config panel is built before the curve panels, although it is added last, so the check
	// boxes in config exist when that array is handed to each curve panel's ImagePanel.
	Component panel0 = makeConfigPanel();
	Component panel1 = makeCurvePanel(curveconfig.Curve1);
	tabbedPane.addTab("One", icon, panel1,
					  curveconfig.Curve1.ID);
	
	Component panel2 = makeCurvePanel(curveconfig.Curve2);
	tabbedPane.addTab("Two", icon, panel2,
					  curveconfig.Curve2.ID);
	
	Component panel3 = makeCurvePanel(curveconfig.Curve3);
	tabbedPane.addTab("Three", icon, panel3,
					  curveconfig.Curve3.ID);

	Component panel4 = makeCurvePanel(curveconfig.Curve4);
	tabbedPane.addTab("Four", icon, panel4,
					  curveconfig.Curve4.ID);
	
	tabbedPane.addTab("Config", icon, panel0,
					  "Program Configuration Settings");
	// A 1x1 grid lets the tabbed pane fill the whole panel.
	setLayout(new GridLayout(1,1));
	add(tabbedPane);
    }
    
    /** This creates the home screen */
    protected Component makeHomePanel() {
	
	// Builds the About tab: a title image, the program name with version, the model name from the
	// configuration and contact lines, stacked in one column.
	String version_string;
	JPanel panel = new JPanel(false);
	JPanel tpanel1 = new JPanel(false);
	tpanel1.setLayout(new GridLayout(0,1));
	
	JPanel tpanel2 = new JPanel(false);
	tpanel2.setLayout(new GridLayout(0,1));
	

	// Worked example for version {2,1,9}: the first two parts give "2.1", and since the third part
	// is 9, not 0, it becomes "2.1.9". With {2,1,0} the label would read "2.1".
	version_string  = String.valueOf(version[0]) + "." +
	    String.valueOf(version[1]);

	if (version[2] != 0) {
	    version_string = version_string + "." + String.valueOf(version[2]);
    	}

	
	JLabel tlabel1 = new JLabel("CurveMaker v"+version_string);
	// The model name comes from the loaded configuration, which is why Load Config rebuilds this
	// tab.
	JLabel tlabel2 = new JLabel(curveconfig.Model);
	JLabel tlabel3 = new JLabel("Sample Ignitions");
	JLabel tlabel4 = new JLabel("100 Example Ave.");
	JLabel tlabel5 = new JLabel("Springfield, CA 00000");
	JLabel tlabel6 = new JLabel("(555)555-0100");
	JLabel tlabel7 = 
	    new JLabel("Visit our website at http://www.ignition.example/");
	
	tpanel1.setBackground(bg);
	tpanel1.setForeground(fg);
	tpanel2.setBackground(bg);
	tpanel2.setForeground(fg);
	tlabel1.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel2.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel3.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel4.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel5.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel6.setHorizontalAlignment(SwingConstants.CENTER);
	tlabel7.setHorizontalAlignment(SwingConstants.CENTER);
	tpanel1.add(tlabel3);
	tpanel1.add(tlabel4);
	tpanel1.add(tlabel5);
	tpanel1.add(tlabel6);

	tpanel2.add(tlabel1);
	tpanel2.add(tlabel2);
	
	ImageIcon titleImage = new ImageIcon("./dynafire.jpg");
	JLabel image = new JLabel(titleImage);
	
	panel.setBackground(bg);
	panel.setForeground(fg);
	GridBagLayout gridbag2 = new GridBagLayout();
	GridBagConstraints constraints2 = new GridBagConstraints();		
	panel.setLayout(gridbag2);
	// Each part sits in its own row of one column with equal vertical weight, so spare height is
	// shared evenly among the four rows.
	constraints2.gridx = 0;
	constraints2.gridy = 0;
	constraints2.weighty = 0.5;
	gridbag2.setConstraints(image,constraints2);
	panel.add(image);
	
	constraints2.gridx = 0;
	constraints2.gridy = 1;
	constraints2.weighty = 0.5;
	gridbag2.setConstraints(tpanel2,constraints2);
	panel.add(tpanel2);

	constraints2.gridx = 0;
	constraints2.gridy = 2;
	constraints2.weighty = 0.5;
	gridbag2.setConstraints(tpanel1,constraints2);
	panel.add(tpanel1);

	constraints2.gridx = 0;
	constraints2.gridy = 3;
	constraints2.weighty = 0.5;
	gridbag2.setConstraints(tlabel7,constraints2);
	panel.add(tlabel7);

	return panel;

    }
    
    /** Creates the program configuration panel */
    protected Component makeConfigPanel() {
	// Builds the Config tab: program option check boxes, port selection, ignition settings, load
	// and save buttons, and (when TPSVersion is set) TPS calibration with live readings. Most
	// listeners created here close over the local labels and fields, so they update the widgets of
	// this one panel.
	JPanel mainPanel = new JPanel(false);
	JPanel programSettingsPanel = new JPanel(false);
	JPanel ignitionSettingsPanel = new JPanel(false);
	JPanel loadSavePanel = new JPanel(false);
	JPanel infoPanel = new JPanel(false);
	
	// The current reading is forced to 0 in the configuration before the first labels are drawn,
	// so the "Current TPS" display starts from zero until a reading arrives.
	int closed = curveconfig.getClosedTPS();
	int current = 0;
	curveconfig.setCurrentTPS(current);
	int open = curveconfig.getOpenTPS();
	// Span between the closed and open throttle readings. Every percentage on this tab divides by
	// it, so the calibration buttons only accept readings that keep open above closed.
	int range = open-closed;
	JPanel TPSSettings = new JPanel(false);
	JPanel TPSCalibration = new JPanel(false);
	JLabel tpsLabel = new JLabel("Full Throttle TPS Voltage");
	JLabel tpsLabel1 = new JLabel("Closed Throttle TPS Voltage");
	JLabel tpsLabel2 = new JLabel("Current TPS Voltage");

 	JLabel tpsLabel3 = new JLabel("TPS V");
 	JLabel tpsLabel4 = new JLabel("TPS %");

	// Raw readings shown as volts: divided by 0.512, cut to an int, then divided by 100.0. A raw
	// 128 gives 250.0, then 250, then "2.5 V"; a raw 100 gives 195.3, then 195, then "1.95 V".
	JLabel openTPSVoltage =
	    new JLabel(String.valueOf((((int)(open/0.512)) / 100.0))+" V");
	JLabel closedTPSVoltage =
	    new JLabel(String.valueOf((((int)(closed/0.512)) / 100.0))+" V");
	JLabel currentTPSVoltage =
	    new JLabel(String.valueOf((((int)(current/0.512)) / 100.0))+" V");

	// Integer percentage of the way from closed to open. With closed 20 and open 220, a reading of
	// 120 gives 100*100/200 = 50%; a reading below closed gives a negative percentage.
	int currentPercent = (100*(current-closed)/range);
	JLabel currentTPSVoltagePercent =
	    new JLabel(String.valueOf(currentPercent)+"%");

 	JLabel tpsVLabel1 = new JLabel("Full TPS Point");
 	JLabel tpsVLabel2 = new JLabel("Part TPS Point");

	// TPS[1] is the full throttle break point and TPS[0] the part throttle break point; both are
	// shown as volts and as a percentage of the calibrated span.
	JLabel fullTPSVoltage =
	    new JLabel(String.valueOf(
				      (((int)(curveconfig.TPS[1]/0.512))
				       / 100.0))+" V");
	int fullPercent = (100*(curveconfig.TPS[1]-closed)/range);
	JLabel fullTPSVoltagePercent =
	    new JLabel(String.valueOf(fullPercent)+"%");

 	JLabel partTPSVoltage =
	    new JLabel(String.valueOf(
				      (((int)(curveconfig.TPS[0]/0.512))
				       / 100.0))+" V");
 	int partPercent = (100*(curveconfig.TPS[0]-closed)/range);
 	JLabel partTPSVoltagePercent =
	    new JLabel(String.valueOf(partPercent)+"%");

	// Polls the ignition for the current TPS reading while the Config tab is shown
 	Timer tpsTimer = new Timer(500, new ActionListener() {
		// Set after the "Ignition not found" dialog has been shown, so a missing ignition raises
		// the dialog once rather than every half second; a good reading clears it.
		boolean shown = false;
		public void actionPerformed(ActionEvent e) {
		    // Only reads the port while the Config tab is selected, so switching tabs pauses
		    // polling without stopping the timer.
		    if (tabbedPane.getSelectedIndex() ==
			tabbedPane.indexOfTab("Config")) {
			int new_val;
			new_val = getTPSValue();
			// getTPSValue returns -1 when no port answered; any value from 0 to 255 is a reading.
			if (new_val > -1) {
			    curveconfig.setCurrentTPS(new_val);
			    currentTPSVoltage.setText(String.valueOf((((int)(new_val/0.512)) / 100.0))+" V");
			    int range = curveconfig.getOpenTPS()-
				curveconfig.getClosedTPS();
			    int currentPercent = (100*(new_val - curveconfig.getClosedTPS())/range);
			    currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
			    shown = false;
			} else {
			    if (! shown) {
				// With no ignition the current reading is set to 0, so the percentage falls to
				// 100*(0-closed)/range, which is negative whenever the closed point is above 0.
				curveconfig.setCurrentTPS(0);
				currentTPSVoltage.setText("0.0 V");
				int range = curveconfig.getOpenTPS()-
				    curveconfig.getClosedTPS();
				int currentPercent = (100*(curveconfig.getCurrentTPS() - curveconfig.getClosedTPS())/range);
				currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
				JOptionPane.showMessageDialog(mainPanel,"Ignition not found","Read TPS", JOptionPane.PLAIN_MESSAGE);
			    }
			    shown = true;
			}
			mainPanel.repaint();
		    }
		}
	    });
 	// The timer is only started and stopped by the "Calibrate TPS" check box; coalescing drops
 	// queued ticks if a port read runs longer than the period.
 	tpsTimer.setRepeats(true);
 	tpsTimer.setCoalesce(true);
	
	// This empty border is replaced a few lines later by the titled border, since a component
	// holds only one border.
	programSettingsPanel.setBorder(BorderFactory.createEmptyBorder(10,30,30,30));
	programSettingsPanel.setLayout(new BoxLayout(programSettingsPanel,BoxLayout.Y_AXIS));
	programSettingsPanel.setBackground(bg);
	programSettingsPanel.setForeground(fg);
	programSettingsPanel.setBorder(
				       BorderFactory.createTitledBorder("Program Settings"));
	
	ignitionSettingsPanel.setLayout(new BoxLayout(ignitionSettingsPanel,BoxLayout.Y_AXIS));
	ignitionSettingsPanel.setBackground(bg);
	ignitionSettingsPanel.setForeground(fg);
	ignitionSettingsPanel.setBorder(
					BorderFactory.createTitledBorder("Ignition Settings"));
	
	loadSavePanel.setLayout(new BoxLayout(loadSavePanel,BoxLayout.Y_AXIS));
	loadSavePanel.setBackground(bg);
	loadSavePanel.setForeground(fg);
	loadSavePanel.setBorder(
				BorderFactory.createTitledBorder("Load/Save Options"));
	
	infoPanel.setLayout(new GridLayout(0,1));
	infoPanel.setBackground(bg);
	infoPanel.setForeground(fg);
	infoPanel.setBorder(
			    BorderFactory.createTitledBorder("Program Information"));
	
	config[0] = new JCheckBox("Use Curve 1 RPM limits to program all curves");
	config[0].setSelected(false);
	config[0].setBackground(bg);
	config[0].setForeground(fg);
		
	config[1] = new JCheckBox("Use Curve 1 Power Jet settings to program all curves");
	config[1].setSelected(false);
	config[1].setBackground(bg);
	config[1].setForeground(fg);
	
	config[2] = new JCheckBox("Show all switch selectable curves on graph");
	config[2].setSelected(false);
	config[2].setBackground(bg);
	config[2].setForeground(fg);

	config[3] = new JCheckBox("Create Assembly code");
	config[3].setSelected(false);
 	config[3].setBackground(bg);
	config[3].setForeground(fg);

	config[4] = new JCheckBox("Comm data to Stdout");
	config[4].setSelected(false);
 	config[4].setBackground(bg);
	config[4].setForeground(fg);

	config[5] = new JCheckBox("Turn PJ Solenoid On with PV Solenoid");
 	config[5].setSelected(false);
	config[5].setBackground(bg);
	config[5].setForeground(fg);

	config[6] = new JCheckBox("Show 3D Timing Map for current curve");
	config[6].setSelected(false);
 	config[6].setBackground(bg);
	config[6].setForeground(fg);

	config[7] = new JCheckBox("Show multiple curves");
	config[7].setSelected(true);
 	config[7].setBackground(bg);
	config[7].setForeground(fg);

	// Unticking "Show multiple curves" both disables and clears the graph options at indexes 2 and
	// 6, so ImagePanel never sees them ticked while multiple curves are off.
	config[7].addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) { 
		    if (e.getStateChange() == ItemEvent.SELECTED) {
			config[2].setEnabled(true);
			config[6].setEnabled(true);
			programSettingsPanel.repaint();
		    }
		    if (e.getStateChange() == ItemEvent.DESELECTED) {
			config[2].setEnabled(false);
			config[6].setEnabled(false);
			config[2].setSelected(false);
			config[6].setSelected(false);
			programSettingsPanel.repaint();
		    }
		}
	    });

	JLabel portNameLabel = new JLabel("Select Comunication Port");
	portNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel tachModeLabel = new JLabel("Tach Pulses per Engine Rev");
	tachModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel analog2ModeLabel = new JLabel("TPS Input Function");
	analog2ModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel analog3ModeLabel = new JLabel("Aux Input Function");
	analog3ModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
	JLabel launchLabel = new JLabel("Launch RPM");
	JLabel retardLabel = new JLabel("Degrees of Retard");
	JLabel killLabel = new JLabel("Shift Kill Timeout(ms)");

	// The launch RPM, retard, shift kill timeout and the three TPS values, each starting from the
	// loaded configuration. Only index 0 is copied back into the configuration by the code here,
	// through launchTimer.
	WholeNumberField[] configSettings = new WholeNumberField[6];
	configSettings[0] = 
	    new WholeNumberField(curveconfig.launchLimit,2);
	configSettings[1] = 
	    new WholeNumberField(curveconfig.timingRetard,2);
	configSettings[2] = 
	    new WholeNumberField(curveconfig.killTimeout,2);
	configSettings[3] =
	    new WholeNumberField(curveconfig.TPS[0],2);
 	configSettings[4] =
	    new WholeNumberField(curveconfig.TPS[1],2);
	configSettings[5] =
	    new WholeNumberField(curveconfig.TPS[2],2);
	configSettings[0].setMaximumSize(new Dimension(120,25));
	configSettings[1].setMaximumSize(new Dimension(120,25));
	configSettings[2].setMaximumSize(new Dimension(120,25));
 	configSettings[3].setMaximumSize(new Dimension(120,25));
 	configSettings[4].setMaximumSize(new Dimension(120,25));
	configSettings[5].setMaximumSize(new Dimension(120,25));
	
	// "Auto Detect" is index 0; choosing it makes sendCurves and getTPSValue try every serial port
	// rather than one named port.
	portNameList.addItem("Auto Detect");
	portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            // Only serial ports are listed; parallel ports reported by the same enumeration are
            // skipped.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
		portNameList.addItem(portId.getName());
            }
        }
	tachMode.addItem("1");
	tachMode.addItem("2");
	
	analog2Mode.addItem("TPS - default");
	analog2Mode.addItem("On/Off Curve Switch");
	
	analog3Mode.addItem("None");
	analog3Mode.addItem("Launch Limiter");
	analog3Mode.addItem("Shift Kill");
	analog3Mode.addItem("Retard");

	// Swaps the setting field shown for the selected aux input function
	analog3Mode.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    JComboBox cb = (JComboBox)e.getSource();
		    switch(lastChoice) {
		    case 1:
			ignitionSettingsPanel.remove(launchLabel);
			ignitionSettingsPanel.remove(configSettings[0]);
			break;
		    case 2:
			ignitionSettingsPanel.remove(killLabel);
			ignitionSettingsPanel.remove(configSettings[2]);
			break;
		    case 3:
			ignitionSettingsPanel.remove(retardLabel);
			ignitionSettingsPanel.remove(configSettings[1]);
			break;
		    default:
			break;
		    }
		    // lastChoice must be updated between the remove and the add, or the next change would
		    // remove the wrong pair.
		    lastChoice = cb.getSelectedIndex();
		    switch(cb.getSelectedIndex()) {
		    case 1:
			ignitionSettingsPanel.add(launchLabel);
			ignitionSettingsPanel.add(configSettings[0]);
			break;
		    case 2:
			ignitionSettingsPanel.add(killLabel);
			ignitionSettingsPanel.add(configSettings[2]);
			break;
		    case 3:
			ignitionSettingsPanel.add(retardLabel);
			ignitionSettingsPanel.add(configSettings[1]);
			break;
		    default:
			break;
		    }
		    
		    // Only repaint is called here; after add or remove a container may also need
		    // revalidate before the new layout is seen.
		    ignitionSettingsPanel.repaint();
		}
	    });
	JTextArea[] labels = new JTextArea[3];
	labels[0] = new JTextArea(10,30);
	labels[0].setLineWrap(true);
	labels[0].setWrapStyleWord(true);
	labels[0].setFont(new Font("Serif",Font.PLAIN,14));
	labels[0].setText("   This program was designed to run on a computer with a minimum 800x600 screen resolution and 16 bit color. Lower resolutions will result in a screen that appears chopped off. Some buttons will not be fully displayed, and some fields will be compressed.");
	labels[1] = new JTextArea(3,10);
	labels[1].setLineWrap(true);
	labels[1].setWrapStyleWord(true);
	labels[1].setFont(new Font("Serif",Font.PLAIN,14));
	labels[1].setText("   This program was written in Java, and can be run on any platform which supports Java and Java serial communications. For more information on Java, see http://www.javasoft.com");
	
	JButton loadConfig = new JButton("Load Config");
	loadConfig.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    configChooser.rescanCurrentDirectory();
		    configChooser.setDialogTitle("Load Config File");
		    // On approval the chosen file is read into the existing configuration object, then
		    // every display that depends on it is refreshed.
		    if (configChooser.showOpenDialog(CM1.this) ==
			JFileChooser.APPROVE_OPTION) {
			configFile = configChooser.getSelectedFile();
			// loadConfig returns -1 on any read failure and 0 on success; only success pushes the
			// loaded launch limit into its field.
			switch(loadConfig(curveconfig,configFile)) {
			case -1:
			    JOptionPane.showMessageDialog(mainPanel,"Failure loading configuration","Load Configuration", JOptionPane.PLAIN_MESSAGE);
			    break;
			case 0:
			    configSettings[0].setValue(curveconfig.launchLimit);
			    JOptionPane.showMessageDialog(mainPanel,"Configuration loaded","Load Configuration", JOptionPane.PLAIN_MESSAGE);
			    break;
			default:
			    break;
			}
			// The TPS labels are redrawn after either outcome, so a failed load simply shows the
			// unchanged values again.
			openTPSVoltage.setText(String.valueOf((((int)(curveconfig.getOpenTPS()/0.512)) / 100.0))+" V");
			closedTPSVoltage.setText(String.valueOf((((int)(curveconfig.getClosedTPS()/0.512)) / 100.0))+" V");
			fullTPSVoltage.setText(String.valueOf((((int)(curveconfig.TPS[1]/0.512)) / 100.0))+" V");
			partTPSVoltage.setText(String.valueOf((((int)(curveconfig.TPS[0]/0.512)) / 100.0))+" V");
			int range = curveconfig.getOpenTPS()-curveconfig.getClosedTPS();
			int fullPercent = (100*(curveconfig.TPS[1]-
					   curveconfig.getClosedTPS())/range);
			int partPercent = (100*(curveconfig.TPS[0]-
					   curveconfig.getClosedTPS())/range);
			fullTPSVoltagePercent.setText(String.valueOf(fullPercent)+"%");
			partTPSVoltagePercent.setText(String.valueOf(partPercent)+"%");
			
			// The About and curve tabs were built from the old values, so each is rebuilt and
			// inserted back at its own index; removing and inserting one index at a time keeps
			// tabs 0 to 5 in order.
			Component panel0 = makeHomePanel();
			tabbedPane.removeTabAt(0);
			tabbedPane.insertTab("About", icon, panel0,
					     "About CurveMaker",0);

			Component panel1 = makeCurvePanel(curveconfig.Curve1);
			tabbedPane.removeTabAt(1);
			tabbedPane.insertTab("One", icon, panel1,
					     curveconfig.Curve1.ID, 1);
			
			Component panel2 = makeCurvePanel(curveconfig.Curve2);
			tabbedPane.removeTabAt(2);
			tabbedPane.insertTab("Two", icon, panel2,
					     curveconfig.Curve2.ID,2);
			
			Component panel3 = makeCurvePanel(curveconfig.Curve3);
			tabbedPane.removeTabAt(3);
			tabbedPane.insertTab("Three", icon, panel3,
					     curveconfig.Curve3.ID,3);
			
			Component panel4 = makeCurvePanel(curveconfig.Curve4);
			tabbedPane.removeTabAt(4);
			tabbedPane.insertTab("Four", icon, panel4,
					     curveconfig.Curve4.ID,4);
			// Index 5 is the Config tab, so the user stays where the load started.
			tabbedPane.setSelectedIndex(5);
		    }
		    // Clearing the chooser after the dialog stops an old selection carrying over to the
		    // next open.
		    configChooser.cancelSelection();
		}
	    });	
	
	JButton saveConfig = new JButton("Save Config");
	saveConfig.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    configChooser.rescanCurrentDirectory();
		    configChooser.setDialogTitle("Save Config File");
		    if (configChooser.showSaveDialog(CM1.this) ==
			JFileChooser.APPROVE_OPTION) {
			configFile= configChooser.getSelectedFile();
			// saveConfig writes the whole configuration object and returns -1 only on an
			// IOException.
			if (saveConfig(curveconfig,configFile) == -1)
			    JOptionPane.showMessageDialog(mainPanel,"Error saving configuration","Save Configuration", JOptionPane.PLAIN_MESSAGE);
		    }
		}
	    });	
	JCheckBox calibrateTPS = new JCheckBox("Calibrate TPS(must plug in ignition first)");
	calibrateTPS.setSelected(false);
 	calibrateTPS.setBackground(bg);
	calibrateTPS.setForeground(fg);

	// Ticking starts the half-second TPS poll and unticking stops it; the poll also waits for the
	// Config tab to be selected.
	calibrateTPS.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent e) { 
		    if (e.getStateChange() == ItemEvent.SELECTED) {
			tpsTimer.start();
		    }
		    if (e.getStateChange() == ItemEvent.DESELECTED) {
			tpsTimer.stop();
		    }
		}
	    });

	JButton openCalibration = new JButton("Calibrate");
	// Stores the current reading as the full throttle point. It is accepted only if an ignition
	// answered and the reading is above the closed point, so the span stays positive; readings at
	// or below closed are ignored with no message.
	openCalibration.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    int val;
		    val = getTPSValue();
		    if ((val > -1) && 
			(val > curveconfig.getClosedTPS())) {
			curveconfig.setCurrentTPS(val);
			curveconfig.setOpenTPS(val);
			openTPSVoltage.setText(String.valueOf((((int)(val/0.512)) / 100.0))+" V");
			// With a new open point the span changes, so both break point percentages are worked
			// out again. Example: closed 20, open raised from 220 to 240, TPS[1] 200 gives
			// 100*180/220 = 81%.
			int range = curveconfig.getOpenTPS()-
			    curveconfig.getClosedTPS();
			int fullPercent = (100*(curveconfig.TPS[1]-
					   curveconfig.getClosedTPS())/range);
			int partPercent = (100*(curveconfig.TPS[0]-
					   curveconfig.getClosedTPS())/range);
			fullTPSVoltagePercent.setText(String.valueOf(fullPercent)+"%");
			partTPSVoltagePercent.setText(String.valueOf(partPercent)+"%");
		    } else {
			// A missing ignition resets the current display to 0 V and warns once per click.
			if (val == -1) {
			    curveconfig.setCurrentTPS(0);
			    currentTPSVoltage.setText("0.0 V");
			    int range = curveconfig.getOpenTPS()-
				curveconfig.getClosedTPS();
			    int currentPercent = (100*(curveconfig.getCurrentTPS() - curveconfig.getClosedTPS())/range);
			    currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
			    JOptionPane.showMessageDialog(mainPanel,"Ignition not found","Read TPS", JOptionPane.PLAIN_MESSAGE);
			}
		    }
		    mainPanel.repaint();
		}
	    });	


    	JButton closedCalibration = new JButton("Calibrate");
	// Stores the current reading as the closed throttle point, accepted only when it is below the
	// open point so the span stays positive.
	closedCalibration.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    int val;
		    val = getTPSValue();
		    if ((val > -1) &&
			(val < curveconfig.getOpenTPS())) {
			curveconfig.setCurrentTPS(val);
			curveconfig.setClosedTPS(val);
			closedTPSVoltage.setText(String.valueOf((((int)(val/0.512)) / 100.0))+" V");
			int range = curveconfig.getOpenTPS()-
			    curveconfig.getClosedTPS();
			int fullPercent = (100*(curveconfig.TPS[1]-
					   curveconfig.getClosedTPS())/range);
			int partPercent = (100*(curveconfig.TPS[0]-
					   curveconfig.getClosedTPS())/range);
			fullTPSVoltagePercent.setText(String.valueOf(fullPercent)+"%");
			partTPSVoltagePercent.setText(String.valueOf(partPercent)+"%");
		    } else {
			if (val == -1) {
			    curveconfig.setCurrentTPS(0);
			    currentTPSVoltage.setText("0.0 V");
			    int range = curveconfig.getOpenTPS()-
				curveconfig.getClosedTPS();
			    int currentPercent = (100*(curveconfig.getCurrentTPS() - curveconfig.getClosedTPS())/range);
			    currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
			    JOptionPane.showMessageDialog(mainPanel,"Ignition not found","Read TPS", JOptionPane.PLAIN_MESSAGE);
			}
		    }
		    mainPanel.repaint();
		}
	    });	

  	JButton partPointSetting = new JButton("Set Breakpoint");
	// Sets the part throttle break point only for a reading strictly between the closed point and
	// the full break point, which keeps closed < part < full in order. A -1 reading fails this
	// test and shows the warning; other readings outside the window are ignored.
	partPointSetting.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    int val;
		    val = getTPSValue();
		    if ((val > curveconfig.getClosedTPS()) &&
			(val < curveconfig.TPS[1])) {
			curveconfig.TPS[0]=val;
			partTPSVoltage.setText(String.valueOf((((int)(val/0.512)) / 100.0))+" V");
			int range = curveconfig.getOpenTPS()-
			    curveconfig.getClosedTPS();
			int partPercent = (100*(curveconfig.TPS[0]-
					   curveconfig.getClosedTPS())/range);
			partTPSVoltagePercent.setText(String.valueOf(partPercent)+"%");
		    } else {
			if (val == -1) {
			    curveconfig.setCurrentTPS(0);
			    currentTPSVoltage.setText("0.0 V");
			    int range = curveconfig.getOpenTPS()-
				curveconfig.getClosedTPS();
			    int currentPercent = (100*(curveconfig.getCurrentTPS() - curveconfig.getClosedTPS())/range);
			    currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
			    JOptionPane.showMessageDialog(mainPanel,"Ignition not found","Read TPS", JOptionPane.PLAIN_MESSAGE);
			}
		    }
		    mainPanel.repaint();
		}
	    });	
	
  	JButton fullPointSetting = new JButton("Set Breakpoint");
	// Sets the full throttle break point only for a reading strictly between the part break point
	// and the open point, keeping part < full < open.
	fullPointSetting.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    int val;
		    val = getTPSValue();
		    if ((val > curveconfig.TPS[0]) &&
			(val < curveconfig.getOpenTPS())) {
			curveconfig.TPS[1] = val;
			fullTPSVoltage.setText(String.valueOf((((int)(val/0.512)) / 100.0))+" V");
			int range = curveconfig.getOpenTPS()-
			    curveconfig.getClosedTPS();
			int fullPercent = (100*(curveconfig.TPS[1]-
					   curveconfig.getClosedTPS())/range);
			fullTPSVoltagePercent.setText(String.valueOf(fullPercent)+"%");
		    } else {
			if (val == -1) {
			    curveconfig.setCurrentTPS(0);
			    currentTPSVoltage.setText("0.0 V");
			    int range = curveconfig.getOpenTPS()-
				curveconfig.getClosedTPS();
			    int currentPercent = (100*(curveconfig.getCurrentTPS() - curveconfig.getClosedTPS())/range);
			    currentTPSVoltagePercent.setText(String.valueOf(currentPercent)+"%");
			    JOptionPane.showMessageDialog(mainPanel,"Ignition not found","Read TPS", JOptionPane.PLAIN_MESSAGE);
			}
		    }
		    mainPanel.repaint();
		}
	    });	
	
	// Copies the launch RPM field into the config while the Config tab is shown
	Timer launchTimer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (tabbedPane.getSelectedIndex() ==
			tabbedPane.indexOfTab("Config")) {
			curveconfig.launchLimit = configSettings[0].getValue();
			mainPanel.repaint();
		    }
		}
	    });	  

	launchTimer.setRepeats(true);
	launchTimer.setCoalesce(true);

	// Calibration buttons are kept small so the TPS grid stays narrow.
	openCalibration.setMaximumSize(new Dimension(50,25));
	closedCalibration.setMaximumSize(new Dimension(50,25));
	partPointSetting.setMaximumSize(new Dimension(50,25));
	fullPointSetting.setMaximumSize(new Dimension(50,25));

	GridBagLayout gridbag5 = new GridBagLayout();
	GridBagConstraints constraints5 = new GridBagConstraints();		
	
	TPSCalibration.setLayout(gridbag5);
	TPSCalibration.setBackground(bg);
	TPSCalibration.setForeground(fg);
	TPSCalibration.setBorder(
			    BorderFactory.createTitledBorder("TPS Calibration"));

	// TPS Calibration grid: the check box on row 0, then the full throttle and closed throttle
	// rows, each holding a label, the volts value and a Calibrate button.
	constraints5.gridx = 0;
	constraints5.gridy = 0;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(calibrateTPS,constraints5);
	TPSCalibration.add(calibrateTPS);
	
	constraints5.gridx = 0;
	constraints5.gridy = 1;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(tpsLabel,constraints5);
	TPSCalibration.add(tpsLabel);

	constraints5.gridx = 1;
	constraints5.gridy = 1;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(openTPSVoltage,constraints5);
	TPSCalibration.add(openTPSVoltage);
	
	constraints5.gridx = 2;
	constraints5.gridy = 1;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(openCalibration,constraints5);
	TPSCalibration.add(openCalibration);

	constraints5.gridx = 0;
	constraints5.gridy = 2;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(tpsLabel1,constraints5);
	TPSCalibration.add(tpsLabel1);

	constraints5.gridx = 1;
	constraints5.gridy = 2;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(closedTPSVoltage,constraints5);
	TPSCalibration.add(closedTPSVoltage);
	
	constraints5.gridx = 2;
	constraints5.gridy = 2;
	constraints5.weighty = 0;
	constraints5.weightx = 0.5;
	constraints5.gridwidth = 1;
	constraints5.fill = GridBagConstraints.BOTH;
	gridbag5.setConstraints(closedCalibration,constraints5);
	TPSCalibration.add(closedCalibration);

	GridBagLayout gridbag6 = new GridBagLayout();
	GridBagConstraints constraints6 = new GridBagConstraints();		
	
	TPSSettings.setLayout(gridbag6);
	TPSSettings.setBackground(bg);
	TPSSettings.setForeground(fg);
	TPSSettings.setBorder(
			    BorderFactory.createTitledBorder("TPS Settings"));
	
	// TPS Settings grid: a header row, the current reading row, then the full and part break point
	// rows with percent in column 1, volts in column 2 and the Set Breakpoint button in column 3.
	// The current reading row has no label in column 0 beyond tpsLabel2.
	constraints6.gridx = 2;
	constraints6.gridy = 0;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(tpsLabel3,constraints6);
	TPSSettings.add(tpsLabel3);
	
	constraints6.gridx = 1;
	constraints6.gridy = 0;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(tpsLabel4,constraints6);
	TPSSettings.add(tpsLabel4);

 	constraints6.gridx = 0;
	constraints6.gridy = 1;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(tpsLabel2,constraints6);
	TPSSettings.add(tpsLabel2);

 	constraints6.gridx = 2;
	constraints6.gridy = 1;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(currentTPSVoltage,constraints6);
	TPSSettings.add(currentTPSVoltage);

 	constraints6.gridx = 1;
	constraints6.gridy = 1;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(currentTPSVoltagePercent,constraints6);
	TPSSettings.add(currentTPSVoltagePercent);

 	constraints6.gridx = 0;
	constraints6.gridy = 2;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(tpsVLabel1,constraints6);
	TPSSettings.add(tpsVLabel1);

	constraints6.gridx = 1;
	constraints6.gridy = 2;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(fullTPSVoltagePercent,constraints6);
	TPSSettings.add(fullTPSVoltagePercent);

	constraints6.gridx = 2;
	constraints6.gridy = 2;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(fullTPSVoltage,constraints6);
	TPSSettings.add(fullTPSVoltage);

	constraints6.gridx = 3;
	constraints6.gridy = 2;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(fullPointSetting,constraints6);
	TPSSettings.add(fullPointSetting);

 	constraints6.gridx = 0;
	constraints6.gridy = 3;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(tpsVLabel2,constraints6);
	TPSSettings.add(tpsVLabel2);

	constraints6.gridx = 1;
	constraints6.gridy = 3;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(partTPSVoltagePercent,constraints6);
	TPSSettings.add(partTPSVoltagePercent);

	constraints6.gridx = 2;
	constraints6.gridy = 3;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(partTPSVoltage,constraints6);
	TPSSettings.add(partTPSVoltage);

	constraints6.gridx = 3;
	constraints6.gridy = 3;
	constraints6.weighty = 0;
	constraints6.weightx = 0.5;
	constraints6.gridwidth = 1;
	constraints6.fill = GridBagConstraints.BOTH;
	gridbag6.setConstraints(partPointSetting,constraints6);
	TPSSettings.add(partPointSetting);

	infoPanel.add(labels[0]);
	

	// Option boxes are added in this order, not in index order, so index 5 appears above index 2.
	programSettingsPanel.add(config[0]);
	programSettingsPanel.add(config[1]);
	programSettingsPanel.add(config[5]);
	programSettingsPanel.add(config[2]);
	if (TPSVersion) {
	    programSettingsPanel.add(config[6]);
	}
	if (InternalVersion) {
	    programSettingsPanel.add(config[3]);
	    programSettingsPanel.add(config[4]);
	}
	programSettingsPanel.add(portNameLabel);
	portNameList.setMaximumSize(new Dimension(150,25));
	programSettingsPanel.add(portNameList);
	
	// The launch RPM pair is placed up front for the twostep build, and its copy timer runs from
	// the moment the tab is built.
	if (twostep) {
	    ignitionSettingsPanel.add(launchLabel);
	    ignitionSettingsPanel.add(configSettings[0]);
	    launchTimer.start();
	}

	if (InternalVersion) {
	    ignitionSettingsPanel.add(tachModeLabel);
	    tachMode.setMaximumSize(new Dimension(50,25));
	    ignitionSettingsPanel.add(tachMode);
	    ignitionSettingsPanel.add(analog2ModeLabel);
	    analog2Mode.setMaximumSize(new Dimension(150,25));
	    ignitionSettingsPanel.add(analog2Mode);
	    ignitionSettingsPanel.add(analog3ModeLabel);
	    analog3Mode.setMaximumSize(new Dimension(150,25));
	    ignitionSettingsPanel.add(analog3Mode);
	}
	loadConfig.setAlignmentX(Component.CENTER_ALIGNMENT);
	loadConfig.setMaximumSize(new Dimension(150,50));
	loadSavePanel.add(loadConfig);
	saveConfig.setAlignmentX(Component.CENTER_ALIGNMENT);
	saveConfig.setMaximumSize(new Dimension(150,50));
	loadSavePanel.add(saveConfig);

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();		

	mainPanel.setLayout(gridbag);
	mainPanel.setBackground(bg);
	mainPanel.setForeground(fg);
 	constraints.gridx = 0;
 	constraints.gridy = 0;
 	constraints.weighty = 0;
 	constraints.weightx = 0.5;
	constraints.gridwidth = 1;
  	constraints.fill = GridBagConstraints.BOTH;
  	gridbag.setConstraints(programSettingsPanel,constraints);
  	mainPanel.add(programSettingsPanel); 

	// The middle column appears only when it has something in it.
	if ((InternalVersion) || (twostep)) {
	    constraints.gridx = 1;
	    constraints.gridy = 0;
	    constraints.weighty = 0;
	    constraints.weightx = 0.5;
	    constraints.gridwidth = 1;
	    constraints.fill = GridBagConstraints.BOTH;
	    gridbag.setConstraints(ignitionSettingsPanel,constraints);
	    mainPanel.add(ignitionSettingsPanel); 
	}
	
  	constraints.gridx = 2;
  	constraints.gridy = 0;
  	constraints.weighty = 0;
  	constraints.weightx = 0.5;
	constraints.gridwidth = 1;
  	constraints.fill = GridBagConstraints.BOTH;
  	gridbag.setConstraints(loadSavePanel,constraints);
  	mainPanel.add(loadSavePanel); 
	
	// The info panel spans all three columns on row 3 and takes all spare space through its
	// weights of 1.0.
	constraints.gridx = 0;
	constraints.gridy = 3;
	constraints.weighty = 1.0;
	constraints.weightx = 1.0;
	constraints.gridwidth = 3;
 	constraints.gridheight = 1;
	gridbag.setConstraints(infoPanel,constraints);
	mainPanel.add(infoPanel); 

	// Rows 1 and 2 are filled only in the TPS build; otherwise row 3 follows row 0 directly.
	if (TPSVersion) {
	    constraints.gridx = 0;
	    constraints.gridy = 1;
	    constraints.weighty = 0.5;
	    constraints.weightx = 1.0;
	    constraints.gridwidth = 3;
	    constraints.gridheight = 1;
	    gridbag.setConstraints(TPSCalibration,constraints);
	    mainPanel.add(TPSCalibration);
	    
	    constraints.gridx = 0;
	    constraints.gridy = 2;
	    constraints.weighty = 0.5;
	    constraints.weightx = 1.0;
	    constraints.gridwidth = 3;
	    constraints.gridheight = 1;
	    gridbag.setConstraints(TPSSettings,constraints);
	    mainPanel.add(TPSSettings);
	}
	
	return mainPanel;
    }
    
    /** Creates a curve panel and handles the button actions for a
     * given curve */
    public Component makeCurvePanel(CurveSheet CurrentCurve) {
	// Builds one curve tab for CurrentCurve: power jet, solenoid and RPM limit fields, a
	// description box, break point tables, a graph and buttons to update, print, send, save and
	// load. The fields are created once from the curve's values, so any later change to the curve
	// made elsewhere shows here only when the tab is rebuilt or loaded through its own Load
	// button.
	JPanel pane = new JPanel();
	
	// Default file offered by this tab's save and load dialogs: the curve ID plus ".dtk" in the
	// curve folder.
	File curvefile =
	    new File(curveconfig.dir,CurrentCurve.ID+".dtk");
	JLabel label = new JLabel("Ignition " + CurrentCurve.ID);
	// Settings fields in this order: power jet on and off for two ranges, solenoid on and off,
	// then the RPM limit; setSettings and getSettings rely on this index order.
	WholeNumberField[] setSettings = new WholeNumberField[7];
	setSettings[0] = new WholeNumberField(CurrentCurve.PJOn1,2);
	setSettings[1] = new WholeNumberField(CurrentCurve.PJOff1,4);
	setSettings[2] = new WholeNumberField(CurrentCurve.PJOn2,5);
 	setSettings[3] = new WholeNumberField(CurrentCurve.PJOff2,5);
	setSettings[4] = new WholeNumberField(CurrentCurve.SLOn,5);
	setSettings[5] = new WholeNumberField(CurrentCurve.SLOff,5);
	setSettings[6] = new WholeNumberField(CurrentCurve.RevLimit,5);
			
	JLabel[] PJlabel = new JLabel[7];
	PJlabel[0] = new JLabel("PowerJet On 1");
	PJlabel[1] = new JLabel("PowerJet Off 1");
	PJlabel[2] = new JLabel("PowerJet On 2");
	PJlabel[3] = new JLabel("PowerJet Off 2");
	PJlabel[4] = new JLabel("PV Solenoid On");
	PJlabel[5] = new JLabel("PV Solenoid Off");
	PJlabel[6] = new JLabel("RPM Limit");
	PJlabel[0].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[1].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[2].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[3].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[4].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[5].setHorizontalAlignment(SwingConstants.RIGHT);
	PJlabel[6].setHorizontalAlignment(SwingConstants.RIGHT);
			
	JPanel tpanel1 = new JPanel(false);
	JPanel tpanel2 = new JPanel(false);
	JPanel tpanel4 = new JPanel(false);
			
	tpanel1.setLayout(new GridLayout(0,2));
	tpanel1.setBackground(bg);
	tpanel1.setForeground(fg);
	
	tpanel1.add(PJlabel[0]);
	tpanel1.add(setSettings[0]);
	
	tpanel1.add(PJlabel[1]);
	tpanel1.add(setSettings[1]);
	
	tpanel1.add(PJlabel[2]);
	tpanel1.add(setSettings[2]);
	
	tpanel1.add(PJlabel[3]);
	tpanel1.add(setSettings[3]);
	
	tpanel2.setLayout(new GridLayout(0,2));
	tpanel2.setBackground(bg);
	tpanel2.setForeground(fg);
	
	tpanel2.add(PJlabel[4]);
	tpanel2.add(setSettings[4]);

	tpanel2.add(PJlabel[5]);
	tpanel2.add(setSettings[5]);

	tpanel2.add(PJlabel[6]);
	tpanel2.add(setSettings[6]);

	JTextArea jta = new JTextArea(2,40);
	jta.setFont(new Font("Serif",Font.PLAIN,14));
	jta.setText(CurrentCurve.Description);
	jta.setLineWrap(true);
	jta.setWrapStyleWord(true);
	
	JPanel descpanel = new JPanel(false);
	descpanel.setLayout(new GridLayout(0,1));
	descpanel.setBackground(bg);
	descpanel.setForeground(fg);
	descpanel.setBorder(
			    BorderFactory.createTitledBorder("Curve Description"));

	descpanel.add(jta);
		    
	// Ten break points per table and six columns: columns 0 and 1 are RPM and advance of Curve, 2
	// and 3 of Curve2, 4 and 5 of Curve3. The array is passed whole to setCurve and getCurve,
	// which depend on this layout.
	WholeNumberField[][] rpmadvfields = 
	    new WholeNumberField[10][6];
	JLabel rpmlabel1 = new JLabel("RPM");
	JLabel advlabel1 = new JLabel("Advance");
	JLabel rpmlabel2 = new JLabel("RPM");
	JLabel advlabel2 = new JLabel("Advance");
	JLabel rpmlabel3 = new JLabel("RPM");
	JLabel advlabel3 = new JLabel("Advance");
	
	JTabbedPane bptabs = new JTabbedPane();
	
	JPanel tab1panel = new JPanel(false);
	JPanel tab2panel = new JPanel(false);
	JPanel tab3panel = new JPanel(false);
	
	tab1panel.setLayout(new GridLayout(0,2));
	tab1panel.setBackground(bg);
	tab1panel.setForeground(fg);
	
	tab1panel.add(rpmlabel1);
	tab1panel.add(advlabel1);

	tab2panel.setLayout(new GridLayout(0,2));
	tab2panel.setBackground(bg);
	tab2panel.setForeground(fg);
	tab2panel.add(rpmlabel2);
	tab2panel.add(advlabel2);
	
	tab3panel.setLayout(new GridLayout(0,2));
	tab3panel.setBackground(bg);
	tab3panel.setForeground(fg);
	tab3panel.add(rpmlabel3);
	tab3panel.add(advlabel3);
	
	// Each pass adds one RPM and advance pair to each of the three tables, so the two-column grids
	// fill row by row beneath their header labels.
	for (int i=0; i<10;i++) {
	    rpmadvfields[i][0] = 
		new WholeNumberField(CurrentCurve.Curve[i].RPM,5);
	    rpmadvfields[i][1] = 
		new WholeNumberField(CurrentCurve.Curve[i].ADV,5);
	    rpmadvfields[i][2] = 
		new WholeNumberField(CurrentCurve.Curve2[i].RPM,5);
	    rpmadvfields[i][3] = 
		new WholeNumberField(CurrentCurve.Curve2[i].ADV,5);
	    rpmadvfields[i][4] = 
		new WholeNumberField(CurrentCurve.Curve3[i].RPM,5);
	    rpmadvfields[i][5] = 
		new WholeNumberField(CurrentCurve.Curve3[i].ADV,5);
			
	    tab1panel.add(rpmadvfields[i][0]);
	    tab1panel.add(rpmadvfields[i][1]);
			    
	    tab2panel.add(rpmadvfields[i][2]);
	    tab2panel.add(rpmadvfields[i][3]);
			    
	    tab3panel.add(rpmadvfields[i][4]);
	    tab3panel.add(rpmadvfields[i][5]);
	}
			    
		    
	JLabel bplabel = new JLabel("Break Points");
	bplabel.setHorizontalAlignment(SwingConstants.CENTER);
	JPanel tpanel3 = new JPanel(false);
	tpanel3.setLayout(new BorderLayout());
	tpanel3.setBackground(bg);
	tpanel3.setForeground(fg);
	tpanel3.add(bplabel,BorderLayout.NORTH);
	tpanel3.add(bptabs,BorderLayout.CENTER);
	bptabs.addTab("Full", icon,
		      tab1panel,
		      "Full throttle curve");
	// The Part and Closed tables are only shown in the TPS build, but their fields are still
	// created and passed to setCurve and getCurve.
	if (TPSVersion) {
	    bptabs.addTab("Part", icon,
			  tab2panel,
			  "Part throttle curve");
	    bptabs.addTab("Closed", icon,
			  tab3panel,
			  "Closed throttle curve");
	}
	bptabs.setSelectedIndex(0);
			    
	// The graph is handed all four curves and the option boxes so it can overlay other curves; the
	// selected break point tab is passed once, at construction, when it is always 0.
	ImagePanel curveImage = new ImagePanel(CurrentCurve,
					       curveconfig.Curve1,
					       curveconfig.Curve2,
					       curveconfig.Curve3,
					       curveconfig.Curve4,
					       config,
					       bptabs.getSelectedIndex());
	
	/* "Update curve" applies the edited settings and break points
	 * to the curve and redraws it; nothing is sent to the ignition */
		    
	JButton compute = new JButton("Update curve");
	JButton printit = new JButton("Print Curve");
	JButton sendit = new JButton("Send Curves");
	JButton saveit = new JButton("Save Curve");
	JButton loadit = new JButton("Load Curve");
	
	compute.setMnemonic('u');
	compute.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    
		    // Settings and break points are applied in two separate steps; a failure in the first
		    // does not stop the second, and each failure shows its own message.
		    if (CurrentCurve.setSettings(setSettings) == -1)
			JOptionPane.showMessageDialog(pane,"Curve Settings out of range","Update Curve", JOptionPane.PLAIN_MESSAGE);
		    
		    if (CurrentCurve.setCurve(rpmadvfields, jta) == -1) {
			// The message lists the advance range from the curve's trailing and leading edge
			// values together with a fixed RPM range.
			String errmsg = "Valid Advance range : "
			    + String.valueOf(CurrentCurve.trailingEdge)
			    + " - "
			    + String.valueOf(CurrentCurve.leadingEdge)
			    + " ,  Valid RPM range "
			    + "100-25000RPM ";
			
			JOptionPane.showMessageDialog(pane,errmsg,"Update Curve", JOptionPane.PLAIN_MESSAGE);
		    }
		    curveImage.repaint();
		    pane.repaint();
		}
	    });	    
	
	printit.setMnemonic('P');
	printit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) { 
		    // A new PrintPanel is built for each print using the configuration, this curve, the
		    // option boxes and the version.
		    new PrintPanel(curveconfig,CurrentCurve,config,version).printit();
		}
	    });	    
	
	
	sendit.setMnemonic('e');
	sendit.addActionListener(new ActionListener() {
		// Sends all four curves, not just this tab's, so each is recalculated first. The progress
		// monitor pops up at once because both delays are set to 0, and it moves only from 1 to 5
		// before the send.
		public void actionPerformed(ActionEvent evt) { 
		    ProgressMonitor pm =
			new ProgressMonitor(pane,"","Sending Curves...",
					    0,100);
		    
		    pm.setProgress(1);
		    pm.setNote("Sending Curves...");
		    pm.setMillisToDecideToPopup(0);
		    pm.setMillisToPopup(0);

		    curveconfig.Curve1.calcCurve();
		    curveconfig.Curve2.calcCurve();
		    curveconfig.Curve3.calcCurve();
		    curveconfig.Curve4.calcCurve();
		    pm.setProgress(5);
		    // With "Create Assembly code" ticked, the curves are also written to a text file
		    // before sending.
		    if (config[3].isSelected())
			printCurves();
		    // sendCurves starts from 100 and returns 100 when no port produced a result, shown as
		    // "Ignition not found"; 1, 2 and 4 map to communication failure, programming failure
		    // and success, and any other value shows no message.
		    switch (sendCurves()) {
		    case 1:
			JOptionPane.showMessageDialog(pane,"Communication failure","Send Curves", JOptionPane.PLAIN_MESSAGE);
			break;
		    case 2:
			JOptionPane.showMessageDialog(pane,"Programming failure","Send Curves", JOptionPane.PLAIN_MESSAGE);
			break;
		    case 4:
			JOptionPane.showMessageDialog(pane,"Curves sent succesfully!","Send Curves", JOptionPane.PLAIN_MESSAGE);
			break;
		    case 100:
			JOptionPane.showMessageDialog(pane,"Ignition not found","Send Curves", JOptionPane.PLAIN_MESSAGE);
			break;
		    default:
			break;
		    }
		    
		    pm.close();
		}
	    });	    
	
	// The curve chooser is shared by every curve tab; each open sets its own title and default
	// file.
	fc.setMultiSelectionEnabled(false);
	
	saveit.setMnemonic('s');
	saveit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) { 
		    // The fields are applied to the curve before saving, so the file holds what is on
		    // screen. The -1 results are not checked here, so values out of range are not applied
		    // and the file keeps the curve's previous values for them.
		    CurrentCurve.setSettings(setSettings);
		    CurrentCurve.setCurve(rpmadvfields, jta);
		    curveImage.repaint();
		    pane.repaint();
		    fc.rescanCurrentDirectory();
		    fc.setDialogTitle("Save "+CurrentCurve.ID);
		    // The dialog starts on this curve's default file, which the user may change.
		    fc.setSelectedFile(curvefile);
		    if (fc.showSaveDialog(CM1.this) ==
			JFileChooser.APPROVE_OPTION) {
			curveFile= fc.getSelectedFile();
			if (saveCurves(CurrentCurve,curveFile) == -1)
			    JOptionPane.showMessageDialog(pane,"Error saving curve","Save Curve", JOptionPane.PLAIN_MESSAGE);
		    }
		    fc.cancelSelection();
		}
	    });	 

	loadit.setMnemonic('l');
	loadit.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
		    fc.rescanCurrentDirectory();
		    fc.setDialogTitle("Load "+CurrentCurve.ID);
		    fc.setSelectedFile(curvefile);
		    if (fc.showOpenDialog(CM1.this) ==
			JFileChooser.APPROVE_OPTION) {
			curveFile= fc.getSelectedFile();
			// loadCurves fills the existing curve object, so on success the fields are refilled
			// from it and the graph redrawn; on failure the fields keep their edits.
			switch(loadCurves(CurrentCurve,curveFile)) {
			case -1:
			    JOptionPane.showMessageDialog(pane,"Failure loading curve","Load Curve", JOptionPane.PLAIN_MESSAGE);
			    break;
			case 0:
			    CurrentCurve.getSettings(setSettings);
			    CurrentCurve.getCurve(rpmadvfields, jta);
			    curveImage.repaint();
			    pane.repaint();
			    JOptionPane.showMessageDialog(pane,"Curve loaded","Load Curve", JOptionPane.PLAIN_MESSAGE);
			    break;
			default:
			    break;
			}
		    }
		    fc.cancelSelection();
		}
	    });	 
	
	JPanel buttonPanel = new JPanel(false);
	buttonPanel.setLayout(new GridLayout(0,1));
	buttonPanel.setBackground(bg);
	buttonPanel.setForeground(fg);
	buttonPanel.add(compute);
	buttonPanel.add(printit);
	buttonPanel.add(sendit);
		    
	ImageIcon dyna_perft = new ImageIcon("./dynaperft.jpg");
	JLabel image = new JLabel(dyna_perft);
	JPanel tpanel5 = new JPanel(false);
	tpanel5.setLayout(new GridLayout(0,1));
	tpanel5.setBackground(bg);
	tpanel5.setForeground(fg);
	tpanel5.add(saveit);
	tpanel5.add(loadit);
	tpanel5.add(image);

	pane.setBackground(bg);
	pane.setForeground(fg);
	GridBagLayout gridbag3 = new GridBagLayout();
	GridBagConstraints constraints3 = new GridBagConstraints();		
	
	pane.setLayout(gridbag3);
	// Row 3 holds the settings panels and button columns side by side; the graph and description
	// share columns 0 to 2 above, with the break point tables in column 3.
	constraints3.gridx = 0;
	constraints3.gridy = 3;
	constraints3.weighty = 0.5;
	constraints3.weightx = 0.1;
	gridbag3.setConstraints(tpanel1,constraints3);
	pane.add(tpanel1);
	
	constraints3.gridx = 1;
	constraints3.gridy = 3;
	constraints3.weighty = 0.5;
	constraints3.weightx = 0.1;
	gridbag3.setConstraints(tpanel2,constraints3);
	pane.add(tpanel2);
	
	constraints3.gridx = 2;
	constraints3.gridy = 3;
	constraints3.weighty = 0.5;
	constraints3.weightx = 0.1;
	gridbag3.setConstraints(buttonPanel,constraints3);
	pane.add(buttonPanel);
		    
	constraints3.gridx = 3;
	constraints3.gridy = 3;
	constraints3.weighty = 0.5;
	constraints3.weightx = 0.1;
	gridbag3.setConstraints(tpanel5,constraints3);
	pane.add(tpanel5);
			
	constraints3.gridx = 0;
	constraints3.gridy = 2;
	constraints3.weighty = 1.0;
	constraints3.weightx = 1.0;
	constraints3.gridwidth = 3;
	gridbag3.setConstraints(descpanel,constraints3);
	pane.add(descpanel);

	// The graph gets no weight, so it keeps its preferred size while the description and tables
	// take spare space.
	constraints3.gridx = 0;
	constraints3.gridy = 1;
	constraints3.weighty = 0;
	constraints3.weightx = 0;
	constraints3.gridwidth = 3;
	gridbag3.setConstraints(curveImage,constraints3);
	pane.add(curveImage);
			
	constraints3.gridx = 3;
	constraints3.gridy = 1;
	constraints3.weighty = 0.5;
	constraints3.weightx = 1.0;
	constraints3.gridwidth = 1;
	gridbag3.setConstraints(tpanel3,constraints3);
	pane.add(tpanel3);
			
	constraints3.gridx = 0;
	constraints3.gridy = 0;
	constraints3.weighty = 0.1;
	constraints3.weightx = 0.0;
	constraints3.gridwidth = 3;
	gridbag3.setConstraints(label,constraints3);
	pane.add(label);
		    
	return pane;
    }

    /* Loads a curve from the given file at startup or from the "Load
       Curve" button; returns -1 on failure */
    public int loadCurves(CurveSheet Curve, File curvefile) {
	// Reads a serialized CurveSheet and copies it into the given object rather than replacing it,
	// so panels and graphs that already hold that object see the new values. Any exception,
	// including a missing file, a bad stream or an object of the wrong class, returns -1 and
	// leaves Curve unchanged.
	int ret = 0;
	try (FileInputStream istream = new FileInputStream(curvefile)) {
	    ObjectInput p = new ObjectInputStream(istream);
	    Curve.copy((CurveSheet) p.readObject());
	    p.close();
	} catch (Exception e) {
			    
	    ret = -1;
	}
	return ret;
    }
    
    /* This method is called when the "save" button on the curve tab
       is clicked */
    public int saveCurves(CurveSheet Curve, File curvefile) {
	// Writes the whole curve as one serialized object, replacing any existing file. Returns 0 on
	// success and -1 on an IOException; other exceptions are not caught here.
	int ret=0;
	try (FileOutputStream o = new FileOutputStream(curvefile)) {
	    ObjectOutput obj = new ObjectOutputStream(o);
	    obj.writeObject(Curve);
	    obj.close();
	} catch (IOException e) {
	
	    ret = -1;
	}
	return ret;
    }

    /* Loads the configuration from the given file when the "Load
       Config" button is used; returns -1 on failure */
    public int loadConfig(ConfigSheet Config, File configfile) {
	// Same as loadCurves but for the whole configuration, copied into the existing ConfigSheet so
	// the curves and tabs that reference it stay attached.
	int ret = 0;
	try (FileInputStream istream = new FileInputStream(configfile)) {
	    ObjectInput p = new ObjectInputStream(istream);
	    Config.copy((ConfigSheet) p.readObject());
	    p.close();
	} catch (Exception e) {
			    
	    ret = -1;
	}
	return ret;
    }
    
    /* This method is called when the "Save Config" button is clicked */
    public int saveConfig(ConfigSheet Config, File configfile) {
	// Writes the configuration, including its four curves, as one serialized object; -1 means an
	// IOException.
	int ret=0;
	try (FileOutputStream o = new FileOutputStream(configfile)) {
	    ObjectOutput obj = new ObjectOutputStream(o);
	    obj.writeObject(Config);
	    obj.close();
	} catch (IOException e) {
	
	    ret = -1;
	}
	return ret;
    }

 
    /**
     * Writes curve data from the configuration to curveASM.txt in the working directory, replacing
     * the file each time, using the option boxes and the chosen tach mode. An IOException is
     * ignored and the result is always 0.
     */
    public int printCurves() {
	try {
	    PrintStream fp = new PrintStream(
					     new FileOutputStream("./curveASM.txt"));
	    curveconfig.printCurves(fp, config, tachMode);
	    fp.close();
	    
	} catch (IOException e) {}
	return 0;
    }

    public int sendCurves() {
	// 100 stays as the result when no serial port matches the selection or none could be opened.
	int ret = 100;

	portList = CommPortIdentifier.getPortIdentifiers();

	System.err.println("Entering Send Curves");

        // Every serial port is tried, not only the first that works: with "Auto Detect" each one
        // is opened in turn, otherwise only the one whose name matches the list selection. Each
        // completed exchange replaces ret, so the result seen by the caller comes from the last
        // port that got that far.
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
	    System.err.println("Checking "+portId.getName());
	    
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                
	
		if ((portId.getName().equals(portNameList.getSelectedItem())) || 
		    (portNameList.getSelectedItem() == "Auto Detect")) {
		    
		    try {
			System.err.println("Begin SimpleWriteApp");
                        // Open waits up to 2000 ms for the port; if it is busy, PortInUseException
                        // skips it and ret keeps its previous value.
                        serialPort = (SerialPort) portId.open("SimpleWriteApp", 2000);
			System.err.println("End SimpleWriteApp");

			try {
			    System.err.println("Set Settings");
			    // 9600 baud, 8 data bits, 1 stop bit, no parity; reads give up after 1000 ms, so a
			    // silent port returns from read instead of blocking.
			    serialPort.setSerialPortParams(9600,
							   SerialPort.DATABITS_8,
							   SerialPort.STOPBITS_1,
							   SerialPort.PARITY_NONE);
			    serialPort.enableReceiveTimeout(1000);

			    try {
				System.err.println("Get outputstream");
				outputStream = serialPort.getOutputStream();
				System.err.println("Get inputstream");

				inputStream = serialPort.getInputStream();

				System.err.println("Get returnval");
				// The ConfigSheet does the actual transfer over the open streams, using the option
				// boxes, the tach mode and the port name; the current ret is passed in and its
				// return value replaces it.
				ret = curveconfig.sendCurves(inputStream,
							     outputStream,
							     config,
							     tachMode,
							     portId.getName(),
							     ret);
				// The streams and the port are closed after each exchange so the next port, or a
				// later call, can open them again.
				inputStream.close();
				outputStream.close();
				serialPort.close();

				System.err.println("CM Returnval"+String.valueOf(ret));

			    } catch (IOException e) { serialPort.close(); }
			} catch (UnsupportedCommOperationException e) { serialPort.close(); }
		    } catch (PortInUseException e) {}
		}
	    }
        }

	System.err.println("Exiting Send Curves");
	return ret;
 }

    public int getTPSValue() {
	// -1 means no reading; a reply is turned into 0 to 255. The loop stops at the first port that
	// yields a reading.
	int ret = -1;

	portList = CommPortIdentifier.getPortIdentifiers();

        // The same port choice as sendCurves: one named port, or every serial port under "Auto
        // Detect".
        while (portList.hasMoreElements() && (ret == -1)) {
            portId = (CommPortIdentifier) portList.nextElement();
	    
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                
		if ((portId.getName().equals(portNameList.getSelectedItem())) || 
		    (portNameList.getSelectedItem() == "Auto Detect")) {
		    
		    try {
			serialPort = (SerialPort) portId.open("SimpleWriteApp", 2000);
			
			try {
			    serialPort.setSerialPortParams(9600,
							   SerialPort.DATABITS_8,
							   SerialPort.STOPBITS_1,
							   SerialPort.PARITY_NONE);
			    // A 50 ms read timeout keeps each try short, since the Config tab polls this every
			    // half second.
			    serialPort.enableReceiveTimeout(50);
		    
			    try {
				outputStream = serialPort.getOutputStream();
				inputStream = serialPort.getInputStream();
				byte[] readBuffer = new byte[32];
		
				if (config[4].isSelected())
				    System.err.println("Trying Port "+portId.getName());

				// 'F' identifies the ignition, 'A' requests the TPS reading
				outputStream.write('F');
				// One read fills up to 32 bytes of the reply; only when its third byte equals 68
				// is the ignition asked for the reading, and otherwise ret stays -1 and the next
				// port is tried.
				inputStream.read(readBuffer);
				if (readBuffer[2] == 68) {
				    outputStream.write('A');
				    inputStream.read(readBuffer);
				    // The second byte of the reply is the reading. Java bytes are signed, so
				    // adding 256 to a negative value restores it; a byte of -56 becomes 200.
				    ret = readBuffer[1];
				    if (ret < 0)
					ret = 256+ret;
				}
			
				inputStream.close();
				outputStream.close();
				serialPort.close();
				if (config[4].isSelected())
				    System.err.println("TPS Returnval"+String.valueOf(ret));
			    } catch (IOException e) { serialPort.close(); }
			} catch (UnsupportedCommOperationException e) { serialPort.close(); }
		    } catch (PortInUseException e) {}
		}
	    }
	}
	return ret;
    }
    
    /** Starts the program */
    public static void main(String[] args) {
    	    // The cross-platform look and feel keeps the window the same on every system; if it
    	    // cannot be set the default one is kept.
    	    try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		    } catch (Exception evt) {}
	     
	    String version_string;
	    version_string  = String.valueOf(version[0]) + "." + 
		String.valueOf(version[1]);
	    JFrame frame = new JFrame("CurveMaker v" + version_string);
	     
	    // The whole UI is one CM1 panel in the frame's center; its constructor reads the curve
	    // files before the window shows.
	    frame.getContentPane().add(new CM1(), BorderLayout.CENTER);
	    frame.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			// Closing the window ends the whole program, stopping any timers still running.
			System.exit(0);
		    }
		});
	    // 800x600 matches the smallest screen size the info text on the Config tab asks for.
	    frame.setSize(800, 600);
	    frame.setVisible(true);
    }
    
}
