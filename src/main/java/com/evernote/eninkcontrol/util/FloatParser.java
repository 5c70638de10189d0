package com.evernote.eninkcontrol.util;

/**
 * Parser for float values in Strings, including values with exponent.
 * There is no need to create a new parser object for every float value that needs to be extracted.
 * The single parseFloat method can be called on the same parser object with different
 * text values without consequences.
 */
 public class FloatParser 
 {
   /**
    * Index just past the last parsed number; pass it as start to read the next one.
    */
   public int _parsePos;
   public float _value;

   /**
    * Returns true only when a '.' or an exponent was seen. _value and _parsePos are set for whole
    * numbers too.
    */
   public boolean parseFloat(String text, int start) 
   {
	   boolean isFloat = false;
	   boolean isNegative = false;
	   boolean isExponantNegative = false;

	   float computedValue = 0f;
	   int intValue = 0;
	   int fracValue = 0;
	   int expValue = 0;
	   
	   	   
	   int len = text.length();
	   int pos = start;
	   
       // skim through the text and find start of number
       while (pos < len && !(!(text.charAt(pos) < '0' || text.charAt(pos) > '9') || text.charAt(pos) == '-' || text.charAt(pos) == '.')) 
           pos++;

       // Text with no number leaves _value and _parsePos unchanged.
       if (pos == len) 
           return false;

       if (text.charAt(pos) == '-') 
       {
           isNegative = true;
           pos++;
       }
       
       if (pos == len) 
           return false;

       while (pos < len && !(text.charAt(pos) > '9' || text.charAt(pos) < '0')) 
       {
           intValue = intValue * 10 + (text.charAt(pos) - '0');
           pos++;
       }

       computedValue = intValue;       
       if (isNegative) computedValue *= -1;
       
       if (pos < len && text.charAt(pos) == '.') {
           pos++;
           isFloat = true;
           // E.g. "3.25": fracValue 25 and divisor 100 add 0.25 to 3. For "-3.25" the fraction is
           // subtracted, giving -3.25.
           long fracDivisor = 1;           
           while (pos < len && !(text.charAt(pos) > '9' || text.charAt(pos) < '0')) 
           {
               if (fracDivisor < 1000000000L) {
                   fracValue = fracValue * 10 + (text.charAt(pos) - '0');
                   fracDivisor *= 10;
               }
               pos++;
           }           
           float f = 0f;                  
           f = fracValue;
           if (isNegative) {
        	   f /= fracDivisor;
        	   computedValue -= f;
           }
           else {
        	   f /= fracDivisor;
        	   computedValue += f;
           }
       }

       if (pos < len && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
           pos++;
           isFloat = true;
           // optional exponent sign
           if (pos < len && text.charAt(pos) == '-') {
               isExponantNegative = true;
               pos++;
           } else if (pos < len && text.charAt(pos) == '+') {
               pos++;
           }
           while (pos < len && !(text.charAt(pos) > '9' || text.charAt(pos) < '0')) 
           {
               expValue = expValue * 10 + (text.charAt(pos) - '0');
               pos++;
           }
           
           // The exponent scales the value, e.g. "1.5e2" gives 150 and "1.5e-1" gives 0.15.
           if (isExponantNegative)
        	   computedValue /= (float) Math.pow(10, expValue);
           else
        	   computedValue *= (float) Math.pow(10, expValue);
       }
       
       _parsePos = pos;
       _value = computedValue;
       
	   return isFloat;
   }
}
