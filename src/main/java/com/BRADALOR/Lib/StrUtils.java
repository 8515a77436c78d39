/*
 * Helpers for the "key=value;" text format of stored and sent records. findValue locates a key,
 * and the getParseValue overloads cut the value up to the next ';' and convert it through toInt,
 * toLong, toFloat or toBoolean, falling back to a default. appendParameter builds such lines.
 * escapeField and unescapeField protect text holding separators with %XX codes, and the remaining
 * helpers split, merge, cut, hex-dump and format durations. All methods are static; the only
 * shared state is the Random behind randomString.
 */
package com.BRADALOR.Lib;

import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * String helpers. Stored and sent text is "key=value" pairs joined by ';', booleans as 1/0.
 */
public class StrUtils
{
	/**
	 * Uppercase digits indexed by nibble value; unescapeField upper-cases its input, so lowercase
	 * hex decodes too.
	 */
	private static final String HEX_DIGITS = "0123456789ABCDEF";
	// Chars escapeField hides: the escape char itself and every field/record separator in use
	private static final String ESCAPED_CHARS = "%;,/|=\n\r";

	/**
	 * One generator shared by every randomString call and seeded by default, so the output differs
	 * between runs.
	 */
	private static Random m_random = new Random();

	//---------------------------------------------------------------------------
	public static String empty() {
		return "";
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean hasContent(String s) {
		return !isEmpty(s);
	}

	public static String notNullStr(String s) {
		return (s == null) ? "" : s;
	}

	//---------------------------------------------------------------------------
	/**
	 * Position of the value of "key=" in line, or -1. The key must start the line or follow a char
	 * that is neither letter nor digit, so "on" is not found inside "version=1" nor "id" inside
	 * "did=". A key right after a URL escape ("%7cdid=" in a sent URL) counts as well.
	 */
	private static int findValue(String line, String key) {
		// An empty key would make the token just "=" and match any assignment, so it is refused
		// along with an empty line.
		if (isEmpty(line) || isEmpty(key))
			return -1;
		String tok = key + "=";
		int pos = line.indexOf(tok);
		while (pos >= 0) {
			// Trace for line "did=5;id=7" and key "id": the hit at 1 follows 'd', a letter, so the
			// search goes on and finds 6, after ';', returning 9. The third test admits a key
			// right after a three-char escape such as "%7c", whose last char is a hex digit.
			if (pos == 0 || !Character.isLetterOrDigit(line.charAt(pos - 1)) || (pos >= 3 && line.charAt(pos - 3) == '%'))
				return pos + tok.length();
			// Resumes one char later, so each later occurrence is tested against the same rules.
			pos = line.indexOf(tok, pos + 1);
		}
		return -1;
	}

	public static String getParseValue(String line, String key, String def) {
		int start = findValue(line, key);
		if (start < 0)
			return def;
		// The value runs to the next ';' or to the end, so "k=;x=1" gives "" for k.
		int end = line.indexOf(';', start);
		return (end < 0) ? line.substring(start) : line.substring(start, end);
	}

	public static int getParseValue(String line, String key, int def) {
		// The (String) cast picks the String overload, and its null default lets a missing key
		// reach toInt as null; trim then throws inside toInt, which returns def.
		return toInt(getParseValue(line, key, (String)null), def);
	}

	public static long getParseValue(String line, String key, long def) {
		return toLong(getParseValue(line, key, (String)null), def);
	}

	public static float getParseValue(String line, String key, float def) {
		return toFloat(getParseValue(line, key, (String)null), def);
	}

	public static boolean getParseValue(String line, String key, boolean def) {
		return toBoolean(getParseValue(line, key, (String)null), def);
	}

	/**
	 * A missing key gives "", which parseByte rejects, so def is returned; values outside
	 * -128..127 also give def.
	 */
	public static byte getParseValue(String line, String key, byte def) {
		try {
			return Byte.parseByte(getParseValue(line, key, "").trim());
		} catch (Exception e) {
			return def;
		}
	}

	//---------------------------------------------------------------------------
	public static void appendParameter(StringBuffer sb, String key, String value) {
		// The ';' goes only between pairs: the first call writes "k=v" and the next makes it
		// "k=v;k2=v2". Key and value are written unescaped, so a value holding ';' must go through
		// escapeField first, or getParseValue will cut it short.
		if (sb.length() > 0)
			sb.append(';');
		sb.append(key).append('=').append(notNullStr(value));
	}

	public static void appendParameter(StringBuffer sb, String key, long value) {
		appendParameter(sb, key, String.valueOf(value));
	}

	public static void appendParameter(StringBuffer sb, String key, float value) {
		// String.valueOf gives Java's float form, such as "1.5" or "1.0E10", which toFloat parses
		// back.
		appendParameter(sb, key, String.valueOf(value));
	}

	public static void appendParameter(StringBuffer sb, String key, boolean value) {
		appendParameter(sb, key, bTo01Str(value));
	}

	/**
	 * Text after the first occurrence of startTok up to endTok (or the end), def if startTok is absent.
	 */
	public static String getValueStartingWith(String src, String startTok, String endTok, String def) {
		if (isEmpty(src) || isEmpty(startTok))
			return def;
		int pos = src.indexOf(startTok);
		if (pos < 0)
			return def;
		pos += startTok.length();
		// The end token is searched only after the start token; if it is empty or not found, the
		// rest of src is taken.
		int end = isEmpty(endTok) ? -1 : src.indexOf(endTok, pos);
		return (end < 0) ? src.substring(pos) : src.substring(pos, end);
	}

	//---------------------------------------------------------------------------
	/**
	 * Splits on sep keeping every empty field: "1!!0" gives 3 tokens. Null or "" gives none.
	 */
	public static String[] split(String s, char sep) {
		if (isEmpty(s))
			return new String[0];
		Vector<String> v = new Vector<String>();
		int start = 0;
		int pos;
		// Trace for "1!!0" with '!': separators at 1 and 2 add "1" and "", then the tail adds "0".
		// A trailing separator yields a final "".
		while ((pos = s.indexOf(sep, start)) >= 0) {
			v.addElement(s.substring(start, pos));
			start = pos + 1;
		}
		v.addElement(s.substring(start));
		String[] ret = new String[v.size()];
		v.copyInto(ret);
		return ret;
	}

	public static String merge(Object[] items, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++) {
			if (i > 0)
				sb.append(sep);
			// String.valueOf writes null elements as "null".
			sb.append(String.valueOf(items[i]));
		}
		return sb.toString();
	}

	public static String merge(Vector<String> items, String sep) {
		return merge(items.toArray(), sep);
	}

	public static void addToVector(Vector<String> dst, Vector<String> src) {
		// A null on either side makes this do nothing instead of throwing.
		if (dst != null && src != null)
			dst.addAll(src);
	}

	//---------------------------------------------------------------------------
	public static int toInt(String s, int def) {
		try {
			// trim allows surrounding spaces. A null s, a non-number or an overflowing value
			// throws inside the try, so def comes back.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long toLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float toFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * Accepts 1/0 as well as true/false.
	 */
	public static boolean toBoolean(String s, boolean def) {
		if (s == null)
			return def;
		String v = s.trim();
		// The words true and false match in any case, while 1 and 0 must be exact; anything else,
		// such as "yes" or "2", gives def.
		if (v.equals("1") || v.equalsIgnoreCase("true"))
			return true;
		if (v.equals("0") || v.equalsIgnoreCase("false"))
			return false;
		return def;
	}

	public static String bTo01Str(boolean b) {
		return b ? "1" : "0";
	}

	public static String bToYesNo(boolean b) {
		return b ? "Yes" : "No";
	}

	//---------------------------------------------------------------------------
	/**
	 * Literal replacement of every occurrence; a null repl removes them.
	 */
	public static String replace(String s, String find, String repl) {
		if (isEmpty(s) || isEmpty(find))
			return s;
		// String.replace works left to right and does not rescan inserted text, so a replacement
		// containing find does not loop.
		return s.replace(find, notNullStr(repl));
	}

	public static String left(String s, int n) {
		if (s == null)
			return "";
		// n is clamped to 0..length: left("abc", 5) is "abc" and a negative n gives "".
		return s.substring(0, Math.max(0, Math.min(n, s.length())));
	}

	public static String right(String s, int n) {
		if (s == null)
			return "";
		// Same clamping from the end: right("abcd", 2) starts at 4 - 2 = 2 and gives "cd".
		return s.substring(s.length() - Math.max(0, Math.min(n, s.length())));
	}

	public static String from(String s, int n) {
		if (s == null)
			return "";
		// Suffix starting at index n, clamped like left, so from("abc", 9) is "".
		return s.substring(Math.max(0, Math.min(n, s.length())));
	}

	public static String trimAll(String s) {
		return notNullStr(s).trim();
	}

	public static String twoDigit(int i) {
		// Only 0..9 are padded; negatives and larger numbers are written as they are, e.g. -5
		// stays "-5".
		return (i >= 0 && i < 10) ? "0" + i : String.valueOf(i);
	}

	//---------------------------------------------------------------------------
	/**
	 * Hides the escape char and all separators as %XX, so the field survives ';', ',' and '/' lists.
	 */
	public static String escapeField(String s) {
		StringBuffer sb = new StringBuffer();
		String src = notNullStr(s);
		for (int i = 0; i < src.length(); i++) {
			char ch = src.charAt(i);
			// All escaped chars are below 0x80, so two hex digits hold each one: ';' (0x3B)
			// becomes "%3B". Escaping '%' too means literal text can never be read back as a code.
			if (ESCAPED_CHARS.indexOf(ch) >= 0)
				sb.append('%').append(HEX_DIGITS.charAt((ch >> 4) & 0xF)).append(HEX_DIGITS.charAt(ch & 0xF));
			else
				sb.append(ch);
		}
		return sb.toString();
	}

	public static String unescapeField(String s) {
		StringBuffer sb = new StringBuffer();
		String src = notNullStr(s);
		for (int i = 0; i < src.length(); i++) {
			char ch = src.charAt(i);
			// Only a '%' followed by two hex digits is decoded; any other '%' is copied as it is.
			if (ch == '%' && i + 2 < src.length()) {
				int hi = HEX_DIGITS.indexOf(Character.toUpperCase(src.charAt(i + 1)));
				int lo = HEX_DIGITS.indexOf(Character.toUpperCase(src.charAt(i + 2)));
				if (hi >= 0 && lo >= 0) {
					// The two digits rebuild the char, e.g. "3B" gives 3 * 16 + 11 = 59, which is
					// ';'.
					sb.append((char)(hi * 16 + lo));
					i += 2;
					continue;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------------
	public static String byteArrayToString(byte[] b, int len) {
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len && i < b.length; i++)
			sb.append((char)(b[i] & 0xFF));
		return sb.toString();
	}

	/**
	 * Printable ASCII is kept, any other byte becomes repl ("" drops it).
	 */
	public static String bytes2PrintableString(byte[] b, int off, int len, String repl) {
		StringBuffer sb = new StringBuffer(len);
		for (int i = off; i < off + len && i < b.length; i++) {
			// Bytes are signed, so values from 0x80 up are negative and, like control codes, are
			// replaced by repl.
			if (b[i] >= 0x20 && b[i] < 0x7F)
				sb.append((char)b[i]);
			else
				sb.append(notNullStr(repl));
		}
		return sb.toString();
	}

	public static String long2HexString(long v, String sep) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++)
			b[i] = (byte)(v >>> (56 - 8 * i));
		return bytes2HexString(b, sep);
	}

	public static String bytes2HexString(byte[] b, String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			if (i > 0)
				sb.append(sep);
			// Masking after the shift keeps sign bits out of the high digit: byte -1 gives "FF".
			sb.append(HEX_DIGITS.charAt((b[i] >> 4) & 0xF)).append(HEX_DIGITS.charAt(b[i] & 0xF));
		}
		return sb.toString();
	}

	/**
	 * Binary digits of b, most significant first; padded keeps all 8 digits.
	 */
	public static String byte2BinString(byte b, boolean padded) {
		String s = Integer.toBinaryString(b & 0xFF);
		// Seven leading zeros and the last 8 chars pad any result of 1..8 digits: 5 gives "101",
		// then "0000000101", then "00000101".
		return padded ? right("0000000" + s, 8) : s;
	}

	public static String randomString(int len, String alphabet) {
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < len; i++)
			sb.append(alphabet.charAt(m_random.nextInt(alphabet.length())));
		return sb.toString();
	}

	//---------------------------------------------------------------------------
	public static String longToPretty(long v) {
		// Locale.US fixes the grouping char to a comma: 1234567 gives "1,234,567".
		return String.format(Locale.US, "%,d", v);
	}

	/**
	 * Seconds as "[d ]h:mm:ss".
	 */
	public static String secondsToPretty(long seconds) {
		long s = Math.abs(seconds);
		// Hours wrap at 24 because whole days are shown apart: 90061 s is 1 day, 1 h, 1 min and 1
		// s, giving "1 1:01:01".
		String ret = String.format(Locale.US, "%d:%s:%s", (s / 3600) % 24, twoDigit((int)(s / 60 % 60)), twoDigit((int)(s % 60)));
		if (s >= 86400)
			ret = (s / 86400) + " " + ret;
		// The sign goes in front of the formatted absolute value, so -61 gives "-0:01:01".
		return (seconds < 0) ? "-" + ret : ret;
	}

	/**
	 * Minutes as "d h:mm" (withDays) or "h:mm".
	 */
	public static String minutesToPretty(int minutes, boolean withDays) {
		int m = Math.abs(minutes);
		// Without days the hours don't wrap: 1500 minutes gives "25:00", or "1 1:00" with days.
		String ret = withDays ? (m / 1440) + " " + (m / 60 % 24) + ":" + twoDigit(m % 60) : (m / 60) + ":" + twoDigit(m % 60);
		return (minutes < 0) ? "-" + ret : ret;
	}
}
