/*
 * Serializable pair of an RPM and an advance value; AddPoint overwrites both in place and returns
 * the new RPM.
 */
import java.io.Serializable;

public class CurvePoint implements Serializable
{
	public int RPM = 25500;
	public int ADV = 0;
	
	public CurvePoint(int rpm, int adv)
	{
		RPM = rpm;
		ADV = adv;
	}
	
	public int AddPoint(int rpm, int adv)
	{
		RPM = rpm;
		ADV = adv;
		
		return RPM;
	}
	
	public int getRPM()
	{
		return RPM;
	}
	
	public int getADV()
	{
		return ADV;
	}
}
