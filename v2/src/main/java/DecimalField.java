import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A JTextField normally allows you to enter any character you want.
 * This DecimalField restricts what you can enter to using only 
 * the digits 0 - 9 and at most one decimal point.
 * 
 * <p>A DecimalField displays a double value as a formatted number with one decimal digit.
 * <p>There is a minimum of one decimal digit and maximum of five integer digits.
 *
 * 
*/
public class DecimalField
    extends JTextField
{
    private NumberFormat  format;

    //  Constructors

    /**
        Constructor for DecimalField.
        @param value  a double value.
        @param columns an int value.
    */

    public DecimalField 
    (
        double value, 
        int    columns
    )
    {
        super(columns);

        // Locale.US pins '.' as the decimal separator, which is the only separator DecimalDocument
        // lets through; a comma locale would make typed values unparseable.
        format = NumberFormat.getNumberInstance(Locale.US);
        format.setParseIntegerOnly(false);
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        // Formatting keeps only the last five integer digits, so setValue(123456.0) shows
        // "23,456.0"; the grouping comma is then dropped by DecimalDocument on any retyping.
        format.setMaximumIntegerDigits(5);
    
        setValue(value);
    }

    protected Document createDefaultModel() 
    {
        // Called by the JTextField constructor before this constructor's body runs, so the
        // document exists before setValue stores the formatted text.
        return new DecimalDocument(this);
    }

    /**
        Obtain the current value of this DecimalField
        @return a double.
    */

    public double getValue() 
    {
        double temp = 0D;
        try 
        {
            // NumberFormat.parse reads the longest valid prefix, so "12." gives 12.0 and "1.2.3"
            // is cut at the second point.
            temp = format.parse(getText()).doubleValue();
	} 
        catch (ParseException exception) 
        {
	    Toolkit.getDefaultToolkit().beep();
            System.err.println("getValue: could not parse: " + getText()); 
        }
        // An empty or unparseable field yields 0.0 after the beep, so callers cannot tell it apart
        // from a real zero.
        return temp;
    }

    /**
        Set the current double value.
        @param value  a double.
    */

    public void setValue(double value) 
    {
        setText(format.format(value));
    }

    /**
     * A DecimalDocument is used to restrict what can be entered into
     * a DecimalField. The input is restricted to only using the digits 0-9
     * and at most one decimal point.
     */

    protected static class DecimalDocument
        extends PlainDocument
    {
    	boolean decpt;
    	private final DecimalField owner;

        protected DecimalDocument
        (
            DecimalField  owner
        )
        {
            this.owner = owner;
            decpt = false;
        }

        public void insertString
        (
            int             offset,
            String          str,
            AttributeSet    attributeSet
        ) 
            throws BadLocationException 
        {
            // a decimal point may already be in the document
            decpt = getText(0, getLength()).indexOf('.') >= 0;
            char[] input   = str.toCharArray();
            char[] validCharArray = new char[input.length];
            int    currLength = 0;
            for (int i = 0; i < validCharArray.length; i++) 
            {
                // Every character other than a digit or the first point is dropped without a
                // message, so a paste of "1,234.5" keeps "1234.5".
                if ((!decpt && input[i] == '.') || Character.isDigit(input[i])) 
                {
                    if (input[i] == '.') decpt = true; // determine if decimal point found
                    validCharArray[currLength++] = input[i];
                }
            }
            // Inserting an empty string after filtering is allowed and leaves the text unchanged.
            super.insertString(offset, new String(validCharArray,0,currLength),attributeSet);
        }
    }
}
