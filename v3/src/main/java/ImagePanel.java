/*
 * Paints an ignition-advance chart, with advance in degrees against engine speed in thousands of
 * RPM, from CurveSheet data. On each paint, paintComponent scans the four comparison sheets C1–C4
 * (and the current sheet's rev limit) to scale both axes, then draws the grid, labels, rev-limit
 * line, spark-limiter marker and PJ bars. It then draws the comparison curves, and finally the
 * current sheet's own curves on top. The config checkboxes and curveindex choose which of those
 * curve groups appear. repaint(int) updates curveindex before asking Swing to redraw.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ImagePanel 
	extends JPanel
	implements MouseListener {

	Image image;
	/**
	 * CurrentCurve supplies the limit markers and the curves drawn on top; C1–C4 set the axis
	 * scale and are drawn as comparison curves.
	 */
	CurveSheet CurrentCurve, C1, C2, C3, C4;
	Dimension preferredSize = new Dimension(620, 370);
	Dimension MinimumSize = new Dimension(620, 370);

	/**
	 * Plot area in pixels, inset 80 from the left edge so the vertical axis labels fit beside it.
	 */
	int rectWidth = 520;
	int rectHeight = 320;
	int rectX = 80;
	int rectY = 15;

	JCheckBox[] config = new JCheckBox[6];
	
	int curveindex = 0;

	// ----------------------------------------------------
	// This class will generate a visual of a particular
	// curve sheet object that has been passed to it.
	// ----------------------------------------------------

	static final Color bg = Color.white;
	static final Color fg = Color.black;

	public void mousePressed(MouseEvent evt)
	{
		// Records where the mouse was pressed; paintComponent does not read it.
		clickPoint = evt.getPoint();
	}
	
	public void mouseClicked(MouseEvent evt) {}
	public void mouseReleased(MouseEvent evt) {}
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	
	private Point clickPoint = null;

	/**
	 * Only stores the sheet references, checkboxes and curve index; no data is copied, so later
	 * edits to the sheets appear on the next paint.
	 */
	public ImagePanel(CurveSheet cs, CurveSheet c1, CurveSheet c2, 
			CurveSheet c3, CurveSheet c4, JCheckBox[] cb, int ci)
	{
		CurrentCurve = cs;
		C1 = c1;
		C2 = c2;
		C3 = c3;
		C4 = c4;
		config = cb;
		curveindex = ci;
		repaint();
	}
	
	/**
	 * Lets the caller switch which current-sheet curve is shown (0 or 1 in paintComponent) and
	 * redraw in one call.
	 */
	public void repaint(int ci)
	{
		curveindex = ci;
		repaint();
	}

	public Dimension getPreferredSize()
	{ return preferredSize; }
	
	public Dimension getMinimumSize()
	{ return MinimumSize; }

	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		super.paintComponent(g2);
		setBackground(bg);
		setForeground(fg);
		
		// set up some support variables and check the limits
		// of all curves to find the max values
		int ndat = 9;
		// rpm keeps its value from one sheet's loop to the next, so each maxrpm check sees the
		// latest change point found so far.
		int rpm, adv, maxrpm = 0, maxadv = 0, r1 = 0, r2 = 0;
		rpm = C1.Curve[0].RPM;
		// Leaves rpm at the RPM of the last point whose ADV differs from the previous one, i.e.
		// where the curve stops rising; for ADV 10,15,20,20,… that is Curve[2].RPM.
		for (int i=0; i<ndat; i++) {
			if (C1.Curve[i].ADV != C1.Curve[i+1].ADV) 
				rpm = C1.Curve[i+1].RPM;
		}
		if (maxrpm < rpm) maxrpm = rpm;
		for (int i=0; i<ndat; i++) {
			if (C2.Curve[i].ADV != C2.Curve[i+1].ADV) 
				rpm = C2.Curve[i+1].RPM;
		}
		if (maxrpm < rpm) maxrpm = rpm;
		for (int i=0; i<ndat; i++) {
			if (C3.Curve[i].ADV != C3.Curve[i+1].ADV) 
				rpm = C3.Curve[i+1].RPM;
		}
		if (maxrpm < rpm) maxrpm = rpm;
		for (int i=0; i<ndat; i++) {
			if (C4.Curve[i].ADV != C4.Curve[i+1].ADV) 
				rpm = C4.Curve[i+1].RPM;
		}
		if (maxrpm < rpm) maxrpm = rpm;
		// A rev limit above the curves widens the axis to one thousand below it, e.g. limit 7500
		// with maxrpm 5000 gives 6500.
		if (maxrpm < C1.RevLimit && C1.RevLimit>1000) maxrpm = C1.RevLimit-1000;
		if (maxrpm < C2.RevLimit && C2.RevLimit>1000) maxrpm = C2.RevLimit-1000;
		if (maxrpm < C3.RevLimit && C3.RevLimit>1000) maxrpm = C3.RevLimit-1000;
		if (maxrpm < C4.RevLimit && C4.RevLimit>1000) maxrpm = C4.RevLimit-1000;
		
		// Two spare divisions beyond maxrpm; 6500 gives 6+2 = 8 divisions, so widthstep = 520/8 =
		// 65 px.
		int totalnumdivs = maxrpm/1000 + 2;
		adv = C1.Curve[0].ADV;
		// Checks all ten points of all three curve arrays on every sheet, so the vertical scale
		// fits every curve that may be drawn.
		for (int i=0; i<10; i++){
			if (C1.Curve[i].ADV > adv) adv = C1.Curve[i].ADV;
			if (C2.Curve[i].ADV > adv) adv = C2.Curve[i].ADV;
			if (C3.Curve[i].ADV > adv) adv = C3.Curve[i].ADV;
			if (C4.Curve[i].ADV > adv) adv = C4.Curve[i].ADV;
			if (C1.Curve2[i].ADV > adv) adv = C1.Curve2[i].ADV;
			if (C2.Curve2[i].ADV > adv) adv = C2.Curve2[i].ADV;
			if (C3.Curve2[i].ADV > adv) adv = C3.Curve2[i].ADV;
			if (C4.Curve2[i].ADV > adv) adv = C4.Curve2[i].ADV;
			if (C1.Curve3[i].ADV > adv) adv = C1.Curve3[i].ADV;
			if (C2.Curve3[i].ADV > adv) adv = C2.Curve3[i].ADV;
			if (C3.Curve3[i].ADV > adv) adv = C3.Curve3[i].ADV;
			if (C4.Curve3[i].ADV > adv) adv = C4.Curve3[i].ADV;
		}
		// Rounds up to the next multiple of five, always above adv: 32 gives 35, and 35 gives 40.
		maxadv = (adv/5+1)*5;

		int widthstep = rectWidth/totalnumdivs;
		int heightstep = rectHeight/(maxadv/5);
		// Pixels left over after integer division; with maxadv 35, heightstep = 320/7 = 45 and
		// factor = 5, which shifts the grid so its lines count up from the bottom edge.
		int factor = rectHeight - heightstep*(maxadv/5);
		int xinc = 0;

		// draw the rectangle that houses the chart
		g2.setColor(Color.black);
		// Fills one pixel inside the border so the gray outline drawn next stays visible.
		g2.fillRect(rectX+1, rectY+1, rectWidth-1, rectHeight-1);
		g2.setColor(Color.lightGray);
		g2.drawRect(rectX, rectY, rectWidth, rectHeight);

		// draw the lines in the rectangle
		for (int j=1; (j*widthstep)<rectWidth; j++) {
			g2.drawLine(rectX+(j*widthstep), rectY, 
				rectX+(j*widthstep), rectY+rectHeight);
		}
		for (int j=1; (j*heightstep)<rectHeight; j++) {
			g2.drawLine(rectX, rectY+(j*heightstep)+factor,
				rectX+rectWidth, rectY+(j*heightstep)+factor);
		}

		// label the axis
		g2.setColor(Color.black);
		g2.drawString("RPM x1000", (rectX+(rectWidth/2))-40, 
			rectY+rectHeight+28);
		// Labels 0 to totalnumdivs, one per vertical grid line; from 10 upward xinc moves the
		// wider text left to stay centred.
		for (int k=0; k<(totalnumdivs+1); k++) {
			if (k > 9) xinc = 6;
			g2.drawString(String.valueOf(k), rectX+(k*widthstep)-xinc-2, 
				rectY+rectHeight+12);
		}
		g2.drawString("Advance", rectX-65, rectY+(rectHeight/2)-20);
		g2.drawString("(degrees", rectX-65, rectY+(rectHeight/2));
		g2.drawString("BTDC)", rectX-65, rectY+(rectHeight/2)+20);

		xinc=0;
		// Labels run 0, 5, … up to maxadv−5, each placed on its horizontal grid line counted up
		// from the bottom.
		for (int k=0; k<(maxadv/5); k++) {
			if ((k*5) > 9) xinc = 5;
			g2.drawString(String.valueOf(k*5), rectX-xinc-10, 
				rectY+rectHeight+factor-(k*heightstep));
		}

		// draw the rev limit line
		g2.setColor(Color.red);
		// RPM converts to pixels as rpm*widthstep/1000, e.g. 3000 rpm at 65 px per division is 195
		// px; the line is skipped if it falls past the right edge.
		r2 = (CurrentCurve.RevLimit*widthstep)/1000;
		if (r2<=rectWidth) {
			g2.drawLine(rectX+r2, rectY+1, rectX+r2, rectY+rectHeight-2);
		}

		// draw the spark limiter line and PJ lines
		g2.setColor(Color.white);
		int sp1 = (CurrentCurve.SLOn*widthstep)/1000;
		int sp2 = (CurrentCurve.SLOff*widthstep)/1000;

		// Clamps both ends to the chart width so the marker never extends past the right border.
		if (sp1>rectWidth) sp1 = rectWidth;
		if (sp2>rectWidth) sp2 = rectWidth;

		if (sp1<rectWidth) {
			// When the off point is not above the on point, only a vertical line at the on point
			// is drawn; otherwise a bar 15 px above the bottom spans on to off.
			if (sp1>=sp2) g2.drawLine(rectX+sp1, rectY+1, rectX+sp1, rectY+rectHeight-2);
			if (sp1<sp2) g2.fillRect(rectX+sp1, rectY+rectHeight-15, sp2-sp1, 5);
		}

		g2.setColor(Color.blue);
		sp1 = (CurrentCurve.PJOn1*widthstep)/1000;
		sp2 = (CurrentCurve.PJOff1*widthstep)/1000;
		int spa1 = 0;
		spa1 = (CurrentCurve.PJOn2*widthstep)/1000;
		r2 = (CurrentCurve.PJOff2*widthstep)/1000;

		if (sp1>rectWidth) sp1 = rectWidth;
		if (spa1>rectWidth) spa1 = rectWidth;
		if (sp2>rectWidth) sp2 = rectWidth;
		if (r2>rectWidth) r2 = rectWidth;

		// The two PJ ranges share one row 10 px above the bottom, below the spark-limiter bar.
		g2.fillRect(rectX+sp1, rectY+rectHeight-10, sp2-sp1, 5);
		g2.fillRect(rectX+spa1, rectY+rectHeight-10, r2-spa1, 5);

		// draw the comparison sheets first then make sure the specific
		// curve is drawn on top
		factor = 0; xinc = 0; sp1 = 0;
		float factor2 = 0;
		int cx1 = 0, cx2 = 0, cy1 = 0, cy2 = 0;
		// Checkbox 2 turns on the four comparison curves, each with a short legend swatch in its
		// own colour at the top left.
		if (config[2].isSelected())  {

			// draw first curve
			g2.setColor(C1.CurveColor);
			for (int i=0; i<ndat; i++) {
				// Advance converts as adv*heightstep/5, e.g. 20° at 45 px per 5° is 180 px above
				// the bottom; y is flipped because screen y grows downward.
				cx1 = (C1.Curve[i].RPM*widthstep)/1000;
				cx2 = (C1.Curve[i+1].RPM*widthstep)/1000;
				cy1 = (C1.Curve[i].ADV*heightstep)/5;
				cy2 = (C1.Curve[i+1].ADV*heightstep)/5;
				// A segment crossing the right edge is cut there by linear interpolation: cx1=500,
				// cx2=540, cy1=100, cy2=140 gives slope 1 and ends at cy2 = 120.
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				// Segments starting beyond the right edge match neither test and are not drawn.
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
			
			g2.drawLine(rectX+15, rectY+9, rectX+25, rectY+9);
			g2.drawString("Curve 1", rectX+30, rectY+14);
			
			// draw second curve
			g2.setColor(C2.CurveColor);
			for (int i=0; i<ndat; i++) {
				cx1 = (C2.Curve[i].RPM*widthstep)/1000;
				cx2 = (C2.Curve[i+1].RPM*widthstep)/1000;
				cy1 = (C2.Curve[i].ADV*heightstep)/5;
				cy2 = (C2.Curve[i+1].ADV*heightstep)/5;
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
			
			g2.drawLine(rectX+15, rectY+21, rectX+25, rectY+21);
			g2.drawString("Curve 2", rectX+30, rectY+26);

			// draw third curve
			g2.setColor(C3.CurveColor);
			for (int i=0; i<ndat; i++) {
				cx1 = (C3.Curve[i].RPM*widthstep)/1000;
				cx2 = (C3.Curve[i+1].RPM*widthstep)/1000;
				cy1 = (C3.Curve[i].ADV*heightstep)/5;
				cy2 = (C3.Curve[i+1].ADV*heightstep)/5;
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
			
			g2.drawLine(rectX+15, rectY+33, rectX+25, rectY+33);
			g2.drawString("Curve 3", rectX+30, rectY+38);

			// draw fourth curve
			g2.setColor(C4.CurveColor);
			for (int i=0; i<ndat; i++) {
				cx1 = (C4.Curve[i].RPM*widthstep)/1000;
				cx2 = (C4.Curve[i+1].RPM*widthstep)/1000;
				cy1 = (C4.Curve[i].ADV*heightstep)/5;
				cy2 = (C4.Curve[i+1].ADV*heightstep)/5;
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
			
			g2.drawLine(rectX+15, rectY+47, rectX+25, rectY+47);
			g2.drawString("Curve 4", rectX+30, rectY+52);

		}
		
		
		// Drawn after the comparison curves so the current sheet stays on top; shown when checkbox
		// 6 is set or curveindex is 0.
		if (config[6].isSelected() || curveindex == 0) {

			// draw the curve of the current sheet
			g2.setColor(CurrentCurve.CurveColor);
			factor = 0; xinc = 0; sp1 = 0; sp2 = 0;
			for (int i=0; i<ndat; i++) {
				cx1 = (CurrentCurve.Curve[i].RPM*widthstep)/1000;
				cx2 = (CurrentCurve.Curve[i+1].RPM*widthstep)/1000;
				cy1 = (CurrentCurve.Curve[i].ADV*heightstep)/5;
				cy2 = (CurrentCurve.Curve[i+1].ADV*heightstep)/5;
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
		}
		
		// draw the legend and the dashed part throttle curve
		float[] dash = {(float)(10)};
		// Shows the current sheet's Curve2 when checkbox 6 is set or curveindex is 1; Curve3 only
		// affects the vertical scaling above.
		if (config[6].isSelected() || curveindex == 1) {
			
			g2.drawLine((rectWidth-70), (rectY+9), (rectWidth-40), (rectY+9));
			g2.drawString("WOT", (rectWidth-36), (rectY+14));
			// The dashed stroke stays on g2 for everything drawn after it in this method,
			// including the part-throttle legend swatch.
			g2.setStroke(new BasicStroke((float)(1), BasicStroke.CAP_BUTT, 
				BasicStroke.JOIN_MITER, (float)(10), dash, (float)(0)));
			
			g2.setColor(CurrentCurve.CurveColor);
			factor = 0; xinc = 0; sp1 = 0; sp2 = 0;
			for (int i=0; i<ndat; i++) {
				cx1 = (CurrentCurve.Curve2[i].RPM*widthstep)/1000;
				cx2 = (CurrentCurve.Curve2[i+1].RPM*widthstep)/1000;
				cy1 = (CurrentCurve.Curve2[i].ADV*heightstep)/5;
				cy2 = (CurrentCurve.Curve2[i+1].ADV*heightstep)/5;
				if (cx2>rectWidth && cx1<rectWidth) {
					factor2 = (float)(cy2-cy1)/(float)(cx2-cx1);
					cy2 = cy1+(int)(factor2*(float)(rectWidth-cx1));
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+rectWidth, rectY+rectHeight-cy2);
				}
				if (cx2<=rectWidth) {
					g2.drawLine(rectX+cx1, rectY+rectHeight-cy1, 
						rectX+cx2, rectY+rectHeight-cy2);
				}
			}
			
			g2.drawLine((rectWidth-70), (rectY+21), (rectWidth-40), (rectY+21));
			g2.drawString("Part Throttle", (rectWidth-36), (rectY+26));
			
		}

	}

}
