/*
 * Holds one complete ignition setup: four curve sheets plus settings shared by all of them, such
 * as edge angles, throttle and switch thresholds, a launch limit and a 32-byte charge table. The
 * constructor fills in defaults, and copy() overwrites the setup from another sheet. The setup can
 * leave in two ways. printCurves writes it out as assembler source text with a settings block and
 * twelve map sections. sendCurves programs a unit over a pair of streams in four checksummed
 * blocks: three blocks of curve bytes built by calcErrorByte and writeBytes, then a 128-byte
 * settings block built by createSettingsByte. Both paths read the same controls: checkBoxes[0] and
 * [1] make every curve use Curve1's limits and windows, checkBoxes[5] sets one flag, TACH selects
 * a mode byte, and checkBoxes[4] turns on the stderr trace.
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
   public String dir="2003 LTZ400";
   public String Model="2003 SUZUKI LT-Z400 QUADSPORT";
   /**
    * Each curve sheet starts with a label and a display colour, and the constructor then
    * overwrites its points, limits and description.
    */
   public CurveSheet Curve1=new CurveSheet("Curve 1", Color.green);
   public CurveSheet Curve2=new CurveSheet("Curve 2", Color.cyan);
   public CurveSheet Curve3=new CurveSheet("Curve 3", Color.magenta);
   public CurveSheet Curve4=new CurveSheet("Curve 4", Color.white);
   /**
    * These four values reach the curves only when the constructor copies them in. printCurves and
    * createSettingsByte read Curve1's copies, so assigning these fields later does not change what
    * is printed or sent.
    */
   public int leadingEdge=70;
   public int trailingEdge=10;
   public int waitangle=0;
   public int calcangle=30;
   /**
    * CSS holds four thresholds and TPS holds three. They are printed as the CSS and TPS rows and
    * placed at settings indexes 33-36 and 37-39. Values above 127 keep their bits when cast to
    * byte: (byte)252 is -4, which is 0xFC.
    */
   public int[] CSS={48, 112, 170, 252};
   public int[] TPS={60, 150, 252};
   public int closedTPS=0;
   /**
    * Because it is transient, currentTPS is left out of the serialized form, reads back as 0, and
    * is not copied by copy().
    */
   public transient int currentTPS=0;
   public int openTPS=255;
   /**
    * Sent and printed in hundreds, so 2500 becomes 25.
    */
   public int launchLimit=2500;
   public int timingRetard=4;
   public int killTimeout=29;
   /**
    * Exactly 32 entries are expected: copy() copies 32, and createSettingsByte places them at
    * settings indexes 80-111.
    */
   public byte[] chargebytes={17, 21, -35, -35, -35, -35, -42, -45, -47, -50, -48, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52, -52};
   /**
    * NAK is only ever used to reset returnbyte to a value that is neither ACK nor NXT before each
    * wait loop, so that every loop runs at least once.
    */
   static byte ACK = 65;
   static byte NAK = 78;
   static byte NXT = 88;
   /**
    * Field initializers have already run when this body starts, so leadingEdge, trailingEdge,
    * waitangle and calcangle hold 70, 10, 0 and 30 when they are copied into each curve. Each
    * curve gets the same ten points in Curve, Curve2 and Curve3.
    */
   public ConfigSheet()
   {
      //Curve1
      Curve1.PJOn1=4000;
      Curve1.PJOff1=5000;
      Curve1.PJOn2=6000;
      Curve1.PJOff2=7000;
      Curve1.SLOn=8000;
      Curve1.SLOff=9000;
      Curve1.RevLimit=10500;
      // Curve1's first values rise from 100 to 12100, and its second values climb from 12 to 32 by
      // 6000 and then stay flat.
      Curve1.Curve[0]=new CurvePoint(100, 12);
      Curve1.Curve[1]=new CurvePoint(2200,12);
      Curve1.Curve[2]=new CurvePoint(2700,18);
      Curve1.Curve[3]=new CurvePoint(4000,26);
      Curve1.Curve[4]=new CurvePoint(4500,29);
      Curve1.Curve[5]=new CurvePoint(6000,32);
      Curve1.Curve[6]=new CurvePoint(7000,32);
      Curve1.Curve[7]=new CurvePoint(7500,32);
      Curve1.Curve[8]=new CurvePoint(10000,32);
      Curve1.Curve[9]=new CurvePoint(12100,32);
      Curve1.Curve2[0]=new CurvePoint(100, 12);
      Curve1.Curve2[1]=new CurvePoint(2200,12);
      Curve1.Curve2[2]=new CurvePoint(2700,18);
      Curve1.Curve2[3]=new CurvePoint(4000,26);
      Curve1.Curve2[4]=new CurvePoint(4500,29);
      Curve1.Curve2[5]=new CurvePoint(6000,32);
      Curve1.Curve2[6]=new CurvePoint(7000,32);
      Curve1.Curve2[7]=new CurvePoint(7500,32);
      Curve1.Curve2[8]=new CurvePoint(10000,32);
      Curve1.Curve2[9]=new CurvePoint(12100,32);
      Curve1.Curve3[0]=new CurvePoint(100, 12);
      Curve1.Curve3[1]=new CurvePoint(2200,12);
      Curve1.Curve3[2]=new CurvePoint(2700,18);
      Curve1.Curve3[3]=new CurvePoint(4000,26);
      Curve1.Curve3[4]=new CurvePoint(4500,29);
      Curve1.Curve3[5]=new CurvePoint(6000,32);
      Curve1.Curve3[6]=new CurvePoint(7000,32);
      Curve1.Curve3[7]=new CurvePoint(7500,32);
      Curve1.Curve3[8]=new CurvePoint(10000,32);
      Curve1.Curve3[9]=new CurvePoint(12100,32);
      Curve1.Description="2003 SUZUKI LT-Z400 Dyna curve 1 rev1.0";
      Curve1.leadingEdge=leadingEdge;
      Curve1.trailingEdge=trailingEdge;
      Curve1.waitangle=waitangle;
      Curve1.calcangle=calcangle;
      //Curve2
      Curve2.PJOn1=4000;
      Curve2.PJOff1=5000;
      Curve2.PJOn2=6000;
      Curve2.PJOff2=7000;
      Curve2.SLOn=8000;
      Curve2.SLOff=9000;
      Curve2.RevLimit=10500;
      // Curve2 differs from Curve1 in its earlier breakpoints at 2000 and 2500 and in its plateau
      // of 33.
      Curve2.Curve[0]=new CurvePoint(100, 12);
      Curve2.Curve[1]=new CurvePoint(2000,12);
      Curve2.Curve[2]=new CurvePoint(2500,18);
      Curve2.Curve[3]=new CurvePoint(4000,28);
      Curve2.Curve[4]=new CurvePoint(5000,31);
      Curve2.Curve[5]=new CurvePoint(6000,33);
      Curve2.Curve[6]=new CurvePoint(7000,33);
      Curve2.Curve[7]=new CurvePoint(7500,33);
      Curve2.Curve[8]=new CurvePoint(10000,33);
      Curve2.Curve[9]=new CurvePoint(12100,33);
      Curve2.Curve2[0]=new CurvePoint(100, 12);
      Curve2.Curve2[1]=new CurvePoint(2000,12);
      Curve2.Curve2[2]=new CurvePoint(2500,18);
      Curve2.Curve2[3]=new CurvePoint(4000,28);
      Curve2.Curve2[4]=new CurvePoint(5000,31);
      Curve2.Curve2[5]=new CurvePoint(6000,33);
      Curve2.Curve2[6]=new CurvePoint(7000,33);
      Curve2.Curve2[7]=new CurvePoint(7500,33);
      Curve2.Curve2[8]=new CurvePoint(10000,33);
      Curve2.Curve2[9]=new CurvePoint(12100,33);
      Curve2.Curve3[0]=new CurvePoint(100, 12);
      Curve2.Curve3[1]=new CurvePoint(2000,12);
      Curve2.Curve3[2]=new CurvePoint(2500,18);
      Curve2.Curve3[3]=new CurvePoint(4000,28);
      Curve2.Curve3[4]=new CurvePoint(5000,31);
      Curve2.Curve3[5]=new CurvePoint(6000,33);
      Curve2.Curve3[6]=new CurvePoint(7000,33);
      Curve2.Curve3[7]=new CurvePoint(7500,33);
      Curve2.Curve3[8]=new CurvePoint(10000,33);
      Curve2.Curve3[9]=new CurvePoint(12100,33);
      Curve2.Description="2003 SUZUKI LT-Z400 Dyna curve 2 rev1.0";
      Curve2.leadingEdge=leadingEdge;
      Curve2.trailingEdge=trailingEdge;
      Curve2.waitangle=waitangle;
      Curve2.calcangle=calcangle;
      Curve3.PJOn1=4000;
      Curve3.PJOff1=5000;
      Curve3.PJOn2=6000;
      Curve3.PJOff2=7000;
      Curve3.SLOn=8000;
      Curve3.SLOff=9000;
      Curve3.RevLimit=10500;
      // Curve3 peaks at 27 between 5000 and 6000 and drops to 25 from 7000 upward.
      Curve3.Curve[0]=new CurvePoint(100, 12);
      Curve3.Curve[1]=new CurvePoint(2200,12);
      Curve3.Curve[2]=new CurvePoint(2700,18);
      Curve3.Curve[3]=new CurvePoint(4000,24);
      Curve3.Curve[4]=new CurvePoint(5000,27);
      Curve3.Curve[5]=new CurvePoint(6000,27);
      Curve3.Curve[6]=new CurvePoint(7000,25);
      Curve3.Curve[7]=new CurvePoint(7500,25);
      Curve3.Curve[8]=new CurvePoint(10000,25);
      Curve3.Curve[9]=new CurvePoint(12100,25);
      Curve3.Curve2[0]=new CurvePoint(100, 12);
      Curve3.Curve2[1]=new CurvePoint(2200,12);
      Curve3.Curve2[2]=new CurvePoint(2700,18);
      Curve3.Curve2[3]=new CurvePoint(4000,24);
      Curve3.Curve2[4]=new CurvePoint(5000,27);
      Curve3.Curve2[5]=new CurvePoint(6000,27);
      Curve3.Curve2[6]=new CurvePoint(7000,25);
      Curve3.Curve2[7]=new CurvePoint(7500,25);
      Curve3.Curve2[8]=new CurvePoint(10000,25);
      Curve3.Curve2[9]=new CurvePoint(12100,25);
      Curve3.Curve3[0]=new CurvePoint(100, 12);
      Curve3.Curve3[1]=new CurvePoint(2200,12);
      Curve3.Curve3[2]=new CurvePoint(2700,18);
      Curve3.Curve3[3]=new CurvePoint(4000,24);
      Curve3.Curve3[4]=new CurvePoint(5000,27);
      Curve3.Curve3[5]=new CurvePoint(6000,27);
      Curve3.Curve3[6]=new CurvePoint(7000,25);
      Curve3.Curve3[7]=new CurvePoint(7500,25);
      Curve3.Curve3[8]=new CurvePoint(10000,25);
      Curve3.Curve3[9]=new CurvePoint(12100,25);
      Curve3.Description="2003 SUZUKI LT-Z400 Dyna curve 3 rev1.0";
      Curve3.leadingEdge=leadingEdge;
      Curve3.trailingEdge=trailingEdge;
      Curve3.waitangle=waitangle;
      Curve3.calcangle=calcangle;
      Curve4.PJOn1=4000;
      Curve4.PJOff1=5000;
      Curve4.PJOn2=6000;
      Curve4.PJOff2=7000;
      Curve4.SLOn=8000;
      Curve4.SLOff=9000;
      Curve4.RevLimit=10500;
      // Curve4's second values do not rise steadily: 32 at 6000, 28 at 7000, 30 at 7500, then 29.
      Curve4.Curve[0]=new CurvePoint(100, 12);
      Curve4.Curve[1]=new CurvePoint(2200,12);
      Curve4.Curve[2]=new CurvePoint(2700,18);
      Curve4.Curve[3]=new CurvePoint(4000,24);
      Curve4.Curve[4]=new CurvePoint(4500,29);
      Curve4.Curve[5]=new CurvePoint(6000,32);
      Curve4.Curve[6]=new CurvePoint(7000,28);
      Curve4.Curve[7]=new CurvePoint(7500,30);
      Curve4.Curve[8]=new CurvePoint(10000,29);
      Curve4.Curve[9]=new CurvePoint(12100,29);
      Curve4.Curve2[0]=new CurvePoint(100, 12);
      Curve4.Curve2[1]=new CurvePoint(2200,12);
      Curve4.Curve2[2]=new CurvePoint(2700,18);
      Curve4.Curve2[3]=new CurvePoint(4000,24);
      Curve4.Curve2[4]=new CurvePoint(4500,29);
      Curve4.Curve2[5]=new CurvePoint(6000,32);
      Curve4.Curve2[6]=new CurvePoint(7000,28);
      Curve4.Curve2[7]=new CurvePoint(7500,30);
      Curve4.Curve2[8]=new CurvePoint(10000,29);
      Curve4.Curve2[9]=new CurvePoint(12100,29);
      Curve4.Curve3[0]=new CurvePoint(100, 12);
      Curve4.Curve3[1]=new CurvePoint(2200,12);
      Curve4.Curve3[2]=new CurvePoint(2700,18);
      Curve4.Curve3[3]=new CurvePoint(4000,24);
      Curve4.Curve3[4]=new CurvePoint(4500,29);
      Curve4.Curve3[5]=new CurvePoint(6000,32);
      Curve4.Curve3[6]=new CurvePoint(7000,28);
      Curve4.Curve3[7]=new CurvePoint(7500,30);
      Curve4.Curve3[8]=new CurvePoint(10000,29);
      Curve4.Curve3[9]=new CurvePoint(12100,29);
      Curve4.Description="2003 SUZUKI LT-Z400 curve 4 STOCK rev1.0";
      Curve4.leadingEdge=leadingEdge;
      Curve4.trailingEdge=trailingEdge;
      Curve4.waitangle=waitangle;
      Curve4.calcangle=calcangle;
   }
   public int getClosedTPS()
   {
      return(closedTPS);
   }
   public int getCurrentTPS()
   {
      return(currentTPS);
   }
   public int getOpenTPS()
   {
      return(openTPS);
   }
   public void setClosedTPS(int i)
   {
      closedTPS=i;
   }
   public void setCurrentTPS(int i)
   {
      currentTPS=i;
   }
   public void setOpenTPS(int i)
   {
      openTPS=i;
   }
   /**
    * Overwrites this sheet with the source's values and always returns 0. The source arrays must
    * hold at least 32 charge bytes, 4 CSS values and 3 TPS values, or an
    * ArrayIndexOutOfBoundsException is thrown partway through.
    */
   public int copy(ConfigSheet sheet)
   {
      int i;
      int returnval=0;

      dir=sheet.dir;
      Model=sheet.Model;
      // The CurveSheet objects are updated in place through their own copy, so this sheet keeps
      // its own four instances.
      Curve1.copy(sheet.Curve1);
      Curve2.copy(sheet.Curve2);
      Curve3.copy(sheet.Curve3);
      Curve4.copy(sheet.Curve4);
      leadingEdge=sheet.leadingEdge;
      trailingEdge=sheet.trailingEdge;
      waitangle=sheet.waitangle;
      calcangle=sheet.calcangle;
      closedTPS=sheet.closedTPS;
      openTPS=sheet.openTPS;
      launchLimit=sheet.launchLimit;
      timingRetard=sheet.timingRetard;		
      killTimeout=sheet.killTimeout;
      // Element-wise copying keeps this sheet's arrays separate from the source's arrays, so later
      // edits to one sheet do not reach the other.
      for(i=0;i<32;i++)
      {		
         chargebytes[i]=sheet.chargebytes[i];
      }
      for(i=0;i<4;i++)
      {
         CSS[i]=sheet.CSS[i];
      }
      for(i=0;i<3;i++)
      {
         TPS[i]=sheet.TPS[i];
      }

      return(returnval);
   }

   /**
    * Writes the whole setup as assembler text and always returns 0. The settings rows come first,
    * between SETTINGSTART and SETTINGEND, followed by twelve map sections. checkBoxes must have at
    * least six entries, because index 5 is read.
    */
   public int printCurves(PrintStream stream, JCheckBox[] checkBoxes, JComboBox TACH)
   {
      int curvenum=1;

      //Print Suzuki ignition parameter section
      stream.println(";#"+Model);
      stream.println("	org	REVLIMIT1");
      stream.println("SETTINGSTART	equ	*");
      stream.println(";REVLIMIT1= "+String.valueOf(Curve1.RevLimit));
      // Limits are printed in hundreds, so 10500 becomes 105. With checkBoxes[0] selected, all
      // four entries come from Curve1, giving "105,105,105,105". Otherwise each curve supplies its
      // own value.
      if(checkBoxes[0].isSelected())
      {
         stream.println("	fcb	"+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf((Curve1.RevLimit/100))+","+String.valueOf((Curve1.RevLimit/100)));
      }//if(this)
      if(!(checkBoxes[0].isSelected()))
      {
         stream.println("	fcb	"+String.valueOf(Curve1.RevLimit/100)+","+String.valueOf(Curve2.RevLimit/100)+","+String.valueOf((Curve3.RevLimit/100))+","+String.valueOf((Curve4.RevLimit/100)));
      }//if(!)
      stream.println(";PJON1,PJOFF1,PJON2,PJOFF2,PJON3,PJOFF3,PJON4,PJOFF4");
      // With checkBoxes[1] selected, Curve1's on/off pair is repeated four times, which gives
      // 40,50,40,50,40,50,40,50 with the defaults. Otherwise the row takes one pair from each
      // curve in turn.
      if(checkBoxes[1].isSelected())
      {
         stream.println("	fcb	"+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)+","+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100));
      }//if(this)
      if(!(checkBoxes[1].isSelected()))
      {
         stream.println("	fcb	"+String.valueOf(Curve1.PJOn1/100)+","+String.valueOf(Curve1.PJOff1/100)+","+String.valueOf(Curve2.PJOn1/100)+","+String.valueOf(Curve2.PJOff1/100)+","+String.valueOf(Curve3.PJOn1/100)+","+String.valueOf(Curve3.PJOff1/100)+","+String.valueOf(Curve4.PJOn1/100)+","+String.valueOf(Curve4.PJOff1/100));
      }//if(!)
      stream.println(";PJON5,PJOFF5,PJON6,PJOFF6,PJON7,PJOFF7,PJON8,PJOFF8");
      // Same rule as the previous row, but with the second window, PJOn2 and PJOff2, which default
      // to 60 and 70.
      if(checkBoxes[1].isSelected())
      {
         stream.println("	fcb	"+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)+","+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100));
      }//if(this)
      if(!(checkBoxes[1].isSelected()))
      {
         stream.println("	fcb	"+String.valueOf(Curve1.PJOn2/100)+","+String.valueOf(Curve1.PJOff2/100)+","+String.valueOf(Curve2.PJOn2/100)+","+String.valueOf(Curve2.PJOff2/100)+","+String.valueOf(Curve3.PJOn2/100)+","+String.valueOf(Curve3.PJOff2/100)+","+String.valueOf(Curve4.PJOn2/100)+","+String.valueOf(Curve4.PJOff2/100));
      }//if(!)
      stream.println(";SLON1,SLOFF1,SLON2,SLOFF2,SLON3,SLOFF3,SLON4,SLOFF4");
      // No control overrides this row, so each curve always supplies its own SL pair.
      stream.println("	fcb	"+String.valueOf(Curve1.SLOn/100)+","+String.valueOf(Curve1.SLOff/100)+","+String.valueOf(Curve2.SLOn/100)+","+String.valueOf(Curve2.SLOff/100)+","+String.valueOf(Curve3.SLOn/100)+","+String.valueOf(Curve3.SLOff/100)+","+String.valueOf(Curve4.SLOn/100)+","+String.valueOf(Curve4.SLOff/100));
      stream.println(";TACH, MINADVANCE, MAXADVANCE");
      // The mode byte is followed by Curve1's trailing and leading edges with zero bytes after
      // each, so the defaults print "$01,10,$00,70,$00". If neither branch matches, the row is
      // left out entirely.
      if (TACH.getSelectedItem()=="1")
      {
         stream.println("	fcb	$01,"+String.valueOf(Curve1.trailingEdge)+",$00,"+String.valueOf(Curve1.leadingEdge)+",$00");
      }//if dyna mode 1 selected
      if (TACH.getSelectedItem()=="2")
      {
         stream.println("	fcb	$03,"+String.valueOf(Curve1.trailingEdge)+",$00,"+String.valueOf(Curve1.leadingEdge)+",$00");
      }//if dyna mode 2 selected
      stream.println("	org CSS1");
      stream.println(";CSS1, CSS2, CSS3, CSS4");
      // The array values are printed as plain ints, for example 252, whereas the settings packet
      // carries the same bits as signed bytes.
      stream.println("	fcb	"+String.valueOf(CSS[0])+","+String.valueOf(CSS[1])+","+String.valueOf(CSS[2])+","+String.valueOf(CSS[3]));
      stream.println(";TPS1, TPS2, TPS3");
      stream.println("	fcb	"+String.valueOf(TPS[0])+","+String.valueOf(TPS[1])+","+String.valueOf(TPS[2]));
      stream.println(";PVPJON");
      // checkBoxes[5] alone decides the PVPJON byte; the matching settings packet slot is index
      // 40.
      if(checkBoxes[5].isSelected())
      {
         stream.println("	fcb	01");
      }//if(5)
      else
      {
         stream.println("	fcb	00");	
      }
      // The rows from here to SETTINGEND are fixed text, except the launch limit, which is printed
      // in hundreds.
      stream.println(";AUXMODE");
      stream.println("	fcb	00");
      stream.println(";TWOSTAGELIMIT = "+String.valueOf(launchLimit)+"RPM");
      stream.println("	fcb	"+String.valueOf(launchLimit/100));
      stream.println(";POINT1,POINT2");
      stream.println("	fcb	10,100");
      stream.println(";RETARDDEG max degrees of retard = (RETARDDEG/256)*QREVPERIOD?");
      stream.println("	fcb	00");
      stream.println(";MINRUNRPM = 200");
      stream.println("	fcb	02");
      stream.println(";REVERSELIMIT = 4500");
      stream.println("	fcb	45");
      stream.println("	");
      stream.println(" ");
      stream.println("SETTINGEND	equ	*");
      stream.println("");
      stream.println(";Ignition curves");
      stream.println(";TPS used to determine which of three groups(1-4,5-8,9-12) of curves to use");
      stream.println(";CSS is used to select one curve from within the group");
      stream.println(";Both inputs pulled high if not connected, so TPS would select 3rd group,");
      stream.println("; CSS would select 4th curve.");
      stream.println("");
      //Print closed throttle map data
      curvenum=1;
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Closed Throttle"+Curve1.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      // Exactly eight entries are printed per map, so each data array must hold at least eight.
      for(int i=0;i<8;i++)
      {
         stream.println(Curve1.Curvedata3[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Closed Throttle"+Curve2.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve2.Curvedata3[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Closed Throttle"+Curve3.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve3.Curvedata3[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Closed Throttle"+Curve4.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve4.Curvedata3[i]);
      }
      stream.println();
      //Print part throttle map data
      curvenum=5;
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Part Throttle"+Curve1.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve1.Curvedata2[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Part Throttle"+Curve2.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve2.Curvedata2[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Part Throttle"+Curve3.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve3.Curvedata2[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Part Throttle"+Curve4.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve4.Curvedata2[i]);
      }
      stream.println();
      //Print full throttle map data
      curvenum=9;
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Full Throttle"+Curve1.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve1.Curvedata[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Full Throttle"+Curve2.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve2.Curvedata[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Full Throttle"+Curve3.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve3.Curvedata[i]);
      }
      stream.println();
      stream.println("	org	MAP"+String.valueOf(curvenum++));
      stream.println("# Full Throttle"+Curve4.Description);
      stream.println("# Format Byte1:RPM Key,Byte2-4:multiplier(11bits)offset(13bits)");
      for(int i=0;i<8;i++)
      {
         stream.println(Curve4.Curvedata[i]);
      }
      stream.println();
      return 0;
   }

   /**
    * Programs the connected unit in four blocks and returns a status. Each block is sent up to 5
    * times until an ACK byte comes back. After that, up to 5 more reads wait for NXT. Each block
    * that gets NXT adds one to returnval. A block with no ACK sets returnval to 1, and a block
    * that gets ACK but no NXT sets it to 2. Later blocks keep going, and the last failure is what
    * comes back in place of the count. A run that starts from 0 and has every block succeed ends
    * at 4. An IOException stops the exchange and returns the failure so far, else the count.
    */
   public int sendCurves(InputStream inputdevice, OutputStream outputdevice, JCheckBox[] checkBoxes, JComboBox TACH, String commport, int returnval)
   {
      // i is 0 at every use below and only serves as the starting value for calcErrorByte and as
      // an argument that createSettingsByte overwrites.
      int i=0;
      int failed=0;
      // This one 32-byte buffer is reused for every reply. Only index 2 of the probe reply and
      // index 0 of each later reply are examined.
      byte[] fpacket=new byte[32];
      byte returnbyte=48;

      byte[] settingspacket=new byte[128];
      // The one-element array holds the checksum of whichever block is being sent.
      byte[] errorbyte={77};

      try
      {
         //See what's on the dyna comm port
         outputdevice.write('F');
         inputdevice.read(fpacket);
         // The transfer starts only if the probe reply has 'D' as its third byte. If it does not,
         // nothing is sent, failed stays 0, and the caller's returnval is returned unchanged.
         if(fpacket[2]=='D')
         {
            // The count is reset here so that four successful blocks add up to 4, whatever was
            // passed in.
            returnval=0;
            if(checkBoxes[4].isSelected())
            {
               System.err.println("DynaFS found on "+commport);
            }
            returnval=0;
            returnbyte=NAK;
            i=0;
            // The checksum is computed once before the retries, so every resend of a block carries
            // the same trailing byte.
            errorbyte[0]=calcErrorByte(i, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3, Curve4.curvebytes3);
            returnbyte=NAK;

            int controlCounter=0;

            // The whole frame is resent on each pass, up to five times, until the first byte of a
            // reply is ACK.
            while((returnbyte!=ACK)&&(controlCounter<5))
            {
               writeBytes(outputdevice, 1, Curve1.curvebytes3, Curve2.curvebytes3, Curve3.curvebytes3, Curve4.curvebytes3, errorbyte[0]);

               inputdevice.read(fpacket);
               returnbyte=fpacket[0];
               if(checkBoxes[4].isSelected())
               {
                  System.err.println("Block 1 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte)+"  errorbyte  "+String.valueOf(errorbyte[0]));
               }
               controlCounter++;
            }//while(not programmed)
            // Once ACK arrives, nothing more is written for this block. Up to five further reads
            // wait for NXT.
            if(returnbyte==ACK)
            {
               returnbyte=NAK;
               controlCounter=0;
               while(!(returnbyte==NXT)&&(controlCounter<5))
               {
                  inputdevice.read(fpacket);
                  returnbyte=fpacket[0];
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Ack 1 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte));
                  }
                  controlCounter++;
               }//while(not programmed)
               if(returnbyte==NXT)
               {
                  returnval++;
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Block 1 programmed");
                  }
               }//if(nxt)
               else
               {
                  // The failure is recorded, but the exchange still moves on to the next block.
                  failed=2;
               }//else(drop out on error)
            }//if(ACK)
            else
            {
               failed=1;
            }

            returnbyte=NAK;
            // Block 1 carried curvebytes3, block 2 carries curvebytes2 and block 3 curvebytes, in
            // the order printCurves lists them.
            errorbyte[0]=calcErrorByte(0, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.curvebytes2);
            returnbyte=NAK;
            controlCounter=0;

            while((returnbyte!=ACK)&&(controlCounter<5))
            {
               writeBytes(outputdevice, 2, Curve1.curvebytes2, Curve2.curvebytes2, Curve3.curvebytes2, Curve4.curvebytes2, errorbyte[0]);

               inputdevice.read(fpacket);
               returnbyte=fpacket[0];
               if(checkBoxes[4].isSelected())
               {
                  System.err.println("Block 2 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte)+"  errorbyte  "+String.valueOf(errorbyte[0]));
               }
               controlCounter++;
            }//while(not programmed)
            if(returnbyte==ACK)
            {
               returnbyte=NAK;
               controlCounter=0;
               while(!(returnbyte==NXT)&&(controlCounter<5))
               {
                  inputdevice.read(fpacket);
                  returnbyte=fpacket[0];
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Ack 2 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte));
                  }
                  controlCounter++;
               }//while(not programmed)
               if(returnbyte==NXT)
               {
                  returnval++;
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Block 2 programmed");
                  }
               }//if(nxt)
               else
               {
                  failed=2;
               }//else(drop out on error)
            }//if(ACK)
            else
            {
               failed=1;
            }
            // Block 3 carries curvebytes. Its checksum again starts from 0, as blocks 1 and 2 did.
            i=0;
            errorbyte[0]=calcErrorByte(i, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes);
            returnbyte=NAK;
            controlCounter=0;

            while((returnbyte!=ACK)&&(controlCounter<5))
            {
               writeBytes(outputdevice, 3, Curve1.curvebytes, Curve2.curvebytes, Curve3.curvebytes, Curve4.curvebytes, errorbyte[0]);

               inputdevice.read(fpacket);
               returnbyte=fpacket[0];
               if(checkBoxes[4].isSelected())
               {
                  System.err.println("Block 3 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte)+"  errorbyte  "+String.valueOf(errorbyte[0]));
               }
               controlCounter++;
            }//while(not programmed)
            if(returnbyte==ACK)
            {
               returnbyte=NAK;
               controlCounter=0;
               while(!(returnbyte==NXT)&&(controlCounter<5))
               {
                  inputdevice.read(fpacket);
                  returnbyte=fpacket[0];
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Ack 3 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte));
                  }
                  controlCounter++;
               }//while(not programmed)
               if(returnbyte==NXT)
               {
                  returnval++;
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Block 3 programmed");
                  }
               }//if(nxt)
               else
               {
                  failed=2;
               }//else(drop out on error)
            }//if(ACK)
            else
            {
               failed=1;
            }
            // This call fills settingspacket and returns its checksum. Both must be ready before
            // the loop below sends them.
            errorbyte[0]=createSettingsByte(settingspacket, TACH, checkBoxes, i);
            returnbyte=NAK;
            controlCounter=0;
            while((returnbyte!=ACK)&&(controlCounter<5))
            {
               // '4' is the block header for block 4. It follows the same pattern as writeBytes,
               // which sends blocknum+48: block 1 gives 49, block 3 gives 51.
               outputdevice.write('4');
               // The frame is the header byte, 128 settings bytes and the checksum: the same
               // framing as writeBytes, with one array in place of four.
               outputdevice.write(settingspacket);
               outputdevice.write(errorbyte[0]);
               inputdevice.read(fpacket);
               returnbyte=fpacket[0];
               if(checkBoxes[4].isSelected())
               {
                  System.err.println("Block 4 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte)+"  errorbyte  "+String.valueOf(errorbyte[0]));
               }
               controlCounter++;
            }//while(not programmed)
            if(returnbyte==ACK)
            {
               returnbyte=NAK;
               controlCounter=0;
               while(!(returnbyte==NXT)&&(controlCounter<5))
               {
                  inputdevice.read(fpacket);
                  returnbyte=fpacket[0];
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Ack 4 retry  "+String.valueOf(controlCounter)+"  returnbyte  "+String.valueOf(returnbyte));
                  }
                  controlCounter++;
               }//while(not programmed)
               if(returnbyte==NXT)
               {
                  returnval++;
                  if(checkBoxes[4].isSelected())
                  {
                     System.err.println("Block 4 programmed");
                  }
               }//if(nxt)

               else
               {
                  failed=2;
               }//else(drop out on error)
            }//if(ACK)
            else
            {
               failed=1;
            }
         }//if(DYNA FS)
      }//try
      catch(IOException e)
      {
         //ignored
      }//catchIOE
      // A failure replaces the count. For example, if blocks 1 to 3 succeed and block 4 gets no
      // ACK, the result is 1 rather than 3.
      if(failed!=0)
      {
         returnval=failed;
      }
      // This line is printed on every call, even when checkBoxes[4] is clear.
      System.err.println("Returnval"+String.valueOf(returnval));
      return(returnval);
   }
   /**
    * Adds the first 32 bytes of each of the four arrays, 128 signed values in all, to the starting
    * value calcbyte. The int total cannot overflow, since 128 × 127 is only 16256. Java's % keeps
    * the sign, so a total of -300 gives -44, whose byte 0xD4 is also the low byte of -300, and a
    * total of 300 gives 44. Either way, the result is the low eight bits of the total. Each array
    * needs at least 32 bytes.
    */
   public byte calcErrorByte(int calcbyte, byte[] curve1, byte[] curve2, byte[] curve3, byte[] curve4)
   {
      for(int i=0; i<32; i++)
      {
         calcbyte+=curve1[i];
         calcbyte+=curve2[i];
         calcbyte+=curve3[i];
         calcbyte+=curve4[i];
      }
      calcbyte=calcbyte%256;
      return((byte)calcbyte);
   }

   public int writeBytes(OutputStream outputdevice, int blocknum, byte[] curve1, byte[] curve2, byte[] curve3, byte[] curve4, byte errorbyte)
   {
      try
      {
         // The block number is offset by 48, so block 2 goes out as 50. OutputStream.write(int)
         // sends only the low eight bits of its argument.
         outputdevice.write((byte)(blocknum+48));
         // The four arrays are written whole, in curve order, and the checksum byte always comes
         // last.
         outputdevice.write(curve1);
         outputdevice.write(curve2);
         outputdevice.write(curve3);
         outputdevice.write(curve4);
         outputdevice.write(errorbyte);
      }
      catch(IOException e)
      {
         //ignored
      }
      // Always returns 0. A write error is swallowed here, so sendCurves can only notice a failed
      // write through a missing ACK.
      return(0);
   }
   /**
    * Builds the 128-byte settings block and returns its checksum. The parameter i is overwritten
    * straight away and is used only as a loop index. Any byte that is not set below keeps the 0xFF
    * default. That includes indexes 48 to 79 and 112 to 127, and index 28 when neither mode is
    * selected.
    */
   public byte createSettingsByte(byte[] settingspacket, JComboBox TACH, JCheckBox[] checkBoxes, int i)
   {
      byte sum=0;
      i=0;
      // Filling every slot with 0xFF first is what gives unassigned indexes their default. Each
      // assignment below overwrites one slot.
      for(i=0;i<128;i++)
      {
         settingspacket[i]=(byte)0xFF;//set all to 255 default
      }
      // Quotients above 255 lose their high bits when cast to byte: 25500 gives 255, which is
      // stored as -1, and 25600 gives 0.
      settingspacket[0]=(byte)(Curve1.RevLimit/100);
      settingspacket[1]=(byte)(Curve2.RevLimit/100);
      settingspacket[2]=(byte)(Curve3.RevLimit/100);
      settingspacket[3]=(byte)(Curve4.RevLimit/100);
      settingspacket[4]=(byte)(Curve1.PJOn1/100);
      // The layout of indexes 0 to 27 matches the fcb rows in printCurves, with the same
      // checkBoxes[0] and checkBoxes[1] overrides, applied after index 27.
      settingspacket[5]=(byte)(Curve1.PJOff1/100);
      settingspacket[6]=(byte)(Curve2.PJOn1/100);
      settingspacket[7]=(byte)(Curve2.PJOff1/100);
      settingspacket[8]=(byte)(Curve3.PJOn1/100);
      settingspacket[9]=(byte)(Curve3.PJOff1/100);
      settingspacket[10]=(byte)(Curve4.PJOn1/100);
      settingspacket[11]=(byte)(Curve4.PJOff1/100);
      settingspacket[12]=(byte)(Curve1.PJOn2/100);
      settingspacket[13]=(byte)(Curve1.PJOff2/100);
      settingspacket[14]=(byte)(Curve2.PJOn2/100);
      settingspacket[15]=(byte)(Curve2.PJOff2/100);
      settingspacket[16]=(byte)(Curve3.PJOn2/100);
      settingspacket[17]=(byte)(Curve3.PJOff2/100);
      settingspacket[18]=(byte)(Curve4.PJOn2/100);
      settingspacket[19]=(byte)(Curve4.PJOff2/100);
      settingspacket[20]=(byte)(Curve1.SLOn/100);
      settingspacket[21]=(byte)(Curve1.SLOff/100);
      settingspacket[22]=(byte)(Curve2.SLOn/100);
      settingspacket[23]=(byte)(Curve2.SLOff/100);
      settingspacket[24]=(byte)(Curve3.SLOn/100);
      settingspacket[25]=(byte)(Curve3.SLOff/100);
      settingspacket[26]=(byte)(Curve4.SLOn/100);
      settingspacket[27]=(byte)(Curve4.SLOff/100);
      // This runs after all per-curve writes, so Curve1's limit at index 0 replaces those at
      // indexes 1 to 3.
      if(checkBoxes[0].isSelected())
      {
         settingspacket[1]=settingspacket[2]=settingspacket[3]=settingspacket[0];
      }
      if(checkBoxes[1].isSelected())
      {
         // i%2 picks the on value for even indexes and the off value for odd ones. For i=6, slot 6
         // takes slot 4 and slot 14 takes slot 12. For i=7, slot 7 takes slot 5 and slot 15 takes
         // slot 13. Indexes 6-11 therefore repeat Curve1's first on/off pair, and indexes 14-19
         // repeat its second pair.
         for(i=6;i<12;i++)
         {
            settingspacket[i]=settingspacket[4+i%2];
            settingspacket[i+8]=settingspacket[12+i%2];
         }
      }
      if (TACH.getSelectedItem()=="1")
      {
         settingspacket[28]=(byte)(0x01);
      }
      if (TACH.getSelectedItem()=="2")
      {
         settingspacket[28]=(byte)(0x03);
      }
      // Indexes 29 to 32 match the printed TACH row after its mode byte: trailing edge, 0, leading
      // edge, 0, all taken from Curve1.
      settingspacket[29]=(byte)Curve1.trailingEdge;
      settingspacket[30]=0;
      settingspacket[31]=(byte)Curve1.leadingEdge;
      settingspacket[32]=0;
      settingspacket[33]=(byte)CSS[0];
      settingspacket[34]=(byte)CSS[1];
      settingspacket[35]=(byte)CSS[2];
      settingspacket[36]=(byte)CSS[3];
      settingspacket[37]=(byte)TPS[0];
      settingspacket[38]=(byte)TPS[1];
      settingspacket[39]=(byte)TPS[2];
      // Index 40 is the PVPJON flag, 1 or 0, the same choice printCurves makes.
      if(checkBoxes[5].isSelected())
      {
         settingspacket[40]=(byte)(1);
      }
      else
      {
         settingspacket[40]=0;
      }
      // Indexes 41 and 42 match the AUXMODE and TWOSTAGELIMIT rows. The default launch limit of
      // 2500 is stored as 25.
      settingspacket[41]=0;
      settingspacket[42]=(byte)(launchLimit/100);
      settingspacket[43]=0x50;
      settingspacket[44]=(byte)0xA0;	
      // Indexes 45 to 47 match the printed RETARDDEG 00, MINRUNRPM 02 and REVERSELIMIT 45 rows;
      // 0x2D is 45.
      settingspacket[45]=0;
      settingspacket[46]=2;
      settingspacket[47]=0x2D;
      // The 32 charge bytes fill indexes 80 to 111, so chargebytes must hold at least 32 entries.
      for(i=0; i<32; i++)
      {
         settingspacket[i+80]=chargebytes[i];
      }
      sum=0;
      // Adding into a byte wraps at every step, so sum always holds the low eight bits of the
      // running total, and the following % 256 and cast leave it unchanged. For example, 128 bytes
      // of 0xFF (-1 each) sum to -128, which is stored as byte 0x80.
      for(i=0;i<128;i++)
      {
         sum+=settingspacket[i];
      }//sum all bytes into the error byte
      sum=(byte)(sum%256);
      return(sum);

   }//createSettingsByte

}// ConfigSheet
