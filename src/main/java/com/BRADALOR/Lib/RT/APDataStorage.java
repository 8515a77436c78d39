/*
 * Keeps data and debug files as named binary record stores and splits any payload larger than the
 * chunk limit into several stores of whole records. add writes a file directly or through
 * splitAndAdd, and get reads a store back and rebuilds the file from its name. fixTooBigFiles
 * applies the same split to stores already saved too large, deleting an original only when its
 * split succeeds. All state is static: the chunk limit, counts of sent files, and data and debug
 * counts cached by listFiles and reused by the counting methods.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class APDataStorage {
	private static int m_sentDataFilesCount=0;
	private static int m_sentMiscFilesCount=0;
	/**
	 * Largest store size in bytes before a file is split; setMaxChunkSize never lets it drop below
	 * 5000.
	 */
	private static int m_maxChunkSize=50000;
	/**
	 * Cached by listFiles and -1 until the first listing, so getCount(false) returns -2 before
	 * then.
	 */
	private static int m_cntData=-1;
	private static int m_cntDebug=-1;
	
	public static int getMaxChunkSize(){
		return m_maxChunkSize;
	}
	
	public static void setMaxChunkSize(int value){
		m_maxChunkSize=value;
		if (m_maxChunkSize < 5000){
			m_maxChunkSize=5000;
		}
	}
	
	/**
	 * Gives the stored count, the sent data files and all sent files, separated by slashes; the
	 * stored count relists the stores.
	 */
	public static String statString(){
		return String.valueOf(getCount(true))+
		"/" + m_sentDataFilesCount +
		"/" + (m_sentDataFilesCount + m_sentMiscFilesCount);
	}
	
	public static boolean isAPDataFile(String fn) {
		String s = StrUtils.notNullStr(fn).toUpperCase(); 
		return s.startsWith("FMDATA") || s.startsWith("ENGDATA") || s.startsWith("EVDATA");
		}
	
	public static boolean isAPDebugFile(String fn) {
		String s = StrUtils.notNullStr(fn).toUpperCase(); 
		return s.startsWith("SLDATA") || s.startsWith("DBGDATA");
		}

	/**
	 * Returns only names with a data or debug prefix; other stores, including those with the
	 * "MSCData" prefix, are skipped.
	 */
	public static Vector<String> listFiles(){
		Vector<String> files= new Vector<String>();
		int cntData = 0;
		int cntDebug = 0;
		try{
			String[] list = RecStoreUtils.listRecordStores();
			if (list != null) {
				for (int i = 0; i < list.length; i++) {
					String fn = list[i];
					boolean isData = isAPDataFile(fn);
					boolean isDebug = isAPDebugFile(fn);
					cntData += isData ? 1 : 0;
					cntDebug += isDebug ? 1 : 0;
					if (isData || isDebug) {
						files.addElement(list[i]);
					}
				}

			}
		}
	
		catch(Exception e){
			SysLog.add(e,"APDSD.listFiles");
			}
		// Counts are cached even after an exception, holding whatever was counted up to that
		// point.
		m_cntData = cntData;
		m_cntDebug = cntDebug;
		return files;
		}
	
	public static int getCount(boolean refresh){
		return refresh ? 
				listFiles().size() : 
					m_cntData + m_cntDebug;
		}
	
	public static int getDataCount(boolean refresh){
		if (refresh) {
			listFiles();
			}
		return m_cntData;
		}
	
	public static int getDebugCount(boolean refresh){
		if (refresh) {
			listFiles();
			}
		return m_cntDebug;
		}
	
	public static int usedSpace(){
		int ret = 0;
		try{
			Vector<String> fileNames=listFiles();
			Enumeration<String> e=fileNames.elements();
			while( e.hasMoreElements() ){
				String name=e.nextElement();
				ret+=RecStoreUtils.getStorageSize(name);
			}
		}
		catch(Exception e){
			SysLog.add(e,"usedSpace");
		}
		return ret;
	}
	
	public static boolean add(APDataFile dataFile){
		boolean ret=false;
		if (dataFile != null){
			try{
				if ( ! StrUtils.isEmpty(dataFile.getFileName())){
					// A payload of exactly the chunk size is still written whole.
					if ( dataFile.getSize() > getMaxChunkSize()){
						ret=splitAndAdd(dataFile);
					}
					else{
						ret=RecStoreUtils.writeBinaryStorage(
								dataFile.getFileName(),
								dataFile.getData()
								);
					}
				}
			}
			catch(Exception e){
				SysLog.add(e,"APDataStorage.add");
			}
		}
		return ret;
	}
	
	public static APDataFile get(String fileName){
		APDataFile ret=null;
		try{
			byte[] bytes = RecStoreUtils.readBinaryStorage(fileName);
			ret=new APDataFile(fileName,bytes);
		}
		catch(Exception e){
			SysLog.add(e,"APDS.get");
		}
		return ret;
	}

	public static void del(String fileName){
		RecStoreUtils.deleteRecordstore(fileName);
	}

	public static void incSentFilesCount(String fileName){
		String u = fileName.toUpperCase();
		// Matches anywhere in the name, not only at the start as isAPDebugFile does.
		if (	u.indexOf("DBGDATA") >= 0 ||
				u.indexOf("SLDATA") >= 0
			){
			m_sentMiscFilesCount++;
		}
		else{
			m_sentDataFilesCount++;
		}
	}
	
	public static int getSentDataFilesCount(){
		return m_sentDataFilesCount;
	}
	
	public static int getSentMiscFilesCount(){
		return m_sentMiscFilesCount;
	}
	
	public static int fixTooBigFiles(){
		int ret=0;
		try{
			Vector<String> fileNames=listFiles();
			Enumeration<String> e=fileNames.elements();
			while( e.hasMoreElements() ){
				String fileName=e.nextElement();
				int size=RecStoreUtils.getStorageSize(fileName);
				if ( size > getMaxChunkSize() ){
					// Load the file
					APDataFile dfile = get(fileName);
					// The original is deleted and counted only when splitAndAdd reports success.
					if  (
							dfile != null &&
							splitAndAdd(dfile)
						){
						del(fileName);
						ret++;
					}
				}
			}
		}
		catch(Exception e){
			SysLog.add(e,"fixTooBigFiles");
		}
		return ret;
	}
	
	private static boolean splitAndAdd(APDataFile dfile){
		return splitAndAdd(dfile,dfile.getHeaderSize(),dfile.getRecordSize());
		}
		
	
	private static boolean splitAndAdd(APDataFile dfile, int headerSize, int recordSize){
		boolean ret=true;
		try{
			int iteration=0;
			// Parts hold whole records: with the default limit 50000, header 15 and record 28,
			// maxRecords is 49985/28 = 1785 and maxDataSize is 49980. Because the limit is at
			// least 5000 and records are at most 100 bytes, maxDataSize is never zero.
			int maxRecords=(getMaxChunkSize()-headerSize)/recordSize;
			int maxDataSize=maxRecords*recordSize;
			int dataSize=dfile.getSize()-headerSize;
			int currentOffset=0;
			int leftSize=dataSize-currentOffset;
			// Example: 120000 data bytes give parts of 49980 and 49980 in the loop, then 20040
			// after it; any trailing partial record goes into the last part.
			while ( leftSize > maxDataSize ){
				// If a part fails, the parts already written stay in storage.
				if ( buildPartFile(
						dfile,
						currentOffset,
						maxDataSize,
						headerSize,
						iteration)
						){
					iteration++;
					currentOffset+=maxDataSize;
				}
				else{
					// Error on creating the copy
					return false;
				}
				// Sync ..
				leftSize=dataSize-currentOffset;
			}
			if (leftSize > 0){
				ret=buildPartFile(
					dfile,
					currentOffset,
					leftSize,
					headerSize,
					iteration);
			}
		}
		catch(Exception e){
			SysLog.add(e,"splitAndAdd");
		}
		return ret;
	}
	
	
	private static boolean buildPartFile(APDataFile dfile, int currentOffset, int dataSize, int headerSize, int iteration){
		boolean ret=false;
		try{
			// Each part repeats the original header, then holds the slice of records found at
			// currentOffset after that header.
			byte[] bytes=new byte[headerSize+dataSize];
			// 1. Copy the header
			GenUtils.byteArrayCopy(
					dfile.getData(),
					0,
					bytes,
					0,
					headerSize
					);
			// 2. Copy the data
			GenUtils.byteArrayCopy(
					dfile.getData(),
					headerSize+currentOffset,
					bytes,
					headerSize,
					dataSize
					);
			// ... and store ...
			APDataFile partFile=new APDataFile(
					dfile.getFileType(),
					bytes,
					dfile.getTimestamp().getDateOffsetBySeconds(iteration+1)
					);
			// Each part's timestamp is the original one plus iteration+1 seconds, so the parts get
			// distinct names and none reuses the original name.
			ret=RecStoreUtils.writeBinaryStorage(
					partFile.getFileName(),
					partFile.getData()
					);
		}
		catch(Exception e){
			SysLog.add(e,"buildPartFile");
		}
		return ret;
	}
	
}
