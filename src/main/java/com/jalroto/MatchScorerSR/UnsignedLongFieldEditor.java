package com.jalroto.MatchScorerSR;

// This omits the ability for negative values and decimals
// entirely.  It only allows integers of at least two digits.
//
public class UnsignedLongFieldEditor extends NumericFieldEditor
{
	// The digits of value.  digits[0] has the least significant
	// digit; unused places hold leading0Char.
	//
	private char[] 	digits;

	// The maximum legal value: all nines in every digit place.
	//
	private long	maxLegalValue;

	// The character to fill leading places with, if we're showing
	// leading zeros.  Otherwise, it's a space character.
	//
	private char	leading0Char;

	// The text of the largest legal value.  This is filled on
	// the first call to getWidestText().
	//
	private String	widestText;


	// Stores the initial value (negative values become zero), and
	// allocates the given number of digits (at least two digits
	// will always be supported).
	//
	public UnsignedLongFieldEditor(long initialValue, int digitCount, boolean leading0s)
	{
		super((initialValue >= 0) ? initialValue : 0);
		if (digitCount < 2)
			digitCount	= 2;					// Minimum of two digits
		digits			= new char[digitCount];
		// For digitCount 4 this is 10^4 - 1 = 9999; the two-digit minimum gives 99.
		maxLegalValue	= ((long)Math.pow(10, digitCount)) - 1;	// All nines
		leading0Char	= (leading0s)
						   ? '0'
						   : ' ';
		widestText		= null;
		valueHasChanged();
	}


	// getText()
	//
	// Returns the current text value that goes in the EditField.
	//
	public String getText()
	{
		StringBuilder builder = new StringBuilder(digits.length);
		for (int i=digits.length-1; i>=0; --i)
			builder.append(digits[i]);
		return builder.toString();
	}


	// getWidestText()
	//
	// Returns the longest text we could ever display in an
	// EditField.  This is the text representation of the largest
	// possible value, preserving the current zero-filled format.
	//
	public String getWidestText()
	{
		// The text is built once. leading0Char and the digit count never change after
		// construction, so it stays valid; three digits give "999".
		if (widestText == null)
		{
			// Temporarily switch to the maximum value to get its
			// text, then restore the current value.
			//
			long currentValue = value;
			// value is restored and the digits rebuilt, so the visible field is unchanged after
			// the call.
			value = maxLegalValue;
			valueHasChanged();
			widestText = getText();
			value = currentValue;
			valueHasChanged();
		}
		return widestText;
	}


	// setValue()
	//
	// Forces the current value to the specified number,
	// displacing any existing one.
	//
	// If the value is negative or greater than the maximum
	// value, it is clipped to the nearest legal value.
	//
	public String setValue(long newValue)
	{
		// The value is clipped before super.setValue(), so it never exceeds what the digit places
		// can show.
		if (newValue < 0)
			newValue = 0;
		else if (newValue > maxLegalValue)
			newValue = maxLegalValue;

		return super.setValue(newValue);
	}


	// getHtmlText()
	//
	// Builds our HTML (JLabel-friendly) text.
	//
	protected String getHtmlText()
	{
		StringBuilder builder = new StringBuilder(digits.length+2+37);
		builder.append("<html>");
		builder.append("<strong><u>");
		for (int i=digits.length-1; i>=0; --i)
			builder.append(digits[i]);
		builder.append("</u></strong>");
		builder.append("</html>");
		return builder.toString();
	}

 
	// Enters the newest digit as the least significant one,
	// shifting all other digits one place up.  The most
	// significant digit is discarded.
	//
	// The caller is responsible for ensuring that digit is
	// a legal character in the range '0' and '9'.
	//
	protected void newDigit(char digit)
	{
		// The first keystroke of an edit replaces the old value.
		//
		if (editingStart)
		{
			value			= 0;
			valueHasChanged();
			editingStart	= false;
		}

		for (int i=digits.length-2; i>=0; --i)
			digits[i+1]  = digits[i];
		digits[0] = digit;
		if (leading0Char != '0')
		{
			// value still holds the number from before this keystroke, since recomputeValue() runs
			// below. With two blank-padded places showing " 0", typing 5 shifts to "05", and this
			// turns it into " 5".
			if (digits[1] == '0'  && value == 0)
				digits[1]	= leading0Char;
		}
		recomputeValue();
	}


	// adjustValue()
	//
	// Increments or decrements the value, depending on the
	// value of the boolean, staying within the legal range.
	//
	protected void adjustValue(boolean increment)
	{
		if (increment)
		{
			value += 1;
			if (value > maxLegalValue)
				value	= maxLegalValue;
			valueHasChanged();
			editingStart	= false;
		}
		else
		{
			// At zero a decrement does nothing, and editingStart stays set.
			if (value > 0)
			{
				editingStart	= false;
				value   		-= 1;
				valueHasChanged();
			}
		}
	}


	// eraseDigit()
	//
	// Erases the most-recent digit, shifting all others one
	// place down.  The most significant place is left unfilled.
	//
	protected void eraseDigit()
	{
		for (int i=0; i<digits.length-1; ++i)
			digits[i]	= digits[i+1];
		digits[digits.length-1]	= leading0Char;
		// This keeps the field from going blank: erasing from " 5" leaves "  ", which is shown as
		// " 0".
		if (digits[0] == ' ')
			digits[0]	= '0';
		editingStart	= false;
		recomputeValue();
	}
	

	// valueHasChanged()
	//
	// Updates the digits array to match the current
	// value.  We get the string version of value and distribute
	// the numerals through the array, filling positions that
	// aren't used by the value with leading0Char.
	//
	protected void valueHasChanged()
	{
		String valueText = Long.toString(value);
		int textLength = valueText.length();
		for (int i=digits.length-1; i>=0; --i)
		{
			// For example, value 42 in four places without leading zeros gives digits {'2','4','
			// ',' '}, shown as "  42".
			if (textLength <= i)
				digits[i]	= leading0Char;
			else
				digits[i]	= valueText.charAt(textLength-1-i);
		}
	}


	// dumpState()
	//
	// Prints a diagnostic dump of our variables to stderr.
	//
	protected void dumpState()
	{
		super.dumpState();
		System.err.println("  digits.length=" + digits.length +
				", leading0Char=\"" + leading0Char + "\"");
		System.err.print("  digits[]=");
		for (int i=digits.length-1; i>=0; --i)
		{
			System.err.print(digits[i]);
			System.err.print(' ');
		}
		System.err.println('\n');
	}


	// recomputeValue()
	//
	// Recompute the value of the field based on our
	// digit entries.
	//
	private void recomputeValue()
	{
		value	= 0;
		for (int i=digits.length-1; i>=0; --i)
		{
			value *= 10;
			// Blank places add nothing but are still multiplied by 10, so " 5" gives 5.
			if (digits[i] != ' ')
				value += digits[i] - '0';
		}
	}

}
