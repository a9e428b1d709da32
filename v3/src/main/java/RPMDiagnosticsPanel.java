/*
 * Displays a bar chart of hours spent in each RPM band inside a fixed 600 by 160 panel. It draws
 * filled black bars scaled to the largest hour value, with an hour label above each bar and the
 * band's RPM in thousands below it. The table arrives through the constructor or either update
 * overload; each replaces rpmBreakPoints and the table reference, then calls repaint. The mouse
 * listener records only the press position.
 */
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

public class RPMDiagnosticsPanel extends JPanel implements MouseListener
{
 Image image;

 int rectWidth = 600;
 int rectHeight = 160;

 Dimension preferredSize = new Dimension(rectWidth, rectHeight);
 Dimension MinimumSize = new Dimension(rectWidth, rectHeight);

 private int barSpace = 5;

 int borderX = 5;
 int borderY = 5;
 int rectX = 20;
 int rectY = 25;

 JCheckBox config[] = new JCheckBox [6];

int rpmBreakPoints = 1;
double[][] timeAtRPMTable = new double[rpmBreakPoints][2];

 private Point clickPoint = null;

 static final Color bg = Color.white;
 static final Color fg = Color.black;

 public RPMDiagnosticsPanel(Diagnostics info)
 {
  rpmBreakPoints = info.getRPMBreakPoints();
  timeAtRPMTable = new double[rpmBreakPoints][2];
  timeAtRPMTable = info.getTimeAtRPMTable();
  repaint();
 }

 public void mousePressed(MouseEvent me)
 {
  clickPoint = me.getPoint();
 } 

 // Empty methods so this class can implement mouseListener without using
 // all methods.

 public void mouseClicked (MouseEvent me)
 {
 }

 public void mouseReleased (MouseEvent me)
 {
 }

 public void mouseEntered (MouseEvent me)
 {
 }

 public void mouseExited (MouseEvent me)
 {
 }

 public Dimension getPreferredSize()
 {
     return preferredSize;
 }
  
 public Dimension getMinimumSize()
 {
     return MinimumSize;
 }

 public void setBarSpace(int newbarspace)
 {
    barSpace = newbarspace;
 }

 public void update(Diagnostics info)
 {
  rpmBreakPoints = info.getRPMBreakPoints();
  timeAtRPMTable = new double[rpmBreakPoints][2];
  timeAtRPMTable = info.getTimeAtRPMTable();
  repaint();
 }

 /**
  * Stores the caller's array reference and count; the count must not exceed the array's rows, or
  * paintComponent indexes past its end.
  */
 public void update(int rpmBreakPoints, double[][] timeAtRPMTable)
 {
  this.rpmBreakPoints = rpmBreakPoints;
  this.timeAtRPMTable = new double[this.rpmBreakPoints][2];
  this.timeAtRPMTable = timeAtRPMTable;
  repaint();
 }

 public void paintComponent(Graphics g)
 {
  int i;
  int xstr1, xstr2, xstr3;
  String outstr;

  Graphics2D g2 = (Graphics2D) g;
  super.paintComponent(g2);

  this.setBackground(bg);
  this.setForeground(fg);

  // E.g. 10 break points give (600 - 45 - 10 - 20 - 1) / 10 = 52 pixels per bar; rpmBreakPoints
  // must be at least 1.
  int barWidth = (rectWidth - (rpmBreakPoints-1) * barSpace - 2 * borderX - rectX - 1) / rpmBreakPoints; 

  g2.setColor(Color.white);
  g2.fillRect(0, 0, rectWidth-1, rectHeight-1);
  g2.setColor(Color.gray);

  // Start map here
  int bottomLine = 0;
   
  xstr1 = 0; xstr2 = 0; xstr3 = 0;
  outstr = "0.0";
  double maxHours = 0.5;
  double highest = 0;

   // Find max Hours
  for (i=0;i<rpmBreakPoints;i++)
  {
   // The 0.5-hour floor keeps small values from filling the chart and avoids dividing by zero.
   if (timeAtRPMTable[i][1] > maxHours)
      maxHours = timeAtRPMTable[i][1];
  }

  g2.setColor(Color.black);
   
  int barHeight = 0;
  for (i=0;i<rpmBreakPoints;i++)
  {
   //--- DRAWING one bar representing one rev range
   barHeight = (int)(timeAtRPMTable[i][1]/maxHours * (rectHeight-2*borderY-rectY-20)); 
   // Bars grow up from the baseline at y 130 (160 - 5 - 25); the tallest is 160 - 10 - 25 - 20 =
   // 105 pixels.
   g2.fillRect(rectX + (i*(barWidth+barSpace))+borderX, rectHeight-borderY-rectY-barHeight,  
               barWidth, barHeight);

    if (timeAtRPMTable[i][1] >= 1000)
       outstr = String.valueOf((long) Math.rint(timeAtRPMTable[i][1]));
    else if (timeAtRPMTable[i][1] >= 100)
          outstr = String.valueOf((long) Math.rint(timeAtRPMTable[i][1]));
     else if (timeAtRPMTable[i][1] >= 10)
             outstr = String.valueOf(Math.rint((timeAtRPMTable[i][1]*10))/10).substring(0,4);
      else
          outstr = String.valueOf(Math.rint((timeAtRPMTable[i][1]*100))/100);
      // The hour label uses whole numbers from 100 up, one decimal cut to four characters from 10
      // up, and two decimals below that.
      g2.drawString(outstr, rectX+borderX +(int)((i+0.5)*(barWidth+barSpace))-15,
                             rectHeight-borderY-rectY-barHeight-2); 

      g2.drawString(String.valueOf(Math.rint(timeAtRPMTable[i][0]/100)/10), rectX+borderX+(i*(barWidth+barSpace))-10, rectHeight-borderY-rectY+12);
   }
  // X-axis label
   g2.drawString("RPM x 1000", rectX+(rpmBreakPoints/2*(barWidth+barSpace)-40), rectHeight-borderY-rectY+24);
  }
}
