/*
 * Plays short tones chosen by eight selection constants. The static initializer maps each constant
 * to a ToneGenerator tone id and builds one generator at the current ring-stream volume. play
 * looks up the id, rebuilds the generator only when the volume percentage has changed, and plays
 * the tone for 1500 ms. Errors are swallowed, so failed playback is silent.
 */
package com.BRADALOR.Lib.Sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.HashMap;

public class Sounds {
	public static final int TUNE_LOW = 0;
	public static final int TUNE_HIGH = 1;
	public static final int TUNE_TUNE_1 = 2;
	public static final int TUNE_TUNE_2 = 3;
	public static final int TUNE_BAD = 4;
	public static final int TUNE_BETTER = 5;
	public static final int TUNE_BEEP3 = 6;
	public static final int TUNE_BEEP3B = 7;
	
	private static HashMap<Integer, Integer> m_soundMap;
	private static ToneGenerator m_toneGen = null;
	private static int m_soundStream = AudioManager.STREAM_RING;
	private static int m_lastVolume;
	
	
	static {
		Context context = TPMobileApp.getContext();
		
		// Must run before addSound, since addSound writes into the map this creates.
		initSounds();

		addSound(context, TUNE_LOW, 90);
		addSound(context, TUNE_HIGH, ToneGenerator.TONE_PROP_BEEP);
		addSound(context, TUNE_TUNE_1, 86);
		addSound(context, TUNE_TUNE_2, 91);
		addSound(context, TUNE_BAD, 87);
		addSound(context, TUNE_BETTER, ToneGenerator.TONE_PROP_ACK);
		addSound(context, TUNE_BEEP3, 93);
		addSound(context, TUNE_BEEP3B, 95);

		//initializes the tone generator
		m_lastVolume = calcVolume();
		m_toneGen = new ToneGenerator(m_soundStream, m_lastVolume);
	}

	public static void initSounds() {
		m_soundMap = new HashMap<Integer, Integer>();
	}
	public static void addSound(Context context, int key, int toneId) {
		m_soundMap.put(key, toneId);
	}
	public static void play(int selection) {
		try {
			// Only keys 0 to 7 that have a mapped tone are played; any other selection does
			// nothing.
			if (selection >= 0 && selection <= 7 && m_soundMap.containsKey(selection)) {
				Integer tone = m_soundMap.get(selection);
				if (tone != null) {
					int volume = calcVolume();
					// Reusing the generator while the volume is unchanged avoids building a new
					// one on every call.
					if (volume != m_lastVolume) {
						m_toneGen = new ToneGenerator(m_soundStream, volume);
						m_lastVolume = volume;
					}
					
					m_toneGen.startTone(tone, 1500);
				}
			}
		} catch (Exception error) {
		}

	}

	// stream volume as a percentage, kept between 10 and 100
	private static int calcVolume() {
		float streamVolume = 100f;
		
		try {
			AudioManager mgr = (AudioManager) TPMobileApp.getContext().getSystemService(Context.AUDIO_SERVICE);
			int crrVolume = mgr.getStreamVolume(m_soundStream);
  			int maxVolume = mgr.getStreamMaxVolume(m_soundStream);
			// For example, volume 3 of a maximum 15 gives 20, while 1 of 15 gives 6.67, which is
			// raised to 10.
			streamVolume = (float)crrVolume * 100f / (float)maxVolume;
			if (streamVolume < 10f)
				streamVolume = 10f;
			if (streamVolume > 100f)
				streamVolume = 100f;
	    } catch (Exception e) {
	    }
		
		return (int)streamVolume;
	}
}
