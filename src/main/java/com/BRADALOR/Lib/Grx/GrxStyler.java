/*
 * Holds a process-wide palette. selectSkin fills a static table, indexed by the CLO_ ids, with the
 * values of one of three skins, and getColor reads from that table. Two entries,
 * CLO_BACKGROUND_STANDARD and CLO_BACKGROUND_DIMMED, hold R.drawable resource ids rather than
 * colour literals, so callers must use them as drawables. All state is static and shared by every
 * caller, and the table stays all zeros until selectSkin or initialize runs.
 */
package com.BRADALOR.Lib.Grx;

import com.BRADALOR.tpMobile.R;

public class GrxStyler {
	
	// IDs
	public static final int SKIN_TURNPIKE = 0;
	public static final int SKIN_MANUALMODE = 1;
	public static final int SKIN_OFFLINE_LOGIN = 2;
	/**
	 * Highest valid skin id; selectSkin falls back to SKIN_TURNPIKE for anything outside
	 * 0..LAST_SKIN.
	 */
	private static final int LAST_SKIN = 2;	

	public static final int CLO_BACKGROUND_STANDARD	= 1;
	public static final int CLO_FOREGROUND_STANDARD	= 2;
	public static final int CLO_FOREGROUND_BRIGHT	= 3;
	public static final int CLO_FOREGROUND_DIMMED	= 4;
	public static final int CLO_FOCUS				= 5;
	public static final int CLO_BORDER				= 6;
	public static final int CLO_FOREGROUND_TEXTEDITOR	= 7;
	public static final int CLO_BACKGROUND_TEXTEDITOR	= 8;
	public static final int CLO_FOREGROUND_SELECTION    = 9;
	public static final int CLO_BACKGROUND_SELECTION    = 10;
	public static final int CLO_BACKGROUND_DIMMED       = 11;
	public static final int CLO_FOREGROUND_IMPORTANT    = 12;
	public static final int CLO_FOREGROUND_ERROR    	= 13;
	public static final int CLO_BACKGROUND_WARNING    	= 14;
	public static final int CLO_BACKGROUND_ERROR    	= 15;
	public static final int CLO_FOREGROUND_SCROLLBAR    = 16;
	public static final int CLO_BACKGROUND_SCROLLBAR    = 17;

	/**
	 * m_colors is sized CLO_LAST + 1 so the 1-based ids index it directly; slot 0 is never
	 * assigned and reads as 0.
	 */
	public static final int CLO_LAST				= 17;

	// static members
	private static int m_skin = 0;
	/**
	 * Starts true, so getColor reads the table even before initialize is called and returns 0 for
	 * every slot until a skin has been selected.
	 */
	private static boolean m_initialized = true; 
	private static int[] m_colors = new int[CLO_LAST + 1];

	// public
	public static void initialize() {
	// now activate it 
		m_initialized = true;
		selectSkin(SKIN_TURNPIKE);
	}
	
	// Select a different skin (if it is valid)
	public static void selectSkin(int skinId) {
		m_skin = skinId;
		// An invalid id such as 7 or -1 is stored as SKIN_TURNPIKE, so getSkinId never returns an
		// id outside 0..LAST_SKIN.
		if (m_skin < 0 || m_skin > LAST_SKIN) {
			m_skin = SKIN_TURNPIKE;
		}

		// set the colors for this skin
		switch (m_skin) {
		// Every case writes all ids from 1 to CLO_LAST, so switching skins fully replaces the
		// previous values.
		default:
		case SKIN_TURNPIKE:
			// background
			m_colors[CLO_BACKGROUND_STANDARD] = 		R.drawable.app_bg;			
			m_colors[CLO_FOREGROUND_STANDARD] = 		0xF79239;
			m_colors[CLO_FOREGROUND_BRIGHT] = 			0xFFFFCC;
			m_colors[CLO_FOREGROUND_DIMMED] = 			0xAAAAAA;
			m_colors[CLO_FOCUS] = 				0xF79239;
			m_colors[CLO_BORDER] = 				0x000000;
			m_colors[CLO_FOREGROUND_TEXTEDITOR] =		0x000000;
			m_colors[CLO_BACKGROUND_TEXTEDITOR] =		0xFFFFFF;
			m_colors[CLO_FOREGROUND_SELECTION] =		0xFFFFCC;
			m_colors[CLO_BACKGROUND_SELECTION] =		0x2020E0;
			m_colors[CLO_BACKGROUND_DIMMED] = 			R.drawable.bg_top;
			
			m_colors[CLO_FOREGROUND_IMPORTANT] =		0xFFFF00;
			m_colors[CLO_FOREGROUND_ERROR] =		    0xFF0000;
			m_colors[CLO_BACKGROUND_WARNING] = 			0xAA;
			m_colors[CLO_BACKGROUND_ERROR] = 		    0xCC0000;
			m_colors[CLO_FOREGROUND_SCROLLBAR] =		0xFFFFFF;
			m_colors[CLO_BACKGROUND_SCROLLBAR] =		0x55;
			break;
			
			// Same values as SKIN_TURNPIKE except for the two drawable entries.
			case SKIN_OFFLINE_LOGIN:
				// background
				m_colors[CLO_BACKGROUND_STANDARD] = 		R.drawable.app_bg_offline_login;			
				m_colors[CLO_FOREGROUND_STANDARD] = 		0xF79239;
				m_colors[CLO_FOREGROUND_BRIGHT] = 			0xFFFFCC;
				m_colors[CLO_FOREGROUND_DIMMED] = 			0xAAAAAA;
				m_colors[CLO_FOCUS] = 				0xF79239;
				m_colors[CLO_BORDER] = 				0x000000;
				m_colors[CLO_FOREGROUND_TEXTEDITOR] =		0x000000;
				m_colors[CLO_BACKGROUND_TEXTEDITOR] =		0xFFFFFF;
				m_colors[CLO_FOREGROUND_SELECTION] =		0xFFFFCC;
				m_colors[CLO_BACKGROUND_SELECTION] =		0x2020E0;
				m_colors[CLO_BACKGROUND_DIMMED] = 			R.drawable.bg_top_offline_login;
				
				m_colors[CLO_FOREGROUND_IMPORTANT] =		0xFFFF00;
				m_colors[CLO_FOREGROUND_ERROR] =		    0xFF0000;
				m_colors[CLO_BACKGROUND_WARNING] = 			0xAA;
				m_colors[CLO_BACKGROUND_ERROR] = 		    0xCC0000;
				m_colors[CLO_FOREGROUND_SCROLLBAR] =		0xFFFFFF;
				m_colors[CLO_BACKGROUND_SCROLLBAR] =		0x55;
				break;

		// Differs from the other skins in the standard, bright, dimmed and important foregrounds,
		// the scrollbar background and the two drawables.
		case SKIN_MANUALMODE:
			// background
			m_colors[CLO_BACKGROUND_STANDARD] = 		R.drawable.app_bg_manual;			
			m_colors[CLO_FOREGROUND_STANDARD] = 		0x000000;
			m_colors[CLO_FOREGROUND_BRIGHT] = 			0x0000FF;
			m_colors[CLO_FOREGROUND_DIMMED] = 			0x666666;
			m_colors[CLO_FOCUS] = 				0xF79239;
			m_colors[CLO_BORDER] = 				0x000000;
			m_colors[CLO_FOREGROUND_TEXTEDITOR] =		0x000000;
			m_colors[CLO_BACKGROUND_TEXTEDITOR] =		0xFFFFFF;
			m_colors[CLO_FOREGROUND_SELECTION] =		0xFFFFCC;
			m_colors[CLO_BACKGROUND_SELECTION] =		0x2020E0;
			m_colors[CLO_BACKGROUND_DIMMED] = 			R.drawable.bg_top_manual;

			m_colors[CLO_FOREGROUND_IMPORTANT] =		0x00AA00;
			m_colors[CLO_FOREGROUND_ERROR] =		    0xFF0000;
			m_colors[CLO_BACKGROUND_WARNING] = 			0xAA;
			m_colors[CLO_BACKGROUND_ERROR] = 		    0xCC0000;
			m_colors[CLO_FOREGROUND_SCROLLBAR] =		0xFFFFFF;
			m_colors[CLO_BACKGROUND_SCROLLBAR] =		0x005500;
			break;
		}
		
	}
	
	// Get the current skin id
	public static int getSkinId() {
		return m_skin;
	}
	
	public static int getColor(int type) {
		// Out-of-range ids return this 0xAAAAAA fallback instead of indexing outside the table; id
		// 0 is in range and returns slot 0.
		int ret = 0xAAAAAA;
		if (  ! m_initialized 
		   || type < 0
		   || type > CLO_LAST){
			// nothing
		} else {
			ret = m_colors[type];
		}
			
		return ret;
	}
}
// GrxStyler
