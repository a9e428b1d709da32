/*
 * Renders a single-page engine diagnostics report. It has a block of totals read from a
 * Diagnostics object, a bar chart of hours spent in each RPM band, a notes area, and a footer with
 * the program version and download date. The constructor fills its own curve sheets from the
 * configuration through copy() and takes the RPM table from the Diagnostics. drawPanel does all
 * rendering and is shared by paintComponent for the screen and by print for the printer. printit
 * fixes the paper size, widens the background fill to match, and hands the panel to a PrinterJob,
 * which calls print for page 0 only.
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
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class PrintDiagnosticsPanel extends JPanel implements Printable
{
 ConfigSheet config = new ConfigSheet();

 /**
  * Placeholder curves replaced in the constructor: C1 to C4 come from config's Curve1 to Curve4
  * and CurrentCurve from the caller's curve; ID and CurveColor are assigned separately after each
  * copy() call.
  */
 CurveSheet C1 = new CurveSheet("undef", Color.white);
 CurveSheet C2 = new CurveSheet("undef", Color.white);
 CurveSheet C3 = new CurveSheet("undef", Color.white);
 CurveSheet C4 = new CurveSheet("undef", Color.white);
 CurveSheet CurrentCurve = new CurveSheet("undef", Color.white);

 JCheckBox[] boxes = new JCheckBox[10];

 Diagnostics diagnostic = new Diagnostics();

 /**
  * Size of the white rectangle drawPanel fills before drawing; printit raises them to 612 by 792
  * so the fill covers the whole paper.
  */
 int pageWidth = 600;
 int pageHeight = 800;
 int rectWidth = 420;
 int rectHeight = 140;
 int rectX = 50;
 int rectY = 80;
 int rpmHeight = 220;
 int borderX = 30;

 int notesHeight = 250;

 /**
  * Number of rows in timeAtRPMTable; must be at least 1, since drawPanel divides by it when sizing
  * bars. In each row, [0] is the RPM value printed under the bar and [1] the hours that set its
  * height.
  */
 int rpmBreakPoints = 1;
 double[][] timeAtRPMTable = new double[rpmBreakPoints][2];

 int barSpace = 5;

 static final Color bg = Color.white;
 static final Color fg = Color.black;

 /**
  * Static, so every constructor call overwrites it for all instances.
  */
 static int[] version = {2,0,0};

 public PrintDiagnosticsPanel(Diagnostics diagnostic, ConfigSheet incfg, 
                              CurveSheet currentcurve, JCheckBox[] boxes, int[] version)
 {
  this.setBackground(Color.white);

  config.copy(incfg);

  C1.copy(config.Curve1);
  C1.ID = config.Curve1.ID; C1.CurveColor = config.Curve1.CurveColor;
  C2.copy(config.Curve2);
  C2.ID = config.Curve2.ID; C2.CurveColor = config.Curve2.CurveColor;
  C3.copy(config.Curve3);
  C3.ID = config.Curve3.ID; C3.CurveColor = config.Curve3.CurveColor;
  C4.copy(config.Curve4);
  C4.ID = config.Curve4.ID; C4.CurveColor = config.Curve4.CurveColor;

  this.boxes        = boxes;
  CurrentCurve.copy(currentcurve);
  CurrentCurve.ID         = currentcurve.ID;
  CurrentCurve.CurveColor = currentcurve.CurveColor;

  PrintDiagnosticsPanel.version = version;
  this.diagnostic = diagnostic;

  rpmBreakPoints = diagnostic.getRPMBreakPoints();
  timeAtRPMTable = new double[rpmBreakPoints][2];

  // rpmBreakPoints and the table come from the same Diagnostics, and drawPanel's loops assume the
  // table has at least that many rows.
  timeAtRPMTable = diagnostic.getTimeAtRPMTable();
 }

 public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
 {
  if (pageIndex >= 1)
     return Printable.NO_SUCH_PAGE;
  g.translate(18, 18);
  g.setFont(new Font("Helvetica-Bold", Font.PLAIN, 12));

  drawPanel(g);
  paint(g);

  return Printable.PAGE_EXISTS;
 } 
   
 public void paintComponent(Graphics g)
 {
  super.paintComponent(g);

  drawPanel(g);
 }

 public void drawPanel(Graphics g)
 {
  int i;
  int lastX1, lastY1;

  String outstr;

  Graphics2D g2 = (Graphics2D) g;

  this.setBackground(bg);
  this.setForeground(fg);

  // Splits the chart width, less two side borders, the gaps and 1 pixel, evenly among bars; e.g. 8
  // break points give (420 - 7*5 - 60 - 1) / 8 = 40 pixels each.
  int barWidth = (rectWidth - (rpmBreakPoints-1) * barSpace - 2 * borderX - 1) / rpmBreakPoints; 

  g2.setColor(Color.white);
  g2.fillRect(1, 1, pageWidth - 1, pageHeight - 1);
  g2.setColor(Color.black);

  // Start table here

  g2.drawString("Name:", rectX, rectY-5);
  g2.drawLine(rectX+35, rectY-5, rectX+165, rectY-5);
  g2.drawString("Bike:", rectX+190, rectY-5);
  g2.drawLine(rectX+220, rectY-5, rectX+350, rectY-5);

  g2.setColor(Color.black);

  g2.drawString("Number of Engine Starts:", rectX, rectY+25);
  g2.drawString(String.valueOf(diagnostic.getNumberOfStarts())+" starts", rectX+240, rectY+25);

  g2.drawString("Total Time Engine at WOT:", rectX, rectY+40);
  g2.drawString(String.valueOf(diagnostic.getTimeAtWOT(2))+" hours", rectX+240, rectY+40);

  g2.drawString("Total Operating Time:", rectX, rectY+55);
  g2.drawString(String.valueOf(diagnostic.getTimeRunning(2))+" hours", rectX+240, rectY+55);

  g2.drawString("Longest Continuous WOT Operation:", rectX, rectY+70);
  g2.drawString(String.valueOf(diagnostic.getLongestWOT(2))+" seconds", rectX+240, rectY+70);
  g2.drawString("         Ending at:", rectX, rectY+85);
  g2.drawString(String.valueOf(diagnostic.getLongestWOTRPM())+" RPM", rectX+240, rectY+85);

  g2.drawString("Maximum Engine Speed:", rectX, rectY+100);
  g2.drawString(String.valueOf(diagnostic.getMaxRPM())+" RPM", rectX+240, rectY+100);

  g2.drawString("Time Near Rev Limit:", rectX, rectY+115);
  g2.drawString(String.valueOf(diagnostic.getTimeAtRevLimit(2))+" seconds", rectX+240, rectY+115);

  g2.drawString("Programmed Rev Limit:", rectX, rectY+130);
  g2.drawString(String.valueOf(diagnostic.getRevLimit())+" RPM", rectX+240, rectY+130);

  // Draw the border box
  g2.setColor(Color.black);
  g2.drawRect(rectX-10,rectY,rectWidth,rectHeight);
   
  String xstr1 = "0.0", xstr2 = "0.0", xstr3 = "0.0";
  outstr = "0.0";
  double maxHours = 0.5;
  double interval = 0;

  // Find max Hours
  for (i=0;i<rpmBreakPoints;i++)
  {
   // Bars are scaled against the larger of 0.5 and the biggest hour value, so a table of tiny
   // values does not stretch to full height and an all-zero table avoids division by zero.
   if (timeAtRPMTable[i][1] > maxHours)
      maxHours = timeAtRPMTable[i][1];
  }

  g2.drawString("Hours", rectX-10, rpmHeight/2+rectHeight+rectY+80);
  g2.drawString("RPM x 1000", rectX+borderX+(rectWidth-2*borderX)/2-20, rpmHeight+rectHeight+rectY+28);
  //Draw bottom line

  g2.drawLine(rectX+borderX,rectHeight+rpmHeight+rectY,
              rectX-borderX+rectWidth,rectHeight+rpmHeight+rectY);
  g2.setColor(Color.black);
  // Draw the bars and the hours above and RPMs below
  int barHeight = 0;
  for (i=0;i<rpmBreakPoints;i++)
  {
   // The tallest bar is rpmHeight - 40 = 180 pixels; e.g. 1.5 hours with maxHours 3.0 gives 90.
   // Bars rise from the baseline at rectY + rectHeight + rpmHeight.
   barHeight = (int)(timeAtRPMTable[i][1]/maxHours * (rpmHeight-40)); 

   // draw borders around all the bars
   g2.drawRect(rectX+borderX + i*(barWidth+barSpace),
               rpmHeight+rectHeight+rectY-barHeight, barWidth, barHeight);

   // print "labels" above bars

   if (timeAtRPMTable[i][1] >= 1000)
      outstr = String.valueOf((long) Math.rint(timeAtRPMTable[i][1]));
   else if (timeAtRPMTable[i][1] >= 100)
         outstr = String.valueOf((long) Math.rint(timeAtRPMTable[i][1]));
    else if (timeAtRPMTable[i][1] >= 10)
            outstr = String.valueOf(Math.rint((timeAtRPMTable[i][1]*10))/10).substring(0,4);
     else
         outstr = String.valueOf(Math.rint((timeAtRPMTable[i][1]*100))/100);
     // The label above the bar is a rounded whole number from 100 hours up, one decimal cut to
     // four characters from 10 up (12.34 gives 12.3), otherwise two decimals (3.456 gives 3.46);
     // it starts 15 pixels left of the bar's centre.
     g2.drawString(outstr, rectX+borderX +(int)((i+0.5)*(barWidth+barSpace))-15,
		            rpmHeight+rectHeight+rectY-barHeight-2); 

     // print RPMs below X axis
     xstr1 = String.valueOf(Math.rint(timeAtRPMTable[i][0]/100)/10);    
     // RPM label in thousands to one decimal: 4260 becomes rint(42.6) / 10 = 4.3; it sits under
     // the bar's left edge.
     g2.drawString(xstr1, rectX+borderX+i*(barWidth+barSpace)-10, rpmHeight+rectHeight+rectY+12);
    }

    // Notes section

    g2.drawLine(rectX-10, rectHeight+rpmHeight+rectY+35, 
                rectX+rectWidth, rectHeight+rpmHeight+rectY+35);

    g2.drawString("Notes:", rectX, rectHeight+rpmHeight+rectY+50);
    // The notes area runs from 35 below the chart baseline down to notesHeight below it, and the
    // footer lines are placed relative to its bottom.
    g2.drawLine(rectX-10, rectHeight+rpmHeight+rectY+notesHeight, 
                rectX+rectWidth, rectHeight+rpmHeight+rectY+notesHeight);

   Date datenow = new Date();
   outstr = datenow.toString();
   String downloadDate = diagnostic.getDate().toString();
   // With version {2,0,0} the footer reads v2.0; {2,0,1} gives v2.0.1.
   outstr=String.valueOf(version[0])+"."+String.valueOf(version[1]);
   if (version[2] != 0) 
      outstr+="."+String.valueOf(version[2]);

   g2.setColor(Color.black);

   g2.drawString("Curvemaker v"+outstr, 
                  rectX, rectHeight+rpmHeight+rectY+notesHeight+20);
  
   g2.drawString("downloaded "+downloadDate, 
                  rectX, rectHeight+rpmHeight+rectY+notesHeight+35);

   int RPMHigh = 0;

   // With RPMHigh 0 the grid has 0 + 2 columns, so xIncr = 420 / 2 = 210 pixels per 1000 RPM, and
   // ADVHigh 35 gives 7 rows of 140 / 7 = 20 pixels per 5 units of advance, leaving ySpace 0.
   int numGrids    = (int)(RPMHigh / 1000);
   int extraGrids  = 2;
   int totalGrids  = numGrids + extraGrids;
   // Plus 2 for some margin

   int ADVHigh = 35;

   int xIncr = (int)(rectWidth / (numGrids+extraGrids));
   int yIncr = (int)(rectHeight / (ADVHigh/5));
   int ySpace = rectHeight - yIncr*(ADVHigh/5);

 g2.setColor(Color.black);

   int xFudge=0;
   for (i=0;i<totalGrids+1;i++)
   {
    if (i>9)
       xFudge=6;
   } 

   int yFudge=0;
   for (i=0;i<(int)(ADVHigh/5);i++) 
   {
    if (i*5>9)
      yFudge=5;
   } 

   g2.setColor(Color.red);

   if (C1.RevLimit*xIncr/1000 <= rectWidth)
   {
   } 

   // Draw the curves
   // ---------------
   int x=0,y=0,z=0, curadv=0;
   int x1, y1, x2, y2;
   float slope=0;

   // boxes must hold non-null check boxes at index 2 and 6; index 2 gates the passes over C1 to
   // C4.
   if (boxes[2].isSelected())  // Master
      {
       g2.setColor(C1.CurveColor);
       for (i=0;i<9;i++)
       {
        // Each pass walks nine segments between consecutive points, so every curve needs at least
        // 10 points; RPM maps to x via xIncr per 1000 and ADV to y via yIncr per 5, e.g. 2000 RPM
        // gives x = 420.
        x1 = (int)((C1.Curve[i].RPM*xIncr/1000));
        x2 = (int)((C1.Curve[i+1].RPM*xIncr/1000));
        y1 = (int)(C1.Curve[i].ADV*yIncr/5);
        y2 = (int)(C1.Curve[i+1].ADV*yIncr/5);

        if (x2 > rectWidth
            && x1 < rectWidth)
        {
         // For a segment crossing the right edge, y is interpolated where it meets rectWidth: x1
         // 400, y1 100, x2 440, y2 120 give slope 0.5 and lastY1 110. Here x2 > rectWidth > x1, so
         // the division is never by zero.
         slope = (float)(y2-y1)/(x2-x1);
         lastX1 = rectWidth;
         lastY1 = y1 + (int)((rectWidth-x1)*slope);
        }

        if (x2 <= rectWidth)
        {
        }
       }

       g2.setColor(C2.CurveColor);
       for (i=0;i<9;i++)
       {
        x1 = (int)((C2.Curve[i].RPM*xIncr/1000));
        x2 = (int)((C2.Curve[i+1].RPM*xIncr/1000));
        y1 = (int)(C2.Curve[i].ADV*yIncr/5);
        y2 = (int)(C2.Curve[i+1].ADV*yIncr/5);

        if (x2 > rectWidth
            && x1 < rectWidth)
        {
         slope = (float)(y2-y1)/(x2-x1);
         lastX1 = rectWidth;
         lastY1 = y1 + (int)((rectWidth-x1)*slope);
        }

        if (x2 <= rectWidth)
        {
        }
        
       }

       g2.setColor(C3.CurveColor);
       for (i=0;i<9;i++)
       {
        x1 = (int)((C3.Curve[i].RPM*xIncr/1000));
        x2 = (int)((C3.Curve[i+1].RPM*xIncr/1000));
        y1 = (int)(C3.Curve[i].ADV*yIncr/5);
        y2 = (int)(C3.Curve[i+1].ADV*yIncr/5);

        if (x2 > rectWidth
            && x1 < rectWidth)
        {
         slope = (float)(y2-y1)/(x2-x1);
         lastX1 = rectWidth;
         lastY1 = y1 + (int)((rectWidth-x1)*slope);
        }
        
        if (x2 <= rectWidth)
        {
        }
       }

       g2.setColor(C4.CurveColor);
       for (i=0;i<9;i++)
       {
        x1 = (int)((C4.Curve[i].RPM*xIncr/1000));
        x2 = (int)((C4.Curve[i+1].RPM*xIncr/1000));
        y1 = (int)(C4.Curve[i].ADV*yIncr/5);
        y2 = (int)(C4.Curve[i+1].ADV*yIncr/5);

        if (x2 > rectWidth
            && x1 < rectWidth)
        {
         slope = (float)(y2-y1)/(x2-x1);
         lastX1 = rectWidth;
         lastY1 = y1 + (int)((rectWidth-x1)*slope);
        }
        
        if (x2 <= rectWidth)
        {
        }
       }
      }

      // Selected cylinder curve
      g2.setColor(CurrentCurve.CurveColor);

      int aa=0, ab=0, ac=0, ad=0;

      for (i=0;i<9;i++)
      {
       x1 = (int)((CurrentCurve.Curve[i].RPM*xIncr/1000));
       x2 = (int)((CurrentCurve.Curve[i+1].RPM*xIncr/1000));
       y1 = (int)(CurrentCurve.Curve[i].ADV*yIncr/5);
       y2 = (int)(CurrentCurve.Curve[i+1].ADV*yIncr/5);

       if (x2 > rectWidth
           && x1 < rectWidth)
       {
        slope = (float)(y2-y1)/(x2-x1);
        lastX1 = rectWidth;
        lastY1 = y1 + (int)((rectWidth-x1)*slope);
       }
       
       if (x2 <= rectWidth)
       {
       }
      }

      // Front - dashed

      float dash[] = {10.0f};         

      // Index 6 adds a pass over CurrentCurve.Curve2 with a 1-pixel stroke of 10-unit dashes and
      // gaps.
      if (boxes[6].isSelected())
      {
       g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, 
                                    BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
       g2.setColor(CurrentCurve.CurveColor);
       aa=0;ab=0;ac=0;ad=0;
       for (i=0;i<9;i++)
       {
        x1 = (int)((CurrentCurve.Curve2[i].RPM*xIncr/1000));
        x2 = (int)((CurrentCurve.Curve2[i+1].RPM*xIncr/1000));
        y1 = (int)(CurrentCurve.Curve2[i].ADV*yIncr/5);
        y2 = (int)(CurrentCurve.Curve2[i+1].ADV*yIncr/5);

        if (x2 > rectWidth
            && x1 < rectWidth)
        {
         slope = (float)(y2-y1)/(x2-x1);
         lastX1 = rectWidth;
         lastY1 = y1 + (int)((rectWidth-x1)*slope);
        }
       
        if (x2 <= rectWidth)
        {
        }
       }
      }

      g2.setColor(Color.black);

      x1=0; y1=0; x2=0; y2=0;
   }   
 
   // Returns the index at which to split instr: the last space within len
   // characters after state, or state + len if there is none (capped at the string length)
     public int splitString(String instr, int state, int len)
     {
      // E.g. "hello world foo" with state 0 and len 8 finds the space at 5 and returns 5; with no
      // space between state+1 and state+len, it returns 8.
      int pos1=0;

      pos1 = instr.lastIndexOf(' ', state + len);

      if (pos1 <= state)
      {
       pos1 = state + len;
          
       if (instr.length() < pos1)
           pos1 = instr.length();
      }

      // When the remaining text is shorter than len, the whole rest is taken even if a space was
      // found.
      if (state + len > instr.length())
         pos1 = instr.length();

    return pos1;
   }     

 public void printit()
 {
  PrinterJob printJob = PrinterJob.getPrinterJob();

  // The paper is 612 by 792 points (US Letter), with a 594 by 774 imageable area starting 9 points
  // in.
  double printxMax = 594.0, printxMin = 9.0, printyMax = 774.0, printyMin = 9.0;

  pageWidth = (int)printxMax + 18;
  pageHeight = (int)printyMax + 18;
  
  PageFormat pf = printJob.defaultPage();
  pf.setOrientation(PageFormat.PORTRAIT);
  Paper pp = pf.getPaper();
  pp.setSize(printxMax + 18, printyMax + 18);
  pp.setImageableArea(printxMin, printyMin, printxMax, printyMax);
  pf.setPaper(pp);

  repaint();
  printJob.setPrintable(this, pf); 
  try 
  {
   // print() calls back into print(Graphics, PageFormat, int); any failure, including
   // PrinterException, is only printed to standard error.
   printJob.print(); 
  } catch (Exception e)
    {
      e.printStackTrace(); 
    }

 }

 public static void main()
 {
 }
}
