/*
 * A text field that strips every non-digit character as text enters its document. It converts
 * between its text and an int using a US-locale number formatter that parses whole numbers only.
 */
import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

// Create a field only accepting whole numeric inputs
public class WholeNumberField extends JTextField
{
 private Toolkit toolkit;
 private NumberFormat integerFormatter;

 public WholeNumberField(int value, int columns) 
 {
  super(columns);
  toolkit = Toolkit.getDefaultToolkit();
  integerFormatter = NumberFormat.getNumberInstance(Locale.US);
  integerFormatter.setParseIntegerOnly(true);
  setValue(value);
 }

 public int getValue() 
 {
  int retVal = 0;

  try 
  {
   retVal = integerFormatter.parse(getText()).intValue();
  } catch (ParseException e) 
    {
      // Empty or unparsable text: beep and return 0
    toolkit.beep();
   }
     return retVal;
 } 

 public void setValue(int value) 
 {
  // The formatter groups thousands, e.g. 12345 becomes "12,345", but setText passes through
  // insertString, which drops the comma, leaving 12345; a negative value loses its minus sign the
  // same way.
  setText(integerFormatter.format(value));
 }

 protected Document createDefaultModel() 
 {
  return new WholeNumberDocument(this);
 } 

 protected static class WholeNumberDocument extends PlainDocument
 {
  /** Stores a reference to the container WholeNumberField */
  private final WholeNumberField owner;
 
 /**
  * Creates a new instance of WholeNumberDocument.
  *
  * @param owner The container WholeNumberField
  */
  protected WholeNumberDocument(WholeNumberField owner) 
  {
   this.owner = owner;
  }

  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException 
  {
   char[] source = str.toCharArray();
   char[] result = new char[source.length];
   int j = 0;

   // Digits are packed to the front of result and j counts them, so only the first j characters
   // are inserted; a string with no digits inserts nothing.
   for (int i = 0; i < result.length; i++)
   {
    if (Character.isDigit(source[i]))
        result[j++] = source[i];
   }
    
   super.insertString(offs, new String(result, 0, j), a);
  }
 }
}
