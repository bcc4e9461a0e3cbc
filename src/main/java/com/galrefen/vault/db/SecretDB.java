/*
 * Opens the database file at Common.DB_PATH and creates the filedetails table with an
 * auto-increment ID and eleven text columns, in the order QueryDB reads by index. On a version
 * change it only tries to copy a database file to external storage; the table is left unchanged.
 */
package com.galrefen.vault.db;

import static com.galrefen.vault.db.TableDB.TB_FILE_DETAIL.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.galrefen.vault.support.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class SecretDB extends SQLiteOpenHelper {
	Context con = null;

	public SecretDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is ignored, so every instance opens Common.DB_PATH.
		super(context, Common.DB_PATH, factory, version);
		con = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS keeps onCreate from failing on a file that already has the table.
		String createTableImageDetail = "CREATE TABLE IF NOT EXISTS " + NAME
				+ "(" 
				+ CL_1_FILE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CL_2_FILE_NAME
				+ " TEXT, "
				+ CL_3_FILE_TYPE
				+ " TEXT, "
				+ CL_4_FILE_EXT
				+ " TEXT, "
				+ CL_5_FILE_ACTIVE
				+ " TEXT, "
				+ CL_6_FILE_DATE
				+ " TEXT, "
				+ CL_7_FILE_MODIFIED_DATE
				+ " TEXT, "
				+ CL_8_ORIGINAL_FILE_URL
				+ " TEXT, "
				+ CL_9_FILE_DATA
				+ " TEXT, "
				+ CL_10_FILE_SIZE
				+ " TEXT, "
				+ CL_11_FILE_FOLDER_NAME
				+ " TEXT, "
				+ CL_12_APP_FILE_URL + " TEXT)";

		db.execSQL(createTableImageDetail);
	}

	/**
	 * Copies databases/<databaseName> from the app's data directory to Common.DB_PATH under
	 * external storage, only when that storage is writable. Any error is swallowed; the files are
	 * closed either way.
	 */
	@SuppressWarnings("resource")
	public void exportDatabse(String databaseName) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			if (sd.canWrite()) {
				String currentDBPath = "//data//" + con.getPackageName()
						+ "//databases//" + databaseName;
				String backupDBPath = Common.DB_PATH;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					try (FileChannel src = new FileInputStream(currentDB)
							.getChannel();
						 FileChannel dst = new FileOutputStream(backupDB)
							.getChannel()) {
						dst.transferFrom(src, 0, src.size());
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// Any version change only copies the file named "secret.db" and swallows errors; no
			// schema change is made.
			exportDatabse("secret.db");
		} catch (Exception e) {
		}
	}
}
