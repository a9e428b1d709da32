/*
 * Holds one ignition setup and turns it into two outputs: four CurveSheet curves plus sheet-wide
 * values such as CSS and TPS thresholds, charge bytes, a launch limit and a timing retard.
 * printCurves writes the setup as assembler-style text with org, equ and fcb lines. That text is a
 * settings area followed by twelve MAP sections, closed, part and full throttle for each of the
 * four curves. sendCurves pushes the same data through a pair of streams: a probe, three curve
 * blocks built by writeBytes with calcErrorByte checksums, then a 128-byte settings block from
 * createSettingsByte, each waiting for ACK and then NXT. Both outputs read checkBoxes 0, 1 and 5
 * and the TACH selection in the same way, and copy overwrites one sheet from another in place.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class ConfigSheet implements Serializable
{

	/**
	 * Builds the default sheet: shared values first, then four curves. They differ only in their
	 * point tables, descriptions and Curve4's lower rev limit of 9200 against 9600.
	 */
	public ConfigSheet()
	{
		dir = new String("1999 TRX400EX");
		Model = new String("1999- Honda TRX400EX");
		Curve1 = new CurveSheet("Curve 1", Color.green);
		Curve2 = new CurveSheet("Curve 2", Color.cyan);
		Curve3 = new CurveSheet("Curve 3", Color.magenta);
		Curve4 = new CurveSheet("Curve 4", Color.white);
		// These four values must be set before the curve blocks below, which copy them into each
		// CurveSheet. The curves get plain int copies, so later changes to these fields do not
		// reach them.
		leadingEdge = 28;
		trailingEdge = 0;
		waitangle = 0;
		calcangle = 30;
		// copy, printCurves and createSettingsByte index exactly 0 to 3 here, so the length must
		// stay four. Values above 127 turn negative in the byte cast in createSettingsByte: 252
		// becomes -4, whose low 8 bits still read 252.
		CSS = (new int[] {
			48, 112, 170, 252
		});
		// Three entries, indexed 0 to 2 by copy, printCurves and createSettingsByte.
		TPS = (new int[] {
			60, 150, 252
		});
		// closedTPS, currentTPS and openTPS are only reached through the accessors below and copy.
		// Neither printCurves nor createSettingsByte reads them.
		closedTPS = 0;
		currentTPS = 0;
		openTPS = 255;
		// Divided by 100 when printed and sent, so 12000 goes out as 120.
		launchLimit = 12000;
		timingRetard = 0;
		// copy carries killTimeout over, but neither printCurves nor createSettingsByte writes it
		// out.
		killTimeout = 30;
		// Must hold at least 32 bytes, since copy copies 32 and createSettingsByte places them at
		// settings[80] to settings[111].
		chargebytes = (new byte[] {
			17, 21, 64, 64, 64, 64, 64, 64, 64, 64, 
			64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 
			64, 64, 64, 64, 64, 64, 64, 64, 64, 64, 
			64, 64
		});
		// Each of these is later divided by 100 with integer division and sent as one byte. So
		// 19000 goes out as 190, and 25600 or more no longer fits in a byte.
		Curve1.PJOn1 = 2000;
		Curve1.PJOff1 = 3000;
		Curve1.PJOn2 = 8000;
		Curve1.PJOff2 = 19000;
		Curve1.SLOn = 4000;
		Curve1.SLOff = 5000;
		Curve1.RevLimit = 9600;
		// Curve, Curve2 and Curve3 are filled at indices 0 to 9, so CurveSheet must create them
		// with at least ten slots. In every table the first value rises from 100 to 17100.
		Curve1.Curve[0] = new CurvePoint(100, 8);
		Curve1.Curve[1] = new CurvePoint(1500, 8);
		Curve1.Curve[2] = new CurvePoint(2200, 17);
		Curve1.Curve[3] = new CurvePoint(3300, 28);
		Curve1.Curve[4] = new CurvePoint(4100, 28);
		Curve1.Curve[5] = new CurvePoint(11000, 28);
		Curve1.Curve[6] = new CurvePoint(12000, 28);
		Curve1.Curve[7] = new CurvePoint(13000, 28);
		Curve1.Curve[8] = new CurvePoint(14100, 28);
		Curve1.Curve[9] = new CurvePoint(17100, 28);
		Curve1.Curve2[0] = new CurvePoint(100, 8);
		Curve1.Curve2[1] = new CurvePoint(1500, 8);
		Curve1.Curve2[2] = new CurvePoint(2200, 17);
		Curve1.Curve2[3] = new CurvePoint(3300, 28);
		Curve1.Curve2[4] = new CurvePoint(4100, 28);
		Curve1.Curve2[5] = new CurvePoint(11000, 28);
		Curve1.Curve2[6] = new CurvePoint(12000, 28);
		Curve1.Curve2[7] = new CurvePoint(13000, 28);
		Curve1.Curve2[8] = new CurvePoint(14100, 28);
		Curve1.Curve2[9] = new CurvePoint(17100, 28);
		Curve1.Curve3[0] = new CurvePoint(100, 8);
		Curve1.Curve3[1] = new CurvePoint(1500, 8);
		Curve1.Curve3[2] = new CurvePoint(2200, 17);
		Curve1.Curve3[3] = new CurvePoint(3300, 28);
		Curve1.Curve3[4] = new CurvePoint(4100, 28);
		Curve1.Curve3[5] = new CurvePoint(11000, 28);
		Curve1.Curve3[6] = new CurvePoint(12000, 28);
		Curve1.Curve3[7] = new CurvePoint(13000, 28);
		Curve1.Curve3[8] = new CurvePoint(14100, 28);
		Curve1.Curve3[9] = new CurvePoint(17100, 28);
		// printCurves appends Description straight after the throttle label in each MAP header,
		// with no space between.
		Curve1.Description = new String("1999 TRX400EX broad powerband Dyna curve 1");
		Curve1.leadingEdge = leadingEdge;
		Curve1.trailingEdge = trailingEdge;
		Curve1.waitangle = waitangle;
		Curve1.calcangle = calcangle;
		Curve2.PJOn1 = 2000;
		Curve2.PJOff1 = 3000;
		Curve2.PJOn2 = 8000;
		Curve2.PJOff2 = 19000;
		Curve2.SLOn = 4000;
		Curve2.SLOff = 5000;
		Curve2.RevLimit = 9600;
		Curve2.Curve[0] = new CurvePoint(100, 8);
		Curve2.Curve[1] = new CurvePoint(1500, 8);
		Curve2.Curve[2] = new CurvePoint(2300, 17);
		Curve2.Curve[3] = new CurvePoint(3700, 28);
		Curve2.Curve[4] = new CurvePoint(4100, 28);
		Curve2.Curve[5] = new CurvePoint(11000, 28);
		Curve2.Curve[6] = new CurvePoint(12000, 28);
		Curve2.Curve[7] = new CurvePoint(13000, 28);
		Curve2.Curve[8] = new CurvePoint(14100, 28);
		Curve2.Curve[9] = new CurvePoint(17100, 28);
		Curve2.Curve2[0] = new CurvePoint(100, 8);
		Curve2.Curve2[1] = new CurvePoint(1500, 8);
		Curve2.Curve2[2] = new CurvePoint(2300, 17);
		Curve2.Curve2[3] = new CurvePoint(3700, 28);
		Curve2.Curve2[4] = new CurvePoint(4100, 28);
		Curve2.Curve2[5] = new CurvePoint(11000, 28);
		Curve2.Curve2[6] = new CurvePoint(12000, 28);
		Curve2.Curve2[7] = new CurvePoint(13000, 28);
		Curve2.Curve2[8] = new CurvePoint(14100, 28);
		Curve2.Curve2[9] = new CurvePoint(17100, 28);
		Curve2.Curve3[0] = new CurvePoint(100, 8);
		Curve2.Curve3[1] = new CurvePoint(1500, 8);
		Curve2.Curve3[2] = new CurvePoint(2300, 17);
		Curve2.Curve3[3] = new CurvePoint(3700, 28);
		Curve2.Curve3[4] = new CurvePoint(4100, 28);
		Curve2.Curve3[5] = new CurvePoint(11000, 28);
		Curve2.Curve3[6] = new CurvePoint(12000, 28);
		Curve2.Curve3[7] = new CurvePoint(13000, 28);
		Curve2.Curve3[8] = new CurvePoint(14100, 28);
		Curve2.Curve3[9] = new CurvePoint(17100, 28);
		Curve2.Description = new String("1999 TRX400EX smooth powerband Dyna curve 2");
		Curve2.leadingEdge = leadingEdge;
		Curve2.trailingEdge = trailingEdge;
		Curve2.waitangle = waitangle;
		Curve2.calcangle = calcangle;
		Curve3.PJOn1 = 2000;
		Curve3.PJOff1 = 3000;
		Curve3.PJOn2 = 8000;
		Curve3.PJOff2 = 19000;
		Curve3.SLOn = 4000;
		Curve3.SLOff = 5000;
		Curve3.RevLimit = 9600;
		Curve3.Curve[0] = new CurvePoint(100, 8);
		Curve3.Curve[1] = new CurvePoint(1700, 8);
		Curve3.Curve[2] = new CurvePoint(2500, 17);
		Curve3.Curve[3] = new CurvePoint(3800, 27);
		Curve3.Curve[4] = new CurvePoint(4100, 27);
		Curve3.Curve[5] = new CurvePoint(11000, 27);
		Curve3.Curve[6] = new CurvePoint(12000, 27);
		Curve3.Curve[7] = new CurvePoint(13000, 27);
		Curve3.Curve[8] = new CurvePoint(14100, 27);
		Curve3.Curve[9] = new CurvePoint(17100, 27);
		Curve3.Curve2[0] = new CurvePoint(100, 8);
		Curve3.Curve2[1] = new CurvePoint(1700, 8);
		Curve3.Curve2[2] = new CurvePoint(2500, 17);
		Curve3.Curve2[3] = new CurvePoint(3800, 27);
		Curve3.Curve2[4] = new CurvePoint(4100, 27);
		Curve3.Curve2[5] = new CurvePoint(11000, 27);
		Curve3.Curve2[6] = new CurvePoint(12000, 27);
		Curve3.Curve2[7] = new CurvePoint(13000, 27);
		Curve3.Curve2[8] = new CurvePoint(14100, 27);
		Curve3.Curve2[9] = new CurvePoint(17100, 27);
		Curve3.Curve3[0] = new CurvePoint(100, 8);
		Curve3.Curve3[1] = new CurvePoint(1700, 8);
		Curve3.Curve3[2] = new CurvePoint(2500, 17);
		Curve3.Curve3[3] = new CurvePoint(3800, 27);
		Curve3.Curve3[4] = new CurvePoint(4100, 27);
		Curve3.Curve3[5] = new CurvePoint(11000, 27);
		Curve3.Curve3[6] = new CurvePoint(12000, 27);
		Curve3.Curve3[7] = new CurvePoint(13000, 27);
		Curve3.Curve3[8] = new CurvePoint(14100, 27);
		Curve3.Curve3[9] = new CurvePoint(17100, 27);
		Curve3.Description = new String("1999 TRX400EX retarded timing Dyna curve 3");
		Curve3.leadingEdge = leadingEdge;
		Curve3.trailingEdge = trailingEdge;
		Curve3.waitangle = waitangle;
		Curve3.calcangle = calcangle;
		Curve4.PJOn1 = 2000;
		Curve4.PJOff1 = 3000;
		Curve4.PJOn2 = 8000;
		Curve4.PJOff2 = 19000;
		Curve4.SLOn = 4000;
		Curve4.SLOff = 5000;
		// Printed and sent as 92 unless box 0 makes every slot take Curve1's 96.
		Curve4.RevLimit = 9200;
		Curve4.Curve[0] = new CurvePoint(100, 8);
		Curve4.Curve[1] = new CurvePoint(1700, 8);
		Curve4.Curve[2] = new CurvePoint(2500, 17);
		Curve4.Curve[3] = new CurvePoint(3700, 28);
		Curve4.Curve[4] = new CurvePoint(4100, 28);
		Curve4.Curve[5] = new CurvePoint(11000, 28);
		Curve4.Curve[6] = new CurvePoint(12000, 28);
		Curve4.Curve[7] = new CurvePoint(13000, 28);
		Curve4.Curve[8] = new CurvePoint(14100, 28);
		Curve4.Curve[9] = new CurvePoint(17100, 28);
		Curve4.Curve2[0] = new CurvePoint(100, 8);
		Curve4.Curve2[1] = new CurvePoint(1700, 8);
		Curve4.Curve2[2] = new CurvePoint(2500, 17);
		Curve4.Curve2[3] = new CurvePoint(3700, 28);
		Curve4.Curve2[4] = new CurvePoint(4100, 28);
		Curve4.Curve2[5] = new CurvePoint(11000, 28);
		Curve4.Curve2[6] = new CurvePoint(12000, 28);
		Curve4.Curve2[7] = new CurvePoint(13000, 28);
		Curve4.Curve2[8] = new CurvePoint(14100, 28);
		Curve4.Curve2[9] = new CurvePoint(17100, 28);
		Curve4.Curve3[0] = new CurvePoint(100, 8);
		Curve4.Curve3[1] = new CurvePoint(1700, 8);
		Curve4.Curve3[2] = new CurvePoint(2500, 17);
		Curve4.Curve3[3] = new CurvePoint(3700, 28);
		Curve4.Curve3[4] = new CurvePoint(4100, 28);
		Curve4.Curve3[5] = new CurvePoint(11000, 28);
		Curve4.Curve3[6] = new CurvePoint(12000, 28);
		Curve4.Curve3[7] = new CurvePoint(13000, 28);
		Curve4.Curve3[8] = new CurvePoint(14100, 28);
		Curve4.Curve3[9] = new CurvePoint(17100, 28);
		Curve4.Description = new String("1999 TRX400EX stock curve 4");
		Curve4.leadingEdge = leadingEdge;
		Curve4.trailingEdge = trailingEdge;
		Curve4.waitangle = waitangle;
		Curve4.calcangle = calcangle;
	}

	public int getClosedTPS()
	{
		return closedTPS;
	}

	public int getCurrentTPS()
	{
		return currentTPS;
	}

	public int getOpenTPS()
	{
		return openTPS;
	}

	/**
	 * The setters store the value as given; nothing in this class clamps these values to a range.
	 */
	public void setClosedTPS(int i)
	{
		closedTPS = i;
	}

	public void setCurrentTPS(int i)
	{
		currentTPS = i;
	}

	public void setOpenTPS(int i)
	{
		openTPS = i;
	}

	/**
	 * Overwrites this sheet from configsheet and always returns 0. Strings are shared, since they
	 * are immutable, and curves go through CurveSheet.copy. The three arrays are copied element by
	 * element into this sheet's own arrays, so the sheets keep separate arrays, and both sides
	 * need at least 32, 4 and 3 elements. currentTPS is not copied.
	 */
	public int copy(ConfigSheet configsheet)
	{
		dir = configsheet.dir;
		Model = configsheet.Model;
		Curve1.copy(configsheet.Curve1);
		Curve2.copy(configsheet.Curve2);
		Curve3.copy(configsheet.Curve3);
		Curve4.copy(configsheet.Curve4);
		leadingEdge = configsheet.leadingEdge;
		trailingEdge = configsheet.trailingEdge;
		waitangle = configsheet.waitangle;
		calcangle = configsheet.calcangle;
		closedTPS = configsheet.closedTPS;
		openTPS = configsheet.openTPS;
		launchLimit = configsheet.launchLimit;
		timingRetard = configsheet.timingRetard;
		killTimeout = configsheet.killTimeout;
		for (int i = 0; i < 32; i++)
		{
			chargebytes[i] = configsheet.chargebytes[i];
		}

		for (int i = 0; i < 4; i++)
		{
			CSS[i] = configsheet.CSS[i];
		}

		for (int i = 0; i < 3; i++)
		{
			TPS[i] = configsheet.TPS[i];
		}

		return 0;
	}

	/**
	 * Writes the sheet as text and always returns 0, since PrintStream records write errors
	 * instead of throwing. checkBoxes needs at least six entries because index 5 is read here, and
	 * sendCurves also reads index 4. Each Curvedata array read below must hold at least eight
	 * lines.
	 */
	public int printCurves(PrintStream printstream, JCheckBox checkBoxes[], JComboBox TACH)
	{
		int curvenum = 1;
		printstream.println(";#" + Model);
		printstream.println("\torg\tREVLIMIT1");
		printstream.println("SETTINGSTART\tequ\t*");
		printstream.println(";REVLIMIT1= " + String.valueOf(Curve1.RevLimit));
		// The two tests are complementary. With box 0 selected, Curve1's limit repeats four times,
		// so 9600 gives 96,96,96,96. Otherwise each curve gives its own limit, which is
		// 96,96,96,92 with the defaults.
		if (checkBoxes[0].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.RevLimit / 100) + "," + String.valueOf(Curve1.RevLimit / 100) + "," + String.valueOf(Curve1.RevLimit / 100) + "," + String.valueOf(Curve1.RevLimit / 100));
		}
		if (!checkBoxes[0].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.RevLimit / 100) + "," + String.valueOf(Curve2.RevLimit / 100) + "," + String.valueOf(Curve3.RevLimit / 100) + "," + String.valueOf(Curve4.RevLimit / 100));
		}
		printstream.println(";PJON1,PJOFF1,PJON2,PJOFF2,PJON3,PJOFF3,PJON4,PJOFF4");
		// Box 1 repeats Curve1's PJOn1/PJOff1 pair in all four slots; unselected, each curve gives
		// its own pair. The defaults yield 20,30 four times either way.
		if (checkBoxes[1].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.PJOn1 / 100) + "," + String.valueOf(Curve1.PJOff1 / 100) + "," + String.valueOf(Curve1.PJOn1 / 100) + "," + String.valueOf(Curve1.PJOff1 / 100) + "," + String.valueOf(Curve1.PJOn1 / 100) + "," + String.valueOf(Curve1.PJOff1 / 100) + "," + String.valueOf(Curve1.PJOn1 / 100) + "," + String.valueOf(Curve1.PJOff1 / 100));
		}
		if (!checkBoxes[1].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.PJOn1 / 100) + "," + String.valueOf(Curve1.PJOff1 / 100) + "," + String.valueOf(Curve2.PJOn1 / 100) + "," + String.valueOf(Curve2.PJOff1 / 100) + "," + String.valueOf(Curve3.PJOn1 / 100) + "," + String.valueOf(Curve3.PJOff1 / 100) + "," + String.valueOf(Curve4.PJOn1 / 100) + "," + String.valueOf(Curve4.PJOff1 / 100));
		}
		printstream.println(";PJON5,PJOFF5,PJON6,PJOFF6,PJON7,PJOFF7,PJON8,PJOFF8");
		// Same rule for the second pair, which gives 80,190 four times with the defaults.
		if (checkBoxes[1].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.PJOn2 / 100) + "," + String.valueOf(Curve1.PJOff2 / 100) + "," + String.valueOf(Curve1.PJOn2 / 100) + "," + String.valueOf(Curve1.PJOff2 / 100) + "," + String.valueOf(Curve1.PJOn2 / 100) + "," + String.valueOf(Curve1.PJOff2 / 100) + "," + String.valueOf(Curve1.PJOn2 / 100) + "," + String.valueOf(Curve1.PJOff2 / 100));
		}
		if (!checkBoxes[1].isSelected())
		{
			printstream.println("\tfcb\t" + String.valueOf(Curve1.PJOn2 / 100) + "," + String.valueOf(Curve1.PJOff2 / 100) + "," + String.valueOf(Curve2.PJOn2 / 100) + "," + String.valueOf(Curve2.PJOff2 / 100) + "," + String.valueOf(Curve3.PJOn2 / 100) + "," + String.valueOf(Curve3.PJOff2 / 100) + "," + String.valueOf(Curve4.PJOn2 / 100) + "," + String.valueOf(Curve4.PJOff2 / 100));
		}
		printstream.println(";SLON1,SLOFF1,SLON2,SLOFF2,SLON3,SLOFF3,SLON4,SLOFF4");
		// The SL pairs have no checkbox and always come from each curve separately: 40,50 four
		// times with the defaults.
		printstream.println("\tfcb\t" + String.valueOf(Curve1.SLOn / 100) + "," + String.valueOf(Curve1.SLOff / 100) + "," + String.valueOf(Curve2.SLOn / 100) + "," + String.valueOf(Curve2.SLOff / 100) + "," + String.valueOf(Curve3.SLOn / 100) + "," + String.valueOf(Curve3.SLOff / 100) + "," + String.valueOf(Curve4.SLOn / 100) + "," + String.valueOf(Curve4.SLOff / 100));
		printstream.println(";TACH, MINADVANCE, MAXADVANCE");
		// "1" writes $01 and "2" writes $03 ahead of the edge values. For any other selection no
		// line is written here, and createSettingsByte leaves settings[28] at -1.
		if (TACH.getSelectedItem() == "1")
		{
			printstream.println("\tfcb\t$01," + String.valueOf(Curve1.trailingEdge) + ",$00," + String.valueOf(Curve1.leadingEdge) + ",$00");
		}
		if (TACH.getSelectedItem() == "2")
		{
			printstream.println("\tfcb\t$03," + String.valueOf(Curve1.trailingEdge) + ",$00," + String.valueOf(Curve1.leadingEdge) + ",$00");
		}
		printstream.println("\torg CSS1");
		printstream.println(";CSS1, CSS2, CSS3, CSS4");
		printstream.println("\tfcb\t" + String.valueOf(CSS[0]) + "," + String.valueOf(CSS[1]) + "," + String.valueOf(CSS[2]) + "," + String.valueOf(CSS[3]));
		printstream.println(";TPS1, TPS2, TPS3");
		printstream.println("\tfcb\t" + String.valueOf(TPS[0]) + "," + String.valueOf(TPS[1]) + "," + String.valueOf(TPS[2]));
		printstream.println(";PVPJON");
		// Box 5 controls this one flag byte, which matches settings[40] in the uploaded block.
		if (checkBoxes[5].isSelected())
		{
			printstream.println("\tfcb\t01");
		} else
		{
			printstream.println("\tfcb\t00");
		}
		printstream.println(";AUXMODE");
		// AUXMODE, POINT1/POINT2 and MINRUNRPM are fixed. createSettingsByte writes the same
		// values, with 160 stored as the byte -96.
		printstream.println("\tfcb\t00");
		printstream.println(";TWOSTAGELIMIT = " + String.valueOf(launchLimit));
		printstream.println("\tfcb\t" + String.valueOf(launchLimit / 100));
		printstream.println(";POINT1,POINT2 = 80,160");
		printstream.println("\tfcb\t80,160");
		printstream.println(";RETARDDEG = " + String.valueOf(timingRetard));
		printstream.println("\tfcb\t" + String.valueOf(timingRetard));
		printstream.println(";MINRUNRPM = 400");
		printstream.println("\tfcb\t4");
		printstream.println("SETTINGEND\tequ\t*");
		printstream.println("");
		printstream.println(";Ignition curves");
		printstream.println(";TPS used to determine which of three groups(1-4,5-8,9-12) of curves to use");
		printstream.println(";CSS is used to select one curve from within the group");
		printstream.println(";Both inputs pulled high if not connected, so TPS would select 3rd group,");
		printstream.println("; CSS would select 4th curve.");
		printstream.println("");
		// curvenum runs from 1 to 12 across the twelve MAP sections, so their order here fixes the
		// MAP numbers.
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Closed Throttle" + Curve1.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		// Curvedata3 goes into the closed-throttle maps, Curvedata2 into part throttle and
		// Curvedata into full throttle. sendCurves sends curvebytes3, curvebytes2 and curvebytes
		// in that same order as blocks 1 to 3.
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve1.Curvedata3[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Closed Throttle" + Curve2.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve2.Curvedata3[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Closed Throttle" + Curve3.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve3.Curvedata3[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Closed Throttle" + Curve4.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve4.Curvedata3[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Part Throttle" + Curve1.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve1.Curvedata2[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Part Throttle" + Curve2.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve2.Curvedata2[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Part Throttle" + Curve3.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve3.Curvedata2[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Part Throttle" + Curve4.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve4.Curvedata2[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Full Throttle" + Curve1.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve1.Curvedata[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Full Throttle" + Curve2.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve2.Curvedata[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Full Throttle" + Curve3.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve3.Curvedata[i]);
		}

		printstream.println();
		printstream.println("\torg\tMAP" + String.valueOf(curvenum++));
		printstream.println("# Full Throttle" + Curve4.Description);
		printstream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i = 0; i < 8; i++)
		{
			printstream.println(Curve4.Curvedata[i]);
		}

		printstream.println();
		return 0;
	}

	/**
	 * Uploads the ignition in four blocks: closed-throttle curves, part-throttle curves,
	 * full-throttle curves, then settings. Each block is retried up to five times until the unit
	 * answers ACK, then up to five more reads wait for NXT. The result starts as 0 once the unit
	 * is found and goes up by one per block that gets both ACK and NXT, so 4 means every block
	 * went through. Later blocks still run after a failed one, but a missing ACK makes the result 1
	 * and a missing NXT makes it 2, whichever failed last. If the probe reply does not match, the
	 * caller's returnvalue comes back unchanged.
	 */
	public int sendCurves(InputStream inputstream, OutputStream outputstream, JCheckBox checkBoxes[], JComboBox TACH, String portName, int returnvalue)
	{
		// createSettingsByte fills settings for block 4. Every read reuses reply, and a read may
		// return fewer than 32 bytes, which leaves earlier bytes in place; only reply[0] and
		// reply[2] are ever checked.
		byte settings[] = new byte[128];
		byte reply[] = new byte[32];
		int j = 0;
		int k = 0;
		int errorByte = 0;
		int failed = 0;
		// Both start at NAK so each retry loop runs at least once. They are reset to NAK before
		// every block, so one block's ACK or NXT cannot end the next block's loop early.
		byte nextByte = NAK;
		byte returnByte = NAK;
		try
		{
			// 'F' probes the port; a 'D' in the third reply byte identifies the ignition
			outputstream.write('F');
			inputstream.read(reply);
			if (reply[2] == 'D')
			{
				// Box 4 turns on the progress messages on System.err throughout this method.
				if (checkBoxes[4].isSelected())
				{
					System.err.println("DynaFS found on " + portName);
				}
				returnvalue = 0;
				// The checksum is computed once before the loop, so each retry resends the whole
				// block with the same check byte.
				errorByte = calcErrorByte(0, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3, Curve4.curvebytes3);
				returnByte = NAK;
				// The loop stops after five writes or on ACK. Any other first byte, including NAK,
				// counts as a failed try.
				for (j = 0; j < 5 && returnByte != ACK; j++)
				{
					writeBytes(outputstream, 1, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3, Curve4.curvebytes3, (byte)errorByte);
					inputstream.read(reply);
					returnByte = reply[0];
					if (checkBoxes[4].isSelected())
					{
						System.err.println("Block 1 retry  " + String.valueOf(j) + "  returnbyte  " + String.valueOf(returnByte) + "  errorbyte  " + String.valueOf(errorByte));
					}
				}

				// Both ACK and NXT are needed before a block counts. ACK alone makes the result 2
				// if NXT never arrives.
				if (returnByte == ACK)
				{
					nextByte = NAK;
					// No resend happens here; the unit gets up to five reads to answer NXT after
					// its ACK.
					for (k = 0; k < 5 && nextByte != NXT; k++)
					{
						inputstream.read(reply);
						nextByte = reply[0];
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Ack 1 retry  " + String.valueOf(k) + "  returnbyte  " + String.valueOf(nextByte));
						}
					}

					if (nextByte == NXT)
					{
						returnvalue++;
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Block 1 programmed");
						}
					} else
					{
						failed = 2;
					}
				} else
				{
					failed = 1;
				}
				// Block 2 repeats the block 1 exchange for the curvebytes2 arrays under block
				// number 2.
				errorByte = calcErrorByte(0, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.curvebytes2);
				returnByte = NAK;
				for (j = 0; j < 5 && returnByte != ACK; j++)
				{
					writeBytes(outputstream, 2, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.curvebytes2, (byte)errorByte);
					inputstream.read(reply);
					returnByte = reply[0];
					if (checkBoxes[4].isSelected())
					{
						System.err.println("Block 2 retry  " + String.valueOf(j) + "  returnbyte  " + String.valueOf(returnByte) + "  errorbyte  " + String.valueOf(errorByte));
					}
				}

				if (returnByte == ACK)
				{
					nextByte = NAK;
					for (k = 0; k < 5 && nextByte != NXT; k++)
					{
						inputstream.read(reply);
						nextByte = reply[0];
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Ack 2 retry  " + String.valueOf(k) + "  returnbyte  " + String.valueOf(nextByte));
						}
					}

					if (nextByte == NXT)
					{
						returnvalue++;
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Block 2 programmed");
						}
					} else
					{
						failed = 2;
					}
				} else
				{
					failed = 1;
				}
				// Resetting errorByte and passing it as the seed gives the same checksum as block
				// 1's literal 0 seed.
				errorByte = 0;
				errorByte = calcErrorByte(errorByte, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes);
				returnByte = NAK;
				for (j = 0; j < 5 && returnByte != ACK; j++)
				{
					writeBytes(outputstream, 3, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes, (byte)errorByte);
					inputstream.read(reply);
					returnByte = reply[0];
					if (checkBoxes[4].isSelected())
					{
						System.err.println("Block 3 retry  " + String.valueOf(j) + "  returnbyte  " + String.valueOf(returnByte) + "  errorbyte  " + String.valueOf(errorByte));
					}
				}

				if (returnByte == ACK)
				{
					nextByte = NAK;
					for (k = 0; k < 5 && nextByte != NXT; k++)
					{
						inputstream.read(reply);
						nextByte = reply[0];
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Ack 3 retry  " + String.valueOf(k) + "  returnbyte  " + String.valueOf(nextByte));
						}
					}

					if (nextByte == NXT)
					{
						returnvalue++;
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Block 3 programmed");
						}
					} else
					{
						failed = 2;
					}
				} else
				{
					failed = 1;
				}
				errorByte = 0;
				// createSettingsByte fills settings in place and returns its checksum. This block
				// is written directly below rather than through writeBytes.
				errorByte = createSettingsByte(settings, TACH, checkBoxes, errorByte);
				returnByte = NAK;
				for (j = 0; j < 5 && returnByte != ACK; j++)
				{
					// block header '4' followed by the settings block and its checksum
					outputstream.write('4');
					outputstream.write(settings);
					// write(int) sends only the low 8 bits of errorByte.
					outputstream.write(errorByte);
					inputstream.read(reply);
					returnByte = reply[0];
					if (checkBoxes[4].isSelected())
					{
						System.err.println("Block 4 retry  " + String.valueOf(j) + "  returnbyte  " + String.valueOf(returnByte) + "  errorbyte  " + String.valueOf(errorByte));
					}
				}

				if (returnByte == ACK)
				{
					nextByte = NAK;
					for (k = 0; k < 5 && nextByte != NXT; k++)
					{
						inputstream.read(reply);
						nextByte = reply[0];
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Ack 4 retry  " + String.valueOf(k) + "  returnbyte  " + String.valueOf(nextByte));
						}
					}

					if (nextByte == NXT)
					{
						returnvalue++;
						if (checkBoxes[4].isSelected())
						{
							System.err.println("Block 4 programmed");
						}
					} else
					{
						failed = 2;
					}
				} else
				{
					failed = 1;
				}
			}
		}
		catch (IOException e)
		{
		}
		// An IOException also lands here: the exchange stops at the failing call, and blocks
		// already counted stay counted. Example: blocks 1, 2 and 4 succeed but block 3 never gets
		// ACK. returnvalue counts to 3, but failed is 1, so 1 is returned.
		if (failed != 0)
		{
			returnvalue = failed;
		}
		// Printed whether or not box 4 is selected.
		System.err.println("Returnval" + String.valueOf(returnvalue));
		return returnvalue;
	}

	/**
	 * Checksum of one curve block: the sum of the first 32 bytes of each of the four arrays,
	 * seeded with errorval. Each array must hold at least 32 bytes. Java's % keeps the sign of the
	 * sum, but the byte cast still yields the low 8 bits. For example, a sum of -300 gives -44, which
	 * is 0xD4, the same as the low byte of -300.
	 */
	public byte calcErrorByte(int errorval, byte bytes1[], byte bytes2[], byte bytes3[], byte bytes4[])
	{
		for (int j = 0; j < 32; j++)
		{
			// Bytes are added signed, so 0xFF counts as -1, yet the low 8 bits match those of an
			// unsigned sum.
			errorval = errorval + bytes1[j] + bytes2[j] + bytes3[j] + bytes4[j];
		}

		return (byte)(errorval % 256);
	}

	/**
	 * Sends one curve block: a block digit, every byte of the four arrays in order, then the
	 * checksum. calcErrorByte covers only the first 32 bytes of each array, while all bytes are
	 * written here. With 32-byte arrays a block is 1 + 128 + 1 = 130 bytes. It returns 0 whether
	 * or not a write fails, so sendCurves sees a failed write only as a missing ACK.
	 */
	public int writeBytes(OutputStream outputstream, int blocknum, byte bytes1[], byte bytes2[], byte bytes3[], byte bytes4[], byte errorByte)
	{
		try
		{
			// block number sent as an ASCII digit
			outputstream.write((byte)(blocknum + 48));
			outputstream.write(bytes1);
			outputstream.write(bytes2);
			outputstream.write(bytes3);
			outputstream.write(bytes4);
			outputstream.write(errorByte);
		}
		catch (IOException e)
		{
			return 0;
		}
		return 0;
	}

	/**
	 * Fills settings, which must hold at least 128 bytes, and returns the checksum of all 128. The
	 * layout follows the order printCurves writes. Bytes 0-3 hold rev limits, 4-19 PJ pairs, 20-27
	 * SL pairs, 28 the TACH code and 29-32 edges. Bytes 33-39 hold CSS and TPS, 40-46 flags and
	 * fixed values, and 80-111 chargebytes.
	 */
	public byte createSettingsByte(byte settings[], JComboBox TACH, JCheckBox checkBoxes[], int errorval)
	{
		// Every slot starts as -1 (0xFF), so 47 to 79 and 112 to 127 stay 0xFF, as does
		// settings[28] when TACH matches neither case.
		for (int j = 0; j < 128; j++)
		{
			settings[j] = -1;
		}

		// Integer division, then a byte cast: 9600 becomes 96, and 19000 becomes 190, stored as
		// -66.
		settings[0] = (byte)(Curve1.RevLimit / 100);
		settings[1] = (byte)(Curve2.RevLimit / 100);
		settings[2] = (byte)(Curve3.RevLimit / 100);
		settings[3] = (byte)(Curve4.RevLimit / 100);
		settings[4] = (byte)(Curve1.PJOn1 / 100);
		settings[5] = (byte)(Curve1.PJOff1 / 100);
		settings[6] = (byte)(Curve2.PJOn1 / 100);
		settings[7] = (byte)(Curve2.PJOff1 / 100);
		settings[8] = (byte)(Curve3.PJOn1 / 100);
		settings[9] = (byte)(Curve3.PJOff1 / 100);
		settings[10] = (byte)(Curve4.PJOn1 / 100);
		settings[11] = (byte)(Curve4.PJOff1 / 100);
		settings[12] = (byte)(Curve1.PJOn2 / 100);
		settings[13] = (byte)(Curve1.PJOff2 / 100);
		settings[14] = (byte)(Curve2.PJOn2 / 100);
		settings[15] = (byte)(Curve2.PJOff2 / 100);
		settings[16] = (byte)(Curve3.PJOn2 / 100);
		settings[17] = (byte)(Curve3.PJOff2 / 100);
		settings[18] = (byte)(Curve4.PJOn2 / 100);
		settings[19] = (byte)(Curve4.PJOff2 / 100);
		settings[20] = (byte)(Curve1.SLOn / 100);
		settings[21] = (byte)(Curve1.SLOff / 100);
		settings[22] = (byte)(Curve2.SLOn / 100);
		settings[23] = (byte)(Curve2.SLOff / 100);
		settings[24] = (byte)(Curve3.SLOn / 100);
		settings[25] = (byte)(Curve3.SLOff / 100);
		settings[26] = (byte)(Curve4.SLOn / 100);
		settings[27] = (byte)(Curve4.SLOff / 100);
		// Boxes 0 and 1 put Curve1's rev limit and PJ pairs in every curve's slots, as printCurves lists them.
		if (checkBoxes[0].isSelected())
		{
			settings[1] = settings[2] = settings[3] = settings[0];
		}
		if (checkBoxes[1].isSelected())
		{
			// j%2 picks the on value for even j and the off value for odd j. For example, j = 7
			// copies settings[5] into settings[7] and settings[13] into settings[15], so slots
			// 6-11 and 14-19 repeat Curve1's pairs.
			for (int j = 6; j < 12; j++)
			{
				settings[j] = settings[4 + j % 2];
				settings[j + 8] = settings[12 + j % 2];
			}
		}
		if (TACH.getSelectedItem() == "1")
		{
			settings[28] = 1;
		}
		if (TACH.getSelectedItem() == "2")
		{
			settings[28] = 3;
		}
		// Curve1's edges stand for all four curves, as in the printed TACH line, and slots 30 and
		// 32 are fixed zeros.
		settings[29] = (byte)Curve1.trailingEdge;
		settings[30] = 0;
		settings[31] = (byte)Curve1.leadingEdge;
		settings[32] = 0;
		settings[33] = (byte)CSS[0];
		settings[34] = (byte)CSS[1];
		settings[35] = (byte)CSS[2];
		settings[36] = (byte)CSS[3];
		settings[37] = (byte)TPS[0];
		settings[38] = (byte)TPS[1];
		settings[39] = (byte)TPS[2];
		if (checkBoxes[5].isSelected())
		{
			settings[40] = 1;
		} else
		{
			settings[40] = 0;
		}
		settings[41] = 0;
		settings[42] = (byte)(launchLimit / 100);
		settings[43] = 80;
		// -96 is the byte form of 160, the POINT2 value printCurves writes.
		settings[44] = -96;
		settings[45] = (byte)timingRetard;
		settings[46] = 4;
		for (int k = 0; k < 32; k++)
		{
			settings[k + 80] = chargebytes[k];
		}

		// The sum covers all 128 bytes, including the 0xFF filler, where each filler byte adds -1.
		int sum = 0;
		for (int j = 0; j < 128; j++)
		{
			sum += settings[j];
		}

		return (byte)(sum % 256);
	}

	/**
	 * Only the constructor and copy set dir; nothing in this class reads it.
	 */
	public String dir;
	/**
	 * Written as the first line of the printCurves output.
	 */
	public String Model;
	/**
	 * Printed and sent in Curve1 to Curve4 order. Curve1 also supplies the edges for all curves
	 * and, with boxes 0 and 1, the rev limit and PJ pairs for every slot.
	 */
	public CurveSheet Curve1;
	public CurveSheet Curve2;
	public CurveSheet Curve3;
	public CurveSheet Curve4;
	/**
	 * The constructor copies these into each curve. printCurves and createSettingsByte read
	 * Curve1's copies, not these fields.
	 */
	public int leadingEdge;
	public int trailingEdge;
	public int waitangle;
	public int calcangle;
	public int CSS[];
	public int TPS[];
	public byte chargebytes[];
	public int closedTPS;
	/**
	 * Transient, so serialization skips it and it reads back as 0; copy also leaves it alone.
	 */
	public transient int currentTPS;
	public int openTPS;
	public int launchLimit;
	public int timingRetard;
	public int killTimeout;
	/**
	 * Compared with reply[0] after each read. These static fields are not serialized with the
	 * sheet.
	 */
	static byte ACK = 65;
	static byte NAK = 78;
	static byte NXT = 88;

}
