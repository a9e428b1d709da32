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
 * This WholeNumberField restricts what you can enter to only the digits 0 - 9.
 * All other characters are filtered out.
 
 * 
 */
    public class WholeNumberField 
	extends JTextField 
{
    //  Instance Variables

    private Toolkit toolkit;
    private NumberFormat  integerFormatter;

    //  Constructors

    /**
        Constructs a WholeNumberField.
        @param value  an int.
        @param columns an int.
    */

    public WholeNumberField 
    (
    	int     value, 
	    int     columns
    ) 
    {
        super(columns);

        toolkit = Toolkit.getDefaultToolkit();
        // Locale.US grouping uses ',' which WholeNumberDocument rejects, so values of 1000 or more
        // display "1,000" but retyping drops the comma.
        integerFormatter = NumberFormat.getNumberInstance(Locale.US);
        // Parsing stops at the first non-digit, so only whole numbers are read.
        integerFormatter.setParseIntegerOnly(true);        
        setValue(value);
    }

    protected Document createDefaultModel() 
    {
        // Installed from the JTextField constructor, so filtering applies even to the text set in
        // this constructor.
        return new WholeNumberDocument(this);
    }

    /**
        Obtain the current value of this WholeNumberField.
        @return an int.
    */

    public int getValue() 
    {
        int retVal = 0;
        try 
        {
            // intValue truncates to int, so numbers past the int range wrap instead of failing.
            retVal = integerFormatter.parse(getText()).intValue();
        } catch ( ParseException e) 
	{
            // Input is filtered to digits, so this happens
            // only when the field is empty.
            toolkit.beep();
        }
        // Returns 0 when parsing fails, indistinguishable from a real zero.
        return retVal;
    }

    /**
        Set the current value to val.
        @param value  an int.
    */

    public void setValue(int value) 
    {
        setText(integerFormatter.format(value));
    }

    /**
     * A WholeNumberDocument is used to restrict what can be entered into
     * a WholeNumberField. The input is restricted to only using the digits 0-9.
     */

    protected static class WholeNumberDocument
        extends PlainDocument 
    {
    	private final WholeNumberField   owner;

        protected WholeNumberDocument
        (
            WholeNumberField field
        ) 
        {
            this.owner = field;
        }

        public void insertString
        (
            int             offset,
            String          stringToInsert,
            AttributeSet    attributeSet
        ) 
        throws BadLocationException 
        {
            char[]  input = stringToInsert.toCharArray();
            char[]  validCharArray = new char[input.length];
            int     currLength = 0;
            // Every non-digit, including '-', is dropped, so the field can hold only non-negative
            // values typed by the user.
            for (int i = 0; i < validCharArray.length; i++) 
            {
                if (Character.isDigit(input[i])) 
                {
                    validCharArray[currLength++] = input[i];
                }
            }
            super.insertString(offset, new String(validCharArray,0,currLength),attributeSet);
        }
    }
}
