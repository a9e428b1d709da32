/*
 * Builds the Swing window of a tool that edits four ignition timing curve sheets, reads and resets
 * device diagnostics, and exchanges data with the ignition module over a serial port. The
 * constructor loads each curve sheet and the PIN from files, then adds tabs in a fixed order:
 * About, Curve1 to Curve4, Diagnostics, Config. The config-load handler relies on that order to
 * rebuild tabs by index. The curve buttons push their fields into a CurveSheet before drawing,
 * sending or saving. The comm methods scan ports with javax.comm and pass the open streams and
 * current PIN to ConfigSheet methods, whose status codes the handlers turn into dialogs. Curve and
 * configuration files are serialized objects, read through a stream that resolves only a limited
 * set of classes.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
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
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * CurveMaker ignition program main class
 */
public class CM1 extends JPanel
{
	/**
	 * Build flags, read while the panels are being made. InternalVersion adds the factory data and
	 * the assembly and stdout options. OEMVersion adds the PIN controls, twostep the launch field
	 * and reverselimit the reverse limit field. TPSVersion adds the TPS calibration panels, the 3D
	 * map option and the Part curve tab. Changing a flag affects only panels built after the
	 * change.
	 */
	private boolean InternalVersion = false;
	private boolean OEMVersion = true;
	private boolean twostep = true;
	private boolean reverselimit = false;
	private boolean TPSVersion = false;

	/**
	 * Major, minor and patch numbers. The frame title uses only the first two, giving "3.1". The
	 * About tab adds the third when it is not zero, giving "3.1.1". The array itself is handed to
	 * both print classes.
	 */
	final static int[] version =
	{
		3, 1, 1
	};

	/**
	 * The single configuration sheet shared by every tab. It holds the curve folder, the four
	 * curve sheets, the TPS points and limits, and it runs the serial exchanges. Loading a
	 * configuration copies into this object rather than replacing it, so every listener that
	 * captured curveconfig keeps seeing current data.
	 */
	ConfigSheet curveconfig = new ConfigSheet();
	// The curve folder is made before the choosers open in it and the curve files are read from it.
	{
		new File(curveconfig.dir).mkdirs();
	}

	/**
	 * Ten slots, but makeConfigPanel creates only entries 2, 3, 4, 6 and 7; the others stay null.
	 * Entry 3 turns on the assembly listing during a send, and entry 4 turns on stderr tracing in
	 * the comm methods. The array reaches ImagePanel before its entries exist, because the
	 * constructor builds the Config tab last.
	 */
	JCheckBox[] config = new JCheckBox[10];
	/**
	 * Holds "Auto Detect" followed by the serial port names found when the Config tab is built.
	 * Every comm method reads this selection to decide which ports to try.
	 */
	private JComboBox portNameList = new JComboBox();
	/**
	 * Holds the choices "1" and "2". Its selection is passed to both the assembly listing and the
	 * curve send.
	 */
	private JComboBox tachMode = new JComboBox();
	JComboBox fireMode = new JComboBox();
	JComboBox advanceMode = new JComboBox();
	/**
	 * Curve chooser shared by all four curve tabs. Each save or load sets the title and
	 * preselected file before showing the chooser and cancels the selection afterwards, so one
	 * tab's choice does not carry into the next tab's dialog.
	 */
	JFileChooser fc = new JFileChooser(curveconfig.dir);
	/**
	 * Separate chooser for configuration files, so its filter and last folder stay apart from the
	 * curve chooser's.
	 */
	private JFileChooser configChooser = new JFileChooser(curveconfig.dir);
	/**
	 * The last curve file chosen in any tab. Every save or load reassigns it, and nothing else
	 * reads it between calls.
	 */
	File curveFile = null;
	private File configFile = null;
	private int lastChoice = 0;
	/**
	 * Default file for each sheet: the sheet ID plus ".dtk" in the curve folder, so an ID of X
	 * becomes X.dtk there. The constructor loads each sheet from its file before the panels are
	 * built.
	 */
	private File curve1File =
		new File(curveconfig.dir, curveconfig.Curve1.ID + ".dtk");
	private File curve2File =
		new File(curveconfig.dir, curveconfig.Curve2.ID + ".dtk");
	private File curve3File =
		new File(curveconfig.dir, curveconfig.Curve3.ID + ".dtk");
	private File curve4File =
		new File(curveconfig.dir, curveconfig.Curve4.ID + ".dtk");
	/**
	 * Relative path, so it resolves against the working directory. It is read at startup and
	 * rewritten only after the device confirms a PIN change.
	 */
	private File securityFile = new File("security.txt");

	final static Color bg = Color.white;
	final static Color fg = Color.black;
	/**
	 * Built from the first two version numbers only, for the frame title.
	 */
	static String ver =
		String.valueOf(version[0]) + "." + String.valueOf(version[1]);
	/**
	 * Static and created when the class loads, so main can add the panel and show the frame
	 * without keeping an instance field.
	 */
	final static JFrame frame = new JFrame("CurveMaker v" + ver);
	/**
	 * Shared by every comm method. Each call reassigns them while scanning, so afterwards they
	 * refer to the last port tried.
	 */
	static Enumeration portList;
	static CommPortIdentifier portId;
	static SerialPort serialPort;
	static OutputStream outputStream;
	static InputStream inputStream;

	/**
	 * Starts as the ConfigSheet default. It is replaced by loadSecurityPIN, by the password field
	 * on focus loss, and by a confirmed PIN change. Every device command sends this value.
	 */
	String securityPIN = ConfigSheet.PINDEFAULT;
	/**
	 * Fixed PIN width. PINs are padded with zero chars or cut to this length before they are
	 * stored or written.
	 */
	final int PINLENGTH = ConfigSheet.PINLENGTH;

	ImageIcon icon = new ImageIcon("middle.gif");

	/**
	 * Final so listeners can read the selected index and swap tabs. Indices are About 0, Curve1 to
	 * Curve4 at 1 to 4, Diagnostics 5 and Config 6.
	 */
	final JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Build the tabbed GUI.
	 */
	public CM1()
	{
		// set Curve file filter
		fc.addChoosableFileFilter(new CurveFilter());
		// Each chooser gets its own filter: CurveFilter for curve files and ConfigFilter for
		// configuration files.
		configChooser.addChoosableFileFilter(new ConfigFilter());

		// load default curves from files (if present)
		loadCurves(curveconfig.Curve1, curve1File);
		// The loads run before any panel is built, so the curve tabs start from the file values. A
		// missing or unreadable file returns -1, which is ignored here, and that sheet keeps its
		// existing contents.
		loadCurves(curveconfig.Curve2, curve2File);
		loadCurves(curveconfig.Curve3, curve3File);
		loadCurves(curveconfig.Curve4, curve4File);
		// Must come before makeDiagnosticsPanel, which seeds its password field from securityPIN.
		loadSecurityPIN(securityFile);

		// Each make method builds a new component tree. The config-load handler calls the same
		// methods again to replace tabs.
		Component panel1 = makeHomePanel();
		tabbedPane.addTab("About", icon, panel1, "About CurveMaker");
		tabbedPane.setSelectedIndex(0);

		Component panel2 = makeCurvePanel(curveconfig.Curve1);
		tabbedPane.addTab("Curve1", icon, panel2, "Ignition Settings");

		Component panel3 = makeCurvePanel(curveconfig.Curve2);
		tabbedPane.addTab("Curve2", icon, panel3, "Ignition Settings");

		Component panel4 = makeCurvePanel(curveconfig.Curve3);
		tabbedPane.addTab("Curve3", icon, panel4, "Ignition Settings");

		Component panel5 = makeCurvePanel(curveconfig.Curve4);
		tabbedPane.addTab("Curve4", icon, panel5, "Ignition Settings");

		Component panel6 = makeDiagnosticsPanel();
		tabbedPane.addTab(
			"Diagnostics",
			icon,
			panel6,
			"Diagnostics Display");

		// Built last, so the config check boxes do not exist while the curve panels are created.
		// The curve panels hold the same array and see the entries once this call fills them.
		Component panel7 = makeConfigPanel();
		tabbedPane.addTab(
			"Config",
			icon,
			panel7,
			"Program Configuration Settings");

		// Add content to the window.
		this.setLayout(new GridLayout(1, 1));
		// A 1-by-1 grid lets the tabbed pane fill the whole panel.
		this.add(tabbedPane);
	}
	/**
	* Fill container with home info page
	*/
	protected Component makeHomePanel()
	{
		// Stacks four rows in a GridBagLayout: the logo, the version and model lines, the contact
		// lines, and the web line. The equal weighty of 0.5 on each row spreads any spare height
		// evenly.
		JPanel panel = new JPanel(false);
		JPanel info = new JPanel(false);
		info.setLayout(new GridLayout(0, 1));
		JPanel intro = new JPanel(false);
		intro.setLayout(new GridLayout(0, 1));
		// For version {3,1,1} this gives "3.1", and the check below extends it to "3.1.1". A patch
		// number of 0 leaves "3.1".
		String v = String.valueOf(version[0]) + "." + String.valueOf(version[1]);
		if (version[2] != 0)
		{
			v = v + "." + String.valueOf(version[2]);
		}
		JLabel vLabel = new JLabel("CurveMaker v" + v);
		// The model text comes from the loaded configuration, which is one reason the config-load
		// handler rebuilds this tab.
		JLabel modelLabel = new JLabel(curveconfig.Model);
		JLabel l1 = new JLabel("Acme Ignition");
		JLabel l2 = new JLabel("100 Example Rd.");
		JLabel l3 = new JLabel("Springfield, ST 00000");
		JLabel l4 = new JLabel("(555)555-0100");
		JLabel l5 = new JLabel("Visit our website at http://www.acme-ignition.example/");
		info.setBackground(bg);
		info.setForeground(fg);
		intro.setBackground(bg);
		intro.setForeground(fg);
		vLabel.setHorizontalAlignment(SwingConstants.CENTER);
		modelLabel.setHorizontalAlignment(SwingConstants.CENTER);
		l1.setHorizontalAlignment(SwingConstants.CENTER);
		l2.setHorizontalAlignment(SwingConstants.CENTER);
		l3.setHorizontalAlignment(SwingConstants.CENTER);
		l4.setHorizontalAlignment(SwingConstants.CENTER);
		l5.setHorizontalAlignment(SwingConstants.CENTER);
		info.add(l1);
		info.add(l2);
		info.add(l3);
		info.add(l4);
		intro.add(vLabel);
		intro.add(modelLabel);
		// Loaded from the working directory. An ImageIcon for a missing file has no image, so the
		// label shows nothing and no exception is thrown.
		ImageIcon titleImage = new ImageIcon("./dynafire.jpg");
		JLabel logo = new JLabel(titleImage);

		panel.setBackground(bg);
		panel.setForeground(fg);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);

		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.5;
		gridbag.setConstraints(logo, c);
		panel.add(logo);

		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 0.5;
		gridbag.setConstraints(intro, c);
		panel.add(intro);

		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 0.5;
		gridbag.setConstraints(info, c);
		panel.add(info);

		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0.5;
		gridbag.setConstraints(l5, c);
		panel.add(l5);

		return panel;
	}

	/**
	 * Fill container with Diagnostics data and reset data
	 */
	protected Component makeDiagnosticsPanel()
	{
		// One Diagnostics object per built panel. The download and reset handlers fill it, then
		// copy every value into the final labels below. Rebuilding the tab starts again with a
		// new, unread object.
		final Diagnostics diagnostics = new Diagnostics();
		JPanel panel = new JPanel(false);
		JPanel dataPanel = new JPanel(false);
		JPanel factoryPanel = new JPanel(false);
		JPanel resetPanel = new JPanel(false);
		JPanel buttonPanel = new JPanel(false);
		JPanel securityPanel = new JPanel(false);
		JLabel l0 = new JLabel("Diagnostics Display");
		final JCheckBox[] resetBox = new JCheckBox[6];
		// Seeded from securityPIN, which the constructor has already loaded from the PIN file.
		final JPasswordField securityField = new JPasswordField(securityPIN);
		JLabel pinLabel = new JLabel("Security PIN");
		// When the field loses focus, its text becomes the active PIN, cut or zero-padded to
		// PINLENGTH. For a width of 6, typing "42" stores "42" followed by four zero chars.
		// Nothing is written to the PIN file here.
		securityField.addFocusListener(new FocusListener()
			{
				char[] password = new char[PINLENGTH];
				char[] temppwd = new char[PINLENGTH];
				public void focusGained(FocusEvent e)
				{

				}
				public void focusLost(FocusEvent e)
				{
					temppwd = securityField.getPassword();
					// Copies at most PINLENGTH chars and fills the rest with zero chars, so a
					// longer entry is cut to the first PINLENGTH characters.
					for (int i = 0; i < PINLENGTH; i++)
					{
						if (i < temppwd.length)
						{
							password[i] = temppwd[i];
						}
						else
						{
							password[i] = 0;
						}
					}
					if (securityPIN == null)
					{
						securityPIN = new String(curveconfig.PINDEFAULT);
					}
					securityPIN = String.valueOf(password, 0, PINLENGTH);
				}
			});
		// Receives the same Diagnostics object. Both handlers call update on it after each device
		// read so the chart follows the labels.
		final RPMDiagnosticsPanel RPMPanel = new RPMDiagnosticsPanel(diagnostics);
		JLabel l1 = new JLabel("Number of Engine Starts ");
		// Labels are final so the handlers can rewrite them. At build time they show the new
		// object's values, before any download.
		final JLabel l1a = new JLabel(String.valueOf(diagnostics.getNumberOfStarts()));
		JLabel l1b = new JLabel(" starts");
		JLabel l2 = new JLabel("Total Time Engine at WOT ");
		final JLabel l2a = new JLabel(String.valueOf(diagnostics.getTimeAtWOT(2)));
		JLabel l2b = new JLabel(" hours");
		JLabel l3 = new JLabel("Total Operating time ");
		final JLabel l3a = new JLabel(String.valueOf(diagnostics.getTimeRunning(2)));
		JLabel l3b = new JLabel(" hours");
		JLabel l4 = new JLabel("Longest Continuous WOT Operation ");
		final JLabel l4a = new JLabel(String.valueOf(diagnostics.getLongestWOT(2)));
		JLabel l4b = new JLabel(" seconds");
		JLabel l4c = new JLabel("              ending at ");
		final JLabel l4d = new JLabel(String.valueOf(diagnostics.getLongestWOTRPM()));
		JLabel l4e = new JLabel(" RPM");
		JLabel l5 = new JLabel("Maximum Engine Speed ");
		final JLabel l5a = new JLabel(String.valueOf(diagnostics.getMaxRPM()));
		JLabel l5b = new JLabel(" RPM");
		JLabel l6 = new JLabel("Time Near Rev Limit ");
		final JLabel l6a = new JLabel(String.valueOf(diagnostics.getTimeAtRevLimit(2)));
		JLabel l6b = new JLabel(" seconds");
		JLabel l7 = new JLabel("Programmed Rev Limit ");
		final JLabel l7a = new JLabel(String.valueOf(diagnostics.getRevLimit()));
		JLabel l7b = new JLabel(" RPM");
		JLabel f1 = new JLabel("Minimum Programmed Dead Revs ");
		final JLabel f1a = new JLabel(String.valueOf(diagnostics.getMinDeadRevs()));
		JLabel f1b = new JLabel(" revolutions");
		JLabel f2 = new JLabel("Minimum Programmed Rev Limit ");
		final JLabel f2a = new JLabel(String.valueOf(diagnostics.getMinRevLimit()));
		JLabel f2b = new JLabel(" RPM");
		JLabel f3 = new JLabel("Maximum Programmed Rev Limit ");
		final JLabel f3a = new JLabel(String.valueOf(diagnostics.getMaxRevLimit()));
		JLabel f3b = new JLabel(" RPM");
		JLabel f4 = new JLabel("Number of times Programmed ");
		final JLabel f4a = new JLabel(String.valueOf(diagnostics.getNumberOfPrograms()));
		JLabel f4b = new JLabel(" times");
		JLabel f5 = new JLabel("Number of Starts Reset ");
		final JLabel f5a = new JLabel(String.valueOf(diagnostics.getNumberOfStartsResets()));
		JLabel f5b = new JLabel(" times");
		JLabel f6 = new JLabel("Time at WOT Reset ");
		final JLabel f6a = new JLabel(String.valueOf(diagnostics.getTimeAtWOTResets()));
		JLabel f6b = new JLabel(" times");
		JLabel f7 = new JLabel("Longest WOT Reset ");
		final JLabel f7a = new JLabel(String.valueOf(diagnostics.getLongestWOTResets()));
		JLabel f7b = new JLabel(" times");
		JLabel f8 = new JLabel("Time at Rev Limit Reset ");
		final JLabel f8a = new JLabel(String.valueOf(diagnostics.getTimeAtRevLimitResets()));
		JLabel f8b = new JLabel(" times");
		JLabel f9 = new JLabel("Max RPM Reset ");
		final JLabel f9a = new JLabel(String.valueOf(diagnostics.getMaxRPMResets()));
		JLabel f9b = new JLabel(" times");
		JLabel f10 = new JLabel("Security PIN ");
		final JLabel stringPIN = new JLabel(diagnostics.getPIN());
		JLabel f0 = new JLabel();
		l1.setHorizontalAlignment(SwingConstants.LEFT);
		l1a.setHorizontalAlignment(SwingConstants.RIGHT);
		l1b.setHorizontalAlignment(SwingConstants.LEFT);
		l2.setHorizontalAlignment(SwingConstants.LEFT);
		l2a.setHorizontalAlignment(SwingConstants.RIGHT);
		l2b.setHorizontalAlignment(SwingConstants.LEFT);
		l3.setHorizontalAlignment(SwingConstants.LEFT);
		l3a.setHorizontalAlignment(SwingConstants.RIGHT);
		l3b.setHorizontalAlignment(SwingConstants.LEFT);
		l4.setHorizontalAlignment(SwingConstants.LEFT);
		l4a.setHorizontalAlignment(SwingConstants.RIGHT);
		l4b.setHorizontalAlignment(SwingConstants.LEFT);
		l4c.setHorizontalAlignment(SwingConstants.LEFT);
		l4d.setHorizontalAlignment(SwingConstants.RIGHT);
		l4e.setHorizontalAlignment(SwingConstants.LEFT);
		l5.setHorizontalAlignment(SwingConstants.LEFT);
		l5a.setHorizontalAlignment(SwingConstants.RIGHT);
		l5b.setHorizontalAlignment(SwingConstants.LEFT);
		l6.setHorizontalAlignment(SwingConstants.LEFT);
		l6a.setHorizontalAlignment(SwingConstants.RIGHT);
		l6b.setHorizontalAlignment(SwingConstants.LEFT);
		l7.setHorizontalAlignment(SwingConstants.LEFT);
		l7a.setHorizontalAlignment(SwingConstants.RIGHT);
		l7b.setHorizontalAlignment(SwingConstants.LEFT);
		f1.setHorizontalAlignment(SwingConstants.LEFT);
		f1a.setHorizontalAlignment(SwingConstants.RIGHT);
		f1b.setHorizontalAlignment(SwingConstants.LEFT);
		f2.setHorizontalAlignment(SwingConstants.LEFT);
		f2a.setHorizontalAlignment(SwingConstants.RIGHT);
		f2b.setHorizontalAlignment(SwingConstants.LEFT);
		f3.setHorizontalAlignment(SwingConstants.LEFT);
		f3a.setHorizontalAlignment(SwingConstants.RIGHT);
		f3b.setHorizontalAlignment(SwingConstants.LEFT);
		f4.setHorizontalAlignment(SwingConstants.LEFT);
		f4a.setHorizontalAlignment(SwingConstants.RIGHT);
		f4b.setHorizontalAlignment(SwingConstants.LEFT);
		f5.setHorizontalAlignment(SwingConstants.LEFT);
		f5a.setHorizontalAlignment(SwingConstants.RIGHT);
		f5b.setHorizontalAlignment(SwingConstants.LEFT);
		f6.setHorizontalAlignment(SwingConstants.LEFT);
		f6a.setHorizontalAlignment(SwingConstants.RIGHT);
		f6b.setHorizontalAlignment(SwingConstants.LEFT);
		f7.setHorizontalAlignment(SwingConstants.LEFT);
		f7a.setHorizontalAlignment(SwingConstants.RIGHT);
		f7b.setHorizontalAlignment(SwingConstants.LEFT);
		f8.setHorizontalAlignment(SwingConstants.LEFT);
		f8a.setHorizontalAlignment(SwingConstants.RIGHT);
		f8b.setHorizontalAlignment(SwingConstants.LEFT);
		f9.setHorizontalAlignment(SwingConstants.LEFT);
		f9a.setHorizontalAlignment(SwingConstants.RIGHT);
		f9b.setHorizontalAlignment(SwingConstants.LEFT);
		f10.setHorizontalAlignment(SwingConstants.LEFT);
		stringPIN.setHorizontalAlignment(SwingConstants.RIGHT);
		f0.setHorizontalAlignment(SwingConstants.LEFT);

		// Three columns per row: caption, right-aligned value, units. The longest-WOT entry uses a
		// second row for the RPM at which it ended.
		dataPanel.setLayout(new GridLayout(0, 3));
		dataPanel.setBackground(bg);
		dataPanel.setForeground(fg);
		dataPanel.setBorder(BorderFactory.createTitledBorder("Data"));
		dataPanel.add(l1);
		dataPanel.add(l1a);
		dataPanel.add(l1b);
		dataPanel.add(l2);
		dataPanel.add(l2a);
		dataPanel.add(l2b);
		dataPanel.add(l3);
		dataPanel.add(l3a);
		dataPanel.add(l3b);
		dataPanel.add(l4);
		dataPanel.add(l4a);
		dataPanel.add(l4b);
		dataPanel.add(l4c);
		dataPanel.add(l4d);
		dataPanel.add(l4e);
		dataPanel.add(l5);
		dataPanel.add(l5a);
		dataPanel.add(l5b);
		dataPanel.add(l6);
		dataPanel.add(l6a);
		dataPanel.add(l6b);
		dataPanel.add(l7);
		dataPanel.add(l7a);
		dataPanel.add(l7b);

		factoryPanel.setLayout(new FlowLayout());
		factoryPanel.setBackground(bg);
		factoryPanel.setForeground(fg);
		JPanel factoryLabelPanel = new JPanel(false);
		JPanel factoryDataPanel = new JPanel(false);
		JPanel factoryUnitsPanel = new JPanel(false);
		factoryLabelPanel.setLayout(new GridLayout(0, 1));
		factoryLabelPanel.setBackground(bg);
		factoryLabelPanel.setForeground(fg);
		factoryDataPanel.setLayout(new GridLayout(0, 1));
		factoryDataPanel.setBackground(bg);
		factoryDataPanel.setForeground(fg);
		factoryUnitsPanel.setLayout(new GridLayout(0, 1));
		factoryUnitsPanel.setBackground(bg);
		factoryUnitsPanel.setForeground(fg);
		// Factory data, including the PIN read back from the device, is shown only in the internal
		// build. Otherwise factoryPanel stays empty and has no border.
		if (InternalVersion)
		{
			factoryLabelPanel.add(f10);
			factoryDataPanel.add(stringPIN);
			factoryUnitsPanel.add(f0);
			factoryLabelPanel.add(f1);
			factoryDataPanel.add(f1a);
			factoryUnitsPanel.add(f1b);
			factoryLabelPanel.add(f3);
			factoryDataPanel.add(f3a);
			factoryUnitsPanel.add(f3b);
			factoryLabelPanel.add(f4);
			factoryDataPanel.add(f4a);
			factoryUnitsPanel.add(f4b);
			factoryLabelPanel.add(f5);
			factoryDataPanel.add(f5a);
			factoryUnitsPanel.add(f5b);
			factoryLabelPanel.add(f6);
			factoryDataPanel.add(f6a);
			factoryUnitsPanel.add(f6b);
			factoryLabelPanel.add(f7);
			factoryDataPanel.add(f7a);
			factoryUnitsPanel.add(f7b);
			factoryLabelPanel.add(f8);
			factoryDataPanel.add(f8a);
			factoryUnitsPanel.add(f8b);
			factoryLabelPanel.add(f9);
			factoryDataPanel.add(f9a);
			factoryUnitsPanel.add(f9b);
			factoryPanel.setBorder(BorderFactory.createTitledBorder("Factory Viewable Data"));
			factoryPanel.add(factoryLabelPanel);
			factoryPanel.add(factoryDataPanel);
			factoryPanel.add(factoryUnitsPanel);
		}
		JButton download = new JButton("Download");
		download.setMnemonic('d');
		download.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Zero delays make the monitor pop up at once. The read itself runs inside
					// this handler on the event thread.
					ProgressMonitor progressMonitor =
						new ProgressMonitor(panel, "", "Read Diagnostics", 0, 100);
					progressMonitor.setProgress(1);
					progressMonitor.setNote("Reading Diagnostics...");
					// don't wait a second before deciding to popup
					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					progressMonitor.setProgress(5);
					// Status codes map to messages: -2 checksum or programming failure, -1
					// communication failure, 100 not found, 1 downloaded. Any other code closes
					// the monitor without a message.
					int retval = readDiagnostics(diagnostics);
					switch (retval)
					{
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Checksum/Programming Failure",
									"Read Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Communication failure",
									"Read Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 100 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Ignition not found",
									"Read Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 1 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Diagnostic data downloaded",
									"Read Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					progressMonitor.close();

					// The labels are refreshed after every attempt, failed or not, so they show
					// whatever the Diagnostics object now holds.
					stringPIN.setText(diagnostics.getPIN());
					l1a.setText(String.valueOf(diagnostics.getNumberOfStarts()));
					l2a.setText(String.valueOf(diagnostics.getTimeAtWOT(2)));
					l3a.setText(String.valueOf(diagnostics.getTimeRunning(2)));
					l4a.setText(String.valueOf(diagnostics.getLongestWOT(2)));
					l4d.setText(String.valueOf(diagnostics.getLongestWOTRPM()));
					l5a.setText(String.valueOf(diagnostics.getMaxRPM()));
					l6a.setText(String.valueOf(diagnostics.getTimeAtRevLimit(2)));
					l7a.setText(String.valueOf(diagnostics.getRevLimit()));
					f1a.setText(String.valueOf(diagnostics.getMinDeadRevs()));
					f2a.setText(String.valueOf(diagnostics.getMinRevLimit()));
					f3a.setText(String.valueOf(diagnostics.getMaxRevLimit()));
					f4a.setText(String.valueOf(diagnostics.getNumberOfPrograms()));
					f5a.setText(String.valueOf(diagnostics.getNumberOfStartsResets()));
					f6a.setText(String.valueOf(diagnostics.getTimeAtWOTResets()));
					f7a.setText(String.valueOf(diagnostics.getLongestWOTResets()));
					f8a.setText(String.valueOf(diagnostics.getTimeAtRevLimitResets()));
					f9a.setText(String.valueOf(diagnostics.getMaxRPMResets()));

					RPMPanel.update(diagnostics);
					panel.repaint();
				}
			});

		JButton print = new JButton("Print");
		print.setMnemonic('p');
		print.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Prints this panel's Diagnostics as last downloaded, together with the config
					// sheet, Curve1, the option boxes and the version.
					new PrintDiagnosticsPanel(
						diagnostics,
						curveconfig,
						curveconfig.Curve1,
						config,
						version).printit();
				}
			});

		JButton reset = new JButton("Reset");
		reset.setMnemonic('r');
		reset.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// create progress monitoring window
					ProgressMonitor progressMonitor =
						new ProgressMonitor(panel, "", "Reset Diagnostics", 0, 100);
					progressMonitor.setProgress(1);
					progressMonitor.setNote("Resetting Diagnostic Data...");
					// don't wait a second before deciding to popup
					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					// resetBox is passed by index, not in on-screen order. A fresh read follows so
					// the labels show the device's values after the reset. Only the reset's status
					// code is reported, not the read's.
					int retval = resetDiagnostics(resetBox);
					progressMonitor.setProgress(50);
					readDiagnostics(diagnostics);
					progressMonitor.setProgress(95);
					// Reset codes: 2 programming failure, -1 communication, 100 not found, -3
					// wrong PIN, 3 success. Any other code shows nothing, but the labels below are
					// still refreshed.
					switch (retval)
					{
						case 2 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Programming failure",
									"Reset Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Communication failure",
									"Reset Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 100 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Ignition not found",
									"Reset Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -3 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Incorrect Security Pin",
									"Reset Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 3 :
							{
								JOptionPane.showMessageDialog(
									panel,
									"Diagnostic Data Reset",
									"Reset Diagnostics",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					stringPIN.setText(diagnostics.getPIN());
					l1a.setText(String.valueOf(diagnostics.getNumberOfStarts()));
					l2a.setText(String.valueOf(diagnostics.getTimeAtWOT(2)));
					l3a.setText(String.valueOf(diagnostics.getTimeRunning(2)));
					l4a.setText(String.valueOf(diagnostics.getLongestWOT(2)));
					l4d.setText(String.valueOf(diagnostics.getLongestWOTRPM()));
					l5a.setText(String.valueOf(diagnostics.getMaxRPM()));
					l6a.setText(String.valueOf(diagnostics.getTimeAtRevLimit(2)));
					l7a.setText(String.valueOf(diagnostics.getRevLimit()));
					f1a.setText(String.valueOf(diagnostics.getMinDeadRevs()));
					f2a.setText(String.valueOf(diagnostics.getMinRevLimit()));
					f3a.setText(String.valueOf(diagnostics.getMaxRevLimit()));
					f4a.setText(String.valueOf(diagnostics.getNumberOfPrograms()));
					f5a.setText(String.valueOf(diagnostics.getNumberOfStartsResets()));
					f6a.setText(String.valueOf(diagnostics.getTimeAtWOTResets()));
					f7a.setText(String.valueOf(diagnostics.getLongestWOTResets()));
					f8a.setText(String.valueOf(diagnostics.getTimeAtRevLimitResets()));
					f9a.setText(String.valueOf(diagnostics.getMaxRPMResets()));
					RPMPanel.update(diagnostics);
					panel.repaint();

					progressMonitor.close();

				}
			});

		JButton changePIN = new JButton("Change PIN");
		changePIN.setMnemonic('c');
		changePIN.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Asks twice. Each prompt repeats, with an error style, while the entry is
					// longer than PINLENGTH. Cancelling either prompt returns null and abandons
					// the change without contacting the device.
					String newPIN =
						JOptionPane.showInputDialog(
							panel,
							"Please enter new PIN",
							"Change PIN",
							JOptionPane.PLAIN_MESSAGE);
					while (newPIN != null && newPIN.length() > PINLENGTH)
					{
						newPIN =
							JOptionPane.showInputDialog(
								panel,
								"Please enter new PIN, Maximum 6 characters",
								"Change PIN",
								JOptionPane.ERROR_MESSAGE);
					}
					// dialog cancelled
					if (newPIN == null)
					{
						return;
					}
					String newPIN2 =
						JOptionPane.showInputDialog(
							panel,
							"Please reenter new PIN",
							"Change PIN",
							JOptionPane.PLAIN_MESSAGE);
					while (newPIN2 != null && newPIN2.length() > PINLENGTH)
					{
						newPIN2 =
							JOptionPane.showInputDialog(
								panel,
								"Please reenter new PIN, Maximum 6 characters",
								"Change PIN",
								JOptionPane.ERROR_MESSAGE);
					}
					// dialog cancelled
					if (newPIN2 == null)
					{
						return;
					}
					// Only matching entries reach the device. changePIN sends the current
					// securityPIN along with the new one, and code -3 is reported as a wrong
					// current PIN.
					if (newPIN.equals(newPIN2))
					{
						System.err.println("new PIN entered");
						// Codes: -2 programming failure, -1 communication or checksum failure, 100
						// not found, -3 wrong current PIN, 1 success. Only code 1 changes the PIN
						// held here.
						int retval = changePIN(newPIN);
						switch (retval)
						{
							case -2 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Programming Failure",
										"Change PIN",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
							case -1 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Communication/Checksum failure",
										"Change PIN",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
							case 100 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Ignition not found",
										"Change PIN",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
							case -3 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Incorrect Current Security Pin",
										"Change PIN",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
							case 1 :
								{
									// Arrays.copyOf pads with zero chars to PINLENGTH, so for
									// width 6 "42" becomes "42" plus four zeros. This matches what
									// the field and the file hold. A failed file save returns -1,
									// which is not reported here.
									securityPIN = String.valueOf(java.util.Arrays.copyOf(newPIN.toCharArray(), PINLENGTH));
									securityField.setText(securityPIN);
									saveSecurityPIN(securityFile);
									JOptionPane.showMessageDialog(
										panel,
										"PIN successfully changed",
										"Change PIN",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
						}
					}
					else
					{
						JOptionPane.showMessageDialog(
							panel,
							"New passwords did not match",
							"change PIN",
							JOptionPane.ERROR_MESSAGE);
					}
				}

			});

		// These indices are what resetDiagnostics hands to the sheet. The panel below shows the
		// boxes in the order 5, 4, 2, 0, 1, 3, so reordering the display must not change the
		// indices.
		resetBox[0] = new JCheckBox("Reset Maximum Engine Speed");
		resetBox[1] = new JCheckBox("Reset Time Near Rev Limit");
		resetBox[2] = new JCheckBox("Reset Longest Continuous WOT Operation");
		resetBox[3] = new JCheckBox("Reset RPM Data");
		resetBox[4] = new JCheckBox("Reset Time Engine at WOT");
		resetBox[5] = new JCheckBox("Reset Number of Starts");

		// Every box starts unchecked, so a reset sends nothing selected until the user ticks a
		// box.
		for (int i = 0; i < resetBox.length; i++)
		{
			resetBox[i].setSelected(false);
			resetBox[i].setBackground(bg);
			resetBox[i].setForeground(fg);
		}

		resetPanel.setLayout(new GridLayout(0, 1));
		resetPanel.setBackground(bg);
		resetPanel.setForeground(fg);
		resetPanel.setBorder(BorderFactory.createTitledBorder("Reset Data"));
		resetPanel.add(resetBox[5]);
		resetPanel.add(resetBox[4]);
		resetPanel.add(resetBox[2]);
		resetPanel.add(resetBox[0]);
		resetPanel.add(resetBox[1]);
		resetPanel.add(resetBox[3]);

		buttonPanel.setLayout(new GridLayout(0, 1));
		buttonPanel.setBackground(bg);
		buttonPanel.setForeground(fg);
		buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		buttonPanel.add(download);
		buttonPanel.add(print);

		securityPanel.setLayout(new GridLayout(0, 1));
		securityPanel.setBackground(bg);
		securityPanel.setForeground(fg);
		securityPanel.setBorder(BorderFactory.createEtchedBorder());
		// The PIN label, field and change button appear only in the OEM build. The Reset button is
		// added in every build.
		if (OEMVersion)
		{
			securityPanel.add(pinLabel);
			securityPanel.add(securityField);
			securityPanel.add(changePIN);
		}
		securityPanel.add(reset);

		panel.setBackground(bg);
		panel.setForeground(fg);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);

		// Grid layout: the title spans row 0; row 1 holds the data and the download and print
		// column; row 2 holds the RPM panel; row 3 holds the factory, reset and security panels.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.gridheight = 1;
		c.weighty = 0.0;
		c.weightx = 1;
		gridbag.setConstraints(l0, c);
		panel.add(l0);

		c.gridx = 0;
		c.gridy = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1;
		c.weighty = 0.0;
		gridbag.setConstraints(dataPanel, c);
		panel.add(dataPanel);

		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 1;
		gridbag.setConstraints(buttonPanel, c);
		panel.add(buttonPanel);

		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 1;
		gridbag.setConstraints(securityPanel, c);
		panel.add(securityPanel);

		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 1;
		gridbag.setConstraints(RPMPanel, c);
		panel.add(RPMPanel);

		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		gridbag.setConstraints(factoryPanel, c);
		panel.add(factoryPanel);

		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1;
		c.weighty = 0;
		gridbag.setConstraints(resetPanel, c);
		panel.add(resetPanel);

		return panel;
	}

	

	/**
	 * Fill container with Configuration information
	 */
	protected Component makeConfigPanel()
	{
		JPanel panel = new JPanel(false);
		JPanel programSettings = new JPanel(false);
		JPanel switchSettings = new JPanel(false);
		JPanel fileOptions = new JPanel(false);
		JPanel auxSettings = new JPanel(false);
		JPanel auxInfo = new JPanel(false);
		// Current TPS is set to 0 on every build, so the starting percentage is
		// 100*(0-closed)/range. With closed 20 and open 220, that is -2000/200 = -10%.
		int closed = curveconfig.getClosedTPS();
		int current = 0;
		curveconfig.setCurrentTPS(current);
		int open = curveconfig.getOpenTPS();
		// The calibration width that every percentage below divides by. It is recomputed each time
		// an endpoint moves.
		int TPS_range = open - closed;
		final JPanel TPSCalibration = new JPanel(false);
		final JPanel TPSSettings = new JPanel(false);
		JLabel label1 = new JLabel("Full Throttle TPS Voltage");
		JLabel label2 = new JLabel("Closed Throttle TPS Voltage");
		JLabel label3 = new JLabel("Current TPS Voltage");
		JLabel label4 = new JLabel("TPS V");
		JLabel label5 = new JLabel("TPS %");
		// Voltage text: the reading divided by 0.512, truncated to an int, then divided by 100.0.
		// A reading of 128 gives 250, shown as "2.5 V". A reading of 200 gives 390.625, truncated
		// to 390, shown as "3.9 V".
		final JLabel openTPSVoltage =
			new JLabel(
				String.valueOf(
					((int) (open / 0.512)) / 100.0)
					+ " V");
		final JLabel closedTPSVoltage =
			new JLabel(
				String.valueOf(
					((int) (closed / 0.512)) / 100.0)
					+ " V");
		final JLabel currentTPSVoltage =
			new JLabel(
				String.valueOf(
					((int) (current / 0.512)) / 100.0)
					+ " V");
		// Integer division truncates. With closed 20, open 220 and a point at 170, the result is
		// 100*150/200 = 75%. A point at 171 gives 15100/200 = 75 as well.
		int TPS_percent = 100 * (current - closed) / TPS_range;
		final JLabel currentTPSVoltagePercent =
			new JLabel(String.valueOf(TPS_percent) + "%");
		JLabel label6 = new JLabel("Full TPS Point");
		JLabel label7 = new JLabel("Part TPS Point");
		final JLabel fullTPSVoltage =
			new JLabel(
				String.valueOf(
					((int) (curveconfig.TPS[1] / 0.512)) / 100.0)
					+ " V");
		// TPS[1] is the full-throttle breakpoint and TPS[0] the part-throttle breakpoint, per the
		// labels and set buttons below.
		TPS_percent = 100 * (curveconfig.TPS[1] - closed) / TPS_range;
		final JLabel fullTPSVoltagePercent =
			new JLabel(String.valueOf(TPS_percent) + "%");
		final JLabel partTPSVoltage =
			new JLabel(
				String.valueOf(
					((int) (curveconfig.TPS[0] / 0.512)) / 100.0)
					+ " V");
		TPS_percent = 100 * (curveconfig.TPS[0] - closed) / TPS_range;
		final JLabel partTPSVoltagePercent =
			new JLabel(String.valueOf(TPS_percent) + "%");
		// Swing timer that fires every 500 ms on the event thread. It reads the device only while
		// the Config tab is selected. It is started and stopped only by the Calibrate TPS check
		// box.
		final Timer timer = new Timer(500, new ActionListener()
			{
				// Stops a missing device from raising a dialog on every tick. The first failed
				// read shows one message, and later failures stay silent until a successful read
				// clears the flag.
				boolean shownNoIgnition = false;
				public void actionPerformed(ActionEvent e)
				{
					if (tabbedPane.getSelectedIndex()
						== tabbedPane.indexOfTab("Config"))
					{
						int tps = getTPSValue();
						if (tps > -1)
						{
							curveconfig.setCurrentTPS(tps);
							currentTPSVoltage.setText(
								String.valueOf((int) (tps / 0.512) / 100.0)
									+ " V");
							// The range is recomputed on each tick because the calibrate buttons
							// can move either endpoint while the timer runs.
							int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
							int TPS_percent =
								100
									* (tps - curveconfig.getClosedTPS())
									/ TPS_range;
							currentTPSVoltagePercent.setText(
								String.valueOf(TPS_percent) + "%");
							shownNoIgnition = false;
						}
						else
						{
							if (shownNoIgnition == false)
							{
								curveconfig.setCurrentTPS(0);
								currentTPSVoltage.setText("0.0 V");
								int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
								int TPS_percent =
									100
										* (tps - curveconfig.getClosedTPS())
										/ TPS_range;
								currentTPSVoltagePercent.setText(
									String.valueOf(TPS_percent) + "%");
								JOptionPane.showMessageDialog(
									panel,
									"Ignition not found",
									"Read TPS",
									JOptionPane.PLAIN_MESSAGE);
							}
							shownNoIgnition = true;
						}
						panel.repaint();
					}
				}
			});
		// Coalescing merges ticks that queue up while a slow port scan holds the event thread, so
		// the reads do not run back to back.
		timer.setRepeats(true);
		timer.setCoalesce(true);

		programSettings.setBorder(BorderFactory.createEmptyBorder(10, 30, 30, 30));
		programSettings.setLayout(new BoxLayout(programSettings, BoxLayout.Y_AXIS));
		programSettings.setBackground(bg);
		programSettings.setForeground(fg);
		programSettings.setBorder(BorderFactory.createTitledBorder("Program Settings"));
		auxSettings.setLayout(new BoxLayout(auxSettings, BoxLayout.Y_AXIS));
		auxSettings.setBackground(bg);
		auxSettings.setForeground(fg);
		auxSettings.setBorder(BorderFactory.createTitledBorder("Ignition Settings"));
		fileOptions.setLayout(new BoxLayout(fileOptions, BoxLayout.Y_AXIS));
		fileOptions.setBackground(bg);
		fileOptions.setForeground(fg);
		fileOptions.setBorder(BorderFactory.createTitledBorder("Load/Save Options"));
		switchSettings.setLayout(new BoxLayout(switchSettings, BoxLayout.Y_AXIS));
		switchSettings.setBackground(bg);
		switchSettings.setForeground(fg);
		switchSettings.setBorder(BorderFactory.createTitledBorder("RPM Switches"));
		auxInfo.setLayout(new GridLayout(0, 1));
		auxInfo.setBackground(bg);
		auxInfo.setForeground(fg);
		auxInfo.setBorder(BorderFactory.createTitledBorder("Program Information"));

		// Only these five entries are created. Entry 6 starts selected in the TPS build, and entry
		// 7 starts selected but is not placed on this panel.
		config[2] =
			new JCheckBox("Show all switch selectable curves on graph");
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
		config[6] =
			new JCheckBox("Show 3D Timing Map for current curve");
		config[6].setSelected(false);
		if (TPSVersion)
			config[6].setSelected(true);
		config[6].setBackground(bg);
		config[6].setForeground(fg);
		config[7] = new JCheckBox("Show multiple curves");
		config[7].setSelected(true);
		config[7].setBackground(bg);
		config[7].setForeground(fg);

		JLabel comportLabel = new JLabel("Select Comunication Port");
		comportLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel tachLabel = new JLabel("Tach Pulses per Engine Rev");
		tachLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel tpsLabel = new JLabel("TPS Input Function");
		tpsLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel auxLabel = new JLabel("Aux Input Function");
		auxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		JLabel launchLabel = new JLabel("Launch RPM");
		JLabel revLabel = new JLabel("RPM Limit");
		JLabel revReverseLabel = new JLabel("Reverse RPM Limit");
		JLabel rpm1OnLabel = new JLabel("RPM Switch 1 ON");
		JLabel rpm1OffLabel = new JLabel("RPM Switch 1 OFF");
		JLabel rpm2OnLabel = new JLabel("RPM Switch 2 ON");
		JLabel rpm2OffLabel = new JLabel("RPM Switch 2 OFF");

		// 0 launch, 1 rev limit, 2 reverse rev limit, 3-6 RPM switches
		final WholeNumberField[] aux = new WholeNumberField[7];
		aux[0] =
			new WholeNumberField(curveconfig.getLaunchLimit(), 2);
		aux[1] = new WholeNumberField(curveconfig.getRevLimit(), 2);
		aux[2] =
			new WholeNumberField(curveconfig.getReverseRevLimit(), 2);
		aux[3] = new WholeNumberField(curveconfig.getRpmSwitch1On(), 2);
		aux[4] = new WholeNumberField(curveconfig.getRpmSwitch1Off(), 2);
		aux[5] = new WholeNumberField(curveconfig.getRpmSwitch2On(), 2);
		aux[6] = new WholeNumberField(curveconfig.getRpmSwitch2Off(), 2);

		aux[0].setMaximumSize(new Dimension(120, 25));
		aux[1].setMaximumSize(new Dimension(120, 25));
		aux[2].setMaximumSize(new Dimension(120, 25));
		aux[3].setMaximumSize(new Dimension(120, 25));
		aux[4].setMaximumSize(new Dimension(120, 25));
		aux[5].setMaximumSize(new Dimension(120, 25));
		aux[6].setMaximumSize(new Dimension(120, 25));
		// Ports are listed once, when the tab is built. A port that appears later is still reached
		// through Auto Detect, because every comm method enumerates the ports again on each call.
		portNameList.addItem("Auto Detect");
		// detect available communications ports
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				portNameList.addItem(portId.getName());
			}
		}
		tachMode.addItem("1");
		tachMode.addItem("2");

		// On focus loss each field's value goes through the matching ConfigSheet setter, and the
		// field then shows the setter's return value. The field always displays what the sheet
		// returned, not what was typed.
		aux[0].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[0].setValue(
						curveconfig.setLaunchLimit(aux[0].
							getValue()));
				}
			});
		aux[1].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[1].setValue(
						curveconfig.setRevLimit(aux[1].getValue()));
				}
			});
		aux[2].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[2].setValue(
						curveconfig.setReverseRevLimit(
							aux[2].getValue()));
				}
			});
		aux[3].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[3].setValue(
						curveconfig.setRpmSwitch1On(aux[3].getValue()));
				}
			});
		aux[4].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[4].setValue(
						curveconfig.setRpmSwitch1Off(aux[4].getValue()));
				}
			});
		aux[5].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[5].setValue(
						curveconfig.setRpmSwitch2On(aux[5].getValue()));
				}
			});
		aux[6].addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
				}
				public void focusLost(FocusEvent e)
				{
					aux[6].setValue(
						curveconfig.setRpmSwitch2Off(aux[6].getValue()));
				}
			});

		// A fixed caution message. It is the only content of the Program Information box.
		JTextArea cautionArea = new JTextArea(10, 30);
		cautionArea.setLineWrap(true);
		cautionArea.setWrapStyleWord(true);
		cautionArea.setFont(new Font("Serif", Font.PLAIN, 14));
		cautionArea.setText(
			"   This program was designed to run on a computer with a minimum 800x600 screen resolution and 16 bit color. Lower resolutions will result in a screen that appears chopped off. Some buttons will not be fully displayed, and some fields will be compressed.");

		JButton loadConfig = new JButton("Load Config");
		loadConfig.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					//Handle open button action.
					configChooser.rescanCurrentDirectory();
					configChooser.setDialogTitle("Load Config File");
					int returnVal = configChooser.showOpenDialog(CM1.this);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						// The chosen file is kept in configFile. The load reads it into the
						// existing curveconfig through the restricted object stream.
						configFile = configChooser.getSelectedFile();
						// Code 0 means loaded and -1 means any failure. The refresh below runs for
						// both codes, so the display always reflects the sheet as it now stands.
						int retval = loadConfig(curveconfig, configFile);
						switch (retval)
						{
							case 0 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Configuration loaded",
										"Load Configuration",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
							case -1 :
								{
									JOptionPane.showMessageDialog(
										panel,
										"Failure loading configuration",
										"Load Configuration",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
						}
						// The TPS endpoints and breakpoints may have changed, so their voltages
						// and percentages are recomputed from the sheet using the same formulas as
						// at build time.
						openTPSVoltage.setText(
							String.valueOf(
								((int) (curveconfig.getOpenTPS() / 0.512))
									/ 100.0)
								+ " V");
						closedTPSVoltage.setText(
							String.valueOf(
								((int) (curveconfig.getClosedTPS() / 0.512))
									/ 100.0)
								+ " V");
						fullTPSVoltage.setText(
							String.valueOf(
								((int) (curveconfig.TPS[1] / 0.512)) / 100.0)
								+ " V");
						partTPSVoltage.setText(
							String.valueOf(
								((int) (curveconfig.TPS[0] / 0.512)) / 100.0)
								+ " V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent =
							100 * (curveconfig.TPS[1] - curveconfig.getClosedTPS())
								/ TPS_range;
						int TPS_percent2 =
							100 * (curveconfig.TPS[0] - curveconfig.getClosedTPS())
								/ TPS_range;
						fullTPSVoltagePercent.setText(String.valueOf(TPS_percent) + "%");
						partTPSVoltagePercent.setText(String.valueOf(TPS_percent2) + "%");

						// The aux fields have no link to the sheet other than their focus
						// listeners, so they are written back from the sheet by hand.
						aux[0].setValue(
							curveconfig.getLaunchLimit());
						aux[1].setValue(curveconfig.getRevLimit());
						aux[2].setValue(
							curveconfig.getReverseRevLimit());
						aux[3].setValue(curveconfig.getRpmSwitch1On());
						aux[4].setValue(curveconfig.getRpmSwitch1Off());
						aux[5].setValue(curveconfig.getRpmSwitch2On());
						aux[6].setValue(curveconfig.getRpmSwitch2Off());

						// Tabs 0 to 5 are rebuilt in place so their fields and listeners read the
						// loaded sheets. This index arithmetic assumes the constructor's tab
						// order. The Config tab at index 6 is kept and then reselected, and the
						// curve tabs now use the sheet ID as their tooltip.
						Component panel1 = makeHomePanel();
						tabbedPane.removeTabAt(0);
						tabbedPane.insertTab("About", icon, panel1, "About CurveMaker", 0);

						Component panel2 = makeCurvePanel(curveconfig.Curve1);
						tabbedPane.removeTabAt(1);
						tabbedPane.insertTab(
							"Curve1",
							icon,
							panel2,
							curveconfig.Curve1.ID,
							1);

						Component panel3 = makeCurvePanel(curveconfig.Curve2);
						tabbedPane.removeTabAt(2);
						tabbedPane.insertTab(
							"Curve2",
							icon,
							panel3,
							curveconfig.Curve2.ID,
							2);

						Component panel4 = makeCurvePanel(curveconfig.Curve3);
						tabbedPane.removeTabAt(3);
						tabbedPane.insertTab(
							"Curve3",
							icon,
							panel4,
							curveconfig.Curve3.ID,
							3);

						Component panel5 = makeCurvePanel(curveconfig.Curve4);
						tabbedPane.removeTabAt(4);
						tabbedPane.insertTab(
							"Curve4",
							icon,
							panel5,
							curveconfig.Curve4.ID,
							4);

						// The rebuilt Diagnostics tab gets a new, unread Diagnostics object, and
						// its password field is seeded again from securityPIN.
						Component panel6 = makeDiagnosticsPanel();
						tabbedPane.removeTabAt(5);
						tabbedPane.insertTab(
							"Diagnostics",
							icon,
							panel6,
							"Diagnostics Display",
							5);
						tabbedPane.setSelectedIndex(6);
						panel.repaint();
					}
					//Reset the file chooser for the next time it's shown.
					configChooser.cancelSelection();

				}

			});

		JButton saveConfig = new JButton("Save Config");
		saveConfig.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					//Handle save button action.
					configChooser.rescanCurrentDirectory();
					configChooser.setDialogTitle("Save Config File");
					int returnVal = configChooser.showSaveDialog(CM1.this);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						configFile = configChooser.getSelectedFile();
						// ".dcf" is appended when missing, so choosing "race" saves as race.dcf
						// beside it. A name already ending in ".dcf" is kept. An existing file is
						// replaced without a prompt.
						if (configFile.getName().endsWith(".dcf") == false)
						{
							configFile =
								new File(
									configFile.getAbsoluteFile() + ".dcf");
						}
						// saveConfig returns 0 or -1. Only -1 is reported, so a successful save
						// shows no message.
						int retval = saveConfig(curveconfig, configFile);
						if (retval == -1)
						{
							JOptionPane.showMessageDialog(
								panel,
								"Error saving configuration",
								"Save Configuration",
								JOptionPane.PLAIN_MESSAGE);
						}
					}
				}
			});

		JCheckBox calibrateTPS = new JCheckBox("Calibrate TPS(must plug in ignition first)");
		calibrateTPS.setSelected(false);
		calibrateTPS.setBackground(bg);
		calibrateTPS.setForeground(fg);
		// Ticking the box starts the polling timer and clearing it stops the timer. The calibrate
		// and breakpoint buttons work whether or not the box is ticked.
		calibrateTPS.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						timer.start();
					}

					if (e.getStateChange() == ItemEvent.DESELECTED)
					{
						timer.stop();
					}
				}
			});

		JButton openCalibration = new JButton("Calibrate");
		openCalibration.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The reading is accepted only above the closed point, so open stays greater
					// than closed and the range stays positive. A reading at or below closed that
					// is not -1 is dropped silently. Both breakpoint percentages are recomputed
					// because the range changed.
					int tps = getTPSValue();
					if (tps > -1 && tps > curveconfig.getClosedTPS())
					{
						curveconfig.setCurrentTPS(tps);
						curveconfig.setOpenTPS(tps);
						openTPSVoltage.setText(
							String.valueOf((int) (tps / 0.512) / 100.0)
								+ " V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent2 =
							100 * (curveconfig.TPS[1] - curveconfig.getClosedTPS())
								/ TPS_range;
						int TPS_percent3 =
							100 * (curveconfig.TPS[0] - curveconfig.getClosedTPS())
								/ TPS_range;
						fullTPSVoltagePercent.setText(String.valueOf(TPS_percent2) + "%");
						partTPSVoltagePercent.setText(String.valueOf(TPS_percent3) + "%");

					}
					else if (tps == -1)
					{
						curveconfig.setCurrentTPS(0);
						currentTPSVoltage.setText("0.0 V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent = 100 * (tps - curveconfig.getClosedTPS()) / TPS_range;
						currentTPSVoltagePercent.setText(String.valueOf(TPS_percent) + "%");
						JOptionPane.showMessageDialog(
							panel,
							"Ignition not found",
							"Read TPS",
							JOptionPane.PLAIN_MESSAGE);
					}
					panel.repaint();
				}
			});

		JButton closedCalibration = new JButton("Calibrate");
		closedCalibration.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Mirrors the open calibration. The reading must be below the open point,
					// which keeps the range positive, and both breakpoint percentages are redrawn
					// against the new closed value.
					int tps = getTPSValue();
					if (tps > -1 && tps < curveconfig.getOpenTPS())
					{
						curveconfig.setCurrentTPS(tps);
						curveconfig.setClosedTPS(tps);
						closedTPSVoltage.setText(
							String.valueOf((int) (tps / 0.512) / 100.0)
								+ " V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent2 =
							100 * (curveconfig.TPS[1] - curveconfig.getClosedTPS())
								/ TPS_range;
						int TPS_percent3 =
							100 * (curveconfig.TPS[0] - curveconfig.getClosedTPS())
								/ TPS_range;
						fullTPSVoltagePercent.setText(String.valueOf(TPS_percent2) + "%");
						partTPSVoltagePercent.setText(String.valueOf(TPS_percent3) + "%");
					}
					else if (tps == -1)
					{
						curveconfig.setCurrentTPS(0);
						currentTPSVoltage.setText("0.0 V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent = 100 * (tps - curveconfig.getClosedTPS()) / TPS_range;
						currentTPSVoltagePercent.setText(String.valueOf(TPS_percent) + "%");
						JOptionPane.showMessageDialog(
							panel,
							"Ignition not found",
							"Read TPS",
							JOptionPane.PLAIN_MESSAGE);
					}
					panel.repaint();
				}
			});

		JButton partPointSetting = new JButton("Set Breakpoint");
		partPointSetting.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The part point must lie strictly between the closed point and the full
					// point. Together with the full-point test below, the buttons keep closed <
					// part < full < open once that order holds.
					int tps = getTPSValue();
					if (tps > curveconfig.getClosedTPS() && tps < curveconfig.TPS[1])
					{
						curveconfig.TPS[0] = tps;
						partTPSVoltage.setText(
							String.valueOf((int) (tps / 0.512) / 100.0)
								+ " V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent3 =
							100 * (curveconfig.TPS[0] - curveconfig.getClosedTPS())
								/ TPS_range;
						partTPSVoltagePercent.setText(String.valueOf(TPS_percent3) + "%");

					}
					else if (tps == -1)
					{
						curveconfig.setCurrentTPS(0);
						currentTPSVoltage.setText("0.0 V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent = 100 * (tps - curveconfig.getClosedTPS()) / TPS_range;
						currentTPSVoltagePercent.setText(String.valueOf(TPS_percent) + "%");
						JOptionPane.showMessageDialog(
							panel,
							"Ignition not found",
							"Read TPS",
							JOptionPane.PLAIN_MESSAGE);
					}
					panel.repaint();
				}
			});

		JButton fullPointSetting = new JButton("Set Breakpoint");
		fullPointSetting.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The full point must lie strictly between the part point and the open point.
					// Only its own percentage changes, because the range is unchanged.
					int tps = getTPSValue();
					if (tps > curveconfig.TPS[0] && tps < curveconfig.getOpenTPS())
					{
						curveconfig.TPS[1] = tps;
						fullTPSVoltage.setText(
							String.valueOf((int) (tps / 0.512) / 100.0)
								+ " V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent3 =
							100 * (curveconfig.TPS[1] - curveconfig.getClosedTPS())
								/ TPS_range;
						fullTPSVoltagePercent.setText(String.valueOf(TPS_percent3) + "%");

					}
					else if (tps == -1)
					{
						curveconfig.setCurrentTPS(0);
						currentTPSVoltage.setText("0.0 V");
						int TPS_range = curveconfig.getOpenTPS() - curveconfig.getClosedTPS(); //P_open-P_closed
						int TPS_percent = 100 * (tps - curveconfig.getClosedTPS()) / TPS_range;
						currentTPSVoltagePercent.setText(String.valueOf(TPS_percent) + "%");
						JOptionPane.showMessageDialog(
							panel,
							"Ignition not found",
							"Read TPS",
							JOptionPane.PLAIN_MESSAGE);
					}
					panel.repaint();

				}
			});
		// Maximum sizes only matter to box layouts. These buttons sit in a GridBagLayout with fill
		// BOTH, which sizes them from their cells.
		openCalibration.setMaximumSize(new Dimension(50, 25));
		closedCalibration.setMaximumSize(new Dimension(50, 25));
		partPointSetting.setMaximumSize(new Dimension(50, 25));
		fullPointSetting.setMaximumSize(new Dimension(50, 25));

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		TPSCalibration.setLayout(gridbag);
		TPSCalibration.setBackground(bg);
		TPSCalibration.setForeground(fg);
		TPSCalibration.setBorder(BorderFactory.createTitledBorder("TPS Calibration"));

		// TPS Calibration grid: the check box on row 0, then one row each for the open and closed
		// endpoints, holding a label, the voltage and a Calibrate button.
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(calibrateTPS, c);
		TPSCalibration.add(calibrateTPS);

		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(label1, c);
		TPSCalibration.add(label1);

		c.gridx = 1;
		c.gridy = 1;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(openTPSVoltage, c);
		TPSCalibration.add(openTPSVoltage);

		c.gridx = 2;
		c.gridy = 1;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(openCalibration, c);
		TPSCalibration.add(openCalibration);

		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(label2, c);
		TPSCalibration.add(label2);

		c.gridx = 1;
		c.gridy = 2;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(closedTPSVoltage, c);
		TPSCalibration.add(closedTPSVoltage);

		c.gridx = 2;
		c.gridy = 2;
		c.weighty = 0.0;
		c.weightx = 0.5;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(closedCalibration, c);
		TPSCalibration.add(closedCalibration);

		GridBagLayout gridbag2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		TPSSettings.setLayout(gridbag2);
		TPSSettings.setBackground(bg);
		TPSSettings.setForeground(fg);
		TPSSettings.setBorder(BorderFactory.createTitledBorder("TPS Settings"));

		// TPS Settings grid: headers on row 0 (percent in column 1, volts in column 2), the
		// current reading on row 1, and the full and part points on rows 2 and 3, each with a Set
		// Breakpoint button in column 3.
		c2.gridx = 2;
		c2.gridy = 0;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(label4, c2);
		TPSSettings.add(label4);

		c2.gridx = 1;
		c2.gridy = 0;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(label5, c2);
		TPSSettings.add(label5);

		c2.gridx = 0;
		c2.gridy = 1;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(label3, c2);
		TPSSettings.add(label3);

		c2.gridx = 2;
		c2.gridy = 1;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(currentTPSVoltage, c2);
		TPSSettings.add(currentTPSVoltage);

		c2.gridx = 1;
		c2.gridy = 1;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(currentTPSVoltagePercent, c2);
		TPSSettings.add(currentTPSVoltagePercent);

		c2.gridx = 0;
		c2.gridy = 2;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(label6, c2);
		TPSSettings.add(label6);

		c2.gridx = 1;
		c2.gridy = 2;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(fullTPSVoltagePercent, c2);
		TPSSettings.add(fullTPSVoltagePercent);

		c2.gridx = 2;
		c2.gridy = 2;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(fullTPSVoltage, c2);
		TPSSettings.add(fullTPSVoltage);

		c2.gridx = 3;
		c2.gridy = 2;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(fullPointSetting, c2);
		TPSSettings.add(fullPointSetting);

		c2.gridx = 0;
		c2.gridy = 3;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(label7, c2);
		TPSSettings.add(label7);

		c2.gridx = 1;
		c2.gridy = 3;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(partTPSVoltagePercent, c2);
		TPSSettings.add(partTPSVoltagePercent);

		c2.gridx = 2;
		c2.gridy = 3;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(partTPSVoltage, c2);
		TPSSettings.add(partTPSVoltage);

		c2.gridx = 3;
		c2.gridy = 3;
		c2.weighty = 0.0;
		c2.weightx = 0.5;
		c2.gridwidth = 1;
		c2.fill = GridBagConstraints.BOTH;
		gridbag2.setConstraints(partPointSetting, c2);
		TPSSettings.add(partPointSetting);

		auxInfo.add(cautionArea);

		// Entry 2 is always shown. Entry 6 appears only in the TPS build, and entries 3 and 4 only
		// in the internal build.
		programSettings.add(config[2]);
		if (TPSVersion)
			programSettings.add(config[6]);
		if (InternalVersion)
		{
			programSettings.add(config[3]);
			programSettings.add(config[4]);
		}
		programSettings.add(comportLabel);
		portNameList.setMaximumSize(new Dimension(150, 25));
		programSettings.add(portNameList);
		auxSettings.add(revLabel);
		auxSettings.add(aux[1]);
		// The rev limit field is always shown. The launch and reverse limit fields depend on the
		// build flags, and their focus listeners still exist when hidden.
		if (twostep)
		{
			auxSettings.add(launchLabel);
			auxSettings.add(aux[0]);
		}
		if (reverselimit)
		{
			auxSettings.add(revReverseLabel);
			auxSettings.add(aux[2]);
		}
		switchSettings.add(rpm1OnLabel);
		switchSettings.add(aux[3]);
		switchSettings.add(rpm1OffLabel);
		switchSettings.add(aux[4]);
		switchSettings.add(rpm2OnLabel);
		switchSettings.add(aux[5]);
		switchSettings.add(rpm2OffLabel);
		switchSettings.add(aux[6]);
		loadConfig.setAlignmentX(Component.CENTER_ALIGNMENT);
		loadConfig.setMaximumSize(new Dimension(150, 50));
		fileOptions.add(loadConfig);
		saveConfig.setAlignmentX(Component.CENTER_ALIGNMENT);
		saveConfig.setMaximumSize(new Dimension(150, 50));
		fileOptions.add(saveConfig);

		// Outer grid: four boxes across row 0, the two TPS panels on rows 1 and 2 in the TPS
		// build, and the caution box across row 3.
		GridBagLayout gridbag3 = new GridBagLayout();
		GridBagConstraints c3 = new GridBagConstraints();
		panel.setLayout(gridbag3);
		panel.setBackground(bg);
		panel.setForeground(fg);

		c3.gridx = 0;
		c3.gridy = 0;
		c3.weighty = 0;
		c3.weightx = 0.5;
		c3.gridwidth = 1;
		c3.fill = GridBagConstraints.BOTH;
		gridbag3.setConstraints(programSettings, c3);
		panel.add(programSettings);

		c3.gridx = 1;
		c3.gridy = 0;
		c3.weighty = 0;
		c3.weightx = 0.5;
		c3.gridwidth = 1;
		c3.fill = GridBagConstraints.BOTH;
		gridbag3.setConstraints(auxSettings, c3);
		panel.add(auxSettings);

		c3.gridx = 2;
		c3.gridy = 0;
		c3.weighty = 0;
		c3.weightx = 0.5;
		c3.gridwidth = 1;
		c3.fill = GridBagConstraints.BOTH;
		gridbag3.setConstraints(switchSettings, c3);
		panel.add(switchSettings);

		c3.gridx = 3;
		c3.gridy = 0;
		c3.weighty = 0;
		c3.weightx = 0.5;
		c3.gridwidth = 1;
		c3.fill = GridBagConstraints.BOTH;
		gridbag3.setConstraints(fileOptions, c3);
		panel.add(fileOptions);

		c3.gridx = 0;
		c3.gridy = 3;
		c3.weighty = 1;
		c3.weightx = 1;
		c3.gridwidth = 4;
		c3.gridheight = 1;
		gridbag3.setConstraints(auxInfo, c3);
		panel.add(auxInfo);

		if (TPSVersion)
		{
			c3.gridx = 0;
			c3.gridy = 1;
			c3.weighty = 0.5;
			c3.weightx = 1;
			c3.gridwidth = 4;
			c3.gridheight = 1;
			gridbag3.setConstraints(TPSCalibration, c3);
			panel.add(TPSCalibration);

			c3.gridx = 0;
			c3.gridy = 2;
			c3.weighty = 0.5;
			c3.weightx = 1;
			c3.gridwidth = 4;
			c3.gridheight = 1;
			gridbag3.setConstraints(TPSSettings, c3);
			panel.add(TPSSettings);
		}

		return panel;
	}

	/**
	 * Builds one curve tab bound to CurrentCurve. Fields are filled from the sheet once, here. The
	 * buttons write them back through setSettings and setCurve before drawing, sending or saving.
	 * All tabs share fc, curveconfig and config, but each tab has its own fields, boxes and
	 * ImagePanel.
	 */
	public Component makeCurvePanel(final CurveSheet CurrentCurve)
	{
		final JPanel panel1 = new JPanel();
		// Preselected in the chooser by this tab's save and load, so the dialogs open on the
		// sheet's default .dtk file.
		final File currentCurveFile =
			new File(curveconfig.dir, CurrentCurve.ID + ".dtk");
		JLabel control = new JLabel("Ignition Timing");

		JTabbedPane tabs = new JTabbedPane();

		// Receives this sheet, all four sheets and the option boxes. The handlers repaint it after
		// each change to the sheet.
		final ImagePanel imagepanel =
			new ImagePanel(
				CurrentCurve,
				curveconfig.Curve1,
				curveconfig.Curve2,
				curveconfig.Curve3,
				curveconfig.Curve4,
				config,
				0);

		// Each tab has its own fireMode and advanceMode boxes, set from this curve. They hide
		// the fields of the same names, which the listener classes use.
		final JComboBox fireMode = new JComboBox();
		final JComboBox advanceMode = new JComboBox();
		// Index 0 is single fire and index 1 dual fire. setSettings and getSettings read and write
		// these indices.
		fireMode.addItem("Single Fire");
		fireMode.addItem("Dual Fire");
		if (CurrentCurve.singleFire)
		{
			fireMode.setSelectedIndex(0);
		}
		else
		{
			fireMode.setSelectedIndex(1);
		}
		advanceMode.addItem("degrees advanced");
		advanceMode.addItem("degrees retarded");
		// The sign of the offset picks the direction: positive selects "degrees advanced", zero or
		// negative selects "degrees retarded". The field below shows only the rounded magnitude,
		// so -2.6 shows as 3 with "retarded".
		if (CurrentCurve.rearCylinderOffset > 0)
		{
			advanceMode.setSelectedIndex(0);
		}
		else
		{
			advanceMode.setSelectedIndex(1);
		}
		// Index order matches settingLabels and is what setSettings and getSettings use. When
		// setSettings returns -1, the handlers restore entries 6, 7 and 9 from the sheet.
		final WholeNumberField[] settings = new WholeNumberField[10];
		settings[0] = new WholeNumberField(CurrentCurve.PJOn1, 2);
		settings[1] = new WholeNumberField(CurrentCurve.PJOff1, 4);
		settings[2] = new WholeNumberField(CurrentCurve.PJOn2, 5);
		settings[3] = new WholeNumberField(CurrentCurve.PJOff2, 5);
		settings[4] = new WholeNumberField(CurrentCurve.SLOn, 5);
		settings[5] = new WholeNumberField(CurrentCurve.SLOff, 5);
		settings[6] = new WholeNumberField(CurrentCurve.RevLimit, 5);
		settings[7] = new WholeNumberField(CurrentCurve.deadRevs, 3);
		settings[8] = new WholeNumberField(CurrentCurve.dwellTime, 5);
		settings[9] =
			new WholeNumberField((int) (Math.rint(Math.abs(CurrentCurve.rearCylinderOffset))), 5);
		JLabel[] settingLabels = new JLabel[10];
		settingLabels[0] = new JLabel("PowerJet On 1");
		settingLabels[1] = new JLabel("PowerJet Off 1");
		settingLabels[2] = new JLabel("PowerJet On 2");
		settingLabels[3] = new JLabel("PowerJet Off 2");
		settingLabels[4] = new JLabel("PV Solenoid On");
		settingLabels[5] = new JLabel("PV Solenoid Off");
		settingLabels[6] = new JLabel("RPM Limit");
		settingLabels[7] = new JLabel("Dead Revs");
		settingLabels[8] = new JLabel("Dwell Time");
		settingLabels[9] = new JLabel("Rear Cylinder Offset");
		settingLabels[0].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[1].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[2].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[3].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[4].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[5].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[6].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[7].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[8].setHorizontalAlignment(SwingConstants.RIGHT);
		settingLabels[9].setHorizontalAlignment(SwingConstants.RIGHT);
		JLabel powerjetUnits = new JLabel("rpm");
		powerjetUnits.setHorizontalAlignment(SwingConstants.LEFT);
		JLabel deadrevsUnits = new JLabel("revolutions");
		deadrevsUnits.setHorizontalAlignment(SwingConstants.LEFT);
		JLabel firemodeCaption = new JLabel("Firing Mode");
		firemodeCaption.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel settings1 = new JPanel(false);

		JPanel settings2 = new JPanel(false);

		JPanel cp0_1 = new JPanel(false);

		settings1.setLayout(new GridLayout(0, 2));
		settings1.setBackground(bg);
		settings1.setForeground(fg);

		settings2.setLayout(new GridLayout(0, 2));
		settings2.setBackground(bg);
		settings2.setForeground(fg);

		settings1.add(new JLabel());
		settings1.add(powerjetUnits);
		// Entries 0 to 6 go in the left column, under the rpm unit heading. Entries 7 to 9 and
		// both combo boxes go in the right column.
		for (int i = 0; i < 7; i++)
		{
			settings1.add(settingLabels[i]);
			settings1.add(settings[i]);
		}
		settings2.add(settingLabels[7]);
		settings2.add(settings[7]);
		settings2.add(new JLabel());
		settings2.add(deadrevsUnits);
		settings2.add(settingLabels[8]);
		settings2.add(settings[8]);
		settings2.add(settingLabels[9]);
		settings2.add(settings[9]);
		settings2.add(new JLabel());
		settings2.add(advanceMode);
		settings2.add(firemodeCaption);
		settings2.add(fireMode);

		// Text area fill is the Current curves description
		JTextArea textArea = new JTextArea(2, 40);
		textArea.setFont(new Font("Serif", Font.PLAIN, 14));
		textArea.setText(CurrentCurve.Description);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		final JPanel description = new JPanel(false);

		description.setLayout(new GridLayout(0, 1));
		description.setBackground(bg);
		description.setForeground(fg);
		description.setBorder(BorderFactory.createTitledBorder("Curve Description"));
		description.add(textArea);

		//Data for Curve
		final WholeNumberField[][] curvedata = new WholeNumberField[10][6];

		JLabel wot_rpm = new JLabel("RPM");
		JLabel wot_adv = new JLabel("Advance");
		JLabel part_rpm = new JLabel("RPM");
		JLabel part_adv = new JLabel("Advance");
		JLabel third_rpm = new JLabel("RPM");
		JLabel third_adv = new JLabel("Advance");
		JPanel wot = new JPanel(false);
		JPanel part = new JPanel(false);
		JPanel third = new JPanel(false);
		wot.setLayout(new GridLayout(0, 2));
		wot.setBackground(bg);
		wot.setForeground(fg);
		wot.add(wot_rpm);
		wot.add(wot_adv);
		part.setLayout(new GridLayout(0, 2));
		part.setBackground(bg);
		part.setForeground(fg);
		part.add(part_rpm);
		part.add(part_adv);
		third.setLayout(new GridLayout(0, 2));
		third.setBackground(bg);
		third.setForeground(fg);
		third.add(third_rpm);
		third.add(third_adv);
		for (int i = 0; i < 10; i++)
		{
			curvedata[i][0] = new WholeNumberField(CurrentCurve.Curve[i].RPM, 5);
			curvedata[i][1] = new WholeNumberField(CurrentCurve.Curve[i].ADV, 5);
			curvedata[i][2] = new WholeNumberField(CurrentCurve.Curve2[i].RPM, 5);
			curvedata[i][3] = new WholeNumberField(CurrentCurve.Curve2[i].ADV, 5);
			curvedata[i][4] = new WholeNumberField(CurrentCurve.Curve3[i].RPM, 5);
			curvedata[i][5] = new WholeNumberField(CurrentCurve.Curve3[i].ADV, 5);
			wot.add(curvedata[i][0]);
			wot.add(curvedata[i][1]);
			part.add(curvedata[i][2]);
			part.add(curvedata[i][3]);
			third.add(curvedata[i][4]);
			third.add(curvedata[i][5]);
		}

		JButton advance = new JButton("Advance Timing");
		JButton retard = new JButton("Retard Timing");
		JPanel advanceretard = new JPanel(false);
		advanceretard.setLayout(new GridLayout(0, 1));
		advanceretard.setBackground(bg);
		advanceretard.setForeground(fg);
		advanceretard.add(advance);
		advanceretard.add(retard);
		advance.setMnemonic('A');
		// Adds 1 to the advance columns 1 and 3 (WOT and Part) on all ten rows, then stores the
		// settings and the curve. Column 5 is left as it is.
		advance.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					for (int i = 0; i < 10; i++)
					{
						curvedata[i][1].setValue(curvedata[i][1].getValue() + 1);
						curvedata[i][3].setValue(curvedata[i][3].getValue() + 1);
					}
					// Settings are stored before the curve, as in every other handler. When
					// setSettings returns -1, fields 6, 7 and 9 are refilled from the sheet.
					int retval = CurrentCurve.setSettings(settings, fireMode, advanceMode);
					switch (retval)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Curve Settings out of range: RPM Limit, Dead Revs, or Rear Cylinder Offset",
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								settings[6].setValue(CurrentCurve.RevLimit);
								settings[7].setValue(CurrentCurve.deadRevs);
								settings[9].setValue(
									(int) (Math.rint(Math.abs(CurrentCurve.rearCylinderOffset))));
								break;
							}
					}
					// setCurve returns -1 for an RPM outside minimumRPM to maximumRPM and -2 for a
					// total advance outside minimumAdvance to maximumAdvance. The dialogs quote
					// those limits from the sheet.
					int retval2 = CurrentCurve.setCurve(curvedata, textArea);
					switch (retval2)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid RPM Range "
										+ String.valueOf(CurrentCurve.minimumRPM)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumRPM),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid Total Advance Range : "
										+ String.valueOf(CurrentCurve.minimumAdvance)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumAdvance),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					imagepanel.repaint();
					panel1.repaint();
				}
			});
		retard.setMnemonic('R');
		// Mirror of the advance button: subtracts 1 from columns 1 and 3 on all ten rows, then
		// stores and validates the same way.
		retard.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					for (int i = 0; i < 10; i++)
					{
						curvedata[i][1].setValue(curvedata[i][1].getValue() - 1);
						curvedata[i][3].setValue(curvedata[i][3].getValue() - 1);
					}
					int retval = CurrentCurve.setSettings(settings, fireMode, advanceMode);
					switch (retval)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Curve Settings out of range: RPM Limit, Dead Revs, or Rear Cylinder Offset",
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								settings[6].setValue(CurrentCurve.RevLimit);
								settings[7].setValue(CurrentCurve.deadRevs);
								settings[9].setValue(
									(int) (Math.rint(Math.abs(CurrentCurve.rearCylinderOffset))));
								break;
							}
					}
					int retval2 = CurrentCurve.setCurve(curvedata, textArea);
					switch (retval2)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid RPM Range "
										+ String.valueOf(CurrentCurve.minimumRPM)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumRPM),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid Total Advance Range : "
										+ String.valueOf(CurrentCurve.minimumAdvance)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumAdvance),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					imagepanel.repaint();
					panel1.repaint();
				}
			});

		JLabel breakpoints = new JLabel("Break Points");
		breakpoints.setHorizontalAlignment(SwingConstants.CENTER);
		JPanel curve_settings = new JPanel(false);
		curve_settings.setLayout(new BorderLayout());
		curve_settings.setBackground(bg);
		curve_settings.setForeground(fg);
		curve_settings.add(breakpoints, BorderLayout.NORTH);
		curve_settings.add(tabs, BorderLayout.CENTER);
		curve_settings.add(advanceretard, BorderLayout.SOUTH);
		tabs.addTab("WOT", icon, wot, "WOT curve");
		if (TPSVersion)
			tabs.addTab("Part", icon, part, "Part throttle curve");
		tabs.setSelectedIndex(0);

		JButton update = new JButton("Update Curve");
		JButton print1 = new JButton("Print Curve");
		JButton send = new JButton("Send Curves");
		JButton save = new JButton("Save Curve");
		JButton load = new JButton("Load Curve");

		update.setMnemonic('u');
		// The same two-step store as the advance buttons, with no field changed first. The
		// repaints show whatever the sheet holds afterwards.
		update.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (CurrentCurve.setSettings(settings, fireMode, advanceMode) == -1)
					{
						JOptionPane.showMessageDialog(
							panel1,
							"Curve Settings out of range: RPM Limit, Dead Revs, or Rear Cylinder Offset",
							"Update Curve",
							JOptionPane.PLAIN_MESSAGE);
						settings[6].setValue(CurrentCurve.RevLimit);
						settings[7].setValue(CurrentCurve.deadRevs);
						settings[9].setValue(
							(int) (Math.rint(Math.abs(CurrentCurve.rearCylinderOffset))));
					}
					int retval = CurrentCurve.setCurve(curvedata, textArea);
					switch (retval)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid RPM Range "
										+ String.valueOf(CurrentCurve.minimumRPM)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumRPM),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid Total Advance Range : "
										+ String.valueOf(CurrentCurve.minimumAdvance)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumAdvance),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}

					imagepanel.repaint();
					panel1.repaint();
				}
			});
		print1.setMnemonic('P');
		print1.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Prints this tab's sheet with the config sheet, the option boxes and the
					// version.
					new PrintPanel(curveconfig, CurrentCurve, config, version).printit();
				}
			});
		send.setMnemonic('e');
		send.addActionListener(new ActionListener()
			{
				// Stores this tab's fields first. Then all four sheets are recomputed with
				// calcCurve, because sendCurves hands the whole config sheet to the device
				// exchange. A range error is reported, and the send still goes ahead.
				public void actionPerformed(ActionEvent e)
				{
					ProgressMonitor progressMonitor =
						new ProgressMonitor(panel1, "", "Sending Curves...", 0, 100);
					progressMonitor.setProgress(1);
					progressMonitor.setNote("Sending Curves...");
					// don't wait a second before deciding to popup
					progressMonitor.setMillisToDecideToPopup(0);
					progressMonitor.setMillisToPopup(0);
					if (CurrentCurve.setSettings(settings, fireMode, advanceMode) == -1)
					{
						JOptionPane.showMessageDialog(
							panel1,
							"Curve Settings out of range",
							"Update Curve",
							JOptionPane.PLAIN_MESSAGE);
					}
					int retval2 = CurrentCurve.setCurve(curvedata, textArea);
					switch (retval2)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid RPM Range "
										+ String.valueOf(CurrentCurve.minimumRPM)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumRPM),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid Total Advance Range : "
										+ String.valueOf(CurrentCurve.minimumAdvance)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumAdvance),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					progressMonitor.setProgress(5);
					curveconfig.Curve1.calcCurve();
					curveconfig.Curve2.calcCurve();
					curveconfig.Curve3.calcCurve();
					curveconfig.Curve4.calcCurve();
					progressMonitor.setProgress(10);
					// With entry 3 ticked, the assembly listing is written to curveASM.txt before
					// the send.
					if (config[3].isSelected())
						printCurves();
					// Send codes: 2 programming failure, -1 and 1 communication failure, 100 not
					// found, -3 wrong PIN, 3 success.
					int retval = sendCurves();
					switch (retval)
					{
						case 2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Programming failure",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Communication failure",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 100 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Ignition not found",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -3 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Incorrect Security Pin",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 3 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Curves sent succesfully!",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case 1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Communication failure",
									"Send Curves",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					progressMonitor.close();
				}
			});
		// Only one file may be picked, since each save and load handles a single sheet.
		fc.setMultiSelectionEnabled(false);
		save.setMnemonic('s');
		save.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The fields are stored before the dialog opens, so the file gets the values
					// on screen as setSettings and setCurve accept them.
					CurrentCurve.setSettings(settings, fireMode, advanceMode);

					int retval2 = CurrentCurve.setCurve(curvedata, textArea);
					switch (retval2)
					{
						case -1 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid RPM Range "
										+ String.valueOf(CurrentCurve.minimumRPM)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumRPM),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
						case -2 :
							{
								JOptionPane.showMessageDialog(
									panel1,
									"Valid Total Advance Range : "
										+ String.valueOf(CurrentCurve.minimumAdvance)
										+ " - "
										+ String.valueOf(CurrentCurve.maximumAdvance),
									"Update Curve",
									JOptionPane.PLAIN_MESSAGE);
								break;
							}
					}
					imagepanel.repaint();
					panel1.repaint();

					//Handle save button action.
					fc.rescanCurrentDirectory();
					fc.setDialogTitle("Save " + CurrentCurve.ID);
					fc.setSelectedFile(currentCurveFile);
					int returnVal = fc.showSaveDialog(CM1.this);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						curveFile = fc.getSelectedFile();
						// ".dtk" is appended when missing, so "mycurve" becomes mycurve.dtk.
						// saveCurves returns 0 or -1, and only -1 is reported.
						if (curveFile.getName().endsWith(".dtk") == false)
						{
							curveFile =
								new File(curveFile.getAbsoluteFile() + ".dtk");
						}
						int retval = saveCurves(CurrentCurve, curveFile);
						if (retval == -1)
						{
							JOptionPane.showMessageDialog(
								panel1,
								"Error saving curve",
								"Save Curve",
								JOptionPane.PLAIN_MESSAGE);
						}
					}
					fc.cancelSelection();
				}
			});
		load.setMnemonic('l');
		// Loads into this tab's sheet in place. On code 0 the settings and curve table are copied
		// back into the fields so the tab shows the file. On -1 the fields keep their previous
		// values.
		load.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					//Handle open button action.
					fc.rescanCurrentDirectory();
					fc.setDialogTitle("Load " + CurrentCurve.ID);
					fc.setSelectedFile(currentCurveFile);
					int returnVal = fc.showOpenDialog(CM1.this);
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						curveFile = fc.getSelectedFile();
						int retval = loadCurves(CurrentCurve, curveFile);
						switch (retval)
						{
							case 0 :
								{
									CurrentCurve.getSettings(
										settings,
										fireMode,
										advanceMode);
									CurrentCurve.getCurve(curvedata, textArea);
									imagepanel.repaint();
									panel1.repaint();
									JOptionPane.showMessageDialog(
										panel1,
										"Curve loaded",
										"Load Curve",
										JOptionPane.PLAIN_MESSAGE);

									break;
								}
							case -1 :
								{
									JOptionPane.showMessageDialog(
										panel1,
										"Failure loading curve",
										"Load Curve",
										JOptionPane.PLAIN_MESSAGE);
									break;
								}
						}
					}
					//Reset the file chooser for the next time it's shown.
					fc.cancelSelection();

				}
			});

		cp0_1.setLayout(new GridLayout(0, 1));
		cp0_1.setBackground(bg);
		cp0_1.setForeground(fg);
		cp0_1.add(update);
		cp0_1.add(print1);
		cp0_1.add(send);

		// Read from the working directory. A missing image leaves the label empty.
		final ImageIcon img = new ImageIcon("./dynaperft.jpg");
		final JLabel logo = new JLabel(img);

		JPanel saveLoad = new JPanel(false);
		saveLoad.setLayout(new GridLayout(0, 1));
		saveLoad.setBackground(bg);
		saveLoad.setForeground(fg);
		saveLoad.add(save);
		saveLoad.add(load);
		saveLoad.add(logo);

		panel1.setBackground(bg);
		panel1.setForeground(fg);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel1.setLayout(gridbag);

		// Row 3 holds the settings: RPM values in settings1, the others in settings2.
		c.gridx = 0;
		c.gridy = 3;
		c.weighty = 0.5;
		c.weightx = 0.1;
		gridbag.setConstraints(settings1, c);
		panel1.add(settings1);

		c.gridx = 1;
		c.gridy = 3;
		c.weighty = 0.5;
		c.weightx = 0.1;
		gridbag.setConstraints(settings2, c);
		panel1.add(settings2);

		// The command buttons sit in column 2 and the save, load and logo column in column 3, both
		// on row 2 next to the description.
		c.gridx = 2;
		c.gridy = 2;
		c.weighty = 0.5;
		c.weightx = 0.1;
		gridbag.setConstraints(cp0_1, c);
		panel1.add(cp0_1);

		c.gridx = 3;
		c.gridy = 2;
		c.weighty = 0.5;
		c.weightx = 0.1;
		gridbag.setConstraints(saveLoad, c);
		panel1.add(saveLoad);

		c.gridx = 0;
		c.gridy = 2;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = 2;
		gridbag.setConstraints(description, c);
		panel1.add(description);

		// The chart spans columns 0 to 2 on row 1. Zero weights keep it at its preferred size
		// while the break point tabs beside it take the spare width.
		c.gridx = 0;
		c.gridy = 1;
		c.weighty = 0;
		c.weightx = 0;
		c.gridwidth = 3;
		gridbag.setConstraints(imagepanel, c);
		panel1.add(imagepanel);

		c.gridx = 3;
		c.gridy = 1;
		c.weighty = 0.5;
		c.weightx = 1;
		c.gridwidth = 1;
		gridbag.setConstraints(curve_settings, c);
		panel1.add(curve_settings);

		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 0.1;
		c.weightx = 0;
		c.gridwidth = 3;
		gridbag.setConstraints(control, c);
		panel1.add(control);

		return panel1;
	}

	/**
	 * Load security PIN from file
	 * @param file Security PIN file
	 * @return number of characters read, or -1 on failure
	 */
	public int loadSecurityPIN(File file)
	{
		// The return value is the char count from the single read, or -1.
		int bytes;
		char[] data = new char[PINLENGTH];
		try
		{
			InputStreamReader in = new FileReader(file);
			// Reads up to PINLENGTH chars, and the whole buffer becomes the PIN. A shorter file
			// leaves zero chars at the end: for width 6, a file holding "42" gives "42" plus four
			// zeros and returns 2. An empty file returns -1 and keeps the current PIN.
			bytes = in.read(data, 0, PINLENGTH);
			if (bytes > -1)
				securityPIN = new String(data);
			in.close();
		}
		catch (Exception e)
		{
			// A missing or unreadable file also gives -1, and securityPIN keeps its earlier value.
			bytes = -1;
		}
		return bytes;
	}

	/**
	 * Save security PIN data to file
	 * @param file Security PIN file
	 */
	public int saveSecurityPIN(File file)
	{
		// Returns 0 after writing and -1 if the file cannot be created or written.
		int retval = 0;
		if (securityPIN == null)
		{
			securityPIN = new String(ConfigSheet.PINDEFAULT);
		}
		// Padding changes securityPIN itself. For width 6, "42" becomes "42" plus four zero chars,
		// which is the same form the field and change handler produce.
		if (securityPIN.length() < PINLENGTH)
		{
			securityPIN +=
				String.valueOf(new char[PINLENGTH - securityPIN.length()]);
		}
		try
		{
			OutputStreamWriter out = new FileWriter(file);
			// Exactly PINLENGTH chars are written, so a longer PIN is saved cut to its first
			// PINLENGTH characters.
			out.write(securityPIN, 0, PINLENGTH);
			out.close();
		}
		catch (Exception e)
		{
			retval = -1;
		}
		return retval;
	}

	/**
	 * Load curve data from curve file
	 * @param CurrentCurve Current Curve datasheet into which file is loaded
	 * @param file File to load curves from
	 */
	public int loadCurves(CurveSheet CurrentCurve, File file)
	{
		// Returns 0 on success. Any exception returns -1, including a bad class, a stream that is
		// not an object stream, or an object that is not a CurveSheet.
		int retval = 0;
		// try-with-resources closes the file on every path, including when reading or casting
		// fails.
		try (FileInputStream in = new FileInputStream(file))
		{
			ObjectInput objin = openDataStream(in);
			// copy is called on the existing sheet instead of replacing it, because panels,
			// listeners and curveconfig hold references to this object. Nothing is copied unless
			// readObject and the cast succeed.
			CurrentCurve.copy((CurveSheet) objin.readObject());
			objin.close();
		}
		catch (Exception e)
		{
			retval = -1;
		}
		return retval;
	}

	/**
	 * Save curve settings to a file
	 * @param CurrentCurve Current Curve datasheet whos settings will be saved
	 * @param file File to save curve settings in
	 */
	public int saveCurves(CurveSheet CurrentCurve, File file)
	{
		// The sheet is written with standard serialization. A class that cannot be serialized
		// raises NotSerializableException, which is an IOException, and the method returns -1.
		int retval = 0;
		try (FileOutputStream out = new FileOutputStream(file))
		{
			ObjectOutput objout = new ObjectOutputStream(out);
			objout.writeObject(CurrentCurve);
			objout.close();
		}
		catch (IOException e)
		{
			retval = -1;
		}
		return retval;
	}

	/**
	 * Load program configuration settings from file
	 * @param config Program configuration datasheet
	 * @param file File to load configuration from
	 */
	public int loadConfig(ConfigSheet config, File file)
	{
		// Same scheme as loadCurves, for the configuration sheet: read through the restricted
		// stream, then copied into the given sheet in place.
		int retval = 0;
		try (FileInputStream in = new FileInputStream(file))
		{
			ObjectInput objin = openDataStream(in);
			config.copy((ConfigSheet) objin.readObject());
			objin.close();
		}
		catch (Exception e)
		{
			retval = -1;
		}
		return retval;
	}

	/**
	 * Open an object stream for curve and configuration files that only
	 * resolves the program's own classes, java.lang types, files, colors and
	 * primitive arrays.
	 * @param in stream to read from
	 */
	private ObjectInputStream openDataStream(InputStream in) throws IOException
	{
		// Only classes in CM1's own package, java.lang types, File, Color and primitives may be
		// deserialized from a curve or config file; any other class stops the read with
		// InvalidClassException. loadCurves and loadConfig then report that as -1.
		return new ObjectInputStream(in)
		{
			// Called for each class descriptor in the stream, including those of fields and array
			// elements. super resolves the class first, then arrays are unwrapped to their element
			// type, so int[][] is checked as int and CurveSheet[] as CurveSheet.
			protected Class resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException
			{
				Class c = super.resolveClass(desc);
				Class e = c;
				while (e.isArray())
				{
					e = e.getComponentType();
				}
				// CM1 declares no package, so packageName(CM1.class) is "" and every
				// default-package class passes. "java.lang" must match exactly, so a type in
				// java.lang.reflect is refused.
				String pkg = packageName(e);
				if (e.isPrimitive()
					|| pkg.equals(packageName(CM1.class))
					|| pkg.equals("java.lang")
					|| e == File.class
					|| e == Color.class)
				{
					return c;
				}
				// Thrown from inside readObject. loadCurves and loadConfig catch it together with
				// all other exceptions.
				throw new InvalidClassException(desc.getName(), "Unexpected class in data file");
			}
		};
	}

	/**
	 * Package part of a class name, empty for the default package
	 */
	private static String packageName(Class c)
	{
		// "java.lang.String" gives "java.lang". "CM1" has no dot and gives "".
		String name = c.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(0, dot);
	}

	/**
	 * Save program configuration data to file
	 * @param config Program configuration datasheet
	 * @param file File to save configuration in
	 */
	public int saveConfig(ConfigSheet config, File file)
	{
		// Mirror of saveCurves for the configuration sheet, with the same 0 and -1 results.
		int retval = 0;
		try (FileOutputStream out = new FileOutputStream(file))
		{
			ObjectOutput objout = new ObjectOutputStream(out);
			objout.writeObject(config);
			objout.close();
		}
		catch (IOException e)
		{
			retval = -1;
		}
		return retval;
	}

	/**
	 * Print Assembly code for curves to file
	 * User has the option of generating assembly code while sending curves
	 * to the ignition module.
	 */
	public int printCurves()
	{
		// Always returns 0. Only opening ./curveASM.txt can raise the caught exception, because
		// PrintStream keeps write errors internally. The error is printed only when entry 4 is
		// ticked.
		int retval = 0;
		try
		{
			// Relative path, so the listing lands in the working directory and replaces any
			// earlier listing.
			PrintStream out =
				new PrintStream(new FileOutputStream("./curveASM.txt"));
			curveconfig.printCurves(out, config, tachMode);
			out.close();
		}
		catch (IOException e3)
		{
			if (config[4].isSelected())
			{
				System.err.println("Exception: " + e3.getMessage());
			}
		}
		return retval;
	}

	/**
	 * Send curves to ignition module via com port
	 */
	public int sendCurves()
	{
		// 100 is the code the send handler shows as "Ignition not found". It stays 100 unless a
		// matching port opens and reaches curveconfig.sendCurves.
		int retval = 100;
		portList = CommPortIdentifier.getPortIdentifiers();
		if (config[4].isSelected())
		{
			System.err.println("Entering Send Curves");
		}
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (config[4].isSelected())
			{
				System.err.println("Checking " + portId.getName());
			}
			// A port matches when it is serial and is either the selected name or Auto Detect is
			// selected. Every matching port is tried, not just the first. The Auto Detect test
			// compares by reference, which holds because the selected item is the same string
			// literal that was added.
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					// Waits up to 2000 ms for the port. A port already in use is skipped and the
					// scan moves on.
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					// 9600 baud, 8 data bits, 1 stop bit, no parity, the same in every comm method
					// here. A driver that rejects these settings goes to the outer catch, which
					// closes the port.
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					// Reads give up after 1000 ms. The 540-byte threshold is optional, and when
					// the driver does not support it the reads rely on the timeout alone.
					serialPort.enableReceiveTimeout(1000);
					try
					{
						serialPort.enableReceiveThreshold(540);
					}
					catch (UnsupportedCommOperationException e)
					{
					}
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();

						// The previous code is passed in and replaced by the result. When Auto
						// Detect reaches several ports, the last port reached decides the final
						// code.
						retval =
							curveconfig.sendCurves(
								inputStream,
								outputStream,
								securityPIN,
								config,
								tachMode,
								portId.getName(),
								retval);

						// Streams close before the port. On an IOException only the port is
						// closed, and the scan goes on.
						inputStream.close();
						outputStream.close();
						serialPort.close();
						if (config[4].isSelected())
						{
							System.err.println("CM1 Returnval" + String.valueOf(retval));
						}
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		if (config[4].isSelected())
		{
			System.err.println("Exiting Send Curves");
		}
		return retval;
	}

	/**
	 * Read current TPS value from the ignition module via com port
	 * @return TPS value 0-255, or -1 if no ignition answered
	 */
	public int getTPSValue()
	{
		// Returns 0 to 255 from the first port whose reply passes the identity check, or -1 if
		// none does. The loop stops as soon as tps changes.
		int tps = -1;
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements() && tps == -1)
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					// A 50 ms receive timeout keeps each probe short. The polling timer can call
					// this twice a second on the event thread.
					serialPort.enableReceiveTimeout(50);
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();
						byte buffer[] = new byte[32];
						if (config[4].isSelected())
							System.err.println("Trying Port " + portId.getName());
						// Send identification request command
						outputStream.write(18);
						// One read into a 32-byte buffer. The first identity.length() bytes,
						// decoded with the platform charset, must equal curveconfig.identity;
						// otherwise the port is closed and the scan continues with tps still -1.
						inputStream.read(buffer);
						if (curveconfig.identity.equals(
							new String(buffer, 0, curveconfig.identity.length())))
						{
							if (config[4].isSelected()
								&& curveconfig.identity.equals(
									new String(buffer, 0, curveconfig.identity.length())))
								System.err.println(
									"Acme " + curveconfig.identity + " found on " + portId.getName());
							// Send TPS Value Request command
							outputStream.write(1);
							inputStream.read(buffer);
							// Java bytes are signed, so a reply byte of 200 arrives as -56, and
							// 256 + (-56) restores 200.
							tps = buffer[1];
							if (tps < 0)
								tps = 256 + tps;
							if (config[4].isSelected())
							{
								System.err.println("TPS Returnval" + String.valueOf(tps));
							}
						}
						inputStream.close();
						outputStream.close();
						serialPort.close();
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		return tps;
	}

	/**
	 * Read ignition diagnostics via com port
	 */
	public int readDiagnostics(Diagnostics diagnostics)
	{
		// The same port scan and 100 starting code as sendCurves. curveconfig.readDiagnostics
		// fills the given Diagnostics object and returns the code the download and reset handlers
		// use.
		int retval = 100;
		portList = CommPortIdentifier.getPortIdentifiers();
		if (config[4].isSelected())
		{
			System.err.println("Entering Read Diagnostics()");
		}
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (config[4].isSelected())
			{
				System.err.println("Checking " + portId.getName());
			}
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					serialPort.enableReceiveTimeout(1000);
					try
					{
						serialPort.enableReceiveThreshold(540);
					}
					catch (UnsupportedCommOperationException e)
					{
					}
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();

						// The PIN goes along with the request. With Auto Detect, each reached port
						// may refill the same Diagnostics object.
						retval =
							curveconfig.readDiagnostics(
								inputStream,
								outputStream,
								securityPIN,
								diagnostics,
								config,
								portId.getName(),
								retval);

						inputStream.close();
						outputStream.close();
						serialPort.close();
						if (config[4].isSelected())
						{
							System.err.println("CM1 Returnval" + String.valueOf(retval));
						}
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		if (config[4].isSelected())
		{
			System.err.println("Exiting Read Diagnostics()");
		}
		return retval;
	}

	/**
	 * Send ignition diagnostic reset commands via com port
	 */
	public int resetDiagnostics(JCheckBox[] boxs)
	{
		// The same scan. The check boxes go to the sheet by array index, and the reset handler
		// maps the returned code to its messages.
		int retval = 100;
		portList = CommPortIdentifier.getPortIdentifiers();
		if (config[4].isSelected())
		{
			System.err.println("Entering Reset Diagnostics()");
		}
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (config[4].isSelected())
			{
				System.err.println("Checking " + portId.getName());
			}
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					serialPort.enableReceiveTimeout(1000);
					try
					{
						serialPort.enableReceiveThreshold(540);
					}
					catch (UnsupportedCommOperationException e)
					{
					}
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();
						// The sheet reads which boxes are ticked. This method only supplies the
						// streams, the PIN and the previous code.
						retval =
							curveconfig.resetDiagnostics(
								inputStream,
								outputStream,
								securityPIN,
								config,
								boxs,
								portId.getName(),
								retval);

						inputStream.close();
						outputStream.close();
						serialPort.close();
						if (config[4].isSelected())
						{
							System.err.println("CM1 Returnval" + String.valueOf(retval));
						}
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		if (config[4].isSelected())
		{
			System.err.println("Exiting Reset Diagnostics()");
		}
		return retval;
	}

	/**
	 * Send Change PIN command via com port
	 */
	public int changePIN(String newPIN)
	{
		// The same scan, sending the current securityPIN and the requested PIN. securityPIN is not
		// changed here; the handler replaces it only when the code is 1.
		int retval = 100;
		portList = CommPortIdentifier.getPortIdentifiers();
		if (config[4].isSelected())
		{
			System.err.println("Entering changePIN()");
		}
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (config[4].isSelected())
			{
				System.err.println("Checking " + portId.getName());
			}
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					serialPort.enableReceiveTimeout(1000);
					try
					{
						serialPort.enableReceiveThreshold(540);
					}
					catch (UnsupportedCommOperationException e)
					{
					}
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();
						retval =
							curveconfig.changePIN(
								inputStream,
								outputStream,
								securityPIN,
								newPIN,
								config,
								portId.getName(),
								retval);

						inputStream.close();
						outputStream.close();
						serialPort.close();
						if (config[4].isSelected())
						{
							System.err.println("CM1 Returnval" + String.valueOf(retval));
						}
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		if (config[4].isSelected())
		{
			System.err.println("Exiting Change PIN()");
		}
		return retval;
	}

	/**
	 * Send Curve Select Reset command via com port
	 */
	public int curveSelect()
	{
		// The same scan and 100 starting code, calling the sheet's resetCurveSelect with the
		// current PIN.
		int retval = 100;
		portList = CommPortIdentifier.getPortIdentifiers();
		if (config[4].isSelected())
		{
			System.err.println("Entering curveSelect()");
		}
		while (portList.hasMoreElements())
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (config[4].isSelected())
			{
				System.err.println("Checking " + portId.getName());
			}
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL
				&& (portId.getName().equals(portNameList.getSelectedItem())
					|| portNameList.getSelectedItem() == "Auto Detect"))
			{
				try
				{
					serialPort =
						(SerialPort) portId.open("SimpleWriteApp", 2000);
				}
				catch (PortInUseException e)
				{
					continue;
				}
				try
				{
					serialPort.setSerialPortParams(
						9600,
						SerialPort.DATABITS_8,
						SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);
					serialPort.enableReceiveTimeout(1000);
					try
					{
						serialPort.enableReceiveThreshold(540);
					}
					catch (UnsupportedCommOperationException e)
					{
					}
					try
					{
						outputStream = serialPort.getOutputStream();
						inputStream = serialPort.getInputStream();
						retval =
							curveconfig.resetCurveSelect(
								inputStream,
								outputStream,
								securityPIN,
								config,
								portId.getName(),
								retval);

						inputStream.close();
						outputStream.close();
						serialPort.close();
						if (config[4].isSelected())
						{
							System.err.println("CM1 Returnval" + String.valueOf(retval));
						}
					}
					catch (IOException e)
					{
						serialPort.close();
					}
				}
				catch (UnsupportedCommOperationException e)
				{
					serialPort.close();
				}
			}
		}
		if (config[4].isSelected())
		{
			System.err.println("Exiting Curve Select()");
		}
		return retval;
	}

	/**
	 * Main method executes when CM1 is run as an Application
	 * argument passing not implemented.
	 */
	public static void main(String[] args)
	{
		// The cross-platform look and feel is requested. If that fails, the error is ignored and
		// Swing's default stays in use.
		try
		{
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception e)
		{
		}

		//Add content to the window.
		frame.getContentPane().add(new CM1(), BorderLayout.CENTER);

		//Display the window.
		frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					// Closing the window ends the JVM, which also stops a running TPS timer.
					System.exit(0);
				}
			});
		// 800 by 600 matches the minimum resolution named in the caution text on the Config tab.
		frame.setSize(800, 600);
		frame.setVisible(true);
	}

}
