/*
 * Holds one tuning set for an ignition controller: four CurveSheet objects plus shared edge,
 * threshold, launch and 32-byte table values. It turns that set into two outputs. printCurves
 * writes assembler-style text (org, equ and fcb lines) to a PrintStream. sendCurves uploads the
 * set over a stream pair as three curve blocks and one 128-byte settings block, each checked by a
 * one-byte additive checksum from calcErrorByte or createSettingsByte. Both outputs read the same
 * Swing controls: checkBoxes[0] and [1] make Curve1's rev limit and PJ values stand for all four
 * curves, checkBoxes[5] sets the PVPJON byte, TACH picks the tach byte, and checkBoxes[4] turns on
 * sendCurves' diagnostic logging.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Default serialization covers every field except currentTPS, so the CurveSheet fields must
 * themselves be serializable for writing this object to succeed.
 */
public class ConfigSheet implements Serializable {
	
	public String dir=new String("2000 YFZ350");
    /**
     * Printed after ";#" as the first line of printCurves output; dir is only carried along by
     * copy().
     */
    public String Model=new String("1987-2002 Yamaha YFZ350 Banshee");
    /**
     * Every output emits these four sheets in the order Curve1, Curve2, Curve3, Curve4; the
     * constructor fills their points, limits and descriptions.
     */
    public CurveSheet Curve1 = new CurveSheet("Curve 1",Color.green);
    public CurveSheet Curve2 = new CurveSheet("Curve 2",Color.cyan);
    public CurveSheet Curve3 = new CurveSheet("Curve 3",Color.magenta);
    public CurveSheet Curve4 = new CurveSheet("Curve 4",Color.white);
    
    /**
     * The constructor copies these four values into each CurveSheet, but both output paths read
     * only Curve1.leadingEdge and Curve1.trailingEdge, not these fields.
     */
    public int leadingEdge = 27;
    public int trailingEdge = 0;
    public int waitangle = 0;
    public int calcangle = 30;
    /**
     * Four CSS and three TPS values, written in that order to settings bytes 33..39 and to the CSS
     * and TPS lines of printCurves. The cast to byte on upload keeps only values 0..255 intact;
     * 252 fits.
     */
    public int CSS[] = {48,112,170,252};
	public int TPS[] = {60,150,252};
	public int closedTPS = 0;
	/**
	 * Transient, so a deserialized sheet starts with 0 here, and copy() leaves it alone; only its
	 * getter and setter touch it.
	 */
	public transient int currentTPS = 0;
	public int openTPS = 0xff;
	/**
	 * Divided by 100 for both outputs: 2600 becomes 26 in settings[42] and in the fcb line after
	 * TWOSTAGELIMIT.
	 */
	public int launchLimit=2600;
	/**
	 * timingRetard and killTimeout are carried by copy(), but neither output path writes them.
	 */
	public int timingRetard = 4;
	public int killTimeout = 0x1d;
    /**
     * Must hold at least 32 bytes, because copy() and createSettingsByte both index 0..31;
     * createSettingsByte places them in settings 80..111.
     */
    public byte[] chargebytes = new byte[]{0x11,0x15,(byte)0xdd,(byte)0xdd,
    (byte)0xdd,(byte)0xdd,(byte)0xd6,(byte)0xd3,(byte)0xd1,(byte)0xce,(byte)0xd0,(byte)0xcc,
    (byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,
    (byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,(byte)0xcc,
    (byte)0xcc,(byte)0xcc};

    /**
     * Field initializers have already run, so leadingEdge, trailingEdge, waitangle and calcangle
     * hold 27, 0, 0 and 30 when copied into each sheet. Each sheet gets the same ten points in
     * Curve, Curve2 and Curve3. The first argument rises from 100 to 17100. The sheets differ in
     * their second values and in some first values; Curve3, for example, adds a 5500 point.
     */
    public ConfigSheet(){
    	// These values pass through integer division by 100 on output: PJOn1 16000 gives 160, and
    	// RevLimit 12000 gives 120.
    	Curve1.PJOn1=16000;Curve1.PJOff1=17000;Curve1.PJOn2=18000;
    	Curve1.PJOff2=19000;Curve1.SLOn=16000;Curve1.SLOff=17000;
    	Curve1.RevLimit=12000;
    	// Indices 0..9 are assigned, so the arrays CurveSheet creates must hold at least ten
    	// entries, or this line throws.
    	Curve1.Curve[0] = new CurvePoint(100,17);
        Curve1.Curve[1] = new CurvePoint(2000,17);
    	Curve1.Curve[2] = new CurvePoint(3600,23);	
    	Curve1.Curve[3] = new CurvePoint(10000,16);
    	Curve1.Curve[4] = new CurvePoint(11000,16);
    	Curve1.Curve[5] = new CurvePoint(12000,16);
    	Curve1.Curve[6] = new CurvePoint(13000,16);
    	Curve1.Curve[7] = new CurvePoint(14000,16);
    	Curve1.Curve[8] = new CurvePoint(15000,16);
    	Curve1.Curve[9] = new CurvePoint(17100,16);
    	Curve1.Curve2[0] = new CurvePoint(100,17);
        Curve1.Curve2[1] = new CurvePoint(2000,17);
    	Curve1.Curve2[2] = new CurvePoint(3600,23);	
    	Curve1.Curve2[3] = new CurvePoint(10000,16);
    	Curve1.Curve2[4] = new CurvePoint(11000,16);
    	Curve1.Curve2[5] = new CurvePoint(12000,16);
    	Curve1.Curve2[6] = new CurvePoint(13000,16);
    	Curve1.Curve2[7] = new CurvePoint(14000,16);
    	Curve1.Curve2[8] = new CurvePoint(15000,16);
    	Curve1.Curve2[9] = new CurvePoint(17100,16);
    	Curve1.Curve3[0] = new CurvePoint(100,17);
        Curve1.Curve3[1] = new CurvePoint(2000,17);
    	Curve1.Curve3[2] = new CurvePoint(3600,23);	
    	Curve1.Curve3[3] = new CurvePoint(10000,16);
    	Curve1.Curve3[4] = new CurvePoint(11000,16);
    	Curve1.Curve3[5] = new CurvePoint(12000,16);
    	Curve1.Curve3[6] = new CurvePoint(13000,16);
    	Curve1.Curve3[7] = new CurvePoint(14000,16);
    	Curve1.Curve3[8] = new CurvePoint(15000,16);
    	Curve1.Curve3[9] = new CurvePoint(17100,16);
    	// printCurves appends Description straight after "# Closed Throttle" and the other labels,
    	// with no separator.
    	Curve1.Description = "2000 YFZ350 Dyna curve 1";
    	Curve1.leadingEdge = leadingEdge;
    	Curve1.trailingEdge = trailingEdge;
    	Curve1.waitangle = waitangle;
    	Curve1.calcangle = calcangle;
    	    	
    	Curve2.PJOn1=16000;Curve2.PJOff1=17000;Curve2.PJOn2=18000;
    	Curve2.PJOff2=19000;Curve2.SLOn=16000;Curve2.SLOff=17000;
    	Curve2.RevLimit=12000;
    	Curve2.Curve[0] = new CurvePoint(100,17);
        Curve2.Curve[1] = new CurvePoint(2000,17);
    	Curve2.Curve[2] = new CurvePoint(3600,22);	
    	Curve2.Curve[3] = new CurvePoint(10000,15);
    	Curve2.Curve[4] = new CurvePoint(11000,15);
    	Curve2.Curve[5] = new CurvePoint(12000,15);
    	Curve2.Curve[6] = new CurvePoint(13000,15);
    	Curve2.Curve[7] = new CurvePoint(14000,15);
    	Curve2.Curve[8] = new CurvePoint(15100,15);
    	Curve2.Curve[9] = new CurvePoint(17100,15);
    	Curve2.Curve2[0] = new CurvePoint(100,17);
        Curve2.Curve2[1] = new CurvePoint(2000,17);
    	Curve2.Curve2[2] = new CurvePoint(3600,22);	
    	Curve2.Curve2[3] = new CurvePoint(10000,15);
    	Curve2.Curve2[4] = new CurvePoint(11000,15);
    	Curve2.Curve2[5] = new CurvePoint(12000,15);
    	Curve2.Curve2[6] = new CurvePoint(13000,15);
    	Curve2.Curve2[7] = new CurvePoint(14000,15);
    	Curve2.Curve2[8] = new CurvePoint(15100,15);
    	Curve2.Curve2[9] = new CurvePoint(17100,15);
    	Curve2.Curve3[0] = new CurvePoint(100,17);
        Curve2.Curve3[1] = new CurvePoint(2000,17);
    	Curve2.Curve3[2] = new CurvePoint(3600,22);	
    	Curve2.Curve3[3] = new CurvePoint(10000,15);
    	Curve2.Curve3[4] = new CurvePoint(11000,15);
    	Curve2.Curve3[5] = new CurvePoint(12000,15);
    	Curve2.Curve3[6] = new CurvePoint(13000,15);
    	Curve2.Curve3[7] = new CurvePoint(14000,15);
    	Curve2.Curve3[8] = new CurvePoint(15100,15);
    	Curve2.Curve3[9] = new CurvePoint(17100,15);
    	Curve2.Description = "2000 YFZ350 Banshee Dyna curve 2";
    	Curve2.leadingEdge = leadingEdge;
    	Curve2.trailingEdge = trailingEdge;
    	Curve2.waitangle = waitangle;
    	Curve2.calcangle = calcangle;
    	
    	Curve3.PJOn1=16000;Curve3.PJOff1=17000;Curve3.PJOn2=18000;
    	Curve3.PJOff2=19000;Curve3.SLOn=16000;Curve3.SLOff=17000;
    	Curve3.RevLimit=12000;
    	Curve3.Curve[0] = new CurvePoint(100,17);
        Curve3.Curve[1] = new CurvePoint(2000,17);
    	Curve3.Curve[2] = new CurvePoint(3600,22);	
    	Curve3.Curve[3] = new CurvePoint(5500,22);
    	Curve3.Curve[4] = new CurvePoint(10000,15);
    	Curve3.Curve[5] = new CurvePoint(11000,15);
    	Curve3.Curve[6] = new CurvePoint(12000,15);
    	Curve3.Curve[7] = new CurvePoint(13000,15);
    	Curve3.Curve[8] = new CurvePoint(14100,15);
    	Curve3.Curve[9] = new CurvePoint(17100,15);
    	Curve3.Curve2[0] = new CurvePoint(100,17);
        Curve3.Curve2[1] = new CurvePoint(2000,17);
    	Curve3.Curve2[2] = new CurvePoint(3600,22);	
    	Curve3.Curve2[3] = new CurvePoint(5500,22);
    	Curve3.Curve2[4] = new CurvePoint(10000,15);
    	Curve3.Curve2[5] = new CurvePoint(11000,15);
    	Curve3.Curve2[6] = new CurvePoint(12000,15);
    	Curve3.Curve2[7] = new CurvePoint(13000,15);
    	Curve3.Curve2[8] = new CurvePoint(14100,15);
    	Curve3.Curve2[9] = new CurvePoint(17100,15);
    	Curve3.Curve3[0] = new CurvePoint(100,17);
        Curve3.Curve3[1] = new CurvePoint(2000,17);
    	Curve3.Curve3[2] = new CurvePoint(3600,22);	
    	Curve3.Curve3[3] = new CurvePoint(5500,22);
    	Curve3.Curve3[4] = new CurvePoint(10000,15);
    	Curve3.Curve3[5] = new CurvePoint(11000,15);
    	Curve3.Curve3[6] = new CurvePoint(12000,15);
    	Curve3.Curve3[7] = new CurvePoint(13000,15);
    	Curve3.Curve3[8] = new CurvePoint(14100,15);
    	Curve3.Curve3[9] = new CurvePoint(17100,15);
    	Curve3.Description = "2000 YFZ350 Banshee Dyna curve 3";
    	Curve3.leadingEdge = leadingEdge;
    	Curve3.trailingEdge = trailingEdge;
    	Curve3.waitangle = waitangle;
    	Curve3.calcangle = calcangle;
    	
    	Curve4.PJOn1=16000;Curve4.PJOff1=17000;Curve4.PJOn2=18000;
    	Curve4.PJOff2=19000;Curve4.SLOn=16000;Curve4.SLOff=17000;
    	Curve4.RevLimit=12000;
    	Curve4.Curve[0] = new CurvePoint(100,17);
        Curve4.Curve[1] = new CurvePoint(2000,17);
    	Curve4.Curve[2] = new CurvePoint(3600,22);	
    	Curve4.Curve[3] = new CurvePoint(10000,13);
    	Curve4.Curve[4] = new CurvePoint(11000,13);
    	Curve4.Curve[5] = new CurvePoint(12000,13);
    	Curve4.Curve[6] = new CurvePoint(13000,13);
    	Curve4.Curve[7] = new CurvePoint(14000,13);
    	Curve4.Curve[8] = new CurvePoint(15000,13);
    	Curve4.Curve[9] = new CurvePoint(17100,13);
    	Curve4.Curve2[0] = new CurvePoint(100,17);
        Curve4.Curve2[1] = new CurvePoint(2000,17);
    	Curve4.Curve2[2] = new CurvePoint(3600,22);	
    	Curve4.Curve2[3] = new CurvePoint(10000,13);
    	Curve4.Curve2[4] = new CurvePoint(11000,13);
    	Curve4.Curve2[5] = new CurvePoint(12000,13);
    	Curve4.Curve2[6] = new CurvePoint(13000,13);
    	Curve4.Curve2[7] = new CurvePoint(14000,13);
    	Curve4.Curve2[8] = new CurvePoint(15000,13);
    	Curve4.Curve2[9] = new CurvePoint(17100,13);
    	Curve4.Curve3[0] = new CurvePoint(100,17);
        Curve4.Curve3[1] = new CurvePoint(2000,17);
    	Curve4.Curve3[2] = new CurvePoint(3600,22);	
    	Curve4.Curve3[3] = new CurvePoint(10000,13);
    	Curve4.Curve3[4] = new CurvePoint(11000,13);
    	Curve4.Curve3[5] = new CurvePoint(12000,13);
    	Curve4.Curve3[6] = new CurvePoint(13000,13);
    	Curve4.Curve3[7] = new CurvePoint(14000,13);
    	Curve4.Curve3[8] = new CurvePoint(15000,13);
    	Curve4.Curve3[9] = new CurvePoint(17100,13);
    	Curve4.Description = "2000 YFZ350 Banshee stock curve";
    	Curve4.leadingEdge = leadingEdge;
    	Curve4.trailingEdge = trailingEdge;
    	Curve4.waitangle = waitangle;
    	Curve4.calcangle = calcangle;

    }
    
    
    public int getClosedTPS(){
		return closedTPS;
	}
	public int getCurrentTPS(){
		return currentTPS;
	}
	public int getOpenTPS(){
		return openTPS;
	}
	public void setClosedTPS(int val){
		closedTPS = val;
	}
	/**
	 * Updates the transient value only; neither printCurves nor sendCurves writes it.
	 */
	public void setCurrentTPS(int val){
		currentTPS = val;
	}
	public void setOpenTPS(int val){
		openTPS = val;
	}
	
	/**
	 * Overwrites this sheet from sheet but leaves currentTPS untouched. The four CurveSheets are
	 * updated in place through CurveSheet.copy rather than replaced, so references already held to
	 * Curve1..Curve4 still see the new values. Always returns 0.
	 */
	public int copy(ConfigSheet sheet){
		
		dir = sheet.dir;
		Model = sheet.Model;
		Curve1.copy(sheet.Curve1);
		Curve2.copy(sheet.Curve2);
		Curve3.copy(sheet.Curve3);
		Curve4.copy(sheet.Curve4);
		leadingEdge = sheet.leadingEdge;
		trailingEdge = sheet.trailingEdge;
		waitangle = sheet.waitangle;
		calcangle = sheet.calcangle;
		closedTPS = sheet.closedTPS;
		openTPS = sheet.openTPS;
		launchLimit = sheet.launchLimit;
		timingRetard = sheet.timingRetard;
		killTimeout = sheet.killTimeout;
		// Fixed counts of 32, 4 and 3 are copied element by element into the existing arrays. If
		// sheet holds shorter arrays, the copy throws partway and leaves this sheet partly
		// updated.
		for (int i = 0;i<32;i++){
			chargebytes[i] = sheet.chargebytes[i];
		}
		for (int i = 0;i<4;i++){
			CSS[i] = sheet.CSS[i];
		}
		for (int i = 0;i<3;i++){
			TPS[i] = sheet.TPS[i];
		}
		return 0;
	}
	
	/**
	 * Writes the settings between SETTINGSTART and SETTINGEND in the same order createSettingsByte
	 * lays out bytes 0..42, then twelve MAP sections. RevLimit, PJ, SL and launchLimit values are
	 * integer-divided by 100, so 12050 prints as 120. checkBoxes needs at least six entries.
	 * PrintStream reports write errors only through checkError(), and the method always returns 0.
	 */
	public int printCurves(PrintStream ps,JCheckBox[] checkBoxes, JComboBox TACH){
		// Numbers the MAP labels 1..12 in output order: the four closed-throttle curves, then
		// part-throttle, then full-throttle.
		int curvenum=1;
		ps.println(";#"+Model);
		ps.println("\torg\tREVLIMIT1");
		ps.println("SETTINGSTART\tequ\t*");
		ps.println(";REVLIMIT1= "+String.valueOf(Curve1.RevLimit));
		// The two tests are complementary, so exactly one fcb line is printed. With box 0 selected
		// and RevLimit 12000, it prints "fcb 120,120,120,120".
		if (checkBoxes[0].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf(Curve1.RevLimit/100)
					+","+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf(Curve1.RevLimit/100));
		}
		if (!checkBoxes[0].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf(Curve2.RevLimit/100)
					+","+String.valueOf(Curve3.RevLimit/100)+","+String.valueOf(Curve4.RevLimit/100));
		}	
		ps.println(";PJON1,PJOFF1,PJON2,PJOFF2,PJON3,PJOFF3,PJON4,PJOFF4");
		// With box 1 selected, Curve1's PJOn1/PJOff1 pair fills all four pairs, matching settings
		// bytes 4..11 after createSettingsByte's copy loop.
		if (checkBoxes[1].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)
					+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)
					+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)
					+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100));
		}
		if (!checkBoxes[1].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)
					+","+String.valueOf(Curve2.PJOn1/100)+","+String.valueOf(Curve2.PJOff1/100)
					+","+String.valueOf(Curve3.PJOn1/100)+","+String.valueOf(Curve3.PJOff1/100)
					+","+String.valueOf(Curve4.PJOn1/100)+","+String.valueOf(Curve4.PJOff1/100));
		}
		ps.println(";PJON5,PJOFF5,PJON6,PJOFF6,PJON7,PJOFF7,PJON8,PJOFF8");
		// Same choice for the second PJ pairs, matching settings bytes 12..19.
		if (checkBoxes[1].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)
					+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)
					+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)
					+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100));
		}
		if (!checkBoxes[1].isSelected()){
			ps.println("\tfcb\t"+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)
					+","+String.valueOf(Curve2.PJOn2/100)+","+String.valueOf(Curve2.PJOff2/100)
					+","+String.valueOf(Curve3.PJOn2/100)+","+String.valueOf(Curve3.PJOff2/100)
					+","+String.valueOf(Curve4.PJOn2/100)+","+String.valueOf(Curve4.PJOff2/100));
		}	
		ps.println(";SLON1,SLOFF1,SLON2,SLOFF2,SLON3,SLOFF3,SLON4,SLOFF4");
		// SL pairs have no shared-value option; each curve's own pair is printed, as in settings
		// bytes 20..27.
		ps.println("\tfcb\t"+String.valueOf(Curve1.SLOn/100)+","+String.valueOf(Curve1.SLOff/100)
				+","+String.valueOf(Curve2.SLOn/100)+","+String.valueOf(Curve2.SLOff/100)
				+","+String.valueOf(Curve3.SLOn/100)+","+String.valueOf(Curve3.SLOff/100)
				+","+String.valueOf(Curve4.SLOn/100)+","+String.valueOf(Curve4.SLOff/100));
		ps.println(";TACH, MINADVANCE, MAXADVANCE");
		// Strings are compared with ==, so this matches only when the selected item is the very
		// String object of the literal. "1" prints $01 and "2" prints $03. If neither matches, no
		// line follows the TACH comment.
		if (TACH.getSelectedItem()=="1"){
			ps.println("\tfcb\t$01,"+String.valueOf(Curve1.trailingEdge)
					+",$00,"+String.valueOf(Curve1.leadingEdge)+",$00");
		}
		if (TACH.getSelectedItem()=="2"){
			ps.println("\tfcb\t$03,"+String.valueOf(Curve1.trailingEdge)
					+",$00,"+String.valueOf(Curve1.leadingEdge)+",$00");
		}
		// A second origin at CSS1; the CSS, TPS, PVPJON, AUXMODE and launch values follow from
		// there in that order.
		ps.println("\torg CSS1");
		ps.println(";CSS1, CSS2, CSS3, CSS4");
		ps.println("\tfcb\t"+String.valueOf(CSS[0])+","+String.valueOf(CSS[1])+
				","+String.valueOf(CSS[2])+","+String.valueOf(CSS[3]));
		ps.println(";TPS1, TPS2, TPS3");
		ps.println("\tfcb\t"+String.valueOf(TPS[0])+","+String.valueOf(TPS[1])+
				","+String.valueOf(TPS[2]));
		ps.println(";PVPJON");
		// Box 5 gives 01, otherwise 00, the same value as settings[40].
		if (checkBoxes[5].isSelected()){
			ps.println("\tfcb\t01");
		} else {
			ps.println("\tfcb\t00");
		}
		ps.println(";AUXMODE");
		// Always 00, the same as settings[41].
		ps.println("\tfcb\t00");
		ps.println(";TWOSTAGELIMIT = "+String.valueOf(launchLimit));
		ps.println("\tfcb\t"+String.valueOf(launchLimit/100));
		ps.println("SETTINGEND\tequ\t*");
		ps.println("");
		ps.println(";Ignition curves");
		ps.println(";TPS used to determine which of three groups(1-4,5-8,9-12) of curves to use");
		ps.println(";CSS is used to select one curve from within the group");
		ps.println(";Both inputs pulled high if not connected, so TPS would select 3rd group,");
		ps.println("; CSS would select 4th curve.");
		ps.println("");
		// Each MAP section prints entries 0..7 of one CurveSheet array. Curvedata3 feeds the
		// closed-throttle maps, Curvedata2 the part-throttle maps and Curvedata the full-throttle
		// maps. The same order holds in sendCurves, whose blocks 1..3 use curvebytes3, curvebytes2
		// and curvebytes.
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Closed Throttle"+Curve1.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve1.Curvedata3[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Closed Throttle"+Curve2.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve2.Curvedata3[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Closed Throttle"+Curve3.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve3.Curvedata3[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Closed Throttle"+Curve4.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve4.Curvedata3[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Part Throttle"+Curve1.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve1.Curvedata2[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Part Throttle"+Curve2.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve2.Curvedata2[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Part Throttle"+Curve3.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve3.Curvedata2[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Part Throttle"+Curve4.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve4.Curvedata2[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Full Throttle"+Curve1.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve1.Curvedata[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Full Throttle"+Curve2.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve2.Curvedata[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Full Throttle"+Curve3.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve3.Curvedata[i]);
		ps.println();
		ps.println("\torg\tMAP"+String.valueOf(curvenum++));
		ps.println("# Full Throttle"+Curve4.Description);
		ps.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
		for (int i=0;i<8;i++)
			ps.println(Curve4.Curvedata[i]);
		ps.println();
		return 0x00;
	}
	
	/**
	 * Uploads four blocks in a fixed order: closed-, part- and full-throttle curve bytes, then the
	 * 128 settings bytes. Each block is resent up to 5 times until ACK, then up to 5 reads wait
	 * for NXT. Each block that gets both adds 1 to returnvalue, so 4 means all four were
	 * programmed. A missing ACK makes the result 1 and a missing NXT makes it 2, whichever block
	 * failed last. If the device does not answer with 'D' at index 2, the caller's returnvalue
	 * comes back unchanged. An IOException ends the upload and returns the failure so far, else
	 * the count reached.
	 */
	public int sendCurves(InputStream is, OutputStream os ,JCheckBox[] checkBoxes,
			JComboBox TACH,String portName,int returnvalue){
		// Holds reply[0] from the latest read and drives both retry loops of each block.
		byte returnbyte = 0x00;
		int i=0;
		int failed=0;
		byte offset=0;
		// The settings array is filled by createSettingsByte. The reply array is reused for every
		// read.
		byte[] settings = new byte[128];
		byte[] reply = new byte[32];

		try{
			// The probe byte is sent once, with no retry. A reply shorter than three bytes leaves
			// reply[2] at its initial 0 and fails the check.
			os.write('F');
			// The number of bytes read is not checked. Only reply[0] or reply[2] is examined, and
			// on a short read it may still hold earlier contents.
			is.read(reply);
			if (reply[2]=='D'){
				if (checkBoxes[4].isSelected()) System.err.println("DynaFS found on "+portName);
				// offset stays 0 for every block, so each checksum is the plain byte sum.
				offset = 0;
				// Detection discards the caller's value and restarts the count at 0.
				returnvalue=0;
				byte errorbyte = calcErrorByte(offset,Curve1.curvebytes3,Curve2.curvebytes3,
						Curve3.curvebytes3,Curve4.curvebytes3);
				// Seeding with NAK forces at least one send. The loop makes at most five sends: if
				// the first reply starts with 'N' and the second with 'A', the block goes out
				// twice and the loop ends with i = 2.
				returnbyte=NAK;
				for (i=0;((returnbyte!=ACK)&&(i<5));i++){
					writeBytes(os,1,Curve1.curvebytes3,Curve2.curvebytes3,
							Curve3.curvebytes3,Curve4.curvebytes3, errorbyte);
					is.read(reply);
					returnbyte = reply[0];
					if (checkBoxes[4].isSelected()) System.err.println("Block 1 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte)
							+"  errorbyte  "+String.valueOf(errorbyte));
				}
				if (returnbyte==ACK) {
					// Entered with returnbyte equal to ACK, which differs from NXT, so at least
					// one more read happens. Each reply whose first byte is not 'X' uses one of
					// the five tries.
					for (i=0;((returnbyte!=NXT)&&(i<5));i++){
						is.read(reply);
						returnbyte = reply[0];
						if (checkBoxes[4].isSelected()) System.err.println("Ack 1 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte));
					}
					if (returnbyte==NXT){	
					returnvalue++;
					if (checkBoxes[4].isSelected()) System.err.println("Block 1 programmed");
					} else failed=2;
				} else failed=1;	
				// Block 2 is tried even when block 1 failed, because the blocks do not depend on
				// each other.
				offset = 0;
				returnbyte=NAK;
				errorbyte = calcErrorByte(offset,Curve1.curvebytes2,Curve2.curvebytes2,
						Curve3.curvebytes2,Curve4.curvebytes2);
				for (i=0;((returnbyte!=ACK)&&(i<5));i++){
					writeBytes(os,2,Curve1.curvebytes2,Curve2.curvebytes2,
							Curve3.curvebytes2,Curve4.curvebytes2, errorbyte);
					is.read(reply);
					returnbyte = reply[0];
					if (checkBoxes[4].isSelected()) System.err.println("Block 2 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte)
							+"  errorbyte  "+String.valueOf(errorbyte));
				}
				if (returnbyte==ACK) {
					for (i=0;((returnbyte!=NXT)&&(i<5));i++){
						is.read(reply);
						returnbyte = reply[0];
						if (checkBoxes[4].isSelected()) System.err.println("Ack 2 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte));
					}
					if (returnbyte==NXT){
						returnvalue++;
						if (checkBoxes[4].isSelected()) System.err.println("Block 2 programmed");
					} else failed=2;
				} else failed=1;	
				// Block 3 carries the curvebytes arrays, which printCurves labels full throttle.
				offset = 0;
				returnbyte=NAK;
				errorbyte = calcErrorByte(offset,Curve1.curvebytes,Curve2.curvebytes,
						Curve3.curvebytes,Curve4.curvebytes);
				for (i=0;((returnbyte!=ACK)&&(i<5));i++){
					writeBytes(os,3,Curve1.curvebytes,Curve2.curvebytes,
							Curve3.curvebytes,Curve4.curvebytes, errorbyte);
					is.read(reply);
					returnbyte = reply[0];
					if (checkBoxes[4].isSelected()) System.err.println("Block 3 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte)
							+"  errorbyte  "+String.valueOf(errorbyte));
				}
				if (returnbyte==ACK) {
					for (i=0;((returnbyte!=NXT)&&(i<5));i++){
						is.read(reply);
						returnbyte = reply[0];
						if (checkBoxes[4].isSelected()) System.err.println("Ack 3 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte));
					}
					if (returnbyte==NXT){
						returnvalue++;
						if (checkBoxes[4].isSelected()) System.err.println("Block 3 programmed");
					} else failed=2;
				} else failed=1;	
				offset = 0;
				// Fills settings in place; the returned byte is its checksum, sent after the 128
				// data bytes.
				byte settingsbyte = 
					createSettingsByte(settings,TACH,checkBoxes,offset);
				returnbyte=NAK;
				for (i=0;((returnbyte!=ACK)&&(i<5));i++){
					// 0x34 is 0x30 + 4, the same command scheme writeBytes uses for blocks 1..3.
					// The frame is 1 + 128 + 1 = 130 bytes.
					os.write(0x34);
					os.write(settings);
					os.write(settingsbyte);
					is.read(reply);
					returnbyte = reply[0];
					if (checkBoxes[4].isSelected()) System.err.println("Block 4 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte)
							+"  errorbyte  "+String.valueOf(settingsbyte));
				}
				if (returnbyte==ACK) {
					for (i=0;((returnbyte!=NXT)&&(i<5));i++){
						is.read(reply);
						returnbyte = reply[0];
						if (checkBoxes[4].isSelected()) System.err.println("Ack 4 retry  "+String.valueOf(i)
							+"  returnbyte  "+String.valueOf(returnbyte));
					}
					if (returnbyte==NXT){
						returnvalue++;
						if (checkBoxes[4].isSelected()) System.err.println("Block 4 programmed");
					} else failed=2;
				} else failed=1;	
			}
		} catch (IOException e){
		}
		// Any failure replaces the count. If blocks 1..3 succeed and block 4 misses NXT, the
		// method returns 2, not 3.
		if (failed!=0) returnvalue=failed;
		// Printed whether or not logging box 4 is selected.
		System.err.println("Returnval"+String.valueOf(returnvalue));
		return returnvalue;
	}
		
	/**
	 * Reply codes compared against reply[0]. NAK is only used to seed returnbyte so that each ACK
	 * loop runs at least once.
	 */
	static byte ACK = 'A';
	static byte NAK = 'N';
	static byte NXT = 'X';
	
	/**
	 * Adds offset and the first 32 bytes of each array as signed Java bytes, so each array needs
	 * at least 32 entries. The checksum matches what writeBytes sends only when each array is
	 * exactly 32 long. The remainder may be negative, but the cast keeps the low eight bits, which
	 * equal the unsigned sum mod 256. For example, 0xCC (-52) plus 0x11 (17) gives -35, which
	 * casts to 0xDD, the same as 0xCC + 0x11.
	 */
	public byte calcErrorByte(int offset,byte[] block0,byte[] block1,byte[] block2,byte[] block3){
		// An int cannot overflow here: 128 bytes of magnitude at most 128 give a sum magnitude of
		// at most 16384, plus offset.
		int sum = offset,i;
		for (i=0;i<32;i++){
			sum += block0[i] + block1[i] + block2[i] + block3[i];
		}
		byte errorbyte = (byte)(sum % 256);
		return errorbyte;
	}
	
	/**
	 * Frame layout: command byte 0x30+blocknum (1 gives 0x31), the four curve arrays in full,
	 * then the checksum byte. An IOException is swallowed and 0 is returned in every case, so the
	 * caller detects failure only through the missing ACK.
	 */
	public int writeBytes(OutputStream os,int blocknum, 
			byte[] curve1,byte[] curve2,byte[] curve3,byte[] curve4,byte errorbyte){
		try {
			// With 32-byte arrays the frame is 1 + 128 + 1 = 130 bytes, the same size as the block
			// 4 frame.
			os.write((byte)((0x30)+blocknum));
			os.write(curve1);
			os.write(curve2);
			os.write(curve3);
			os.write(curve4);
			os.write(errorbyte);
		}  catch (IOException e){
			return 0;
		}
		return 0;
	}
	
	/**
	 * Fills the caller's settings array, which must hold at least 128 bytes, and returns its
	 * checksum. Layout: 0..3 rev limits, 4..11 first PJ pairs, 12..19 second PJ pairs, 20..27 SL
	 * pairs, 28 tach, 29 trailing edge, 31 leading edge, 33..36 CSS, 37..39 TPS, 40 PVPJON, 41
	 * zero, 42 launch limit, 80..111 the 32-byte table.
	 */
	public byte createSettingsByte(byte[] settings,JComboBox TACH,
			JCheckBox[] checkBoxes,int offset){
		int i;
		// Every byte starts as 0xFF, so unset positions 43..79 and 112..127 are sent as 0xFF and
		// count toward the checksum. Byte 28 also stays 0xFF when the tach selection is neither
		// "1" nor "2".
		for (i=0;i<128;i++){
			settings[i]=(byte)(0xFF);
		}
		// The byte cast keeps the low eight bits: 12000 / 100 = 120 fits, but 26000 would give 260
		// and wrap to 4.
		settings[0]=(byte)(Curve1.RevLimit/100);
		settings[1]=(byte)(Curve2.RevLimit/100);
		settings[2]=(byte)(Curve3.RevLimit/100);
		settings[3]=(byte)(Curve4.RevLimit/100);
		// Each curve's on/off pair in turn, starting with Curve1 at 4..5; the second pairs follow
		// the same pattern from 12.
		settings[4]=(byte)(Curve1.PJOn1/100);
		settings[5]=(byte)(Curve1.PJOff1/100);
		settings[6]=(byte)(Curve2.PJOn1/100);
		settings[7]=(byte)(Curve2.PJOff1/100);
		settings[8]=(byte)(Curve3.PJOn1/100);
		settings[9]=(byte)(Curve3.PJOff1/100);
		settings[10]=(byte)(Curve4.PJOn1/100);
		settings[11]=(byte)(Curve4.PJOff1/100);
		settings[12]=(byte)(Curve1.PJOn2/100);
		settings[13]=(byte)(Curve1.PJOff2/100);
		settings[14]=(byte)(Curve2.PJOn2/100);
		settings[15]=(byte)(Curve2.PJOff2/100);
		settings[16]=(byte)(Curve3.PJOn2/100);
		settings[17]=(byte)(Curve3.PJOff2/100);
		settings[18]=(byte)(Curve4.PJOn2/100);
		settings[19]=(byte)(Curve4.PJOff2/100);
		settings[20]=(byte)(Curve1.SLOn/100);
		settings[21]=(byte)(Curve1.SLOff/100);
		settings[22]=(byte)(Curve2.SLOn/100);
		settings[23]=(byte)(Curve2.SLOff/100);
		settings[24]=(byte)(Curve3.SLOn/100);
		settings[25]=(byte)(Curve3.SLOff/100);
		settings[26]=(byte)(Curve4.SLOn/100);
		settings[27]=(byte)(Curve4.SLOff/100);
		// Boxes 0 and 1 put Curve1's rev limit and PJ pairs in every curve's slots, as printCurves lists them.
		if (checkBoxes[0].isSelected()){
			settings[1]=settings[2]=settings[3]=settings[0];
		}
		if (checkBoxes[1].isSelected()){
			// For i = 6..11, i%2 picks the on value (even i) or the off value (odd i). For
			// example, i = 7 copies byte 5 into 7 and byte 13 into 15, so slots 6..11 and 14..19
			// repeat Curve1's pairs.
			for (i=6;i<12;i++){
				settings[i]=settings[4+i%2];
				settings[i+8]=settings[12+i%2];
			}
		}
		// The same reference comparison as in printCurves. 0x01 and 0x03 match the $01 and $03 it
		// prints; otherwise byte 28 keeps 0xFF.
		if (TACH.getSelectedItem()=="1"){
			settings[28]=0x01;
		}
		if (TACH.getSelectedItem()=="2"){
			settings[28]=0x03;
		}
		// Only Curve1's edges are sent. The zero bytes at 30 and 32 match the $00 fields
		// printCurves writes after each edge.
		settings[29]=(byte)Curve1.trailingEdge;
		settings[30]=0x00;
		settings[31]=(byte)Curve1.leadingEdge;
		settings[32]=0x00;
		settings[33]=(byte)CSS[0];
		settings[34]=(byte)CSS[1];
		settings[35]=(byte)CSS[2];
		settings[36]=(byte)CSS[3];
		settings[37]=(byte)TPS[0];
		settings[38]=(byte)TPS[1];
		settings[39]=(byte)TPS[2];
		if (checkBoxes[5].isSelected()){
			settings[40]=(byte)0x01;
		} else {
			settings[40]=(byte)0x00;
		}
		settings[41]=(byte)0x00;
		// 2600 / 100 = 26; byte 41 before it is the AUXMODE zero.
		settings[42]=(byte)(launchLimit/100);

		// Bytes 80..111 take the 32 table bytes, while 43..79 and 112..127 keep the 0xFF fill.
		for (i=0;i<32;i++){
			settings[80+i]=chargebytes[i];
		}

		// Checksum over all 128 setting bytes
		int sum=0;
		// The same signed-sum rule as calcErrorByte applies, and the sum magnitude stays at most
		// 16384. For example, if all 128 bytes were 0xFF, each adds -1, the sum is -128, and the
		// cast gives 0x80, which equals 128 × 255 mod 256.
		for (i=0;i<128;i++){
			sum=sum+settings[i];
		}
		return(byte)(sum%256);
	}
}
