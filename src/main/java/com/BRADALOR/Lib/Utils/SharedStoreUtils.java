/*
 * Static helpers that keep a list of text values as rows in AVLContentProvider, one string per row
 * in its "value" column, reached through the application's ContentResolver. Reading and appending
 * work row by row, and writeTextStorage replaces the whole list by deleting every row and then
 * appending the new values one at a time. Each method catches its own exceptions, logs them to
 * SysLog and reports failure through its return value instead of throwing.
 */
package com.BRADALOR.Lib.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.BRADALOR.Lib.RT.AVLContentProvider;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class SharedStoreUtils {

	public static boolean appendToTextStorage(String value) {
		boolean ret = false;
		try {
			ContentResolver cr = TPMobileApp.getContext().getContentResolver();
			ContentValues values = new ContentValues();
			values.put("value", value);
			cr.insert(AVLContentProvider.CONTENT_URI, values);
			ret = true;
		} catch (Exception e) {
			SysLog.add(e, "appendToTextStorage");
		}
		return ret;
	}

	public static Vector<String> readTextStorage() {
		Vector<String> valueList = new Vector<String>();
		Cursor c = null;
		try {
			ContentResolver cr = TPMobileApp.getContext().getContentResolver();

			// Only the "value" column is requested, with no selection or sort order, so rows come
			// back in the provider's default order.
			c = cr.query(AVLContentProvider.CONTENT_URI, new String[] {
					"value" }, null, null, null);

			if (c.moveToFirst()) {
				do {
					int valueColumn = c
							.getColumnIndex("value");
					String value = c.getString(valueColumn);
					valueList.add(value);
				} while (c.moveToNext());

			}
		} catch (Exception e) {
			// Values read before an exception are still returned, so a failure can yield a partial
			// or empty list.
			SysLog.add(e, "readTextStorage");
		} finally {
			if (c != null)
				c.close();
		}

		return valueList;
	}
	
	public static boolean writeTextStorage(Vector<String> data) {
		boolean ret = false;
		
		if (!removeAllRecords()) {
			return false;
		}
		
		try {
			for(String value: data) {
				// Null or empty entries are skipped rather than stored; the first failed append
				// stops the loop, leaving only the values written so far because the old rows are
				// already gone.
				if(!TextUtils.isEmpty(value) && !appendToTextStorage(value)) {
					return false;
				}
			}			
			ret = true;
		} catch(Exception e) {
			SysLog.add(e, "writeTextStorage");
		}
		
		return ret;
		
	}

	public static String getStorageName() {
		return AVLContentProvider.getStorageName();
	}
	
	public static boolean removeAllRecords() {
		boolean ret = false;
		try {
			ContentResolver cr = TPMobileApp.getContext().getContentResolver();
			// Null selection and arguments delete every row.
			cr.delete(AVLContentProvider.CONTENT_URI, null, null);
			ret = true;
		} catch (Exception e) {
			SysLog.add(e, "removeAllRecords");
		}
		return ret;
	}
	
}
