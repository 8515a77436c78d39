/*
 * Plays application sounds through Sounds, using a table that maps each SND_ constant to a sound
 * id. Each constant also names a bit in the configured sound flags. play skips the sound when its
 * bit is clear, while playRegardless ignores the flags. Both record the reason in the global beeps
 * list before playing. getDiagStrings reports the raw flags, a bit string and each sound's enabled
 * state.
 */
package com.BRADALOR.Common.Sound;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.Sound.Sounds;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * AppSounds - interface to sound manager. application class. used instead of Sounds
 */
public class AppSounds
{
	// AppSounds
	public static final int SND_VIOLATION = 0;
	public static final int SND_DUTY_STATUS = 1;
	public static final int SND_NEW_SMS = 2;
	public static final int SND_NEW_TRIP = 3;
	public static final int SND_MANUAL_MODE_ON = 4;
	public static final int SND_MANUAL_MODE_OFF = 5;
	public static final int SND_WARNING = 6;
	public static final int SND_DRIVE_NO_LOGIN = 7;
	/**
	 * Both this constant and SND_DRIVE_NO_LOGIN map to sound id 7 in the table below, but each has
	 * its own enable bit (8 versus 7).
	 */
	public static final int SND_DRIVE_NO_INSP = 8;

	/** Sounds table. maps defined AppSounds constants to the sound ids played by Sounds */
	private static int m_sounds [] = 
	{
		0, 1, 2, 3, 4, 5, 6, 7, 7
	};
	
	public static long getSoundFlags()
	{
		return Config.getInstance().Shell.getSoundFlags();
	}
	
	// checks if a sounds is enabled in flags
	public static boolean isSoundEnabled(int nSound)
	{
		// The constant itself is the bit index, so SND_NEW_SMS (2) is enabled when flags include
		// 4.
		return NumUtils.isBitSet(getSoundFlags(), nSound);
	}
	
	/**
	 * play - play sound
	 */
	public static synchronized void play(int nSound, String reason)
	{
		// Indices outside the table, negatives included, are dropped without recording a reason.
		if (nSound >= 0 && nSound < m_sounds.length)
		{
			if (isSoundEnabled(nSound))
			{
				try
				{
					// The reason is recorded before playback, so it stays in the list even if
					// Sounds.play throws.
					TPMGlobals.getBeepsReasons().Add(reason);
					
					Sounds.play(m_sounds[nSound]);
				}
				catch (Exception ex)
				{
					SysLog.add(ex, "AppSounds.play");
				}
			}
		}
	}

	/**
	 * play regardless - play sound regardless of sounds flags
	 */
	public static void playRegardless(int nSound, String reason)
	{
		if (nSound >= 0 && nSound < m_sounds.length)
		{
			try
			{
				TPMGlobals.getBeepsReasons().Add(reason);

				Sounds.play(m_sounds[nSound]);
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "AppSounds.playRegardless");
			}
		}
	}
	
	/**
	 * getDiagStrings - diag block and debug 
	 */ 
	public static Vector<String> getDiagStrings()
	{
		// The capacity of 5 is only initial; the Vector grows to hold the twelve lines added
		// below.
		Vector<String> strs = new Vector<String>(5);
		strs.addElement("Number of sounds: " + m_sounds.length);
		strs.addElement("Sound flags: " + getSoundFlags());
		strs.addElement("Sound flags: " + getSoundFlagsString());
		strs.addElement("SND_VIOLATION: " + StrUtils.bToYesNo(isSoundEnabled(SND_VIOLATION)));
		strs.addElement("SND_DUTY_STATUS: " + StrUtils.bToYesNo(isSoundEnabled(SND_DUTY_STATUS)));
		strs.addElement("SND_NEW_SMS: " + StrUtils.bToYesNo(isSoundEnabled(SND_NEW_SMS)));
		strs.addElement("SND_NEW_TRIP: " + StrUtils.bToYesNo(isSoundEnabled(SND_NEW_TRIP)));
		strs.addElement("SND_MANUAL_MODE_ON: " + StrUtils.bToYesNo(isSoundEnabled(SND_MANUAL_MODE_ON)));
		strs.addElement("SND_MANUAL_MODE_OFF: " + StrUtils.bToYesNo(isSoundEnabled(SND_MANUAL_MODE_OFF)));
		strs.addElement("SND_WARNING: " + StrUtils.bToYesNo(isSoundEnabled(SND_WARNING)));
		strs.addElement("SND_DRIVE_NO_LOGIN: " + StrUtils.bToYesNo(isSoundEnabled(SND_DRIVE_NO_LOGIN)));
		strs.addElement("SND_DRIVE_NO_INSP: " + StrUtils.bToYesNo(isSoundEnabled(SND_DRIVE_NO_INSP)));

		return strs;
	}
	
	// debug
	private static String getSoundFlagsString()
	{
		StringBuffer sb = new StringBuffer();
		// Walks all 64 bits of the long flags and puts a space before each group of four, so flags
		// 5 yield " 1010 0000 ...".
		for (int i = SND_VIOLATION; i <= 63; i++)
		{
			if (i % 4 == 0) sb.append(" ");
			sb.append(isSoundEnabled(i) ? "1" : "0");
		}
		return sb.toString();
	}
}
