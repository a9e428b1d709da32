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

/**
 * The ImagePanel builds the panel that displays a Distributor Advance Curves. 
 * 
 */

public class ImagePanel extends JPanel implements MouseListener  
{
    Image   image;
    CurveSheet C1,C2,C3,C4;    
    CurveSheet CurrentCurve;
    Dimension preferredSize   = new Dimension(620, 370);
    Dimension MinimumSize     = new Dimension(620, 370);  
    int    rectWidth  = 520;  // width of rectangle
    int    rectHeight = 320;  // height of rectangle
    int    rectX      = 80;   // x,y top lef corner of rectangle
    int    rectY      = 15;   
    JCheckBox[] config = new JCheckBox[6];
    int curveindex = 0;
    static final Color bg = Color.white;
    static final Color fg = Color.black;

    private java.awt.Point clickPoint = null;

 
    public ImagePanel(CurveSheet current, CurveSheet C1, CurveSheet C2, CurveSheet C3, 
	    CurveSheet C4, JCheckBox[] config, int curveindex)
    {
	super();
	this.CurrentCurve = current;
	this.C1 = C1;
	this.C2 = C2;
	this.C3 = C3;
	this.C4 = C4;
	this.config = config;
	this.curveindex = curveindex;
        repaint();
    }

    public Dimension getMinimumSize()
    {
	return (MinimumSize);
    }

    public Dimension getPreferredSize()
    {
	return(preferredSize);
    }

	// mouse action methods
    public void mouseClicked(MouseEvent e) { }
   
    public void mouseEntered(MouseEvent e) { }
	     
    public void mouseExited(MouseEvent e) { }
	    
    public void mousePressed(MouseEvent e) 
    {
	this.clickPoint = e.getPoint();
    }
	    
    public void mouseReleased(MouseEvent e) 
    {
    }

	// repaints everything in the panel
    public void paintComponent(Graphics g)
    {
	int rpm1 = 0, rpm2 = 0, rpm3 = 0, rpm4 = 0, rpmmax = 0;
	int X1=0, Y1=0, X2=0, Y2=0;
	float slope;
	Graphics2D g2 = (Graphics2D)g;
        super.paintComponent(g2);

        setBackground (bg);
        setForeground (fg);

	// First determine the highest RPM, so we can allocate space
	// for the horizontal axis of the graph
	rpm1 = C1.Curve[0].RPM;
	for (int k=0; k<9; k++)
	{
	    // The last RPM where a curve's advance still changes marks the end of that curve; flat
	    // tails beyond it do not widen the axis. Each curve needs at least ten points.
	    if (C1.Curve[k].ADV != C1.Curve[k+1].ADV) rpm1 = C1.Curve[k+1].RPM;
	} 
	if (rpmmax < rpm1) rpmmax = rpm1;
	for (int k=0; k<9; k++)
	{
	    if (C2.Curve[k].ADV != C2.Curve[k+1].ADV) rpm2 = C2.Curve[k+1].RPM;
	}
	if (rpmmax < rpm2) rpmmax = rpm2;
	for (int k=0; k<9; k++)
	{
	    if (C3.Curve[k].ADV != C3.Curve[k+1].ADV) rpm3 = C3.Curve[k+1].RPM;
	}
	if (rpmmax < rpm3) rpmmax = rpm3;
	for (int k=0; k<9; k++)
	{
	    if (C4.Curve[k].ADV != C4.Curve[k+1].ADV) rpm4 = C4.Curve[k+1].RPM;
	}
	if (rpmmax < rpm4) rpmmax = rpm4;
	// One column per thousand RPM plus two spare, e.g. a 4300 RPM limit gives 4+2 = 6 columns,
	// each 520/6 = 86 pixels wide.
	int horizpts = (rpmmax/1000)+2;

	// Now determine the highest advance in any of the three curves
	// So we can adjust the vertical scale of the graph to accomodate it
	int advhi1 = C1.Curve[0].ADV;
	int advhi2 = 5;						// degrees per vertical step
	int advhi = 0;
	for (int j=0; j<10; j++)
	{
	    // Main curve 1
	    if (C1.Curve[j].ADV > advhi1) advhi1 = C1.Curve[j].ADV;
	    if (C2.Curve[j].ADV > advhi1) advhi1 = C2.Curve[j].ADV;
	    if (C3.Curve[j].ADV > advhi1) advhi1 = C3.Curve[j].ADV;
	    if (C4.Curve[j].ADV > advhi1) advhi1 = C4.Curve[j].ADV;
	    // Main Curve 2
	    if (C1.Curve2[j].ADV > advhi1) advhi1 = C1.Curve2[j].ADV;
	    if (C2.Curve2[j].ADV > advhi1) advhi1 = C2.Curve2[j].ADV;
	    if (C3.Curve2[j].ADV > advhi1) advhi1 = C3.Curve2[j].ADV;
	    if (C4.Curve2[j].ADV > advhi1) advhi1 = C4.Curve2[j].ADV;
	    // Main Curve 3
	    if (C1.Curve3[j].ADV > advhi1) advhi1 = C1.Curve3[j].ADV;
	    if (C2.Curve3[j].ADV > advhi1) advhi1 = C2.Curve3[j].ADV;
	    if (C3.Curve3[j].ADV > advhi1) advhi1 = C3.Curve3[j].ADV;
	    if (C4.Curve3[j].ADV > advhi1) advhi1 = C4.Curve3[j].ADV;
	}

	// Rounds the highest advance up to the next multiple of five degrees, e.g. 32 becomes 7 steps,
	// a 35 degree top.
	advhi1 = (advhi1/5)+1;				// vertical points in graph
	advhi = advhi1*advhi2;
	int horizwidth = rectWidth/horizpts;
	// With 7 steps each row is 320/7 = 45 pixels; offset = 320-315 = 5 pushes the grid down so its
	// rows sit at the bottom edge.
	int vertwidth = rectHeight/(advhi / advhi2);		// height of whole graph
	int offset = rectHeight - (vertwidth * (advhi / advhi2));
	g2.setColor (Color.black);
	g2.fillRect (rectX+1, rectY+1 ,rectWidth - 1,rectHeight - 1);
	g2.setColor (Color.lightGray);

        g2.drawRect (rectX, rectY, rectWidth,rectHeight);
	int ll = 1, rr = 1;

	// draw the background graph lines
	while ((ll * horizwidth) < rectWidth)
	{
	    g2.drawLine (rectX+(ll*horizwidth), rectY, rectX+(ll*horizwidth), rectY+rectHeight);
	    ll+=1;
	}
	while ((rr * vertwidth) < rectHeight)
	{
	    g2.drawLine (rectX, (rectY+(rr*vertwidth)+offset), rectX+rectWidth, (rectY+(rr*vertwidth)+offset));
	    rr+=1;
	}

	// Set up the text on the graph
	g2.setColor (Color.black);
	
	// label horizontal axis.
	g2.drawString ("RPM x1000", rectX+(rectWidth/2) - 40, rectY+rectHeight+28);
	int offh = 0;
	for (int i=0; i < horizpts+1; i++)
	{
	    // Two-digit labels shift left so they stay centred on their grid line.
	    if (i>9) offh = 6;
	    g2.drawString(String.valueOf(i), rectX+(i*horizwidth)-offh-2, (rectY + rectHeight + 12));
	}

	// label the vertical axis
	g2.drawString ("Advance",  (rectX - 65), ((rectY + (rectHeight/2)) - 20));
	g2.drawString ("(degrees", (rectX - 65), ((rectY + (rectHeight/2))));
	g2.drawString ("BTDC)",    (rectX - 65), ((rectY + (rectHeight/2)) + 20));

	// put the numbers by the vertical axis points
	int offv = 0;
	for (int i=0; i < advhi / advhi2; i++)
	{
	    if ((i * 5) > 9) offv=5; 
	    g2.drawString(String.valueOf(i*advhi2), (rectX - offv - 10), ((rectY + rectHeight) + offset - (i*vertwidth)));
	}

	// Draw the red Rev limit line
	g2.setColor (Color.red);
	// Converts RPM to pixels at horizwidth per thousand; a rev limit beyond the chart draws no
	// line.
	int revx = CurrentCurve.RevLimit * horizwidth / 1000;
	if (revx <= rectWidth)
	{
	    g2.drawLine( rectX + revx, rectY+1, rectX + revx, rectY + rectHeight - 2);
	}

	// draw yellow SloMo on box
	g2.setColor (Color.yellow);
	int ss1 = CurrentCurve.SLOn * horizwidth /1000;
	int ss2 = CurrentCurve.SLOff * horizwidth /1000;
	if (ss1 > rectWidth) ss1 = rectWidth;
	if (ss2 > rectWidth) ss2 = rectWidth;
	// Equal or reversed on/off values draw a single marker line; a proper range draws a bar above
	// the axis.
	if (ss1 < rectWidth)
	{
	    if (ss1 >= ss2)
	    {
		g2.drawLine( rectX + ss1, rectY+1, rectX + ss1, rectY + rectHeight - 2);
	    }
	    if (ss1 < ss2)
	    {
		g2.fillRect( rectX + ss1, rectY + rectHeight - 15, ss2 - ss1, 5);
		// Index 5 of config chooses whether the second yellow/blue bar is also drawn.
		if (config[5].isSelected()) 
		{
		    g2.setColor (Color.blue);
		    g2.fillRect( rectX + ss1, rectY + rectHeight - 10, ss2 - ss1, 5);
		}
	    }
	}

	// Paint Shift lights under xaxis
	g2.setColor (Color.blue);
	int ss7 = CurrentCurve.PJOn1 * horizwidth /1000;
	int ss8 = CurrentCurve.PJOff1 * horizwidth /1000;
	int ss9 = CurrentCurve.PJOn2 * horizwidth /1000;
	int ss10 = CurrentCurve.PJOff2 * horizwidth /1000;

	if (ss7 > rectWidth) ss7 = rectWidth;
	if (ss9 > rectWidth) ss9 = rectWidth;
	if (ss8 > rectWidth) ss8 = rectWidth;
	if (ss10 > rectWidth) ss10 = rectWidth;
	    // No check that off exceeds on here; a reversed pair gives a negative width, which
	    // fillRect draws as nothing.
	    g2.fillRect( rectX + ss7, rectY + rectHeight - 10, ss8 - ss7, 5);
	    g2.fillRect( rectX + ss9, rectY + rectHeight - 10, ss10 - ss9, 5);
	// ready for the curves.
	X1 = 0;
	Y1 = 0;
	X2 = 0;
	Y2 = 0;
	slope = 0;

	// Index 2 of config turns on the four reference curves, drawn before the current sheet so it
	// paints on top.
	if (config[2].isSelected())
	{
	    g2.setColor(C1.CurveColor);
	    // Curve Distributor Chart #1
	    for (int i=0;i<9;i++)
	    {
		X1 = C1.Curve[i].RPM * horizwidth /1000;
		X2 = C1.Curve[i+1].RPM * horizwidth /1000;
		Y1 = C1.Curve[i].ADV * vertwidth /advhi2;
		Y2 = C1.Curve[i+1].ADV * vertwidth /advhi2;
			
		// A segment crossing the right edge is cut at rectWidth by linear interpolation; segments
		// wholly past it are skipped.
		if ((X2 > rectWidth) && (X1 < rectWidth))
		{
    		    // X2 > rectWidth > X1 here, so X2-X1 is never zero.
    		    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
    		    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    		 // draw a line from x,y to end of chart.
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
		}
		if (X2 <= rectWidth)
		{
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
		}
	    } 
	    g2.drawLine( rectX+15, (rectY+9), (rectX+ 25),  (rectY+9));
	    g2.drawString("Curve 1",  rectX+30, (rectY+14));

	    g2.setColor(C2.CurveColor);
	    for (int i=0;i<9;i++)
	    {
		X1 = C2.Curve[i].RPM * horizwidth /1000;
		X2 = C2.Curve[i+1].RPM * horizwidth /1000;
		Y1 = C2.Curve[i].ADV * vertwidth /advhi2;
		Y2 = C2.Curve[i+1].ADV * vertwidth /advhi2;
			
		if ((X2 > rectWidth) && (X1 < rectWidth))
		{
    		    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
    		    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    		 // draw a line from x,y to end of chart.
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
		}
		if (X2 <= rectWidth)
		{
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
		}
	    } 
	    g2.drawLine( rectX+15, (rectY+21), rectX+25,  (rectY+21));
	    g2.drawString("Curve 2",  rectX+30, (rectY+26));

        g2.setColor(C3.CurveColor);
	    for (int i=0;i<9;i++)
	    {
		X1 = C3.Curve[i].RPM * horizwidth /1000;
		X2 = C3.Curve[i+1].RPM * horizwidth /1000;
		Y1 = C3.Curve[i].ADV * vertwidth /advhi2;
		Y2 = C3.Curve[i+1].ADV * vertwidth /advhi2;
			
		if ((X2 > rectWidth) && (X1 < rectWidth))
		{
    		    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
    		    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    		 // draw a line from x,y to end of chart.
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
		}
		if (X2 <= rectWidth)
		{
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
		}
	    } 
	    g2.drawLine( rectX+15, (rectY+33), rectX+25,  (rectY+33));
	    g2.drawString("Curve 3",  rectX+30, (rectY+38));


        g2.setColor(C4.CurveColor);
	    for (int i=0;i<9;i++)
	    {
		X1 = C4.Curve[i].RPM * horizwidth /1000;
		X2 = C4.Curve[i+1].RPM * horizwidth /1000;
		Y1 = C4.Curve[i].ADV * vertwidth /advhi2;
		Y2 = C4.Curve[i+1].ADV * vertwidth /advhi2;
			
		if ((X2 > rectWidth) && (X1 < rectWidth))
		{
    		    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
    		    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    		 // draw a line from x,y to end of chart.
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
		}
		if (X2 <= rectWidth)
		{
    		    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
		}
	    } 
	    g2.drawLine( rectX+15, (rectY+47), rectX+25,  (rectY+47));
	    g2.drawString("Curve 4",  rectX+30, (rectY+52));
	}

	// Index 6 of config shows all three curves of the current sheet; otherwise only the one chosen
	// by curveindex.
	if (config[6].isSelected() || curveindex == 0)
	{
            g2.setColor (CurrentCurve.CurveColor);
	    // Current chart, curve #1
	    X1=0; Y1=0; X2=0; Y2=0; slope = 0;
	    for (int i=0;i<9;i++)
	    {
    		X1 = CurrentCurve.Curve[i].RPM * horizwidth /1000;
    		X2 = CurrentCurve.Curve[i+1].RPM * horizwidth /1000;
    		Y1 = CurrentCurve.Curve[i].ADV * vertwidth /advhi2;
    		Y2 = CurrentCurve.Curve[i+1].ADV * vertwidth /advhi2;
			
    		if ((X2 > rectWidth) && (X1 < rectWidth))
    		{
        	    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
        	    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    			 // draw a line from x,y to end of chart.
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
    		}
    		if (X2 <= rectWidth)
    		{
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
    		}
	    } 
	}

	// Current chart, curve #2
	float[] dash1 = {10f};
	if (config[6].isSelected() || curveindex == 1)
	{
	    g2.drawLine( (rectWidth-70), (rectY+9), rectWidth-40,  (rectY+9));
	    g2.drawString("Full Throttle",  rectWidth-36, (rectY+14));
	    // The dashed stroke stays on g2, so the closed-throttle block and later painting inherit
	    // it unless it is replaced.
	    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
        	BasicStroke.JOIN_MITER, 10, dash1, 0));
            g2.setColor (CurrentCurve.CurveColor);
	    X1=0; Y1=0; X2=0; Y2=0; slope = 0;
	    for (int i=0;i<9;i++)
	    {
    		X1 = CurrentCurve.Curve2[i].RPM * horizwidth /1000;
    		X2 = CurrentCurve.Curve2[i+1].RPM * horizwidth /1000;
    		Y1 = CurrentCurve.Curve2[i].ADV * vertwidth /advhi2;
    		Y2 = CurrentCurve.Curve2[i+1].ADV * vertwidth /advhi2;
			
    		if ((X2 > rectWidth) && (X1 < rectWidth))
    		{
        	    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
        	    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    			 // draw a line from x,y to end of chart.
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
    		}
    		if (X2 <= rectWidth)
    		{
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
    		}
	    } 
	    g2.drawLine( (rectWidth-70), (rectY+21), rectWidth-40,  (rectY+21));
	    g2.drawString("Part Throttle",  rectWidth-36,  (rectY+26));
        }

	// Current chart, curve #3
	if (config[6].isSelected() || curveindex == 2)
	{
	    float[] dash2 = {5f};

	    g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
        	    BasicStroke.JOIN_MITER, 5, dash2, 0));
        g2.setColor (CurrentCurve.CurveColor);
	    X1=0; Y1=0; X2=0; Y2=0; slope = 0;
	    for (int i=0;i<9;i++)
	    {
    		X1 = CurrentCurve.Curve3[i].RPM * horizwidth /1000;
    		X2 = CurrentCurve.Curve3[i+1].RPM * horizwidth /1000;
    		Y1 = CurrentCurve.Curve3[i].ADV * vertwidth /advhi2;
    		Y2 = CurrentCurve.Curve3[i+1].ADV * vertwidth /advhi2;
			
    		if ((X2 > rectWidth) && (X1 < rectWidth))
    		{
        	    slope = (float)(Y2 - Y1)/(X2-X1);   // slope of the segment of the curve
        	    Y2 = (int) (((slope)*(rectWidth - X1))) + Y1;
	    			 // draw a line from x,y to end of chart.
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + rectWidth,  rectY + rectHeight - Y2);
    		}
    		if (X2 <= rectWidth)
    		{
        	    g2.drawLine( rectX + X1,  rectY + rectHeight - Y1, rectX + X2,  rectY + rectHeight - Y2);
    		}
	    } 
	    g2.drawLine( (rectWidth-70), (rectY+33), rectWidth-40,  (rectY+33));
	    g2.drawString("Closed Throttle",  rectWidth-36, (rectY+38));
        }
    }

    // selects which curve of the current sheet is shown, then repaints
    public void repaint(int value)
    {
	// Stores which curve of the current sheet paintComponent shows: 0, 1 or 2.
	curveindex = value;
        repaint();
    }

}
