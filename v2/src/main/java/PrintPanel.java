/*
 * Draws an ignition advance chart with RPM across and advance up, plus a text column of limits,
 * solenoid ranges and description, data tables, legends and a version line. The same drawing
 * serves both the Swing panel and a single printed page. The constructor copies the loaded
 * configuration and current curve into the panel's own fields. drawPanel reads those fields, plus
 * the caller's check boxes at indices 2, 5 and 6, to decide what to draw. paintComponent calls it
 * for the screen; printit sets up a landscape letter page, and the print job then calls print,
 * which calls drawPanel for page 0.
 */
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Extends JPanel for display and implements Printable, so one drawing routine feeds both the
 * screen and the printer.
 */
public class PrintPanel extends JPanel implements Printable {

	/**
	 * Private copy of the loaded configuration; the constructor takes the four default curves from
	 * it.
	 */
	ConfigSheet config = new ConfigSheet();
	
	/**
	 * Working copies of the configuration's four curves. The placeholder name and white color are
	 * replaced when the constructor runs.
	 */
	CurveSheet C1 = new CurveSheet("undef", Color.white);
	CurveSheet C2 = new CurveSheet("undef", Color.white);
	CurveSheet C3 = new CurveSheet("undef", Color.white);
	CurveSheet C4 = new CurveSheet("undef", Color.white);
	
	/**
	 * The curve being edited. It is plotted on every draw regardless of the check boxes, and its
	 * limits, solenoid ranges and description fill the text column.
	 */
	CurveSheet CurrentCurve = new CurveSheet("undef", Color.white);
	
	/**
	 * The constructor replaces this array with the caller's array, so box state is read live on
	 * each repaint. Only indices 2, 5 and 6 are consulted.
	 */
	JCheckBox boxes[] = new JCheckBox[10]; // Option check boxes selecting what to draw
	
	/**
	 * Size of the white background fill. printit resets these to the letter page size in points,
	 * 612 by 792.
	 */
	int pageWidth = 800;
	int pageHeight =  600;
	/**
	 * Size of the grid box in pixels; column width and row height are both derived by dividing
	 * these.
	 */
	int rectWidth = 520;
	int rectHeight = 320;
	int rectX = 100; // x coord of graph box
	int rectY = 12; // y coord of graph box
	
	final static Color bg = Color.white;
	final static Color fg = Color.black;
	
	/**
	 * Static, so the constructor's assignment changes the version text drawn by every instance.
	 */
	static int version[] = {2,0,0}; // Version of CurveMaker
	
	/**
	 * Copies the configuration's four curves and the current curve into this panel's fields. ID
	 * and color are assigned explicitly after each copy. The check box and version arrays are
	 * stored by reference, not copied.
	 */
	public PrintPanel(ConfigSheet Loadconfig, CurveSheet LoadCurveSheet, JCheckBox BOXES[],int VERSION[]) {
		
		super();
		 
		setBackground(Color.white);
		
		config.copy(Loadconfig);
		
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
		
		boxes = BOXES;
		
		CurrentCurve.copy(LoadCurveSheet);
		CurrentCurve.ID = LoadCurveSheet.ID;
		CurrentCurve.CurveColor = LoadCurveSheet.CurveColor;
		
		version = VERSION;
		
		// White curves would vanish on the white background, so they are drawn light gray. The
		// test uses ==, which only matches the Color.white constant itself.
		if(C1.CurveColor == Color.white)
			C1.CurveColor = Color.lightGray;
		if(C2.CurveColor == Color.white)
			C2.CurveColor = Color.lightGray;
		if(C3.CurveColor == Color.white)
			C3.CurveColor = Color.lightGray;
		if(C4.CurveColor == Color.white)
			C4.CurveColor = Color.lightGray;
		if(CurrentCurve.CurveColor == Color.white)
			CurrentCurve.CurveColor = Color.lightGray;
		
	} 
	
	/**
	 * Sizes the grid from the loaded data, then draws in layers: background, grid, axis labels,
	 * limit and solenoid markers, curves, text column, tables and version. Later layers paint over
	 * earlier ones.
	 */
	public void drawPanel(Graphics g) {
		
		Graphics2D g2 = (Graphics2D) g;
		
		@SuppressWarnings("unused")
		int w, h, x1, y1, x2, y2, j;
		 
		setBackground(bg);
		setForeground(fg);
		
		// Find the highest RPM in all the loaded curves to see how many boxes to 
		// draw across
		
		int highestRPM = C1.Curve[0].RPM;
		int answer = 0;
		
		for(j = 0; j < 9; j++)
		{
			if(C1.Curve[j].ADV != C1.Curve[j+1].ADV)
				highestRPM = C1.Curve[j+1].RPM;
		}
		
		if(answer < highestRPM)
			answer = highestRPM;
		
		for(j = 0; j < 9; j++)
		{
			if(C2.Curve[j].ADV != C2.Curve[j+1].ADV)
				highestRPM = C2.Curve[j+1].RPM;
		}
		
		if(answer < highestRPM)
			answer = highestRPM;
		
		for(j = 0; j < 9; j++)
		{
			if(C3.Curve[j].ADV != C3.Curve[j+1].ADV)
				highestRPM = C3.Curve[j+1].RPM;
		}
		
		if(answer < highestRPM)
			answer = highestRPM;
		
		for(j = 0; j < 9; j++)
		{
			if(C4.Curve[j].ADV != C4.Curve[j+1].ADV)
				highestRPM = C4.Curve[j+1].RPM;
		}
		
		if(answer < highestRPM)
			answer = highestRPM;
		
		highestRPM = answer;
		
		// One column per 1000 RPM. Example: 6000 gives 8 columns, so w = 520/8 = 65 pixels per
		// 1000 RPM.
		int NumberOfRpmColumns = (highestRPM / 1000) + 2; // Add 2 for leeway
				
		// Figure out how many rows are needed
		
		int highADV = C1.Curve[0].ADV;
		
		// Highest advance across all three point arrays of the four default curves.
		for(int x = 0; x < 10; x++)
		{
			if(C1.Curve[x].ADV > highADV)
				highADV = C1.Curve[x].ADV;
			if(C2.Curve[x].ADV > highADV)
				highADV = C2.Curve[x].ADV;
			if(C3.Curve[x].ADV > highADV)
				highADV = C3.Curve[x].ADV;
			if(C4.Curve[x].ADV > highADV)
				highADV = C4.Curve[x].ADV;
			if(C1.Curve2[x].ADV > highADV)
				highADV = C1.Curve2[x].ADV;
			if(C2.Curve2[x].ADV > highADV)
				highADV = C2.Curve2[x].ADV;
			if(C3.Curve2[x].ADV > highADV)
				highADV = C3.Curve2[x].ADV;
			if(C4.Curve2[x].ADV > highADV)
				highADV = C4.Curve2[x].ADV;
			if(C1.Curve3[x].ADV > highADV)
				highADV = C1.Curve3[x].ADV;
			if(C2.Curve3[x].ADV > highADV)
				highADV = C2.Curve3[x].ADV;
			if(C3.Curve3[x].ADV > highADV)
				highADV = C3.Curve3[x].ADV;
			if(C4.Curve3[x].ADV > highADV)
				highADV = C4.Curve3[x].ADV;
		}
		
		
		// Rounds up to the next multiple of 5, one row per 5 degrees. Example: highADV 32 gives
		// 35, so 7 rows and h = 320/7 = 45.
		int NumberOfADVRows = (highADV/5) + 1;
		
		NumberOfADVRows *= 5;
		
		w = rectWidth/(NumberOfRpmColumns);
		h = rectHeight/(NumberOfADVRows/5);
		
		// Pixels left over after integer division, here 320 - 315 = 5. Adding it to the grid lines
		// puts them at whole multiples of h above the bottom edge, where the curves are plotted,
		// and leaves the gap at the top.
		int hOffset = rectHeight - ((NumberOfADVRows/5)*h);
		
		int rpmOffset = 0; // Offset for RPM number if >10
		int advOffset = 0; // Offset for Advance number if >10
		
		g2.setColor(Color.white);
		g2.fillRect (1,1,pageWidth-1,pageHeight-1);
		
		g2.setColor(Color.black);
		
		// Draw xy axis
		
		g2.drawRect(rectX, rectY, rectWidth,  rectHeight);
		
		// Draw center verticals
		 
		for(x1 = 1; (x1 * w) < rectWidth; x1++) {
			g2.drawLine(rectX + x1*w, rectY, rectX + x1*w, rectY + rectHeight);
		}
		
		// Draw center horizontals
		
		for(y1 = 1; (y1 * h) < rectHeight; y1++) {
			 g2.drawLine(rectX,rectY + y1*h + hOffset,rectX + rectWidth, rectY + y1*h + hOffset);
		}
		
		// Print RPM at bottom
		
		 g2.setColor(Color.black);
		 g2.drawString("RPM x1000",rectX + rectWidth/2 - 40, rectY+rectHeight+15 + 8);
		 // Labels run one past the column count, so the right edge also gets a number. Label n
		 // marks n*1000 RPM.
		 for(x2 = 0; x2 < (NumberOfRpmColumns + 1); x2++) {
			 
			 // Two-digit labels shift left 6 pixels so they stay centered on their grid line.
			 if(x2 > 9)
				 rpmOffset = 6;
			 else
				 rpmOffset = 0;
			 
			 g2.drawString(String.valueOf(x2),rectX + x2*w-rpmOffset-2, rectY+rectHeight+15 - 3);
		 }
		 // Print Advance to left of graph
		 g2.drawString("Advance",rectX-65,rectY+(rectHeight)/2 - 20);
		 g2.drawString("(degrees",rectX-65,rectY+(rectHeight)/2);
		 g2.drawString("BTDC)",rectX-65,rectY+(rectHeight)/2 + 20);
		 
		 for(y2 = 0; y2 < (NumberOfADVRows/5); y2++) {
			 
			 if((y2*5) > 9)
				 advOffset = 5;
			 else
				 advOffset = 0;
			 
			 // Label y2*5 sits y2 rows up from the bottom, matching the curve scale of h pixels
			 // per 5 degrees.
			 g2.drawString(String.valueOf(y2*5),(rectX-advOffset)-10, rectY + (rectHeight + hOffset) - y2*h);
		 }
		 
		 // Draw rev limit line
		 
		 g2.setColor(Color.red);
		 
		 // Multiplying before dividing keeps integer precision. Example: 7500 RPM with w 65 gives
		 // 487, inside the 520 box, so the red line is drawn.
		 x1 = (CurrentCurve.RevLimit*w)/1000; // X axis shows RPMs
		 
		 if(x1 <= rectWidth)
			 g2.drawLine(rectX + x1, rectY + 1, rectX + x1, rectY + rectHeight-2);
		 
		 // Draw soft limit line
		 
		 g2.setColor(Color.yellow);
		 
		 x1 = (CurrentCurve.SLOn*w)/1000; // X axis shows RPMs
		 x2 = (CurrentCurve.SLOff*w)/1000;
		 
		 // Both ends are clamped to the right edge. If the on point is already at the edge,
		 // nothing is drawn.
		 if(x1 > rectWidth)
			 x1 = rectWidth;
		 
		 if(x2 > rectWidth)
			 x2 = rectWidth;
		 
		 if(x1 < rectWidth)
		 {	 
			 // When the on point is not below the off point, a single vertical line at the on
			 // point is drawn instead of a bar.
			 if(x1 >= x2)
				 g2.drawLine(rectX + x1, rectY + 1, rectX + x1, rectY + rectHeight-2);
			 
			 if(x1 < x2)
			 {
				 g2.fillRect(rectX + x1, rectY + rectHeight - 15, x2 - x1, 5);
			 
				 // Box 5 adds a blue bar directly beneath the yellow one, in the same strip the
				 // power jet bars use.
				 if(boxes[5].isSelected() == true)
				 {
					g2.setColor(Color.blue);
				 
					g2.fillRect(rectX + x1, rectY + rectHeight - 10, x2 - x1, 5);
				 }
			 }
		 
		 }
		 
		 // Draw power jet line
		 
		 g2.setColor(Color.blue);
		 
		 x1 = (CurrentCurve.PJOn1*w)/1000; // X axis shows RPMs
		 x2 = (CurrentCurve.PJOff1*w)/1000;
		 
		 int x3 = (CurrentCurve.PJOn2*w)/1000;
		 int x4 = (CurrentCurve.PJOff2*w)/1000;
		 
		 if(x1 > rectWidth)
			 x1 = rectWidth;
		 if(x3 > rectWidth)
			 x3 = rectWidth;
		 if(x2 > rectWidth)
			 x2 = rectWidth;
		 if(x4 > rectWidth)
			 x4 = rectWidth;
		 
		 // Two power jet ranges as blue bars 10 pixels above the bottom edge. Only the right end
		 // is clamped.
		 g2.fillRect(rectX+x1, rectY + rectHeight - 10, x2-x1, 5);
		 g2.fillRect(rectX+x3, rectY + rectHeight - 10, x4-x3, 5);
		 
		 x1 = 0;
		 x2 = 0;
		 x3 = 0;
		 x4 = 0;
		 int x5 = 0;
		 int x6 = 0;
		 
		 int y3 = 0;
		 int y4 = 0;
		 int y5 = 0;
		 int y6 = 0;
		 
		 float m1 = 0;

		 
		 // Draw default curves

		if(boxes[2].isSelected() == true)
		{
			 // Draw Curve 1
			 
			 g2.setColor(C1.CurveColor);
			 
			 // Plots each of the 9 segments between consecutive points. x is RPM*w/1000; y is
			 // ADV*h/5 measured up from the bottom, so it is subtracted from the box bottom.
			 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
			 {
				 x1 = (C1.Curve[j].RPM*w)/1000; 
				 x2 = (C1.Curve[j+1].RPM*w)/1000;
				 y1 = (C1.Curve[j].ADV*h)/5;
				 y2 = (C1.Curve[j+1].ADV*h)/5;
				 
				 // A segment that crosses the right edge is cut there by linear interpolation. One
				 // that starts at or past the edge is skipped. Example: (480,200) to (545,210) has
				 // slope 10/65 ≈ 0.154, so y3 = (int)(40*0.154) + 200 = 206. In this branch x2 >
				 // x1 always holds, so the slope never divides by zero.
				 if((x2 > rectWidth) && (x1 < rectWidth))
				 {	 
					m1 = (float) (y2-y1)/(x2-x1); // Slope of line
					 
					x3 = rectWidth;
					y3 = ((int) ((rectWidth-x1)*m1) + y1);
					
					g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
				 }
				 else if(x2 <= rectWidth)
					 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
			 }
			 
			 // Legend swatch and label in the curve's color. The four entries stack about 12
			 // pixels apart at the top left.
			 g2.drawLine(rectX+15, rectY+9, rectX+25, rectY+9); 
			 g2.drawString("Curve 1", rectX+30, rectY+14);
			 
			 // Draw curve 2
			 
			 g2.setColor(C2.CurveColor);
			 
			 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
			 {
				 x1 = (C2.Curve[j].RPM*w)/1000;
				 x2 = (C2.Curve[j+1].RPM*w)/1000;
				 y1 = (C2.Curve[j].ADV*h)/5;
				 y2 = (C2.Curve[j+1].ADV*h)/5;
				 
				 if((x2 > rectWidth) && (x1 < rectWidth))
				 { 
					m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
					x3 = rectWidth;
					y3 = ((int) ((rectWidth-x1)*m1) + y1);
					
					g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
				 }
				 else if(x2 <= rectWidth)
					 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
			 }
			 
			 g2.drawLine(rectX+15, rectY+21, rectX+25, rectY+21); 
			 g2.drawString("Curve 2", rectX+30, rectY+26);
			 
			 // Draw curve 3
			 
			 g2.setColor(C3.CurveColor);
			 
			 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
			 {
				 x1 = (C3.Curve[j].RPM*w)/1000;
				 x2 = (C3.Curve[j+1].RPM*w)/1000;
				 y1 = (C3.Curve[j].ADV*h)/5;
				 y2 = (C3.Curve[j+1].ADV*h)/5;
				 
				 if((x2 > rectWidth) && (x1 < rectWidth))
				 { 
					m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
					x3 = rectWidth;
					y3 = ((int) ((rectWidth-x1)*m1) + y1);
					
					g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
				 }
				 else if(x2 <= rectWidth)
					 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
			 }
			 
			 g2.drawLine(rectX+15, rectY+33, rectX+25, rectY+33); 
			 g2.drawString("Curve 3", rectX+30, rectY+38);
			 
			 // Draw curve 4
			 
			 g2.setColor(C4.CurveColor);
			 
			 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
			 {
				 x1 = (C4.Curve[j].RPM*w)/1000;
				 x2 = (C4.Curve[j+1].RPM*w)/1000;
				 y1 = (C4.Curve[j].ADV*h)/5;
				 y2 = (C4.Curve[j+1].ADV*h)/5;
				 
				 if((x2 > rectWidth) && (x1 < rectWidth))
				 { 
					m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
					x3 = rectWidth;
					y3 = ((int) ((rectWidth-x1)*m1) + y1);
					
					g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
				 }
				 else if(x2 <= rectWidth)
					 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
			 }
			 
			 g2.drawLine(rectX+15, rectY+47, rectX+25, rectY+47); 
			 g2.drawString("Curve 4", rectX+30, rectY+52);
		}
			 
		 x1 = 0;
		 x2 = 0;
		 x3 = 0;
		 x4 = 0;
		 x5 = 0;
		 x6 = 0;
		 
		 y3 = 0;
		 y4 = 0;
		 y5 = 0;
		 y6 = 0;
		 
			 // Draw the current curve
			 
			 g2.setColor(CurrentCurve.CurveColor); 
			 
			 // The current curve is drawn on every call, before any dashed stroke is set.
			 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
			 {
				 x1 = (CurrentCurve.Curve[j].RPM*w)/1000;
				 x2 = (CurrentCurve.Curve[j+1].RPM*w)/1000;
				 y1 = (CurrentCurve.Curve[j].ADV*h)/5;
				 y2 = (CurrentCurve.Curve[j+1].ADV*h)/5;
				 
				 if((x2 > rectWidth) && (x1 < rectWidth))
				 { 
					m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
					x3 = rectWidth;
					y3 = ((int) ((rectWidth-x1)*m1) + y1);
					
					g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
				 }
				 else if(x2 <= rectWidth)
					 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
			 }  
			 
			 float dash1[] = {10.0f};	
			 
			 if(boxes[6].isSelected() == true) // Draw the attached curves if selected
			 {	
				 // This swatch is drawn before the dash pattern is applied, so it uses the same
				 // stroke as the solid current curve above it.
				 g2.drawLine(rectWidth-70, rectY+9, rectWidth-40, rectY+9); 
				 g2.drawString("Full Throttle", rectWidth-36, rectY+14);
				 
				 // Dashes of 10 pixels for the part throttle array Curve2. Its legend entry is
				 // drawn after the loop, so it shows the same dashes.
				 g2.setStroke(new BasicStroke(1.0f,
                     BasicStroke.CAP_BUTT,
                     BasicStroke.JOIN_MITER,10.0f,
                     dash1,0.0f));
				 
				 g2.setColor(CurrentCurve.CurveColor);
			 
				 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
				 {
					 x1 = (CurrentCurve.Curve2[j].RPM*w)/1000;
					 x2 = (CurrentCurve.Curve2[j+1].RPM*w)/1000;
					 y1 = (CurrentCurve.Curve2[j].ADV*h)/5;
					 y2 = (CurrentCurve.Curve2[j+1].ADV*h)/5;
					
					 if((x2 > rectWidth) && (x1 < rectWidth))
					 { 
						m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
						x3 = rectWidth;
						y3 = ((int) ((rectWidth-x1)*m1) + y1);
				
						g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
					 }
					 else if(x2 <= rectWidth)
						 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
				 }
				 
				 g2.drawLine(rectWidth-70, rectY+21, rectWidth-40, rectY+21); 
				 g2.drawString("Part Throttle", rectWidth-36, rectY+26);	 
			 }	 
			 
			 if(boxes[6].isSelected() == true) // Draw the attached curves if selected
			 {	
				 // Shorter 5 pixel dashes tell the closed throttle array Curve3 apart. The stroke
				 // is not reset afterwards, but drawString is unaffected by stroke.
				 float dash2[] = {5.0f};
				 g2.setStroke(new BasicStroke(1.0f,
                     BasicStroke.CAP_BUTT,
                     BasicStroke.JOIN_MITER,5.0f,
                     dash2,0.0f));
				 
				 g2.setColor(CurrentCurve.CurveColor);
			 
				 for(j = 0; j < 9; j++) // X axis is RPM (factor of 1000), Y axis is ADV
				 {
					 x1 = (CurrentCurve.Curve3[j].RPM*w)/1000;
					 x2 = (CurrentCurve.Curve3[j+1].RPM*w)/1000;
					 y1 = (CurrentCurve.Curve3[j].ADV*h)/5;
					 y2 = (CurrentCurve.Curve3[j+1].ADV*h)/5;
					
					 if((x2 > rectWidth) && (x1 < rectWidth))
					 { 
						m1 = (float) (y2-y1)/(x2-x1); // Slope of line	
						x3 = rectWidth;
						y3 = ((int) ((rectWidth-x1)*m1) + y1);
				
						g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x3, rectY+rectHeight-y3);
					 }
					 else if(x2 <= rectWidth)
						 g2.drawLine(rectX+x1, rectY+rectHeight-y1, rectX+x2, rectY+rectHeight-y2);
				 }
				 
				 g2.drawLine(rectWidth-70, rectY+33, rectWidth-40, rectY+33); 
				 g2.drawString("Closed Throttle", rectWidth-36, rectY+38);	 
			 }
			 
			 // Text column to the right of the grid box, in black.
			 g2.setColor(Color.black);
			  
			 if(boxes[2].isSelected() == true)
				 g2.drawString("Settings for " + CurrentCurve.ID, rectX+rectWidth+10, rectY+10);
			  
			 g2.drawString("Power Jet", rectX+rectWidth+10, rectY+25);
			 g2.drawString("Solenoid On: ", rectX+rectWidth+15, rectY+38); // On/Off power jet
			 g2.drawString(String.valueOf(CurrentCurve.PJOn1) + "-" + String.valueOf(CurrentCurve.PJOff1), rectX+rectWidth+15, rectY+51);
			 g2.drawString(String.valueOf(CurrentCurve.PJOn2) + "-" + String.valueOf(CurrentCurve.PJOff2), rectX+rectWidth+15, rectY+64);
			 
			 g2.drawString("Power Valve", rectX+rectWidth+10, rectY+80);
			 g2.drawString("Solenoid On: ", rectX+rectWidth+15, rectY+93); // On/Off soft limit
			 g2.drawString(String.valueOf(CurrentCurve.SLOn) + "-" + String.valueOf(CurrentCurve.SLOff), rectX+rectWidth+15, rectY+106);
	
			 g2.drawString("Rev Limit:", rectX+rectWidth+10, rectY+122);
			 g2.drawString(String.valueOf(CurrentCurve.RevLimit), rectX+rectWidth+15, rectY+135);
			 
			 g2.drawString("Description: ", rectX+rectWidth+15, rectY+155);
			 
			 int j1 = 0;
			 int j2 = 0;
			 
			 // Wraps the description into up to five lines of about 20 characters. Example:
			 // "Street curve for mild cam" (25 chars) first splits at the space at index 16. The
			 // second line is then " mild cam", keeping its leading space. The third call returns
			 // 25 again, so no more lines are drawn.
			 j1 = splitString(CurrentCurve.Description, 0, 20);
			 
			 if(j1 > 0)
				 g2.drawString(CurrentCurve.Description.substring(0,j1), rectX+rectWidth+15, rectY+168);
			 
			 j2 = splitString(CurrentCurve.Description, j1, 20);
			 
			 // A line is drawn only if it would hold more than one character, which skips calls
			 // that return the end of the text again.
			 if((j1+1) < j2)
				 g2.drawString(CurrentCurve.Description.substring(j1,j2), rectX+rectWidth+15, rectY+181);
			 
			 j1 = j2;
			 j2 = splitString(CurrentCurve.Description, j1, 20);
			
			 if((j1+1) < j2)
				 g2.drawString(CurrentCurve.Description.substring(j1,j2), rectX+rectWidth+15, rectY+194);
			 
			 j1 = j2;
			 j2 = splitString(CurrentCurve.Description, j1, 20);
			
			 if((j1+1) < j2)
				 g2.drawString(CurrentCurve.Description.substring(j1,j2), rectX+rectWidth+15, rectY+207);
			 
			 j1 = j2;
			 j2 = splitString(CurrentCurve.Description, j1, 20);
			
			 if((j1+1) < j2)
				 g2.drawString(CurrentCurve.Description.substring(j1,j2), rectX+rectWidth+15, rectY+220);
			 
			 
			 //Draw curve data tables
			 
			 if((boxes[6].isSelected() == false) && (boxes[2].isSelected() == false))
			 {
				 g2.drawString("RPM", rectX+220, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+220+40, rectY+rectHeight+15+32); 
				 
				 // Draw current curve data table
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve[j].RPM), rectX+220, (rectY+rectHeight+15+45)+13*j); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve[j].ADV), rectX+220+40, (rectY+rectHeight+15+45)+13*j); 
				 
			 }
			 
			 // Box 6 shows the full, part and closed throttle tables side by side. Each row is 13
			 // pixels below the last.
			 if(boxes[6].isSelected() == true) // Draw the attached curves if selected
			 {
				 // Draw current curve data table
				
				 g2.drawString("RPM", rectX+50, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+50+40, rectY+rectHeight+15+32); 
					 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve[j].RPM), rectX+50, (rectY+rectHeight+15+45)+13*j); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve[j].ADV), rectX+50+40, (rectY+rectHeight+15+45)+13*j); 
				 
				 g2.drawString("Full", rectX, rectY+rectHeight+15+45);
				 g2.drawString("Throttle", rectX, rectY+rectHeight+15+45+13);
				 
				 g2.drawString("Part", rectX+140, rectY+rectHeight+15+45);
				 g2.drawString("Throttle", rectX+140, rectY+rectHeight+15+45+13);
				 
				 // Draw part throttle curve data table
				 
				 g2.drawString("RPM", rectX+190, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+190+40, rectY+rectHeight+15+32); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve2[j].RPM), rectX+190, (rectY+rectHeight+15+45)+13*j); 
			 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve2[j].ADV), rectX+190+40, (rectY+rectHeight+15+45)+13*j); 
			 
				 g2.drawString("Closed", rectX+280, rectY+rectHeight+15+45);
				 g2.drawString("Throttle", rectX+280, rectY+rectHeight+15+45+13);
				 
				 g2.drawString("RPM", rectX+330, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+330+40, rectY+rectHeight+15+32); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve3[j].RPM), rectX+330, (rectY+rectHeight+15+45)+13*j); 
			 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(CurrentCurve.Curve3[j].ADV), rectX+330+40, (rectY+rectHeight+15+45)+13*j); 
			 }
			 
			 // The four default curve tables appear only when box 6 is off; with both boxes
			 // checked, only the throttle tables show.
			 if((boxes[2].isSelected() == true) && (boxes[6].isSelected() == false)) // Draw the default curves if selected
			 {
				g2.drawString("Curve 1", rectX, rectY+rectHeight+15+45);
				// Draw Curve 1 data table
				
				 g2.drawString("RPM", rectX+50, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+50+40, rectY+rectHeight+15+32); 
					 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C1.Curve[j].RPM), rectX+50, (rectY+rectHeight+15+45)+13*j); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C1.Curve[j].ADV), rectX+50+40, (rectY+rectHeight+15+45)+13*j); 
				 
				 g2.drawString("Curve 2", rectX+120, rectY+rectHeight+15+45);
				 
				 g2.drawString("RPM", rectX+170, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+170+40, rectY+rectHeight+15+32); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C2.Curve[j].RPM), rectX+170, (rectY+rectHeight+15+45)+13*j); 
			 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C2.Curve[j].ADV), rectX+170+40, (rectY+rectHeight+15+45)+13*j); 
			 
				 g2.drawString("Curve 3", rectX+240, rectY+rectHeight+15+45);
				 
				 g2.drawString("RPM", rectX+290, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+290+40, rectY+rectHeight+15+32); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C3.Curve[j].RPM), rectX+290, (rectY+rectHeight+15+45)+13*j); 
			 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C3.Curve[j].ADV), rectX+290+40, (rectY+rectHeight+15+45)+13*j); 
			 
				 g2.drawString("Curve 4", rectX+360, rectY+rectHeight+15+45);
				 
				 g2.drawString("RPM", rectX+410, rectY+rectHeight+15+32); 
				 g2.drawString("ADV", rectX+410+40, rectY+rectHeight+15+32); 
				 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C4.Curve[j].RPM), rectX+410, (rectY+rectHeight+15+45)+13*j); 
			 
				 for(j = 0; j < 10; j++)
					 g2.drawString(String.valueOf(C4.Curve[j].ADV), rectX+410+40, (rectY+rectHeight+15+45)+13*j);
			 }
			 	
			 // Shows major.minor and appends the third number only when it is nonzero. Example:
			 // {2,0,0} gives "2.0"; {2,1,3} gives "2.1.3".
			 String appVersion = new String(String.valueOf(version[0]) + "." + String.valueOf(version[1]));
			 
			 if(version[2] != 0)
				 appVersion += "." + String.valueOf(version[2]);
			 
			 g2.drawString("Curvemaker v" + appVersion, rectX+rectWidth, rectY+rectHeight+170);
	}
	
	public static void main () {
		
	}
	
	/**
	 * The superclass call clears the panel to the background color before the chart is drawn over
	 * it.
	 */
	public void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		drawPanel(g);
		 
	}
	
	public int print(Graphics g, PageFormat pf, int pageIndex)
	                  throws PrinterException {
		
		// Page 0 is the only page; any higher index ends the job.
		if (pageIndex >= 1) {
			return NO_SUCH_PAGE;
		}		
		
		// Shifts the drawing 18 points right and down, away from the paper edge, and sets a print
		// font before drawing.
		g.translate(18, 18);
		g.setFont(new Font("Helvetica-Bold", Font.PLAIN, 12));
		drawPanel(g);	
		this.paint(g);
	    return PAGE_EXISTS;
	}	
	
	public void printit() {
		  PrinterJob printJob = PrinterJob.getPrinterJob();
		    
		  // Letter size in points (72 per inch) minus 18: 594 by 774 imageable, with a 9 point
		  // margin.
		  double width = 8.5 * 72 - 18;
		  double height = 11 * 72 - 18;
		  double margin = 72 / 8.0;
		 	    
		  // Resizes the background fill to the full paper, 612 by 792, before the job calls print.
		  pageHeight = (int) height + 18;
		  pageWidth = (int) width + 18;
		  		    
		  int orientation = PageFormat.LANDSCAPE; // Landscape
		  PageFormat pf = printJob.defaultPage();

		  pf.setOrientation (orientation);
		  Paper paper = pf.getPaper();
		    
		  // Paper is 612 by 792 with the imageable area inset by the margin. The landscape
		  // orientation set above turns it sideways.
		  paper.setSize (width + 18, height + 18);
		  paper.setImageableArea (margin, margin, width, height);
		  pf.setPaper(paper);

		  repaint();
		  // Registers this panel as the page source; print then calls back into print(Graphics,
		  // PageFormat, int).
		  printJob.setPrintable(this, pf);
		  try {
		    printJob.print();
		  } catch (Exception e) {
			  e.printStackTrace(); 
			  JOptionPane.showMessageDialog(this,"Error printing curve","Print Curve", JOptionPane.PLAIN_MESSAGE);
		  }
	}
	
	/**
	 * Returns the end index of a chunk that starts at startSpot and spans at most breakPoint
	 * characters. It prefers to break at the last space within the window, and that space becomes
	 * the start of the next chunk.
	 */
	public int splitString(String data, int startSpot, int breakPoint)
	{
		int theSpot = 0;
		
		// String.lastIndexOf accepts a start index past the end, so a short string is searched in
		// full.
		theSpot = data.lastIndexOf(' ', startSpot + breakPoint);
		
		// With no space after startSpot, this falls back to a hard break at the window edge,
		// clamped to the text length. Example: empty text gives -1, then 20, clamped to 0.
		if(theSpot <= startSpot)
		{
			theSpot = startSpot + breakPoint;
			
			if(data.length() < theSpot)
				theSpot = data.length();
		}
		
		// When the window reaches past the end, the rest of the text forms the final chunk
		// regardless of spaces.
		if((startSpot + breakPoint) > data.length())
			theSpot = data.length();
			
		return theSpot;
	}	
}
