/*
 * Serializable record of engine diagnostics: start and run counters, wide-open-throttle and
 * rev-limit durations, RPM extremes, per-item reset counts, a PIN, a time-at-RPM table, CSS and
 * TPS breakpoint bytes and boot-time voltages. Most setters validate their input, store it only
 * when valid, and report the outcome as SUCCESS (0) or ERROR (-1) instead of throwing. The double
 * getters round the stored value to a caller-chosen number of decimals. copy assigns the fields of
 * another instance into this one, so arrays, the table and the Date end up shared between the two
 * objects.
 */
import java.io.Serializable;
import java.util.Date;

public class Diagnostics implements Serializable
{
	// Object identifier
	public String ID = "undefined";
	
	// Date
	private Date date = new Date();
	
	// Variables and defaults
	private int numberOfStarts = 0;
	private double timeRunning = 0.0;
	private double timeAtWOT = 0.0;
	private double longestWOT = 0.0;
	private int longestWOTRPM = 0;
	private int maxRPM = 0;
	private int revLimit = 0;
	private double timeAtRevLimit = 0.0;
	private int minDeadRevs = 0;
	private int minRevLimit = 0;
	private int maxRevLimit = 0;
	
	private int numberOfStartsResets = 0;
	private int timeAtWOTResets = 0;
	private int rpmDataResets = 0;
	private int longestWOTResets = 0;
	private int timeAtRevLimitResets = 0;
	private int maxRPMResets = 0;
	private int numberOfResets = 0;
	
	private int numberOfPrograms = 0;
	private String PIN = new String();
	private byte[] PINRaw = new byte[6];
	
	/**
	 * Row count used to size timeAtRPMTable; changing it later through setRPMBreakPoints resizes
	 * nothing until the next setTimeAtRPMTable.
	 */
	private int rpmBreakPoints = 12;
	private double[][] timeAtRPMTable = new double[rpmBreakPoints][2]; // RPM breakpoint, time
	
	/**
	 * The array setters accept only arrays of the current length, so these stay 4 and 3 bytes
	 * long.
	 */
	private byte[] CSSBreakPoints = new byte[4];
	private byte[] TPSBreakPoints = new byte[3];
	
	private double BATVoltsAtBoot = 0.0;
	private double CSSVoltsAtBoot = 0.0;
	private double AN2VoltsAtBoot = 0.0;
	private double TPSVoltsAtBoot = 0.0;
	
	/**
	 * These codes are constants, so they are not written when the object is serialized and keep
	 * their values in an object read back.
	 */
	static final int ERROR = -1;
	static final int SUCCESS = 0;
	/**
	 * The RPM setters store 0 for any non-negative value at or below this threshold.
	 */
	static final int MINRPM = 300;
	
	
	public Diagnostics()
	{
		
		// Row 0 gets 500 RPM and row 11 gets 6000 RPM with the default 12 rows.
		for(int i = 0; i < rpmBreakPoints; i++)
		{
			// Breakpoints every 500 RPM, time zeroed
			timeAtRPMTable[i][0] = (i + 1) * 500;
			timeAtRPMTable[i][1] = 0.0;
		}
		
		int i;
		
		for(i = 0; i < CSSBreakPoints.length; i++)
		{
			// Zero array
			CSSBreakPoints[i] = 0;
		}
		
		for(i = 0; i < TPSBreakPoints.length; i++)
		{
			// Zero array
			TPSBreakPoints[i] = 0;
		}
		
	}
	
	/**
	 * A null source throws NullPointerException before any field changes; otherwise the result is
	 * always SUCCESS. Arrays and the Date are assigned by reference, so later element writes
	 * through either object, such as setCSS(int, byte), show in both.
	 */
	public int copy(Diagnostics inSource)
	{
		int retVal = SUCCESS;
		
		ID = inSource.ID;
		date = inSource.date;
		
		numberOfStarts = inSource.numberOfStarts;
		timeRunning = inSource.timeRunning;
		timeAtWOT = inSource.timeAtWOT;
		longestWOT = inSource.longestWOT;
		longestWOTRPM = inSource.longestWOTRPM;
		maxRPM = inSource.maxRPM;
		revLimit = inSource.revLimit;
		timeAtRevLimit = inSource.timeAtRevLimit;
		minDeadRevs = inSource.minDeadRevs;
		minRevLimit = inSource.minRevLimit;
		maxRevLimit = inSource.maxRevLimit;
		
		numberOfStartsResets = inSource.numberOfStartsResets;
		timeAtWOTResets = inSource.timeAtWOTResets;
		rpmDataResets = inSource.rpmDataResets;
		longestWOTResets = inSource.longestWOTResets;
		timeAtRevLimitResets = inSource.timeAtRevLimitResets;
		maxRPMResets = inSource.maxRPMResets;
		
		numberOfPrograms = inSource.numberOfPrograms;
		PIN = inSource.PIN;
		PINRaw = inSource.PINRaw;
		
		// The count and the table are taken together so the count still matches the table's row
		// count.
		rpmBreakPoints = inSource.rpmBreakPoints;
		timeAtRPMTable = inSource.timeAtRPMTable;
		
		CSSBreakPoints = inSource.CSSBreakPoints;
		TPSBreakPoints = inSource.TPSBreakPoints;
		
		BATVoltsAtBoot = inSource.BATVoltsAtBoot;
		CSSVoltsAtBoot = inSource.CSSVoltsAtBoot;
		AN2VoltsAtBoot = inSource.AN2VoltsAtBoot;
		TPSVoltsAtBoot = inSource.TPSVoltsAtBoot;
		
		return retVal;
	}
	
	///////////////////////////////////////////////////////////////////////////
	////////////////////////// GET AND SET METHODS ////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////////////////////////////////////////////////
	////////////////////////////// GET METHODS ////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	// Date
	public Date getDate()
	{	return date; }
	
	// Get data
	public int getNumberOfStarts()
	{	return numberOfStarts; }
	
	/**
	 * Scales by 10^inAccuracy, rounds with Math.rint and scales back; for example 12.3456 with
	 * accuracy 2 becomes 1234.56, then 1235, then 12.35. Math.rint rounds halves to even, so 0.125
	 * with accuracy 2 gives 12.5, then 12, then 0.12. A negative accuracy rounds to tens, hundreds
	 * and so on.
	 */
	public double getTimeRunning(int inAccuracy)
	{	return  Math.rint(timeRunning * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	/**
	 * Same rounding as getTimeRunning.
	 */
	public double getTimeAtWOT(int inAccuracy)
	{	return  Math.rint(timeAtWOT * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public double getLongestWOT(int inAccuracy)
	{	return Math.rint(longestWOT * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public int getLongestWOTRPM()
	{	return longestWOTRPM; }
	
	public int getMaxRPM()
	{	return maxRPM; }
	
	public int getRevLimit()
	{	return revLimit; }
	
	/**
	 * Same rounding as getTimeRunning.
	 */
	public double getTimeAtRevLimit(int inAccuracy)
	{	return Math.rint(timeAtRevLimit * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public int getMinDeadRevs()
	{	return minDeadRevs; }
	
	public int getMinRevLimit()
	{	return minRevLimit; }
	
	public int getMaxRevLimit()
	{	return maxRevLimit; }
	
	public int getNumberOfStartsResets()
	{	return numberOfStartsResets; }
	
	public int getTimeAtWOTResets()
	{	return timeAtWOTResets; }
	
	public int getRPMDataResets()
	{	return rpmDataResets; }
	
	public int getLongestWOTResets()
	{	return longestWOTResets; }
	
	public int getTimeAtRevLimitResets()
	{	return timeAtRevLimitResets; }
	
	public int getMaxRPMResets()
	{	return maxRPMResets; }
	
	public int getNumberOfPrograms()
	{	return numberOfPrograms; }
	
	public int getRPMBreakPoints()
	{	return rpmBreakPoints; }
	
	/**
	 * Returns the live table, so writes into it change this object without passing the checks in
	 * setTimeAtRPMTable.
	 */
	public double[][] getTimeAtRPMTable()
	{	return timeAtRPMTable; }
	
	public String getPIN()
	{	return PIN; }
	
	/**
	 * Returns the stored array itself, not a duplicate.
	 */
	public byte[] getPINRaw()
	{	return PINRaw; }
	
	public byte[] getCSS()
	{	return CSSBreakPoints; }
	
	/**
	 * An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, unlike setCSS(int, byte),
	 * which returns ERROR.
	 */
	public byte getCSS(int inIndex)
	{	return CSSBreakPoints[inIndex]; }
	
	public byte[] getTPS()
	{	return TPSBreakPoints; }
	
	public byte getTPS(int inIndex)
	{	return TPSBreakPoints[inIndex]; }
	
	
	/**
	 * Scans only the time column of rows 0 through 9, starting from 0.0, so the result is never
	 * negative and is 0.0 when nothing is recorded there. A table with fewer than ten rows throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double getRPMTableMaxTime()
	{
		double max = 0.0;
		
		for(int i = 0; i < 10; i++) {
			
			if(timeAtRPMTable[i][1] > max)
				max = timeAtRPMTable[i][1];
			
		}
		
		return max;
	}
	
	
	/**
	 * The four voltage getters use the same rounding as getTimeRunning.
	 */
	public double getBATVolts(int inAccuracy)
	{	return Math.rint(BATVoltsAtBoot * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public double getCSSVolts(int inAccuracy)
	{	return Math.rint(CSSVoltsAtBoot * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public double getAN2Volts(int inAccuracy)
	{	return Math.rint(AN2VoltsAtBoot * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	public double getTPSVolts(int inAccuracy)
	{	return Math.rint(TPSVoltsAtBoot * Math.pow(10,inAccuracy)) / Math.pow(10,inAccuracy); }
	
	
	
	///////////////////////////////////////////////////////////////////////////
	////////////////////////////// SET METHODS ////////////////////////////////
	///////////////////////////////////////////////////////////////////////////
	
	// Date
	public int setDate(Date inDate)
	{
		// Stores any Date, null included, and never rejects.
		date = inDate;
		return SUCCESS;
	}
	
	// Set data
	public int setNumberOfStarts(int inNumberOfStarts)
	{
		int retVal = ERROR;
		
		// Same test as >= 0, so zero is accepted.
		if(inNumberOfStarts > -1)
		{
			numberOfStarts = inNumberOfStarts;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setTimeRunning(double inTimeRunning)
	{
		int retVal = ERROR;
		
		// NaN fails the comparison, so the double setters return ERROR for NaN and keep the old
		// value.
		if(inTimeRunning >= 0.0)
		{
			timeRunning = inTimeRunning;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setTimeAtWOT(double inTimeAtWOT)
	{
		int retVal = ERROR;
		
		if(inTimeAtWOT >= 0)
		{
			timeAtWOT = inTimeAtWOT;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setLongestWOT(double inLongestWOT)
	{
		int retVal = ERROR;
		
		if(inLongestWOT >= 0)
		{
			longestWOT = inLongestWOT;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setLongestWOTRPM(int inLongestWOTRPM)
	{
		int retVal = ERROR;
		
		if(inLongestWOTRPM >= 0)
		{
			// Values from 0 to MINRPM are accepted but stored as 0: 250 stores 0 and returns
			// SUCCESS, 301 is stored as is, and -5 returns ERROR with no change.
			if(inLongestWOTRPM > MINRPM)
				longestWOTRPM = inLongestWOTRPM;
			else
				longestWOTRPM = 0;
			
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setMaxRPM(int inMaxRPM)
	{
		int retVal = ERROR;
		
		if(inMaxRPM >= 0)
		{
			// Same clamping as setLongestWOTRPM.
			if(inMaxRPM > MINRPM)
				maxRPM = inMaxRPM;
			else
				maxRPM = 0;
			
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setRevLimit(int inRevLimit)
	{
		int retVal = ERROR;
		
		if(inRevLimit >= 0)
		{
			// Same clamping as setLongestWOTRPM.
			if(inRevLimit > MINRPM)
				revLimit = inRevLimit;
			else
				revLimit = 0;
			
			retVal = SUCCESS;
		}
		
		return retVal;	
	}
	
	public int setTimeAtRevLimit(double inTimeAtRevLimit)
	{
		int retVal = ERROR;
		
		if(inTimeAtRevLimit >= 0.0)
		{
			timeAtRevLimit = inTimeAtRevLimit;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setMinDeadRevs(int inDeadRev)
	{
		int retVal = ERROR;
		
		if(inDeadRev >= 0)
		{
			minDeadRevs = inDeadRev;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setMinRevLimit(int inMinRevLimit)
	{
		int retVal = ERROR;
		
		if(inMinRevLimit >= 0)
		{
			minRevLimit = inMinRevLimit;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setMaxRevLimit(int inMaxRevLimit)
	{
		int retVal = ERROR;
		
		if(inMaxRevLimit >= 0)
		{
			maxRevLimit = inMaxRevLimit;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setNumberOfStartsResets(int inNumberOfStartsResets)
	{
		int retVal = ERROR;
		
		if(inNumberOfStartsResets >= 0)
		{
			numberOfStartsResets = inNumberOfStartsResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setTimeAtWOTResets(int inTimeAtWOTResets)
	{
		int retVal = ERROR;
		
		if(inTimeAtWOTResets >= 0)
		{
			timeAtWOTResets = inTimeAtWOTResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setRPMDataResets(int inRPMDataResets)
	{
		int retVal = ERROR;
		
		if(inRPMDataResets >= 0)
		{
			rpmDataResets = inRPMDataResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setLongestWOTResets(int inLongestWOTResets)
	{
		int retVal = ERROR;
		
		if(inLongestWOTResets >= 0)
		{
			longestWOTResets = inLongestWOTResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setTimeAtRevLimitResets(int inTimeAtRevLimitResets)
	{
		int retVal = ERROR;
		
		if(inTimeAtRevLimitResets >= 0)
		{
			timeAtRevLimitResets = inTimeAtRevLimitResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setMaxRPMResets(int inMaxRPMResets)
	{
		int retVal = ERROR;
		
		if(inMaxRPMResets >= 0)
		{
			maxRPMResets = inMaxRPMResets;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setNumberOfPrograms(int inNumberOfPrograms)
	{
		int retVal = ERROR;
		
		if(inNumberOfPrograms >= 0)
		{
			numberOfPrograms = inNumberOfPrograms;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setRPMBreakPoints(int inRPMBreakPoints)
	{
		int retVal = ERROR;
		
		if(inRPMBreakPoints >= 0)
		{
			// Only the count changes; until setTimeAtRPMTable runs, getRPMBreakPoints may differ
			// from the table's row count.
			rpmBreakPoints = inRPMBreakPoints;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setTimeAtRPMTable(double[][] inTimeAtRPMTable)
	{
		// The new table is allocated before any row is checked, so a rejected row stays {0.0, 0.0}
		// while valid rows are still copied. For example, with 12 rows and a time of -1 in row 3,
		// row 3 becomes zeros, the other eleven are copied and ERROR is returned.
		timeAtRPMTable = new double[rpmBreakPoints][2];
		int retVal = SUCCESS;
		
		// The input needs at least rpmBreakPoints rows of at least two columns; extra rows are
		// ignored, and a short or null input throws after the old table has already been replaced.
		for(int i = 0; i < rpmBreakPoints; i++)
		{
			if(inTimeAtRPMTable[i][0] >= 0.0 && inTimeAtRPMTable[i][1] >= 0.0)
			{
				timeAtRPMTable[i][0] = inTimeAtRPMTable[i][0];
				timeAtRPMTable[i][1] = inTimeAtRPMTable[i][1];
			}
			else
				retVal = ERROR;
		}
		
		return retVal;
	}
	
	public int setPIN(String inPIN)
	{
		int retVal = ERROR;
		
		// Only null is rejected; an empty string is stored.
		if(inPIN != null)
		{
			PIN = inPIN;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	public int setPINRaw(byte[] inPINRaw)
	{
		int retVal = ERROR;
		
		// Any non-null length is accepted and the array is kept by reference.
		if(inPINRaw != null)
		{
			PINRaw = inPINRaw;
			retVal = SUCCESS;
		}
		
		return retVal;
	}
	
	/**
	 * Sets the CSS breakpoints by reference, only when the length matches the current length of 4.
	 * A null array throws.
	 */
	public int setCSS(byte[] inCSSBreakPoints)
	{
		int retval = ERROR;
		
		if (inCSSBreakPoints.length == this.CSSBreakPoints.length)
		{
			retval = SUCCESS;
			this.CSSBreakPoints = inCSSBreakPoints;
		
		}
		
		return retval;
	}
	
	public int setCSS(int inCSSNumber, byte inCSSValue)
	{
		int retval = ERROR;
		
		// Writes into the current array, which may be an array a caller passed to setCSS(byte[])
		// or one shared through copy.
		if (inCSSNumber < this.CSSBreakPoints.length && inCSSNumber >= 0)
		{
			retval = SUCCESS;
			this.CSSBreakPoints[inCSSNumber] = inCSSValue;
		
		}
		return retval;
	}
	
	/**
	 * Same rules as setCSS(byte[]) with a length of 3; a null array throws NullPointerException.
	 */
	public int setTPS(byte[] inTPSBreakPoints)
	{
		int retval = ERROR;
		
		if (inTPSBreakPoints.length == this.TPSBreakPoints.length)
		{
			retval = SUCCESS;
			this.TPSBreakPoints = inTPSBreakPoints;
		
		}
		
		return retval;
	}
	
	public int setTPS(int inTPSNumber, byte inTPSValue)
	{
		int retval = ERROR;
		
		// Valid indexes are 0 to 2; index 3 returns ERROR and changes nothing.
		if (inTPSNumber < this.TPSBreakPoints.length && inTPSNumber >= 0)
		{
			retval = SUCCESS;
			this.TPSBreakPoints[inTPSNumber] = inTPSValue;
		
		}
		return retval;
	}
	
	
	public int setBATVolts(double inVolts)
	{	
		int retval = ERROR;
		
		// Zero is accepted; negative values and NaN return ERROR and keep the old reading.
		if (inVolts >= 0)
		{
			BATVoltsAtBoot = inVolts;
			retval = SUCCESS;
		}
		
		return retval;
	}
	
	public int setCSSVolts(double inVolts)
	{
		int retval = ERROR;
		
		if (inVolts >= 0)
		{
			CSSVoltsAtBoot = inVolts;
			retval = SUCCESS;
		}
		
		return retval;
	}
	
	public int setAN2Volts(double inVolts)
	{	
		int retval = ERROR;
		
		if (inVolts >= 0)
		{
			AN2VoltsAtBoot = inVolts;
			retval = SUCCESS;
		}
		
		return retval;
	}
	
	public int setTPSVolts(double inVolts)
	{	
		int retval = ERROR;
		
		if (inVolts >= 0)
		{
			TPSVoltsAtBoot = inVolts;
			retval = SUCCESS;
		}
		
		return retval;
	}
	
}
