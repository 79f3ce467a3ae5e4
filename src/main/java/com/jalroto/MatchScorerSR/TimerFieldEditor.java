package com.jalroto.MatchScorerSR;

/**
 * Shows a millisecond value as minutes:seconds.tenths. digits[0] holds tenths, digits[1..2] hold
 * seconds, and digits[3] and up hold minutes.
 */
public class TimerFieldEditor extends NumericFieldEditor {
	
	// Constructor unique to this subclass.
	public TimerFieldEditor(long initialTimeMs, int minutesFieldLength, boolean leadingZeros, boolean round) {
		super(initialTimeMs);
		if (minutesFieldLength < 1) minutesFieldLength = 1;
		// The array has one slot per minutes digit, plus two for seconds and one for tenths.
		digits = new char[minutesFieldLength+3];
		long maxMinute = (long)Math.pow(10.0, (double)minutesFieldLength) - 1L;
		// Example: with 2 minutes digits, maxMinute is 99 and the limit is 5940000 + 59000 + 900 =
		// 5999900 ms, which displays as "99:59.9".
		maxLegalValue = 60L*1000L*maxMinute + 59L*1000L + 900L;
		leading0Char = leadingZeros ? '0' : ' ';
		roundUp = round;
		widestText = null;
		valueHasChanged();
	}
	
	public String getText() {
		StringBuilder builder = new StringBuilder(digits.length+2);
		for (int i=digits.length-1;  i>=0;  --i) {
			builder.append(digits[i]);
			if (i == 3) builder.append(':');
			else if (i == 1) builder.append('.');
		}
		return builder.toString();
	}
	
	public String getWidestText() {
		if (widestText == null) {
			// The widest text is computed once by briefly setting the maximum value, then cached.
			long currentValue = value;
			value = maxLegalValue;
			valueHasChanged();
			widestText = getText();
			value = currentValue; // Restore value
			valueHasChanged();
		}
		return widestText;
	}
	
	public String enableEditing(boolean editingMode) {
		if (isEditing && !editingMode) {
			super.enableEditing(editingMode);
			valueHasChanged(); // Needed for correct display of xx.x values
			return getText();  // Note that this can return a longer string than getWidestText
		}
		else return super.enableEditing(editingMode);
	}
	
	public String setValue(long ticks) {
		// No too-large or negative values, don't want what-can-only-be-bugs barging through
		if (ticks < 0L) ticks = 0L;
		else if (ticks > maxLegalValue) ticks = maxLegalValue;
		return super.setValue(ticks);
	}
	
	public void setRoundingMode(boolean useRounding) {
		roundUp = useRounding;
		valueHasChanged();
	}
	
	protected String getHtmlText() {
		StringBuilder htmlBuilder = new StringBuilder(digits.length+2+4+33);
		htmlBuilder.append("<html><strong>");
		for (int i=digits.length-1;  i>=0;  --i) {
			htmlBuilder.append(digits[i]);
			if (i == 3) htmlBuilder.append(':');
			else if (i == 1) htmlBuilder.append(".<u>");
		}
		htmlBuilder.append("</u></strong></html>");
		return htmlBuilder.toString();
	}

	protected void newDigit(char digit) {
		char lastDigit = digits[digits.length-1]; 
		// A digit is accepted only on the first key of an edit or while the leading minutes
		// position is empty. Digits shift toward the minutes side: "0:12.3" plus '4' gives
		// "1:23.4".
		if (editingStart || (lastDigit == '0') || (lastDigit == leading0Char)) {
			if (editingStart) {
				value = 0L;
				valueHasChanged();
				editingStart = false; // These three statements can't be switched
			}
			for (int i=digits.length-2; i>=0; --i) digits[i+1] = digits[i];
			digits[0] = digit;
			// If non-0 leading0Char for non-minutes field and leading minutes char is last zero, and 
			// value < 10*60*1000, then fix up.
			if ((leading0Char != '0') && (digits.length > 4) && (digits[4] == '0') && (value < 10*60L*1000L)) {
				digits[4] = leading0Char;
			}
			// Shifted-in digits can exceed the limit, so the result is clamped.
			recomputeValue();
			if (value > maxLegalValue) {
				value = maxLegalValue;
				valueHasChanged();
			}
		}
	}

	protected void adjustValue(boolean increase) {
		if (increase) {
			value += 100L;
			if (value > maxLegalValue) value = maxLegalValue;
			valueHasChanged();
			editingStart = false;
		}
		else if (value > 0)  {
			editingStart = false;
			// Steps by 100 ms and stops at zero.
			value = value > 100L ? value - 100L : 0L;
			valueHasChanged();
		}
	}

	protected void eraseDigit() {
		for (int i=0; i<digits.length-1; ++i) {
			digits[i] = digits[i+1];
		}
		digits[digits.length-1] = leading0Char;
		// digits[3] is the ones-minute digit. Keeping it '0' makes the display always show at
		// least "0:".
		if (digits[3] == ' ') digits[3] = '0';
		editingStart = false;
		recomputeValue();
	}

	protected void valueHasChanged() {
		long units = value/1000L;
		long minutes = units/60L;
		units %= 60L;
		long tenths = (value%1000L)/100L;
		// Rounding up applies to any leftover below a tenth and carries upward. Example: 59950 ms
		// gives tenths 10, which becomes 0 and makes seconds 60, which becomes 0 and makes minutes
		// 1, so the display is "1:00.0".
		if ( (value % 100L > 0) && roundUp) {
			++tenths;
			if (tenths > 9L) {
				tenths = 0L;
				++units;
				if (units > 59L) {
					units = 0;
					++minutes;
				}
			}
		}
		digits[0] = (char)((long)'0'+tenths);
		char[] valueDigits = Long.toString(units).toCharArray();
		if (valueDigits.length > 1) {
			digits[2] = valueDigits[0];
			digits[1] = valueDigits[1];
		}
		else {
			digits[2] = '0';
			digits[1] = valueDigits[0];
		}
		valueDigits = Long.toString(minutes).toCharArray();
		int i; // Must be declared outside for following loop
		// Minutes digits are written right-aligned from digits[3], and the positions above them
		// are padded with leading0Char.
		for (i=0; i<valueDigits.length; ++i) digits[2+valueDigits.length-i] = valueDigits[i];
		for (; i<digits.length-3; ++i) digits[i+3] = leading0Char;
	}

	protected void dumpState() {
		super.dumpState();
		System.err.println("  digits.length=" + digits.length + ", leading0Char=\"" +
			leading0Char + "\", roundUp=" + roundUp);
		System.err.print("  digits[]=");
		for (int i=digits.length-1; i>=0; --i) {
			System.err.print(digits[i]);
			System.err.print(' ');
		}
		System.err.println('\n');
	}

	// Convert minutes, units, tenths digit after a digit buffer change due to a key press
	private void recomputeValue() {
		long minutes = 0L;
		for (int i=digits.length-1; i>=3; --i) {
			minutes *= 10L;
			// Blank padding positions count as zero.
			if (digits[i] != ' ') minutes += ((long)digits[i] - (long)'0');
		}
		long units = 0L;
		for (int i=2; i>=1; --i) units = 10L*units + ((long)digits[i] - (long)'0');
		value = 60L*1000L*minutes + 1000L*units + 100L*((long)digits[0] - (long)'0');
	}

	private char[] digits; // Index 0 is the tenths digit, highest index the leading minutes digit. Width fixed.
	private long maxLegalValue;
	private char leading0Char;
	private boolean roundUp;
	private String widestText;
	
} // class TimerFieldEditor
