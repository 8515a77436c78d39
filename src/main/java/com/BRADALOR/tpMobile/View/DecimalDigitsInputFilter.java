/*
 * This InputFilter builds the text an edit would produce and rejects the whole edit when that text
 * has more than one '.' or too many decimals.
 */
package com.BRADALOR.tpMobile.View;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects an edit that would leave more than one '.' or more digits after it than allowed.
 */
public class DecimalDigitsInputFilter implements InputFilter
{
	private int m_decimalPlaces;

	public DecimalDigitsInputFilter(int decimalPlaces) {
		m_decimalPlaces = decimalPlaces;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// This is the field as it would read once dest[dstart, dend) is replaced by source[start,
		// end).
		String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		int pos = result.indexOf('.');
		// Text with no '.' is always accepted.
		if (pos < 0)
			return null;
		// Returning "" drops the edit, and null keeps it. With 1 place, "1234.56" gives 7 - 4 - 1
		// = 2 > 1 and is rejected; with 0 places any '.' is rejected.
		if (m_decimalPlaces <= 0 || result.indexOf('.', pos + 1) >= 0 || result.length() - pos - 1 > m_decimalPlaces)
			return "";
		return null;
	}
}
