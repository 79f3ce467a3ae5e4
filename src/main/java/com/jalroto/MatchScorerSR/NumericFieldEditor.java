/*
 * Holds a long value for a field that is edited key by key. enableEditing starts or ends an edit,
 * keyTyped passes keys to subclass hooks while an edit is active, and setValue replaces the value
 * outright. A snapshot taken when editing starts lets Escape restore the earlier value. Subclasses
 * supply the plain, widest and HTML text, plus the digit, step and erase rules.
 */
package com.jalroto.MatchScorerSR;

import java.awt.event.KeyEvent;

public abstract class NumericFieldEditor
{
	protected long    value;
	protected boolean isEditing;
	/**
	 * Set true when editing starts and again on restore, false when editing ends; subclasses
	 * decide what it means.
	 */
	protected boolean editingStart;
	protected long    valueAtEditStart;
	
	public NumericFieldEditor(long initial)
	{
		this.valueAtEditStart = initial;
		this.value = initial;
		this.editingStart = false;
		this.isEditing = false;
	}
	
	public abstract String getText();
	
	public abstract String getWidestText();
	
	// enabling starts an edit from the current value and returns the HTML
	// text; disabling ends any edit, keeping the current value, and returns
	// the plain text
	public String enableEditing(boolean state)
	{
		if (state)
		{
			if (!this.isEditing)
			{
				this.editingStart = true;
				this.isEditing = true;
				this.valueAtEditStart = this.value;
			}
			return this.getHtmlText();
		}
		else
		{
			if (this.isEditing)
			{
				this.editingStart = false;
				this.isEditing = false;
				this.valueAtEditStart = this.value;
			}
			return this.getText();
		}
	}
	
	public boolean isEditingNow()
	{
		return this.isEditing;
	}
	
	/**
	 * Returns null when not editing or when e is null, so a caller can tell the key was ignored;
	 * while editing, any key, even one no case matches, returns the HTML text.
	 */
	public String keyTyped(KeyEvent e)
	{
		if (this.isEditing && e != null)
		{
			switch (e.getKeyChar())
			{
				case '\b':
					// backspace erases a digit
					this.eraseDigit();
					break;
				// Escape puts back the value from when editing started.
				case '\u001b':
					this.restoreValue();
					break;
				case '+':
					this.adjustValue(true);
					break;
				case '-':
					this.adjustValue(false);
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					this.newDigit(e.getKeyChar());
					break;
			}
			return this.getHtmlText();
		}
		return null;
	}
	
	/**
	 * Ends any edit without restoring, and moves the snapshot along with the value, so a later
	 * Escape cannot bring back the old number.
	 */
	public String setValue(long newValue)
	{
		if (this.isEditing)
		{
			this.editingStart = false;
			this.isEditing = false;
		}
		this.value = newValue;
		this.valueAtEditStart = newValue;
		this.valueHasChanged();
		return this.getText();
	}
	
	public long getValue()
	{
		return this.value;
	}
	
	protected abstract String getHtmlText();
	
	protected abstract void newDigit(char c);
	
	protected abstract void adjustValue(boolean up);
	
	protected abstract void eraseDigit();
	
	protected void restoreValue()
	{
		this.value = this.valueAtEditStart;
		this.editingStart = true;
		this.valueHasChanged();
	}
	
	/**
	 * Empty hook for subclasses; in this class only setValue and restoreValue call it.
	 */
	protected void valueHasChanged()
	{	
	}
	
	protected void dumpState()
	{
		System.err.println(this.getClass().getName()
								   + ".dumpState():");
		System.err.println("  value=" + this.value + ", isEditing=" + this.isEditing);
		if (this.isEditing)
		{
			System.err.println("  valueAtEditStart=" + this.valueAtEditStart
									   + ", editingStart=" + this.editingStart);
		}
	}
}
