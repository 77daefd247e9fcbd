package com.drabeza.android.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.drabeza.android.data.Lesson;
import com.drabeza.android.dataaccess.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class that Control files in SD Card.
 * 
 */
public class FilesControl {

	/** The m context. */
	private Context mContext;
	
	/** The cache dir. */
	private File cacheDir;
	
	/** The data_cache_dir. */
	private String DATA_CACHE_DIR = "offlineData";
	
	/** The Constant TAG. */
	private static final String TAG = "FilesControl";
	
	/**
	 * Instantiates a new files control.
	 *
	 * @param c the context
	 * @param m the storage mode
	 */
	public FilesControl(Context c, Mode m){

		mContext = c;
		
		initFolders(m);
	}
	
	/**
	 * Instantiates a new files control.
	 *
	 * @param c the context
	 * @param m the storage mode
	 * @param dirName the dir name
	 */
	public FilesControl(Context c, Mode m, DataCacheDir dirName){
		
		mContext = c;
		
		DATA_CACHE_DIR = dirName.getDirName();
		
		initFolders(m);
	}
	
	/**
	 * Verifies if space available is enough for a given file length.
	 *
	 * @param fileLength the file length
	 * @return true, if successful
	 */
	public boolean hasAvailableSpace(int fileLength){
		return fileLength < getFreeSpace();
	}
	
	/**
	 * Retrieves space available on mContext cache directory.
	 *
	 * @return the free space
	 */
	public long getFreeSpace(){
		
		long SDfreeSize = 0;
		
		if (cacheDir != null){
			
			StatFs stat = new StatFs(cacheDir.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getAvailableBlocks();
			SDfreeSize = blockSize * availableBlocks;
		}
		return SDfreeSize;
	}
	
	/**
	 * Gets total space available on mContext cache directory.
	 *
	 * @return the total space
	 */
	public long getTotalSpace(){
		
		long totalSize = 0;

		if (cacheDir != null){
			
			StatFs stat = new StatFs(cacheDir.getPath());
			@SuppressWarnings("deprecation")
			long blockSize = stat.getBlockSize();
			@SuppressWarnings("deprecation")
			long availableBlocks = stat.getBlockCount();
			totalSize = blockSize * availableBlocks;
		}		
		return totalSize;
	}
	
	/**
	 * Gets the cache dir path.
	 *
	 * @return the cache dir path
	 */
	public String getCacheDirPath(){
		
		return cacheDir.getAbsolutePath();
	}
	
	/**
	 * Gets the all files.
	 *
	 * @return the all files
	 */
	public String[] getAllFiles(){
		
		return cacheDir.list();
	}
	
	/**
	 * Delete all of the offline data from user SD Card.
	 */
	@SuppressLint("NewApi")
	public void deleteAllOfflineData(){
		
		String[] fileNames = cacheDir.list();
		if (fileNames == null) {
			return;
		}
		int counter = 0;
		
		for(String fileName: fileNames){
			try {
				File file = new File(cacheDir, fileName);
				if (Build.VERSION.SDK_INT >= 9) {
					file.setReadable(true);
				}else{
					try {
						Runtime.getRuntime().exec("chmod 777 " + file.getAbsolutePath());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (file.exists()){
					file.delete();
					
					//Identifica o ID da aula
					String resourceId = "";
					if (fileName.contains("pdf"))
						resourceId = fileName.substring(0, fileName.indexOf("pdf"));
					else if (fileName.contains("vid"))
						resourceId = fileName.substring(0, fileName.indexOf("vid"));
						
					//Deleta a informacao de aula baixada na persistencia.
					if (!resourceId.equals("")) {
						Lesson savedLesson = DBHelper.getInstance(mContext).getMyLesson(resourceId);
						savedLesson.setDownloaded("false");
						counter++;
						DBHelper.getInstance(mContext).saveMyLesson(savedLesson);	
					}					
				}
				
			} catch (Exception ex) {
				Log.e(TAG, "Exception deleting file " + fileName + ": "+ ex.getCause());
				ex.printStackTrace();
			}
		}
		Log.i(TAG, "Deleted "+counter+" files from cache diretory.");
	}
	
	/**
	 * Check file existence.
	 *
	 * @param fileName the file name
	 * @return true, if successful
	 */
	@SuppressLint("NewApi")
	public boolean checkFileExistence(String fileName){
		
		boolean containFile = false;
		String[] itemList = cacheDir.list();
		if (itemList == null) {
			return false;
		}
		
		for (String file : itemList) {
			try {		
										
				 File file2 = new File(cacheDir, file);
				 if (file2.exists() && file.equals(fileName)) {
					 containFile = true;
					 break;
				 }
			} catch (Exception ex) {
				Log.e(TAG, "Exception on file info" + file + ": " + ex.getCause());
			}			
		}
		
		return containFile;
	}
	
	/**
	 * Verify if mContext folder is empty.
	 *
	 * @return true, if is empty
	 */
	public boolean isEmpty()
	{
		String[] items = cacheDir.list();

		if (items == null || items.length == 0) {
			return true;	
		}else{
			return false;
		}
	}
	
	/**
	 * Gets a file object from SD Card.
	 *
	 * @param fileName the file name
	 * @return the file
	 */
	@SuppressLint("NewApi")
	public File getFile(String fileName){

		File[] files = cacheDir.listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			 if (file.exists() && file.getName().equals(fileName)) {
				 System.out.println("found file " + fileName + " in " + cacheDir.getAbsolutePath());
				 
				 if (Build.VERSION.SDK_INT > 8) {
					 file.setReadable(true, false);
				 }else{
					 try {
						 Runtime.getRuntime().exec("chmod 777 " + file.getAbsolutePath());
					 } catch (IOException e) {
						 e.printStackTrace();
					 }
				 }
				 return file;
				 
			 }			
		}
		
		System.out.println("no file " + fileName + " in " + cacheDir.getAbsolutePath());
		return null;
	}
	
	/**
	 * Check for temp file.
	 *
	 * @param fileName the file name
	 * @return the file
	 */
	@SuppressLint("NewApi")
	public File checkForTempFile(String fileName){

		File tempDir = new File(cacheDir.getParent().concat(File.separator).concat(DataCacheDir.OFFLINE_TEMP_FILES.getDirName()));
		File[] tempSubDirs = tempDir.listFiles();
		
		if( tempSubDirs != null ) {
			
			for ( File f : tempSubDirs ) {
				 if (f.exists() && f.getName().equals(fileName)) {
					 return f;				 
				 }			
			}
		}
		
		return null;
	}
	
	/**
	 * Move file from temp to user phone.
	 *
	 * @param fileName one of "idaula".pdf or "idaula".vid
	 * @return true, if successful
	 */
	@SuppressLint("NewApi")
	public boolean moveFile(String fileName){

		boolean result = false;
		File from = getFile(fileName);
		String toAux = cacheDir.getParent().concat(File.separator);
		File to = null;
		if (from != null) {
			if (fileName.startsWith("calendar")){
				toAux = toAux.concat(DataCacheDir.OFFLINE_EDITALS.getDirName()).concat(File.separator).concat(fileName);
				to = new File(toAux);
			} else{
				toAux = toAux.concat(DataCacheDir.OFFLINE_FILES.getDirName()).concat(File.separator).concat(fileName);
				to = new File(toAux);
			}
			
			if (Build.VERSION.SDK_INT > 8) {
				 to.setReadable(true, false);
			}else{
				try {
					Runtime.getRuntime().exec("chmod 777 " + to.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.out.println("Moved file from "+from.getAbsolutePath() + " to "+ to);
			result = from.renameTo(to);				
		}

		 	
		return result;
	}
	
	/**
	 * Delete file from cacheDir directory.
	 *
	 * @param fileName the file name
	 * @return true, if delete file
	 */
	public boolean deleteFile(String fileName){

		File file = new File(cacheDir, fileName);
		return file.delete();
	}
	
	/**
	 * Creates a new empty file on mContext cache directory.
	 *
	 * @param fileName the file name
	 * @return the file
	 */
	@SuppressLint("NewApi") public File createNewEmptyFileOnDir(String fileName){
		
		File file = new File(cacheDir, fileName);
		return file;
	}
	
	/**
	 * Creates a new file on mContext cache directory and saves data from inputStream
	 *
	 * @param inputStream the input stream
	 * @param fileName the file name
	 */
	@SuppressLint("NewApi")public void createAndSaveOnFile(InputStream inputStream, String fileName){

		OutputStream output = null;
		try {			
			File file = new File(cacheDir, fileName);		
			output = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];

			while ( (bytesRead = inputStream.read(buffer)) != -1 ) {
				output.write(buffer, 0, bytesRead);
			}

			output.flush();			
			output.close();

		} catch (IOException e) {
			Log.e(TAG, "IOException: "+e.getCause());
			e.printStackTrace();
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Inits the folders.
	 *
	 * @param m the storage mode
	 */
	@SuppressLint("NewApi") private void initFolders(Mode m){
		
		switch (m) {
		case INTERNAL:
			String cacheDirPath = mContext.getFilesDir().getAbsolutePath();
			cacheDir = new File(cacheDirPath, DATA_CACHE_DIR);
			cacheDir.deleteOnExit();
			break;
		case EXTERNAL:
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){ // Check if SD is mounted
				
				String extCacheDirPath = mContext.getExternalCacheDir().getAbsolutePath(); // Gets SDCard path

				cacheDir = new File(extCacheDirPath, DATA_CACHE_DIR);

				Log.i(TAG, "SD card folder created successfully.");

			}else{
				cacheDir = mContext.getCacheDir();
			}
		}
		if (!cacheDir.exists()){
			cacheDir.mkdirs();
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * The Enum Mode.
	 */
	public enum Mode {
	    
    	/** The internal. */
    	INTERNAL, 
    	/** The external. */
	    EXTERNAL;
	}
	
	/**
	 * The Enum DataCacheDir.
	 */
	public enum DataCacheDir{
    	
    	/** The offline editals. */
	    OFFLINE_EDITALS("offed"), OFFLINE_FILES(""), OFFLINE_TEMP_FILES("temp");
	    
	    /** The dir name. */
	    private String dirName;
	
	    /**
    	 * Instantiates a new data cache dir.
    	 *
    	 * @param dirName the dir name
    	 */
	    private DataCacheDir(String dirName) {
	        this.setDirName(dirName);
	    }
	    
		/**
		 * Gets the dir name.
		 *
		 * @return the dir name
		 */
		public String getDirName() {
	        return this.dirName;
	    }
	    
    	/**
    	 * Sets the dir name.
    	 *
    	 * @param dirName the new dir name
    	 */
    	public void setDirName(String dirName) {
	        this.dirName = dirName;
	    }

    }
}
