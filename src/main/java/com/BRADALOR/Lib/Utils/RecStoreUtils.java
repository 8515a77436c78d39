/*
 * Keeps named "storages" of text or binary records in one SQLite database, spread over six tables.
 * Each public method maps the storage name to a table with getCurTable and then reads, counts,
 * replaces, appends, sorts, updates or deletes rows there through the single helper instance.
 * Three tables (ap_data, event_store, record_store) hold many storages and tell them apart by the
 * storage column. The three single tables (shared_store, trip_config, trip_stops) each hold one
 * storage and have no storage column, so every query branches on isSingleTable. Failures are
 * logged with SysLog and turned into an empty, zero, -1, null or false result, not thrown.
 */
package com.BRADALOR.Lib.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

/**
 * The helper is created once and shared by every static method, so all callers use one database
 * connection.
 */
public class RecStoreUtils extends SQLiteOpenHelper
{
	/**
	 * Built when the class is first loaded, so TPMobileApp.getContext() must already return a
	 * usable context by then. SQLiteOpenHelper opens the file only on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	private static RecStoreUtils instance = new RecStoreUtils(TPMobileApp.getContext());
	
	public final static String TABLE_APP_DATA			= "ap_data";
	public final static String TABLE_EVENT_STORE		= "event_store";
	public final static String TABLE_RECORD_STORE       = "record_store";
	public final static String TABLE_TRIP_CONFIG        = "trip_config";
	public final static String TABLE_TRIP_STOPS         = "trip_stops";
	public final static String TABLE_SHARED_STORE		= "shared_store";

	public final static String COLUMN_ID	        	= "_id";
	private final static String COLUMN_TIME	        	= "time";
	public final static String COLUMN_STORAGE     		= "storage";
	public final static String COLUMN_VALUE				= "value";
	
	private static final String RECORD_SELETION			= "_id=?";
	private final static String STORAGE_SELECTION    	= COLUMN_STORAGE + "=?";
	
	public  final static String SFN_TOSEND				= "HOSToSend";
	public  final static String SFN_SENT				= "HOSSent";
	public  final static String SFN_TOGEOTAG			= "HOSGeoTag";
	public  final static String SFN_TRIP_CONFIG			= "TripConfig";
	public  final static String SFN_TRIP_STOPS			= "TripStops";
	public  final static String SFN_SHARED_AVL			= "RTPublic";

	/**
	 * Splits the leading time field from an event record's text, and joins a row id to its value
	 * in getOldestTextRecord.
	 */
	private final static char SEPARATOR					= '|';
	
	/**
	 * Any version change runs onUpgrade, which drops and recreates every table, so raising this
	 * number deletes all stored records.
	 */
	private static final int DATABASE_VERSION          	= 2;
	private static final String DATABASE_NAME          	= "rec.db";
	
	private static final String VCT_TEXT                = "TEXT";
	/**
	 * Used as the whole type clause of ap_data's value column. SQLite then gives the column no
	 * declared type, so each value keeps the type it was inserted with, whether text or bytes.
	 */
	private static final String VCT_BINARY              = "COLLATE BINARY";

    /**
     * listRecordStores and dropStorage walk this list, while onCreate names each table itself. A
     * new table therefore needs an entry here and a CREATE step in onCreate.
     */
    private static Vector<String> tableList				= new Vector<String>();
    
    /**
     * Filled with a column pair, e.g. ("time", "_id") gives "time,_id ASC". The direction word
     * follows only the last column.
     */
    private static final String STORAGE_ORDER_2_ASC			= "%1$s,%2$s ASC";
    private static final String STORAGE_ORDER_2_DESC		= "%1$s,%2$s DESC";
    private static final String STORAGE_ORDER_ASC			= "%1$s ASC";
    
    private static final String COUNT_SQL_FORMAT              = "SELECT COUNT(*) FROM %1$s";
    /**
     * Expands to "SELECT COUNT(*) FROM %1$s WHERE storage=?", so the storage name is bound as an
     * argument and never pasted into the SQL.
     */
    private static final String COUNT_SQL_WITH_CONDITION      = COUNT_SQL_FORMAT + " WHERE " + STORAGE_SELECTION;

    private static final String DROP_SQL_FORMAT               = "DROP TABLE IF EXISTS %1$s";
	/**
	 * %1$s is the table and %2$s the value column's type clause: TEXT for record_store and COLLATE
	 * BINARY for ap_data.
	 */
	private static final String CREATE_SQL_FORMAT             = "CREATE TABLE IF NOT EXISTS %1$s (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_STORAGE + " TEXT, " + COLUMN_VALUE + " %2$s);";
	private static final String CREATE_SQL_SINGLE_TEXT_STORE  = "CREATE TABLE IF NOT EXISTS %1$s (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_VALUE + " TEXT);";
    /**
     * Only event_store has the time column. sortOrder and the time parsing in appendToTextStorage
     * and updateRecordStorageNameAndValue depend on it.
     */
    private static final String CREATE_SQL_EVENTS_STORE       = "CREATE TABLE IF NOT EXISTS event_store (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TIME + " INTEGER, " + COLUMN_STORAGE + " TEXT, " + COLUMN_VALUE + " TEXT);";

	private RecStoreUtils(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	static {
		tableList.add(TABLE_RECORD_STORE);
		tableList.add(TABLE_TRIP_CONFIG);
		tableList.add(TABLE_TRIP_STOPS);
		tableList.add(TABLE_APP_DATA);
		tableList.add(TABLE_EVENT_STORE);
        tableList.add(TABLE_SHARED_STORE);
	}

	public static RecStoreUtils getInstance()
	{
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
	    if (db == null || tableList == null)
	        return;
	    // All six CREATE statements run in one transaction, so a failure part way leaves no
	    // partial schema. The IF NOT EXISTS clauses let this run again safely after dropStorage.
	    db.beginTransaction();
	    try 
	    {
	        String sql = String.format(CREATE_SQL_FORMAT, TABLE_APP_DATA, VCT_BINARY);
	        db.execSQL(sql);
	        
	        db.execSQL(CREATE_SQL_EVENTS_STORE);
	        
	        sql = String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_SHARED_STORE);
	        db.execSQL(sql);

            sql = String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_TRIP_CONFIG);
            db.execSQL(sql);
            
            sql = String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_TRIP_STOPS);
            db.execSQL(sql);
	        
	        sql = String.format(CREATE_SQL_FORMAT, TABLE_RECORD_STORE, VCT_TEXT);
	        db.execSQL(sql);
	        
	        db.setTransactionSuccessful();
	    }
	    finally 
	    {
	        db.endTransaction();
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (db != null)
		{
			// Drops every listed table, whatever the old and new versions are, and then rebuilds
			// the empty schema.
			dropStorage(db);
			onCreate(db);
		}
	}

	public static String[] listRecordStores() 
	{
		// Gathers names from all tables before copying them into the array. Any query failure
		// drops to the catch and returns an empty array, not a partial list.
		Vector<String> stores = new Vector<String>();
		String ret[] = new String[0];
		try 
		{
		    if (tableList != null) 
		    {
		    	for (String table : tableList) 
		    	{
		    		if (StrUtils.isEmpty(table))
		    			continue;
		    		
		    		// Single tables have no storage column, so their one fixed storage name is
		    		// reported even when the table holds no rows. Shared tables report only names
		    		// present in at least one row.
		    		if (isSingleTable(table))
		    			stores.add(getStorageFromSingleTable(table));
		    		else
		    			getRecordStores(table, stores);
		    	}
		    	ret = new String[stores.size()];
		    	stores.copyInto(ret);
		    }
		}
		catch (Exception ex) 
		{
            ret = new String[0];
			SysLog.add(ex, "RecStoreUtils.listRecordStores");
		}
		return ret;
	}

    private static void getRecordStores(String table, Vector<String> stores)
	{
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            // The distinct flag makes the query return each storage name once. A table holding 10
            // rows spread over 2 storages adds 2 names.
            cursor = db.query(true, table, 
                              new String[] {COLUMN_STORAGE}, 
                              null, null, null, null, null, null);
            if (cursor.moveToFirst())
            {
                int idxStorage = cursor.getColumnIndex(COLUMN_STORAGE);
                do
                {
                	String s = cursor.getString(idxStorage);
                    stores.add(s);
                }
                while (cursor.moveToNext());
            }
        }
        finally 
        {
            if (cursor != null)
                cursor.close();
        }
	}
	
    public static boolean recordStoreExists(String storageName)
    {
        // Existence means at least one row, so a storage emptied by removeAllRecords counts as
        // missing here.
        return getNumRecords(storageName) > 0;
    }

    /**
     * Does the same delete as removeAllRecords but returns no result. Errors are only logged.
     */
    public static void deleteRecordstore(String storageName)
    {
        if (StrUtils.isEmpty(storageName))
            return;
        
        try
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            clearStore(db, storageName);
        }
        catch (Exception e)
        {
            SysLog.add(e, "deleteRecordstore");
        }
    }

    /**
     * Returns true when the delete ran without an exception, even if the storage had no rows.
     */
    public static boolean removeAllRecords(String storageName)
    {
    	if (StrUtils.isEmpty(storageName))
    		return false;
    	
        try 
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            clearStore(db, storageName);
            return true;
        }
        catch (Exception e)
        {
            SysLog.add(e, "removeAllRecords");
        }
        return false;
    }
    
    public static int getNumRecords(String storageName) 
    {
    	if (StrUtils.isEmpty(storageName))
    		return 0;
    	
    	String table = getCurTable(storageName);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            // A single table holds only one storage, so its whole row count is used. Other tables
            // count only rows whose storage column matches the name. Any failure gives 0, the same
            // as an empty storage.
            if (isSingleTable(table))
                cursor = db.rawQuery(String.format(COUNT_SQL_FORMAT, table), null);
            else
                cursor = db.rawQuery(String.format(COUNT_SQL_WITH_CONDITION, table), new String[] { storageName });
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "RecStoreUtils.getNumRecords");
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }
    
    public static int getStorageSize(String storageName)
    {
    	if (StrUtils.isEmpty(storageName))
    		return -1;
    	
    	String table = getCurTable(storageName);
        Cursor cursor = null;
        // Stays -1 for a blank name, a failed query or a storage with no rows. Only a found row
        // resets it to 0 before summing.
        int ret = -1;
        try
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_VALUE }, 
                                  null, 
                                  null, 
                                  null, 
                                  null, 
                                  null);
            else
                cursor = db.query(table,
                                  new String[] { COLUMN_VALUE },
                                  STORAGE_SELECTION,
                                  new String[] { storageName },
                                  null, null, null);
            if (cursor.moveToFirst())
            {
            	ret = 0;
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                do
                {
                	// Adds each value's byte length, e.g. two rows of 3 and 5 bytes give 8.
                	ret += cursor.getBlob(idxValue).length;
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            SysLog.add(ex, "getStorageSize");
        }
        finally 
        {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }
    
    /**
     * Returns every value of the storage in the order SQLite returns them, since no ORDER BY is
     * given. On failure the lines read so far are returned.
     */
    public static Vector<String> readTextStorage(String storageName)
    {
    	Vector<String> lines = new Vector<String>();
    	if (StrUtils.isEmpty(storageName))
    		return lines;
    	
    	String table = getCurTable(storageName);
        Cursor cursor = null;
        try 
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_VALUE }, 
                                  null, 
                                  null, 
                                  null, 
                                  null, 
                                  null);
            else
                cursor = db.query(table,
                              new String[] { COLUMN_VALUE }, 
                              STORAGE_SELECTION, 
                              new String[] { storageName }, 
                              null, 
                              null, 
                              null);
            if (cursor.moveToFirst()) 
            {
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                do 
                {
                    String str = cursor.getString(idxValue);
                    lines.add(str);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex) 
        {
            SysLog.add(ex, "readTextStorage");
        }
        finally 
        {
            if (cursor != null)
                cursor.close();
        }
        return lines;
    }

    /**
     * Replaces the storage's whole content. The clear and all inserts share one transaction, so an
     * exception rolls back to the old rows and returns false.
     */
    public static boolean writeTextStorage(String storageName, Vector<String> lines) 
    {
        if (StrUtils.isEmpty(storageName) || lines == null)
            return false;
        
        String table = getCurTable(storageName);
        try 
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            db.beginTransaction();
            try 
            {
                // The old rows are removed before inserting, so calling this with an empty vector
                // leaves the storage empty.
                clearStore(db, storageName);
                ContentValues values;
                for (String line : lines) 
                {
                	// Blank lines are dropped, so three lines with one empty store two rows.
                	if (StrUtils.isEmpty(line))
                		continue;
                    values = new ContentValues();
                    // Only shared tables get the storage column. Single-table rows are identified
                    // by their table alone.
                    if (!isSingleTable(table))
                        values.put(COLUMN_STORAGE, storageName);
                    values.put(COLUMN_VALUE, line);
                    db.insert(table, null, values);
                }
                db.setTransactionSuccessful();
            }
            finally 
            {
                db.endTransaction();
            }
            return true;
        }
        catch (Exception e) 
        {
            SysLog.add(e, "writeTextStorage");
        }
        return false;
    }


    /**
     * Adds one row to the storage without touching its existing rows. Blank text is ignored.
     */
    public static void appendToTextStorage(String storageName, String text) 
    {
        if (StrUtils.isEmpty(storageName) || StrUtils.isEmpty(text))
            return;
        
        String table = getCurTable(storageName);
        ContentValues values = new ContentValues();
        if (!isSingleTable(table))
            values.put(RecStoreUtils.COLUMN_STORAGE, storageName);
        values.put(RecStoreUtils.COLUMN_VALUE, text);
        // event records start with their timestamp
        if (table.equals(TABLE_EVENT_STORE)) {
            // For event_store the text before the first '|' becomes the time column, e.g.
            // "12345|X" stores time 12345. This parse sits outside the try, so a non-numeric first
            // field throws NumberFormatException to the caller.
            String tmpArr[] = StrUtils.split(text, SEPARATOR);
            if (tmpArr.length > 0) {
                values.put(RecStoreUtils.COLUMN_TIME, Long.valueOf(tmpArr[0]));
            }
        }
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            db.insert(table, null, values);
        }
        catch (Exception ex) 
        {
            // Skips logging when the failing storage is the one SysLog reports, so a failed write
            // is not reported into that same storage.
            if (!storageName.equals(SysLog.getStorageName()))
                SysLog.add(ex, "appendToTextStorage");
        }
    }

    /**
     * Replaces the storage with exactly one row holding the bytes. The clear and insert share one
     * transaction.
     */
    public static boolean writeBinaryStorage(String storageName, byte[] bytes)
    {
    	if (StrUtils.isEmpty(storageName) || bytes == null)
    		return false;
    	
    	String table = getCurTable(storageName);
        try 
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            db.beginTransaction();
            try 
            {
                clearStore(db, storageName);
                ContentValues values = new ContentValues();
                if (!isSingleTable(table))
                	values.put(COLUMN_STORAGE, storageName);
                values.put(COLUMN_VALUE, bytes);
                db.insert(table, null, values);
                db.setTransactionSuccessful();
            }
            finally 
            {
                db.endTransaction();
            }
            return true;
        }
        catch (Exception e)
        {
            SysLog.add(e, "writeBinaryStorage");
        }
        return false;
    }

    public static byte[] readBinaryStorage(String storageName)
    {
    	if (StrUtils.isEmpty(storageName))
    		return null;
    	
    	String table = getCurTable(storageName);
        Cursor cursor = null;
        byte[] bytes = null;
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_VALUE }, 
                                  null, null, null, null, null);
            else
                cursor = db.query(table, 
                              new String[] { COLUMN_VALUE }, 
                              STORAGE_SELECTION, 
                              new String[] { storageName }, 
                              null, null, null);
            // Only the first returned row is read, with no ORDER BY. A storage written by
            // writeBinaryStorage has just that one row.
            if (cursor.moveToFirst()) 
            {
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                bytes = cursor.getBlob(idxValue);
            }
        }
        catch (Exception ex) 
        {
            SysLog.add(ex, "readBinaryStorage");
        }
        finally 
        {
            if (cursor != null)
                cursor.close();
        }
        return bytes;
    }
        
    /**
     * Deletes the row with the lowest _id in the storage and returns how many rows went, 0 or 1.
     * For event storages this can differ from the row getOldestTextRecord returns, which sorts by
     * time first.
     */
    public static int deleteFirstTextRecord(String storageName) {
        if (StrUtils.isEmpty(storageName))
            return 0;
        
        String table = getCurTable(storageName);
        Cursor cursor = null;
        int ret = 0;
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_ID, COLUMN_VALUE }, 
                                  null, 
                                  null, 
                                  null, 
                                  null, 
                                  String.format(STORAGE_ORDER_ASC, COLUMN_ID));
            else
                cursor = db.query(table,
                              new String[] { COLUMN_ID, COLUMN_VALUE }, 
                              STORAGE_SELECTION, 
                              new String[] { storageName }, 
                              null, 
                              null, 
                              String.format(STORAGE_ORDER_ASC, COLUMN_ID));
            if (cursor.moveToFirst()) {
                int idxId = cursor.getColumnIndex(COLUMN_ID);
                long id = cursor.getLong(idxId);
                
                // The delete matches on _id alone, which is the primary key, so it removes exactly
                // the row just found.
                ret = db.delete(table, RECORD_SELETION, new String[] { String.valueOf(id) });
            }
        }
        catch (Exception ex) {
            SysLog.add(ex, "getOldestRecord");
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    public static String getOldestTextRecord(String storageName) {
        if (StrUtils.isEmpty(storageName))
            return null;
        
        String table = getCurTable(storageName);
        Cursor cursor = null;
        String ret = null;
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            // Event rows are ordered by time and then by id ascending, other rows by id alone, so
            // the first row is the oldest. Rows with equal times come out in insertion order.
            String order = sortOrder(table, true);
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_ID, COLUMN_VALUE }, 
                                  null, 
                                  null, 
                                  null, 
                                  null, 
                                  order);
            else
                cursor = db.query(table,
                              new String[] { COLUMN_ID, COLUMN_VALUE }, 
                              STORAGE_SELECTION, 
                              new String[] { storageName }, 
                              null, 
                              null, 
                              order);
            if (cursor.moveToFirst()) {
                int idxId = cursor.getColumnIndex(COLUMN_ID);
                long id = cursor.getLong(idxId);
                
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                String value = cursor.getString(idxValue);
                
                // Prefixes the row id so the caller can pass it to deleteTextRecordById later,
                // e.g. id 42 and value "12345|X" give "42|12345|X".
                ret = String.valueOf(id) + String.valueOf(SEPARATOR) + value;
            }
        }
        catch (Exception ex) {
            SysLog.add(ex, "getOldestRecord");
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * Event rows sort by time and then id; the other tables have no time column and sort by id.
     */
    private static String sortOrder(String table, boolean asc) {
        // For event_store with asc true this gives "time,_id ASC". Other tables get "_id ASC" or
        // "_id DESC".
        if (table.equals(TABLE_EVENT_STORE))
            return String.format(asc ? STORAGE_ORDER_2_ASC : STORAGE_ORDER_2_DESC, COLUMN_TIME, COLUMN_ID);
        return COLUMN_ID + (asc ? " ASC" : " DESC");
    }

    /**
     * Returns only the values, without ids, in the order from sortOrder. A blank name or a failed
     * query gives an empty or partial vector.
     */
    public static Vector<String> getAllSortedTextRecords(String storageName, boolean asc) {
        Vector<String> ret = new Vector<String>();
        if (StrUtils.isEmpty(storageName))
            return ret;

        String table = getCurTable(storageName);
        Cursor cursor = null;
        try {
            // For event records both orderings use time as the primary key and id as the
            // tie-breaker; other records sort by id alone. The flag reverses both keys together.
            String order = sortOrder(table, asc);
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            if (isSingleTable(table))
                cursor = db.query(table, 
                                  new String[] { COLUMN_VALUE }, 
                                  null, 
                                  null, 
                                  null, 
                                  null, 
                                  order);
            else
                cursor = db.query(table,
                              new String[] { COLUMN_VALUE }, 
                              STORAGE_SELECTION, 
                              new String[] { storageName }, 
                              null, 
                              null, 
                              order);
            if (cursor.moveToFirst()) {
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                do {
                    ret.add(cursor.getString(idxValue));
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex) {
            SysLog.add(ex, "getAllSortedRecords");
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }
    
    public static String getTextRecordById(String storageName, int id) {
        if (StrUtils.isEmpty(storageName) || id < 0)
            return null;
        
        String table = getCurTable(storageName);
        Cursor cursor = null;
        String ret = null;
        try {
            SQLiteDatabase db = RecStoreUtils.getInstance().getReadableDatabase();
            // Filters on _id only within the mapped table, not on the storage column. An id
            // belonging to another storage in the same shared table is still returned.
            cursor = db.query(table, 
                              new String[] { COLUMN_VALUE }, 
                              RECORD_SELETION, 
                              new String[] { String.valueOf(id) }, 
                              null, 
                              null, 
                              null);
            if (cursor.moveToFirst()) {
                int idxValue = cursor.getColumnIndex(COLUMN_VALUE);
                ret = cursor.getString(idxValue);
            }
        }
        catch (Exception ex) {
            SysLog.add(ex, "getTextRecordById");
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }
    
    /**
     * Update the record with the particular ID to the new name and value
     * @param id				- the ID of the record to be updated
	 * @param toStorageName		- the new storage name of the record
	 * @param value				- the new value of the record
	 */
	public static void updateRecordStorageNameAndValue(int id, String toStorageName, String value) 
	{
    	if (StrUtils.isEmpty(toStorageName))
    		return;
    	
    	// The table comes from the new name, and the row is looked up by id in that table. A
    	// record can therefore only be moved between storages that map to the same table.
    	String table = getCurTable(toStorageName);
        try 
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            db.beginTransaction();
            try 
            {
                ContentValues values = new ContentValues();
                if (!isSingleTable(table))
                	values.put(COLUMN_STORAGE, toStorageName);
                values.put(COLUMN_VALUE, value);
                
                // The time column is parsed again from the new value, as in appendToTextStorage.
                // Here the parse is inside the try, so a bad number is logged and the transaction
                // ends without any change.
                if (table.equals(TABLE_EVENT_STORE))
                {
	                String tmpArr[] = StrUtils.split(value, SEPARATOR);
	                if (tmpArr.length > 0)
	                	values.put(RecStoreUtils.COLUMN_TIME, Long.valueOf(tmpArr[0]));
                }

                // If no row has this id, nothing changes and nothing is reported.
                db.update(table, values, RECORD_SELETION, new String[] { String.valueOf(id) });
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        catch (Exception e)
        {
            SysLog.add(e, "updateRecordStorageNameAndValue");
        }
	}

 
    /**
     * Remove a record from the specified storage
     * @param storageName	The name of the storage
     * @param id   			The ID of the record
     * @return 			True if the operation was successful
     */
	public static boolean deleteTextRecordById(String storageName, int id) 
	{
        if (StrUtils.isEmpty(storageName) || id < 0)
        	return false;
        
        String table = getCurTable(storageName);
        boolean ret = false;
        try
        {
            SQLiteDatabase db = RecStoreUtils.getInstance().getWritableDatabase();
            // Returns true only when a row was actually removed, so a missing id gives false.
            int count = db.delete(table, RECORD_SELETION, new String[] { String.valueOf(id) });
            if (count > 0)
            	ret = true;
        }
        catch (Exception e)
        {
            SysLog.add(e, "deleteTextRecordById");
        }
        return ret;
	}

	/**
	 * Closes the shared helper's database. A later read or write call reopens it through
	 * SQLiteOpenHelper.
	 */
	public static void closeDatabase()
	{
		RecStoreUtils.getInstance().close();
	}
	
    // PRIVATE
    private static boolean clearStore(SQLiteDatabase db, String storageName) throws Exception {
        if (db == null || StrUtils.isEmpty(storageName))
            return false;
        
        String table = getCurTable(storageName);
        // A single table belongs to one storage, so all its rows are deleted. Shared tables lose
        // only the rows tagged with this name.
        if (isSingleTable(table))
            db.delete(table, null, null);
        else
            db.delete(table, STORAGE_SELECTION, new String[] { storageName });
        return true;
    }

	// Maps a storage name to the table holding its records
	private static String getCurTable(String storageName) {
		// Checks run in this order, so a prefix match for ap_data wins first. For example
		// "fmdata_1" becomes "FMDATA_1" and maps to ap_data, "HOSSent" maps to event_store, and
		// any name matching no rule falls through to record_store.
		return isAPDataTable(storageName) ? 
			TABLE_APP_DATA : 
			(isEventTable(storageName) ? 
					TABLE_EVENT_STORE : 
					(isSharedAVLTable(storageName) ?
						TABLE_SHARED_STORE :
						(isTripConfigTable(storageName) ?
							TABLE_TRIP_CONFIG :
							(isTripStopsTable(storageName) ?
							    TABLE_TRIP_STOPS :
							    TABLE_RECORD_STORE))));
	}

    /**
     * The prefix check ignores case, and a null name becomes an empty string through notNullStr.
     */
    private static boolean isAPDataTable(String storageName) {
        String s = StrUtils.notNullStr(storageName).toUpperCase();
        return s.startsWith("FMDATA") || s.startsWith("ENGDATA") || s.startsWith("EVDATA") || s.startsWith("SLDATA") || s.startsWith("DBGDATA");
    }

    /**
     * Only exact, case-sensitive names map to event_store, unlike the prefix rule for ap_data.
     */
    private static boolean isEventTable(String storageName) {
        return SFN_TOSEND.equals(storageName) || SFN_SENT.equals(storageName) || SFN_TOGEOTAG.equals(storageName);
    }
    
    private static boolean isSharedAVLTable(String storageName) {
    	return SFN_SHARED_AVL.equals(storageName);
    }
    
    private static boolean isTripConfigTable(String storageName) {
        return SFN_TRIP_CONFIG.equals(storageName);
    }
    
    private static boolean isTripStopsTable(String storageName) {
        return SFN_TRIP_STOPS.equals(storageName);
    }
    
    // Single tables hold one storage only and have no storage column
    private static boolean isSingleTable(String table) 
    {
    	return table.equals(TABLE_SHARED_STORE) || table.equals(TABLE_TRIP_CONFIG) || table.equals(TABLE_TRIP_STOPS);
    }
    
    /**
     * Reverses getCurTable for the three single tables, e.g. trip_stops gives "TripStops". Any
     * other table gives "".
     */
    private static String getStorageFromSingleTable(String table)
    {
    	return table.equals(TABLE_SHARED_STORE) ?
    			SFN_SHARED_AVL :
    			(table.equals(TABLE_TRIP_CONFIG) ? 
    					SFN_TRIP_CONFIG : 
    					(table.equals(TABLE_TRIP_STOPS) ?
    							SFN_TRIP_STOPS :
                                ""));
    }
    
    /**
     * All drops run in one transaction, so either every listed table is removed or none is.
     */
    private static void dropStorage(SQLiteDatabase db)
    {
        db.beginTransaction();
        try 
        {
            for (String table : tableList) 
            {
                if (StrUtils.isEmpty(table))
                	continue;
                db.execSQL(String.format(DROP_SQL_FORMAT, table));
            }
            db.setTransactionSuccessful();
        }
        finally 
        {
            db.endTransaction();
        }
    }
}
