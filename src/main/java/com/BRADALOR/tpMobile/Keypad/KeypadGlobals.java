/*
 * Shared integer identifiers for keypad forms, numbered from 50 to 53.
 */
package com.BRADALOR.tpMobile.Keypad;

public class KeypadGlobals
{
	public final static int FORM_ID_CONFIRMLOGOUT=50;
	public final static int FORM_ID_MANIFEST_INPUT=51;
	public final static int FORM_ID_MENU_OPTIONS=52;
	public final static int FORM_ID_SUMMARY=53;
}
