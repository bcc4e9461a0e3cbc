/*
 * Names the database file, its version and the filedetails table with its twelve columns. The
 * trailing numbers give each column's place in the CREATE TABLE statement, one more than the index
 * QueryDB.getImageDetails reads it at.
 */
package com.galrefen.vault.db;

public class TableDB {
    /**
     * SecretDB ignores this name when opening and uses Common.DB_PATH instead.
     */
    public static final String DB_NAME = "Secret.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which only exports the file.
     */
    public static final int DB_VERSION = 2;
    public static abstract class TB_FILE_DETAIL {
        public static final String NAME = "filedetails";
        public static final String CL_1_FILE_ID = "file_id"; // 1
        public static final String CL_2_FILE_NAME = "file_name"; // 2
        public static final String CL_3_FILE_TYPE = "file_type"; // 3
        public static final String CL_4_FILE_EXT = "file_ext"; // 4
        public static final String CL_5_FILE_ACTIVE = "file_active"; // 5
        public static final String CL_6_FILE_DATE = "file_date"; // 6
        public static final String CL_7_FILE_MODIFIED_DATE = "file_modified_date"; // 7
        public static final String CL_8_ORIGINAL_FILE_URL = "original_file_url"; // 8
        public static final String CL_9_FILE_DATA = "file_data"; // 9
        public static final String CL_10_FILE_SIZE = "file_size"; // 10
        public static final String CL_11_FILE_FOLDER_NAME = "file_folder_name"; // 11
        public static final String CL_12_APP_FILE_URL = "app_file_url"; // 12

    }
}
