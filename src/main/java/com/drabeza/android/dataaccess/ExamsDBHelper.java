package com.drabeza.android.dataaccess;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drabeza.android.utility.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for the database of exams. Deals with database creation, access and
 * querying
 * 
 * 
 */
public class ExamsDBHelper extends SQLiteOpenHelper {

	/**
	 * Path to store the database
	 */
	public static String DB_PATH;

	/**
	 * Handler to open and read the database
	 */
	private SQLiteDatabase _myExamsDB;

	/**
	 * Context of the activity that uses the helper
	 */
	private Context _context;

	/**
	 * Constructor for the db helper. Obtains the database path and initializes
	 * it
	 * 
	 * @param context
	 *            The context of the activity that the helper will be used
	 */
	public ExamsDBHelper(Context context) {
		super(context, Utils.getDatabaseName(context), null, 1);
		_context = context;
		String packageName = _context.getFilesDir().getPath();
		// Takes the parent of the files folder and appends databases, e.g. /data/data/pkg/files
		// gives /data/data/pkg/databases/. The path must contain "files" or subSequence throws.
		// The field is static, so each new helper overwrites it.
		DB_PATH = packageName.subSequence(0, packageName.lastIndexOf("files")-1) + "/databases/";
	}

	/**
	 * Verifies if the database already exists in the "databases" folder. If it
	 * doesn't it is copied from the assets
	 * 
	 * @param context
	 *            The context of the activity that the helper will be used
	 */
	public void createDataBase(Context context) {
		// the name is used internally here so it does not need to be passed as argument
		boolean dbExist = checkDataBase(); 
		if (!dbExist) {
			// copies the database from the assets into the default system path
			// and then opens it
			this.copyDataBase();
			// Opening through the helper checks the file's stored version against 1 and may call
			// onCreate or onUpgrade, which only log.
			this.getReadableDatabase();
		}
	}

	/**
	 * Verifies if there is a database in the application's database folder
	 * 
	 * @return true in case there is a database in the database folder, false
	 *         otherwise
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + Utils.getDatabaseName(_context);
			// Read-only without the create flag, so a missing file throws instead of being
			// created.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// this happens when the database doesn't exist
			e.printStackTrace();
		} finally {
			if (checkDB != null)
				checkDB.close();
		}
		// Any SQLiteException counts as a missing database, not only an absent file.
		return checkDB != null ? true : false;
	}

	/**
	 * Copies the database from the assets
	 * */
	private void copyDataBase() {
		// Failures are logged, the partial file is removed and the error is rethrown to the caller.
		try {
			// Opens the database in the assets (read-only)
			InputStream myInputStream = _context.getAssets().open(
					Utils.getDatabaseName(_context));
			// Path to the local database
			String outFileName = DB_PATH + Utils.getDatabaseName(_context);
			new File(DB_PATH).mkdirs();
			// Output stream to the local database
			OutputStream myOutput = new FileOutputStream(outFileName);
			// Byte transfer buffer
			byte[] buffer = new byte[1024];
			int length;
			// Writes the database in the assets to the local database
			while ((length = myInputStream.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			// Closes the streams
			myOutput.flush();
			myOutput.close();
			myInputStream.close();

		} catch (FileNotFoundException fnfe) {
			Log.i("ExamsDbHelper", "exams db file not in assets");
			fnfe.printStackTrace();
			new File(DB_PATH + Utils.getDatabaseName(_context)).delete();
			throw new RuntimeException(fnfe);
		} catch (IOException e) {
			Log.i("ExamsDbHelper", "exams db file not in assets");
			e.printStackTrace();
			new File(DB_PATH + Utils.getDatabaseName(_context)).delete();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Utility method to open a readable database
	 */
	public void openDataBase() {
		String myPath = DB_PATH + Utils.getDatabaseName(_context);

		try {
			// If this open fails, the file is copied but _myExamsDB stays unset until a later
			// call.
			_myExamsDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			e.printStackTrace();

			// database don't exists yet.
			this.copyDataBase();
		}
	}

	@Override
	public synchronized void close() {
		// _myExamsDB is set only by openDataBase, so it can still be null here.
		if (_myExamsDB != null)
			_myExamsDB.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No tables are created here. The content comes from the copied asset file.
		Log.i("DBHELPER", "exams table created with version: "
				+ db.getVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("DBHELPER", "on upgrade from " + oldVersion + " to " + newVersion);
	}

}
