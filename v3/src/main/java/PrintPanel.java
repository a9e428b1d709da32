import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** <br>
* Print Panel<br>
*
* This sets up a graphics panel to format the curves for printing
*/


public class PrintPanel extends JPanel implements Printable	{

	ConfigSheet config = new ConfigSheet();

	CurveSheet C1 = new CurveSheet("undef",Color.white);
	CurveSheet C2 = new CurveSheet("undef",Color.white);
	CurveSheet C3 = new CurveSheet("undef",Color.white);
	CurveSheet C4 = new CurveSheet("undef",Color.white);
	CurveSheet CurrentCurve = new CurveSheet("undef",Color.white);

	JCheckBox[] boxes = new JCheckBox[10];

	int pageWidth = 800;							// canvas dimension, pixels
	int pageHeight = 600;

	int rectWidth = 520;							// drawing dimension, pixels
	int rectHeight = 320;

	int rectX = 100;								// drawing panel upper left corner
	int rectY = 12;

	static final Color bg = Color.white;
	static final Color fg = Color.black;

	static int version[] = {1,0,0};

	/** Panel Constructor
	*/

	public PrintPanel(ConfigSheet xconfig, CurveSheet xcurve, JCheckBox[] printBoxes, int version[])	{

		this.setBackground(Color.white);

		config.copy(xconfig);

		// The ID and colour are set by hand after copy, so the printed curves keep the configured
		// identity and colour.
		C1.copy(config.Curve1);
		C1.ID = config.Curve1.ID;
		C1.CurveColor = config.Curve1.CurveColor;
		C2.copy(config.Curve2);
		C2.ID = config.Curve2.ID;
		C2.CurveColor = config.Curve2.CurveColor;
		C3.copy(config.Curve3);
		C3.ID = config.Curve3.ID;
		C3.CurveColor = config.Curve3.CurveColor;
		C4.copy(config.Curve4);
		C4.ID = config.Curve4.ID;
		C4.CurveColor = config.Curve4.CurveColor;

		// This stores the caller's array itself, not a copy. Indexes 2 and 6 are read on every
		// paint, so their current state at print time decides the layout.
		boxes = printBoxes;

		CurrentCurve.copy(xcurve);
		CurrentCurve.ID = xcurve.ID;
		CurrentCurve.CurveColor = xcurve.CurveColor;

		// This replaces the static version array shared by every PrintPanel. drawPanel reads
		// indexes 0 to 2, so the caller must pass at least three entries.
		PrintPanel.version = version;

		// white curves would be invisible on the white page
		if(C1.CurveColor == Color.white)	C1.CurveColor = Color.lightGray;
		if(C2.CurveColor == Color.white)	C2.CurveColor = Color.lightGray;
		if(C3.CurveColor == Color.white)	C3.CurveColor = Color.lightGray;
		if(C4.CurveColor == Color.white)	C4.CurveColor = Color.lightGray;
		if(CurrentCurve.CurveColor == Color.white)	CurrentCurve.CurveColor = Color.lightGray;

	}

	/** PRINTING --- this is where we print the info to the PageFormat object.
	<br>It copies pages (graphics objects) to the PageFormat object which are then flushed to the printer from PrinterJob later.
	*/

	public int print(Graphics g, PageFormat pageFormat, int page) throws PrinterException	{

		// Everything fits on one page, so only page index 0 exists.
		if (page >= 1)	 return Printable.NO_SUCH_PAGE;
						// units are 1/72 inch
		g.translate(18,18);			// allow for non-printable region of page
		g.setFont(new Font("Helvetica-Bold", Font.PLAIN, 12));

		drawPanel(g);	
		this.paint(g);
		return Printable.PAGE_EXISTS;
  	}

	public void paintComponent(Graphics g)	{

		super.paintComponent(g);
		drawPanel(g);
	}

	/** drawPanel is a fairly lengthy block of code that draws all the graphics onto the page
	<br>here we draw a background grid to plot from, and a foreground with the curves and switch locations
	<br>the displayed parameters are listed on the right side of the page
	*/

	public void drawPanel(Graphics g)	{

		Graphics2D g2 = (Graphics2D)g;

		setBackground(bg);
		setForeground(fg);

		int maxRPM = C1.Curve[0].RPM;
		int tRPM = 0;						// variable for comparison

		// maxRPM ends at the RPM of the last point where advance still changes, so a flat tail in
		// the table does not stretch the axis. maxRPM carries over between curves, so a curve with
		// no change keeps the previous curve's value.
		for(int i=0; i<9; i++){
			// find the flat part of the table to set as a limit point
			if(C1.Curve[i].ADV != C1.Curve[i+1].ADV) maxRPM = C1.Curve[i+1].RPM;
		}
		if(tRPM < maxRPM)
			tRPM = maxRPM;

		for(int i=0; i<9; i++){
			// find the flat part of the table to set as a limit point
			if(C2.Curve[i].ADV != C2.Curve[i+1].ADV) maxRPM = C2.Curve[i+1].RPM;
		}
		if(tRPM < maxRPM)
			tRPM = maxRPM;

		for(int i=0; i<9; i++){
			if(C3.Curve[i].ADV != C3.Curve[i+1].ADV) maxRPM = C3.Curve[i+1].RPM;
		}
		if(tRPM < maxRPM)
			tRPM = maxRPM;

		for(int i=0; i<9; i++){
			if(C4.Curve[i].ADV != C4.Curve[i+1].ADV) maxRPM = C4.Curve[i+1].RPM;
		}
		if(tRPM < maxRPM)
			tRPM = maxRPM;

		// A rev limit pushes the axis out to 1000 below that limit. The two columns added next
		// then leave room for the red limit line to show.
		if (tRPM < C1.RevLimit && C1.RevLimit > 1000)
			tRPM = (C1.RevLimit-1000);	// need some buffer space

		if (tRPM < C2.RevLimit && C2.RevLimit > 1000)
			tRPM = (C2.RevLimit-1000);

		if (tRPM < C3.RevLimit && C3.RevLimit > 1000)
			tRPM = (C3.RevLimit-1000);

		if (tRPM < C4.RevLimit && C4.RevLimit > 1000)
			tRPM = (C4.RevLimit-1000);

		// For example, tRPM 6500 gives 6 + 2 = 8 columns. With rectWidth 520, each column is then
		// 65 pixels wide.
		int numBoxesX = (tRPM/1000)+2;	// add two for right scale

		int tADV = C1.Curve[0].ADV;

		for(int i=0; i<10; i++){							// this will find the highest advance point
			if(C1.Curve[i].ADV > tADV)
				tADV = C1.Curve[i].ADV;
			if(C2.Curve[i].ADV > tADV)
				tADV = C2.Curve[i].ADV;
			if(C3.Curve[i].ADV > tADV)
				tADV = C3.Curve[i].ADV;
			if(C4.Curve[i].ADV > tADV)
				tADV = C4.Curve[i].ADV;
			if(C1.Curve2[i].ADV > tADV)
				tADV = C1.Curve2[i].ADV;
			if(C2.Curve2[i].ADV > tADV)
				tADV = C2.Curve2[i].ADV;
			if(C3.Curve2[i].ADV > tADV)
				tADV = C3.Curve2[i].ADV;
			if(C4.Curve2[i].ADV > tADV)
				tADV = C4.Curve2[i].ADV;
			if(C1.Curve3[i].ADV > tADV)
				tADV = C1.Curve3[i].ADV;
			if(C2.Curve3[i].ADV > tADV)
				tADV = C2.Curve3[i].ADV;
			if(C3.Curve3[i].ADV > tADV)
				tADV = C3.Curve3[i].ADV;
			if(C4.Curve3[i].ADV > tADV)
				tADV = C4.Curve3[i].ADV;
		}

		// This always adds a full step of 5, even when tADV is already a multiple of 5. Example:
		// 30 gives 35 and 32 gives 35, so the top grid row stays above the highest point.
		int numBoxesY = ((tADV/5)+1)*5;		// round up to the next multiple of 5
		int delX = rectWidth/numBoxesX;										// width of boxes
		int delY = rectHeight/(numBoxesY/5);								// height of boxes
		// Integer division can leave rectHeight not filled by whole rows. ybump shifts the
		// horizontal lines and labels down by that remainder, so the zero line sits on the bottom
		// edge. Example: 320/7 = 45, 45*7 = 315, so ybump is 5.
		int ybump = (rectHeight)-(delY*(numBoxesY/5));						// align lowest grid point depending on above

		g2.setColor(Color.white);
		g2.fillRect(1,1,pageWidth-1,pageHeight-1);							// background color
		g2.setColor(Color.black);
		g2.drawRect(rectX,rectY,rectWidth,rectHeight);						// box around amplitude/y data

		for(int i=1; i*delX<rectWidth; i++){
			g2.drawLine((rectX+(delX*i)),rectY,(rectX+(delX*i)),rectY+rectHeight);
		}																	// grid lines

		for(int i=1; i*delY<rectHeight; i++){
			g2.drawLine((rectX),(ybump+(rectY+(delY*i))),(rectX+rectWidth),(ybump+(rectY+(delY*i))));
		}																	// grid lines

		g2.setColor(Color.black);
		g2.drawString("RPM x1000",(rectX+(rectWidth/2)-40),(rectY+rectHeight+23));

		int temp=0;															// offset for tens columns
		for(int i=0; i<(numBoxesX+1); i++){
			// Numbers of two digits are shifted left so that they stay centred on their grid line.
			if(i>9)
				temp = 6;
			g2.drawString(String.valueOf(i),(rectX+(delX*i)-temp-2),(rectY+rectHeight+12));
		}

		g2.drawString("Advance",(rectX-65),(rectY+rectHeight/2-20));
		g2.drawString("(degrees",(rectX-65),(rectY+rectHeight/2));
		g2.drawString("BTDC)",(rectX-65),(rectY+rectHeight/2+20));

		temp=0;
		for(int i=0; i<(numBoxesY/5); i++){
			if((i*5)>9)
				temp = 5;
			g2.drawString(String.valueOf(i*5),(rectX-temp-10),(rectY+rectHeight+ybump-i*delY));
		}		// two-digit labels are moved further left

		/////////////////////////////// drawing curves onto grid //////////////////////////////////

		g2.setColor(Color.red);

		// RPM is turned into pixels with the same delX per 1000 RPM that the grid uses. Example:
		// 6000 RPM at delX 65 gives 390. The red line is drawn only if it lands inside the plot.
		int rev = ((config.revLimit)*delX)/1000;
		if(rev <= rectWidth)
			g2.drawLine(rectX+rev,rectY+1,rectX+rev,rectY+rectHeight-2);	// rev limit
		g2.setColor(Color.yellow);

		int switchOn = ((config.getRpmSwitch2On()*delX)/1000);
		int switchOff = ((config.getRpmSwitch2Off()*delX)/1000);

		if(switchOn > rectWidth)
			switchOn = rectWidth;			// clip to right edge
		if(switchOff > rectWidth)
			switchOff = rectWidth;
		// When the start is at or past the right edge, nothing is drawn for switch 2. When the off
		// point is not after the on point, a single marker line is drawn instead of a bar.
		if(switchOn < rectWidth){

			if(switchOn >= switchOff)
				g2.drawLine(rectX+switchOn,rectY+1,rectX+switchOn,rectY+rectHeight-2);

				// line or filled box
			if(switchOn < switchOff)
				g2.fillRect(rectX+switchOn,rectY+rectHeight-15,(switchOff-switchOn),5);
		}
		g2.setColor(Color.blue);

		switchOn = ((config.getRpmSwitch1On()*delX)/1000);
		switchOff = ((config.getRpmSwitch1Off()*delX)/1000);

		if(switchOn > rectWidth)
			switchOn = rectWidth;
		if(switchOff > rectWidth)
			switchOff = rectWidth;

		// This bar is drawn with no check that switchOff is greater than switchOn. Its width can
		// therefore be zero or negative, and then no visible bar appears.
		g2.fillRect(rectX+switchOn,rectY+rectHeight-10,(switchOff-switchOn),5);

		int curvePt1=0;
		int curvePt2=0;
		int curvePtSlope1=0;
		int curvePtSlope2=0;

		float C1Slope=0;
		float C2Slope=0;

		if(boxes[2].isSelected()){	// all four curves

			g2.setColor(C1.CurveColor);

			for(int i=0; i<9; i++){
				curvePt1 = (C1.Curve[i].RPM*delX)/1000;					// convert rpm to pixels
				curvePt2 = (C1.Curve[i+1].RPM*delX)/1000;
				// One grid row stands for 5 degrees, so the pixel height is ADV*delY/5. Example:
				// 20 degrees with delY 45 gives 180 pixels above the bottom edge.
				curvePtSlope1 = (C1.Curve[i].ADV*delY)/5;					// convert degrees to pixels
				curvePtSlope2 = (C1.Curve[i+1].ADV*delY)/5;

				// A segment that crosses the right edge is cut at rectWidth by linear
				// interpolation of its advance. Segments that start at or beyond the edge are
				// skipped entirely. Both rules apply only to the right edge.
				if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

					// The float cast keeps the fraction of the slope. curvePt2 is greater than
					// rectWidth, which is greater than curvePt1, so the divisor is never zero
					// here.
					C1Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
					int newApt = rectWidth;
					int newBpt = (int)(((rectWidth-curvePt1)*C1Slope))+curvePtSlope1;
					g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
				}

				if(curvePt2 <= rectWidth)
					g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
			}

			g2.drawLine(rectX+15,rectY+9,rectX+25,rectY+9);
			g2.drawString("Curve 1",rectX+30,rectY+14);

			g2.setColor(C2.CurveColor);

			for(int i=0; i<9; i++){
				curvePt1 = (C2.Curve[i].RPM*delX)/1000;					// convert rpm to pixels
				curvePt2 = (C2.Curve[i+1].RPM*delX)/1000;
				curvePtSlope1 = (C2.Curve[i].ADV*delY)/5;					// convert degrees to pixels
				curvePtSlope2 = (C2.Curve[i+1].ADV*delY)/5;

				if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

					C2Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
					int newApt = rectWidth;
					int newBpt = (int)(((rectWidth-curvePt1)*C2Slope))+curvePtSlope1;
					g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
				}

				if(curvePt2 <= rectWidth)
					g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
			}

			g2.drawLine(rectX+15,rectY+21,rectX+25,rectY+21);
			g2.drawString("Curve 2",rectX+30,rectY+26);

			g2.setColor(C3.CurveColor);

			for(int i=0; i<9; i++){
				curvePt1 = (C3.Curve[i].RPM*delX)/1000;					// convert rpm to pixels
				curvePt2 = (C3.Curve[i+1].RPM*delX)/1000;
				curvePtSlope1 = (C3.Curve[i].ADV*delY)/5;					// convert degrees to pixels
				curvePtSlope2 = (C3.Curve[i+1].ADV*delY)/5;

				if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

					C1Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
					int newApt = rectWidth;
					int newBpt = (int)(((rectWidth-curvePt1)*C1Slope))+curvePtSlope1;
					g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
				}

				if(curvePt2 <= rectWidth)
					g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
			}

			g2.drawLine(rectX+15,rectY+33,rectX+25,rectY+33);
			g2.drawString("Curve 3",rectX+30,rectY+38);

			g2.setColor(C4.CurveColor);

			for(int i=0; i<9; i++){
				curvePt1 = (C4.Curve[i].RPM*delX)/1000;					// convert rpm to pixels
				curvePt2 = (C4.Curve[i+1].RPM*delX)/1000;
				curvePtSlope1 = (C4.Curve[i].ADV*delY)/5;					// convert degrees to pixels
				curvePtSlope2 = (C4.Curve[i+1].ADV*delY)/5;

				if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

					C1Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
					int newApt = rectWidth;
					int newBpt = (int)(((rectWidth-curvePt1)*C1Slope))+curvePtSlope1;
					g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
				}

				if(curvePt2 <= rectWidth)
					g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
			}

			g2.drawLine(rectX+15,rectY+47,rectX+25,rectY+47);
			g2.drawString("Curve 4",rectX+30,rectY+52);

		}

		g2.setColor(CurrentCurve.CurveColor);

		for(int i=0; i<9; i++){

			curvePt1 = (CurrentCurve.Curve[i].RPM*delX)/1000;				// convert rpm to pixels
			curvePt2 = (CurrentCurve.Curve[i+1].RPM*delX)/1000;
			curvePtSlope1 = (CurrentCurve.Curve[i].ADV*delY)/5;				// convert degrees to pixels
			curvePtSlope2 = (CurrentCurve.Curve[i+1].ADV*delY)/5;

			if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

				C1Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
				int newApt = rectWidth;
				int newBpt = (int)(((rectWidth-curvePt1)*C1Slope))+curvePtSlope1;
				g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
			}

			if(curvePt2 <= rectWidth)
				g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
		}

		float dashes[] = {10};

		// The dashed stroke set here is never reset afterwards. Every later drawing on this
		// Graphics, including the text and the listing, uses it.
		if(boxes[6].isSelected() ){												// anti/part throttle curve is on

			// These legend positions are measured from rectWidth, not from rectX. They land inside
			// the plot, to the left of the right edge.
			g2.drawLine(rectWidth-70,rectY+9,rectWidth-40,rectY+9);
			g2.drawString("WOT",rectWidth-36,rectY+14);

			g2.setStroke(new BasicStroke(1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10,dashes,0));

			g2.setColor(CurrentCurve.CurveColor);

			for(int i=0; i<9; i++){

				curvePt1 = (CurrentCurve.Curve2[i].RPM*delX)/1000;				// convert rpm to pixels
				curvePt2 = (CurrentCurve.Curve2[i+1].RPM*delX)/1000;
				curvePtSlope1 = (CurrentCurve.Curve2[i].ADV*delY)/5;				// convert degrees to pixels
				curvePtSlope2 = (CurrentCurve.Curve2[i+1].ADV*delY)/5;

				if((curvePt2 > rectWidth) && (curvePt1 < rectWidth)){			// clip to graph edge (right side)

					C1Slope = (float)(curvePtSlope2 - curvePtSlope1) / (float)(curvePt2 - curvePt1); 	// slope
					int newApt = rectWidth;
					int newBpt = (int)(((rectWidth-curvePt1)*C1Slope))+curvePtSlope1;
					g2.drawLine(rectX+curvePt1,rectY+rectHeight-curvePtSlope1,rectX+newApt,rectY+rectHeight-newBpt);
				}

				if(curvePt2 <= rectWidth)
					g2.drawLine((rectX+curvePt1),rectY+rectHeight-(curvePtSlope1),(rectX+curvePt2),rectY+rectHeight-(curvePtSlope2));
			}

			g2.drawLine(rectWidth-70,rectY+21,rectWidth-40,rectY+21);
			g2.drawString("Part Throttle",rectWidth-36,rectY+26);
		}

		g2.setColor(Color.black);
		g2.drawString("Rev Limit:",rectX+rectWidth+10,rectY+40);
		g2.drawString(String.valueOf(config.getRevLimit()),rectX+rectWidth+15,rectY+53);
				g2.drawString("Launch Limit:",rectX+rectWidth+10,rectY+69);
		g2.drawString(String.valueOf(config.getLaunchLimit()),rectX+rectWidth+15,rectY+82);
		g2.drawString("RPM Switch 1:",rectX+rectWidth+10,rectY+98);
		g2.drawString(String.valueOf(config.getRpmSwitch1On())+" - "+String.valueOf(config.getRpmSwitch1Off()),rectX+rectWidth+15,rectY+111);
		g2.drawString("RPM Switch 2:",rectX+rectWidth+10,rectY+127);
		g2.drawString(String.valueOf(config.getRpmSwitch2On())+" - "+String.valueOf(config.getRpmSwitch2Off()),rectX+rectWidth+15,rectY+140);

		int stringStart = 0;
		int stringEnd = 0;

		g2.drawString("Description: ",rectX+rectWidth+10,rectY+156);

		// description is wrapped into up to five lines of about 20 characters
		stringEnd = splitString(CurrentCurve.Description,stringStart,20);
		if(stringEnd > 0)
			g2.drawString(CurrentCurve.Description.substring(0,stringEnd),rectX+rectWidth+15,rectY+195);

		stringStart = splitString(CurrentCurve.Description,stringEnd,20);
		// Each following line starts at the previous cut. A line is drawn only if it spans more
		// than one character, so a lone leftover space does not print. The start and end indexes
		// take turns in the two variables, which is why each check compares the newer one against
		// the older.
		if((stringEnd+1) < stringStart)
			g2.drawString(CurrentCurve.Description.substring(stringEnd,stringStart),rectX+rectWidth+15,rectY+208);

		stringEnd = splitString(CurrentCurve.Description,stringStart,20);
		if((stringStart+1) < stringEnd)
			g2.drawString(CurrentCurve.Description.substring(stringStart,stringEnd),rectX+rectWidth+15,rectY+221);

		stringStart = splitString(CurrentCurve.Description,stringEnd,20);
		if((stringEnd+1) < stringStart)
			g2.drawString(CurrentCurve.Description.substring(stringEnd,stringStart),rectX+rectWidth+15,rectY+234);

		stringEnd = splitString(CurrentCurve.Description,stringStart,20);
		if((stringStart+1) < stringEnd){

			g2.drawString(CurrentCurve.Description.substring(stringStart,stringEnd),rectX+rectWidth+15,rectY+247);
		}

		/////////////////////////////// vertical listing of currently selected curve //////////////////////////////////

		if(!boxes[6].isSelected() && !boxes[2].isSelected()){	// basic curve,

			g2.drawString("RPM",rectX+220,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+260,rectY+rectHeight+47);

			for(int i=0; i<10; i++){
				g2.drawString(String.valueOf(CurrentCurve.Curve[i].RPM),(rectX+220),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(CurrentCurve.Curve[i].ADV),(rectX+260),(rectY+rectHeight+60+(13*i)));
			}
		}

		if(boxes[6].isSelected()){					// anti/part throttle basic curve,

			g2.drawString("RPM",rectX+50,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+90,rectY+rectHeight+47);

			for(int i=0; i<10; i++){

				g2.drawString(String.valueOf(CurrentCurve.Curve[i].RPM),(rectX+50),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(CurrentCurve.Curve[i].ADV),(rectX+90),(rectY+rectHeight+60+(13*i)));
			}

			g2.drawString("WOT",rectX,rectY+rectHeight+60);
			g2.drawString("Part",rectX+140,rectY+rectHeight+60);
			g2.drawString("Throttle",rectX+140,rectY+rectHeight+73);

			g2.drawString("RPM",rectX+190,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+230,rectY+rectHeight+47);

			for(int i=0; i<10; i++){

				g2.drawString(String.valueOf(CurrentCurve.Curve2[i].RPM),(rectX+190),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(CurrentCurve.Curve2[i].ADV),(rectX+230),(rectY+rectHeight+60+(13*i)));
			}
		}

		if(boxes[2].isSelected() && !boxes[6].isSelected()){		// all four curves

			g2.drawString("Curve 1",rectX,rectY+rectHeight+60);

			g2.drawString("RPM",rectX+50,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+90,rectY+rectHeight+47);

			for(int i=0; i<10; i++){
				g2.drawString(String.valueOf(C1.Curve[i].RPM),(rectX+50),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(C1.Curve[i].ADV),(rectX+90),(rectY+rectHeight+60+(13*i)));
			}

				g2.drawString("Curve 2",rectX+120,rectY+rectHeight+60);

			g2.drawString("RPM",rectX+170,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+210,rectY+rectHeight+47);

			for(int i=0; i<10; i++){
				g2.drawString(String.valueOf(C2.Curve[i].RPM),(rectX+170),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(C2.Curve[i].ADV),(rectX+210),(rectY+rectHeight+60+(13*i)));
			}

				g2.drawString("Curve 3",rectX+240,rectY+rectHeight+60);

			g2.drawString("RPM",rectX+290,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+330,rectY+rectHeight+47);

			for(int i=0; i<10; i++){
				g2.drawString(String.valueOf(C3.Curve[i].RPM),(rectX+290),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(C3.Curve[i].ADV),(rectX+330),(rectY+rectHeight+60+(13*i)));
			}

				g2.drawString("Curve 4",rectX+360,rectY+rectHeight+60);

			g2.drawString("RPM",rectX+410,rectY+rectHeight+47);
			g2.drawString("ADV",rectX+450,rectY+rectHeight+47);

			for(int i=0; i<10; i++){
				g2.drawString(String.valueOf(C4.Curve[i].RPM),(rectX+410),(rectY+rectHeight+60+(13*i)));
				g2.drawString(String.valueOf(C4.Curve[i].ADV),(rectX+450),(rectY+rectHeight+60+(13*i)));
			}

		}

		String tmp = "Curvemaker v"+String.valueOf(version[0])+"."+String.valueOf(version[1]);	// this will go on printout
		if(version[2] != 0)																// if subver string is there, append it
			tmp = tmp+"."+String.valueOf(version[2]);
		g2.drawString(tmp,(rectX+rectWidth),(rectY+rectHeight+170));
	}

	/**
	 * Finds where to cut the description so one printed line holds at most about chars characters,
	 * starting at start. It prefers the last space at or before start+chars. When there is no such
	 * space past start, it cuts hard at start+chars. The cut never goes past the end of the
	 * string. Example: "ab cd ef" with start 0 and chars 5 finds the space at 5 and returns 5.
	 */
	public int splitString(String desc, int start, int chars){

		int newLine = 0;			// split at spaces
		newLine = desc.lastIndexOf(' ',(start+chars));

		if(newLine <= start){
			newLine = start+chars;
			if(desc.length() < newLine)
				newLine = desc.length();
		}
		// This is checked last so that a short remaining tail always ends at the string length,
		// even when a space was found earlier. Because of this, the final line takes everything
		// that is left.
		if((start+chars) > desc.length() )
			newLine = desc.length();

		return newLine;
	}

	/** Sets up the page format and sends this panel to the printer
	*/

	public void printit()	{

		PrinterJob  pj = PrinterJob.getPrinterJob();

		double pW = 9;		// pageFormat is 1/72d of an inch
		double pH = 9;
		double pWidth = 594;
		double pHeight = 774;

	 	// The canvas is made the full paper size, so the white background fill covers the whole
	 	// printed sheet.
	 	pageWidth = (int)pWidth+18;
		pageHeight = (int)pHeight+18;

	       	PageFormat pf = pj.defaultPage();

		// Landscape orientation gives the 800-wide layout the long side of the paper.
		pf.setOrientation(PageFormat.LANDSCAPE);
		Paper p = pf.getPaper();
		// The paper is 612 by 792 points, with a 9-point margin on the top and left. The imageable
		// area is 594 by 774.
		p.setSize(pWidth+18,pHeight+18);
		p.setImageableArea(pW,pH,pWidth,pHeight);
		pf.setPaper(p);

		repaint();

	       	pj.setPrintable(this,pf);

		try{
		    	// A failed or cancelled print is only logged. The caller is not told that it
		    	// failed.
		    	pj.print();
		}
		catch (Exception ex) 	{
			 ex.printStackTrace();
		 }
	}

	public static void main(){}
  }
