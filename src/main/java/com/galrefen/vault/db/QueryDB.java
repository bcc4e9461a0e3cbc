/*
 * Reads and writes the filedetails table, opening a fresh SecretDB helper in each method.
 * insertFile stores a FileBean as one row. getImageDetails and getFolderDetails turn rows filtered
 * by type, folder and active flag into beans. updateActiveImage and deleteImage match rows by
 * original file URL, and delete_all_breakin removes a whole type-and-folder group. Most methods
 * catch every exception, print it and return false or an empty list, so a failed query looks the
 * same as finding no rows.
 */
package com.galrefen.vault.db;

import static com.galrefen.vault.db.TableDB.DB_NAME;
import static com.galrefen.vault.db.TableDB.DB_VERSION;
import static com.galrefen.vault.db.TableDB.TB_FILE_DETAIL.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrefen.vault.bean.FileBean;
import com.galrefen.vault.bean.FolderBean;
import com.galrefen.vault.db.TableDB.TB_FILE_DETAIL;

import java.util.ArrayList;

public class QueryDB {

    /**
     * Returns true only when insert gives a row ID, meaning the result is not -1.
     */
    public boolean insertFile(Context con, FileBean fileBean) {
        boolean isInsert = false;
        // Each call builds its own helper and database handle rather than sharing one; name and
        // version come from TableDB.
        SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
        SQLiteDatabase mSqlitedb = secretDB.getWritableDatabase();
        try {
            ContentValues content_values = new ContentValues();
            content_values.put(CL_2_FILE_NAME, fileBean.getFile_name());
            content_values.put(CL_3_FILE_TYPE, fileBean.getFile_type());
            content_values.put(CL_4_FILE_EXT, fileBean.getFile_ext());
            content_values.put(CL_5_FILE_ACTIVE, fileBean.getFile_active());
            content_values.put(CL_6_FILE_DATE, fileBean.getFile_date());
            content_values.put(CL_7_FILE_MODIFIED_DATE, fileBean.getFile_modified_date());
            content_values.put(CL_8_ORIGINAL_FILE_URL, fileBean.getOrg_img_file_url());
            content_values.put(CL_9_FILE_DATA, fileBean.getFile_data());
            content_values.put(CL_10_FILE_SIZE, fileBean.getFile_size());
            content_values.put(CL_11_FILE_FOLDER_NAME, fileBean.getFile_folder_name());
            content_values.put(CL_12_APP_FILE_URL, fileBean.getApp_file_url());

            long id = mSqlitedb.insert(NAME, null, content_values);
            if (id == -1)
                isInsert = false;
            else
                isInsert = true;

        } catch (Exception e) {
            mSqlitedb.close();
            secretDB.close();
            e.printStackTrace();
            isInsert = false;
        } finally {
            mSqlitedb.close();
            secretDB.close();
        }

        return isInsert;
    }

    /**
     * Yields one FolderBean per matching file row, not one per distinct folder. Name and URL are
     * read by their place in the select list, size and date by column name.
     */
    public ArrayList<FolderBean> getFolderDetails(Context con, String fileType) {
        ArrayList<FolderBean> fileBeans = new ArrayList<>();
        try {
            SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
            SQLiteDatabase mSqlitedb = secretDB.getReadableDatabase();
            Cursor cursor = mSqlitedb.rawQuery("SELECT file_folder_name, app_file_url,file_size,file_modified_date FROM filedetails where file_type = ? ", new String[]{String.valueOf(fileType)});
            // The count check keeps an empty result from reading a row; moveToFirst followed by
            // do-while then visits every row once.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    FolderBean folder = new FolderBean();
                    folder.setFolderName(cursor.getString(0));
                    folder.setFolderFileUrl(cursor.getString(1));

                    folder.setFileSize(cursor.getString(cursor.getColumnIndex(CL_10_FILE_SIZE)));
                    folder.setFileModified(cursor.getString(cursor.getColumnIndex(CL_7_FILE_MODIFIED_DATE)));

                    fileBeans.add(folder);

                } while (cursor.moveToNext());
            }
            cursor.close();
            mSqlitedb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileBeans;
    }


    /**
     * Deletes every row of the type in the folder whatever active is, and always returns an empty
     * list.
     */
    public ArrayList<FileBean> delete_all_breakin(Context con, String fileType, String folderName, String active) {
        ArrayList<FileBean> fileBeans = new ArrayList<>();
        try {
            SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
            SQLiteDatabase mSqlitedb = secretDB.getReadableDatabase();
            mSqlitedb.execSQL("delete from " + NAME + " WHERE file_type=? AND file_folder_name=?",
                    new Object[]{String.valueOf(fileType), String.valueOf(folderName)});
            mSqlitedb.close();
            secretDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileBeans;
    }

    /**
     * Only rows matching all three values are returned; each argument is bound as a string and
     * compared as text.
     */
    public ArrayList<FileBean> getImageDetails(Context con, String fileType, String folderName, String active) {
        ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
        try {
            SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
            SQLiteDatabase mSqlitedb = secretDB.getReadableDatabase();
            Cursor cursor = mSqlitedb.rawQuery("SELECT * FROM filedetails where file_type = ? AND file_folder_name = ? AND file_active = ?",
                    new String[]{String.valueOf(fileType), String.valueOf(folderName), String.valueOf(active)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    FileBean fileBean = new FileBean();
                    // Columns are read by index from SELECT *, which follows the CREATE TABLE
                    // order in SecretDB. Index 0, file_id, is skipped; 1 is file_name and 11 is
                    // app_file_url. Adding or reordering columns there shifts every index here.
                    fileBean.setFile_name(cursor.getString(1));
                    fileBean.setFile_type(cursor.getString(2));
                    fileBean.setFile_ext(cursor.getString(3));
                    fileBean.setFile_active(cursor.getString(4));
                    fileBean.setFile_date(cursor.getString(5));
                    fileBean.setFile_modified_date(cursor.getString(6));
                    fileBean.setOrg_img_file_url(cursor.getString(7));
                    fileBean.setFile_data(cursor.getString(8));

                    fileBean.setFile_size(cursor.getString(9));
                    fileBean.setFile_folder_name(cursor.getString(10));
                    fileBean.setApp_file_url(cursor.getString(11));
                    fileBeans.add(fileBean);
                } while (cursor.moveToNext());
            }
            cursor.close();
            mSqlitedb.close();
            secretDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileBeans;
    }


    /**
     * Sets file_active on every row whose original_file_url equals orginalImg. update returns a
     * row count, 0 when nothing matches, so true means the statement ran, not that a row changed;
     * false comes only from an exception.
     */
    public boolean updateActiveImage(Context con, String active, String orginalImg) {
        long status = -1;
        try {
            SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
            SQLiteDatabase mSqlitedb = secretDB.getReadableDatabase();
            ContentValues content_values = new ContentValues();
            content_values.put(CL_5_FILE_ACTIVE, active);
            status = mSqlitedb.update(NAME, content_values, CL_8_ORIGINAL_FILE_URL + " =?"
                    , new String[]{String.valueOf(orginalImg)});
            mSqlitedb.close();
            secretDB.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (status == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Removes rows by original file URL. This method has no try, so database errors reach the
     * caller.
     */
    public void deleteImage(Context con, String orginalImg) {
        SecretDB secretDB = new SecretDB(con, DB_NAME, null, DB_VERSION);
        SQLiteDatabase mSqlitedb = secretDB.getWritableDatabase();
        mSqlitedb.delete(TB_FILE_DETAIL.NAME, CL_8_ORIGINAL_FILE_URL + " =?", new String[]{String.valueOf(orginalImg)});
        mSqlitedb.close();
    }
}
