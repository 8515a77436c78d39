package com.BRADALOR.Common.Trips;

public class TripEditors
{
	// Supported editors
	public static final int HIDDEN		= 0; // Hidden, but still available (for special use)
	public static final int READONLY	= 1; // Read only
	public static final int TEXT		= 2; // Text
	public static final int NUM			= 3; // Number
	public static final int NOW			= 4; // Default to current clock time - can change
	public static final int YESNO		= 5; // Checkbox (Yes/No options)
	public static final int CANNED		= 6; // Select from a list of canned values (set via trip detail's data)
	public static final int DATE		= 7; // Date selector
	public static final int TIME		= 8; // Time selector
	public static final int DATETIME	= 9; // Date and time selector
	
	public static int valid (int editorID)
	{
		// Any value outside 0 to 9 becomes READONLY, so unknown editor codes show as read-only
		// fields.
		return (editorID < 0 || editorID > 9 ? READONLY : editorID);
	}
}
