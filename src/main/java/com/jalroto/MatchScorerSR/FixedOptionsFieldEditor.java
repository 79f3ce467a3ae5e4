package com.jalroto.MatchScorerSR;

    //
    //  This class handles the idea of a different string (or not)
    //for each of the provided values. Objects derived from it should
    //have a properly set-up array of Strings where value indices
    //match array elements.
    //
public class FixedOptionsFieldEditor
    extends NumericFieldEditor
{
        //
        //  Basic constructor. The array is kept by reference, not
        //copied, and must not be null.
        //
    public FixedOptionsFieldEditor(String[] options)
    {
        // The value starts at 0, the first option. The widest text is worked out when first asked
        // for.
        super(0L);
        this.options = options;
        this.widestText = null;
    }


        //
        //  Public interface methods.
        //
        //  @return The option string for the current value.
        //
    @Override
    public String getText() { return this.options[(int)(this.value)]; }

        //
        //  @return The longest String from among the options list.
        //
    @Override
    public String getWidestText()
    {
        if (this.widestText == null) {
            // This needs at least one option. Ties keep the earliest option. The result is cached,
            // so later edits to the caller's array are not reflected.
            this.widestText = this.options[0];
            for (int scan = 1; scan < this.options.length; scan++) {
                if (this.options[scan].length() > this.widestText.length()) {
                    this.widestText = this.options[scan];
                }
            }
        }
        return this.widestText;
    }

        //
        //  This function also handles range enforcement. Numbers
        //greater than the last index will be rounded down, negative
        //numbers become 0.
        //
    @Override
    public String setValue(long newValue)
    {
        // For example, with 3 options, 7 becomes 2 and -4 becomes 0.
        if (newValue < 0) {
            newValue = 0;
        } else if (newValue >= this.options.length) {
            newValue = this.options.length - 1;
        }
        return super.setValue(newValue);
    }


        //
        //  Support methods.
        //
        //  This call makes the option underlined, in editor mode.
        //
    @Override
    protected String getHtmlText()
    {
        final String HTML_START = "<html><strong><u>";
        final String HTML_STOP = "</u></strong></html>";
        // The capacity fits the widest option plus the tags, so the builder never grows.
        StringBuilder temp = new StringBuilder(
            this.getWidestText().length()
            + HTML_START.length()+ HTML_STOP.length());
        temp.append(HTML_START);
        temp.append(this.options[(int)(this.value)]);
        temp.append(HTML_STOP);
        return temp.toString();
    }

        //
        //  Under this scheme, each digit is a complete event and no
        //multi-digit editing is needed.
        //
    @Override
    protected void newDigit(char nextDigit)
    {
        // '1' to '9' select indices 0 to 8, and '0' selects index 9. For example, with 4 options,
        // '5' gives 4, which is out of range and ignored.
        int proposedSetting = (nextDigit == '0') ? 9 : (nextDigit - '0' - 1);
        if (proposedSetting >= 0 && proposedSetting < this.options.length) {
            this.value = proposedSetting;
        }  //  No fancy user message here.
    }

        //
        //  Still just index stepping. But it will be constrained at
        //both ends.
        //
    @Override
    protected void adjustValue(boolean moveUp)
    {
        // Stepping stops at either end and never wraps.
        if (moveUp) {
            if (this.value < this.options.length-1) {
                this.value++;
            }
    } else {
            if (this.value > 0) {
                this.value--;
            }
        }
    }

        //
        //  Erasing has no meaning when each digit selects a whole
        //option.
        //
    @Override
    protected void eraseDigit() {}

        //
        //  The text strings that will be shown to the user for each
        //of the indices. This is the caller's array, not a copy. It
        //will not be legal to display text as long as any of the
        //Strings is null.
        //
    private String[] options;

        //
        //  This is a cached value of the longest option text.
        //
    private String widestText;

        //
        //  Error reporting.
        //
    @Override
    protected void dumpState()
    {
        super.dumpState();
        System.err.println(
            "  option count="+this.options.length+", widest=\""
            + this.getWidestText() + "\"");
    }
}
