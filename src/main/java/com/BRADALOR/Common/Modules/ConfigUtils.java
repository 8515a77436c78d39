/*
 * Formats one diagnostic entry into the vector. With a key it writes "key=[value] - prompt", and
 * with no key it writes "prompt=value". The typed overloads turn their value into text and pass it
 * to the String version.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Utility class for building module diagnostic strings
 */
public class ConfigUtils 
{
	public static void 	AddDiagString(Vector<String> strings, String key, String prompt, String value)
	{
		// For example, key "spd", prompt "Speed" and value "5" give "spd=[5] - Speed". An empty
		// key gives "Speed=5".
		if (StrUtils.hasContent(key))
			strings.addElement(key + "=[" + value + "] - " + prompt);
		else strings.addElement(prompt + "=" + value);
	}
	
	public static void 	AddDiagString(Vector<String> strings, String key, String prompt, boolean value)
	{
		AddDiagString(strings, key, prompt, StrUtils.bToYesNo(value));
	}
	
	public static void 	AddDiagString(Vector<String> strings, String key, String prompt, int value)
	{
		AddDiagString(strings, key, prompt, "" + value);
	}
	
	public static void 	AddDiagString(Vector<String> strings, String key, String prompt, long value)
	{
		AddDiagString(strings, key, prompt, "" + value);
	}
	
	public static void 	AddDiagString(Vector<String> strings, String key, String prompt, float value)
	{
		AddDiagString(strings, key, prompt, "" + value);
	}
}
