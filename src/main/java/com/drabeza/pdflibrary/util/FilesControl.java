package com.drabeza.pdflibrary.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class with methods to manage files into private directories of the app.<br />
 * <br />
 * You must use the mode of save depending on the situation of your need. If 
 * you have to use the internal memory use the {@link Mode#INTERNAL} and if you
 * will use the SD card, the {@link Mode#EXTERNAL} mode.
 * 
 * @see DataCacheDir
 * @see Mode
 * 
 * */
public class FilesControl {

    private static final String TAG = "FilesControl";

    private File cacheDir;

    /**
     * Default subdirectory; the three-argument constructor replaces it with the DataCacheDir name.
     */
    private String DATA_CACHE_DIR = "offlineData";

    private Context mContext;

    /**
     * Modes to save the files into the cache dir of the application.
     * */
    public enum Mode {
        INTERNAL, EXTERNAL
    }

    /**
     * Define the subdirs of cacheDir dependending of the type of files that you
     * will store.
     * */
    public enum DataCacheDir {

        OFFLINE_EDITALS("offed"), OFFLINE_FILES(""), OFFLINE_TEMP_FILES("temp");

        private String dirName;

        DataCacheDir(String dirName) {
            this.setDirName(dirName);
        }

        public String getDirName() {
            return dirName;
        }

        /**
         * Enum constants are shared, so this changes the name for every user of the constant.
         */
        public void setDirName(String dirName) {
            this.dirName = dirName;
        }
    }

    public FilesControl(Context context, Mode mode) {
        mContext = context;
        initFolders(mode);
    }

    public FilesControl(Context context, Mode mode, DataCacheDir cacheDir) {
        mContext = context;
        DATA_CACHE_DIR = cacheDir.getDirName();
        initFolders(mode);
    }

    /**
     * Checks whether the cache directory has more free space than the given
     * length.
     * 
     * @param fileLength
     *            the length of the file.
     * */
    public boolean hasAvailableSpace(int fileLength) {
        // Strictly less: a file exactly as large as the free space reports false.
        return fileLength < getFreeSpace();
    }

    /**
     * @return The size in bytes of the free space of the cache directory, 0 if
     *         there is no cache directory.
     * */
    public long getFreeSpace() {
        long size = 0;
        if (cacheDir != null) {
            StatFs statFs = new StatFs(cacheDir.getPath());
            // Both factors are widened before multiplying: 4096-byte blocks times 1,000,000 blocks
            // is 4,096,000,000, beyond the int range.
            size = (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
        }
        return size;
    }

    /**
     * @return The size in bytes of the total space of the cache directory, 0
     *         if there is no cache directory.
     * */
    public long getTotalSpace() {
        long size = 0;
        if (cacheDir != null) {
            StatFs statFs = new StatFs(cacheDir.getPath());
            size = (long)statFs.getBlockSize() * (long)statFs.getBlockCount();
        }
        return size;
    }

    /**
     * Method that returns the path of the cache dir of the application.
     * 
     * @return The internal or external folder that the application will use.
     * */
    public String getCacheDirPath() {
        return cacheDir.getAbsolutePath();
    }

    /**
     * Method that returns an array with the name of all files stored into the
     * internal or external memory of the device, depending on the mode you pass
     * on the constructor.
     * 
     * @return The array of the name of files, null in case of error.
     * */
    public String[] getAllFiles() {
        // File.list returns null on I/O error or when cacheDir is not a directory.
        return cacheDir.list();
    }

    /**
     * This method will remove all entries in the cache dir of the application.
     * */
    public void deleteAllOfflineData() {
        String[] results = cacheDir.list();
        if (results == null) {
            return;
        }
        int counter = 0;
        // Only top-level entries are handled; File.delete fails on non-empty subdirectories, so
        // they stay and are not counted.
        for (String fileName : results) {
            try {
                Log.i("cache", "file in cache: " + fileName);
                File cacheFile = new File(cacheDir, fileName);
                if (cacheFile.exists()) {
                    if (cacheFile.delete()) {
                        counter++;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG,
                        "Exception deleting file " + fileName + ": "
                                + ex.getCause());
            }
        }
        // counter holds successful deletions only.
        Log.i(TAG, "Deleted " + counter + " files from cache diretory.");
    }

    /**
     * This method checks if a file with the <code>fileName</code> already
     * exists into the cache dir of the application.
     * 
     * @param fileName
     *            The name of the file to find.
     * 
     * @return true if the file exists, false otherwise.
     * */
    public boolean checkFileExistence(final String fileName) {
        String[] results = cacheDir.list();
        if (results == null) {
            return false;
        }
        boolean exists = false;
        for (String file : results) {
            try {
                File cacheFile = new File(cacheDir, file);
                // Exact, case-sensitive name match.
                if (cacheFile.exists() && file.equals(fileName)) {
                    exists = true;
                    break;
                }
            } catch (Exception ex) {
                Log.e(TAG,
                        "Exception on file info" + file + ": "
                                + ex.getCause());
            }
        }
        return exists;
    }

    /**
     * Method that is used to check if the cache directory contains files,
     * avoiding open the directory.
     * 
     * @return True if the directory is empty or false if the directory have
     *         files.
     * */
    public boolean isEmpty() {
        String[] results = cacheDir.list();
        return results == null || results.length == 0;
    }

    /**
     * Get an existing cache file, matching the given file name.
     * 
     * @return The desired file if it exists, null otherwise.
     * */
    public File getFile(String fileName) {
        System.out.println("search for file in " + cacheDir.getAbsolutePath());
        File file = null;
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return null;
        }
        // Returns the first entry whose name equals fileName.
        for (File tmpFile : files) {
            if (tmpFile.exists() && tmpFile.getName().equals(fileName)) {
                file = tmpFile;
                break;
            }
        }
        return file;
    }

    /**
     * Find a temporary file in the temporary files directory matching the given
     * file name.
     * 
     * @param fileName
     *            The file name that will be searched for.
     * @return The file if it exists, null otherwise.
     */
    public File checkForTempFile(String fileName) {
        // The temp directory is a sibling of cacheDir under the same parent, e.g. parent/temp.
        File tempFileDir = new File(cacheDir.getParent()
            .concat(File.separator)
                .concat(DataCacheDir.OFFLINE_TEMP_FILES.getDirName()));
        File[] listFiles = tempFileDir.listFiles();
        // A missing temp directory lists as null and yields null.
        if (listFiles != null) {
            for (File tmpFile : listFiles) {
                if (tmpFile.exists() && tmpFile.getName().equals(fileName)) {
                    return tmpFile;
                }
            }
        }
        return null;
    }

    /**
     * Move a file in the cache directory to its destination directory.
     * 
     * @param fileName
     *            The name of the file to be moved.
     * @return True if the file move worked, false otherwise.
     */
	public boolean moveFile(String fileName) {		
		boolean success = false;
		File file = getFile(fileName);
		if(file != null){
			String destinationPath;
			// Names starting with "calendar" go to the OFFLINE_EDITALS sibling directory; all
			// others go to the OFFLINE_FILES one.
			if(fileName.startsWith("calendar")){
				destinationPath = cacheDir.getParent().concat(File.separator).concat(DataCacheDir.OFFLINE_EDITALS.getDirName()).concat(File.separator).concat(fileName);
			}else{
				destinationPath = cacheDir.getParent().concat(File.separator).concat(DataCacheDir.OFFLINE_FILES.getDirName()).concat(File.separator).concat(fileName);				
			}
			File newFilePath = new File(destinationPath);
			// renameTo returns false when the destination directory does not exist or the move
			// crosses file systems.
			success = file.renameTo(newFilePath);
		}
		return success;
	}

    /**
     * Removes a file from the cache dir of the application, identified by the
     * <code>fileName</code>.
     * 
     * @param fileName
     *            The name of the file to be deleted.
     * 
     * @return true if the file was deleted, false otherwise, also when the
     *         file does not exist.
     * @see #checkFileExistence(String)
     * */
    public boolean deleteFile(String fileName) {
        File file = new File(cacheDir, fileName);
        // Also false when the file does not exist.
        return file.delete();
    }

    /**
     * Return a new file reference with the given name in the cache folder,
     * without creating it on disk.
     */
    public File createNewEmptyFileOnDir(String fileName) {
        return new File(cacheDir, fileName);
    }

    /**
     * Method that creates a file on the cache dir of the application and saves
     * the given stream onto the file.
     * 
     * @param readedFile
     *            The stream with the content of the file.
     * @param customName
     *            The name that must have the file to be saved, with the
     *            extension included.
     * */
    public void createAndSaveOnFile(InputStream readedFile, String customName) throws IOException {
        // Overwrites any file with the same name; readedFile stays open and belongs to the
        // caller.
        File file = new File(cacheDir, customName);
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                // Copies in 1 KiB chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = readedFile.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            } finally {
                os.close();
            }
        } catch (IOException ex) {
            Log.e(TAG, "IOException: " + ex.getCause());
            // A partial copy is not left to be taken for the saved file.
            file.delete();
            throw ex;
        }
    }

    private void initFolders(Mode mode) {
        switch (mode) {
        case INTERNAL:
            String dir = mContext.getFilesDir().getAbsolutePath();
            cacheDir = new File(dir, DATA_CACHE_DIR);
            // Registered for deletion at normal VM exit; File.delete only removes a directory that
            // is empty by then.
            cacheDir.deleteOnExit();
            Log.i(TAG, "Internal memory folder created successfully.");
            break;
        case EXTERNAL:
            boolean externalMemory = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
            if (externalMemory) {
                dir = mContext.getExternalCacheDir().getAbsolutePath();
                cacheDir = new File(dir, DATA_CACHE_DIR);
                Log.i(TAG, "SD card folder created successfully.");
            } else {
                // Uses the internal cache directory itself, so DATA_CACHE_DIR is not appended in
                // this case.
                cacheDir = mContext.getCacheDir();
            }
            break;
        }

        if (!cacheDir.exists()) {
            // Creates missing parent directories too.
            cacheDir.mkdirs();
            Log.i(TAG, "Non existent dirs, now created.");
        }
    }
}
