/*
 * Ships the app's database as a prebuilt file in the assets and copies it into the app's database
 * directory. createDatabase must run before openDatabase, because openDatabase opens the copied
 * file directly and does not copy it. openDatabase keeps a read-only handle in a field that close
 * releases before the helper's own handle. The open helper's own create and upgrade hooks are
 * empty, so the schema comes only from the copied file.
 */
package com.dorlavan.avatarstudio.heroes.repository;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * Static, so every instance shares it; each constructor call overwrites it with the real path
     * from context.getDatabasePath, and the hard-coded value applies only before any instance
     * exists.
     */
    private static String DATABASE_PATH = "/data/data/com.dorlavan.avatarstudio.heroes/databases/";
    private static final String DATABASE_NAME = "db.sqlite";
    /**
     * The upgrade hook is empty, so raising this version would run no migration.
     */
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase db;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Copies the bundled database only when the file cannot be opened. When the copy fails, the
     * partial file is deleted, so the next start copies again, and an SQLiteException is thrown.
     */
    public void createDatabase() {
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            // Opening through the helper makes it create the databases directory and an empty file
            // there. The copy then overwrites that file; without this step, FileOutputStream could
            // fail because the directory is missing.
            SQLiteDatabase db = this.getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                Log.i(TAG, "Method copyDatabase() failed. IOException thrown.");
                db.close();
                context.deleteDatabase(DATABASE_NAME);
                throw new SQLiteException("Copying the bundled database failed", e);
            }
            db.close();
        }
    }

    /**
     * Tests for the database by trying to open it read-only. A missing or unreadable file raises
     * SQLiteException, which is logged and reported as false, so createDatabase copies again.
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DATABASE_PATH + DATABASE_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.i(TAG, "SQLiteException throws while in method checkDatabase()");
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    // Copies the prebuilt database from the assets over the app's database file.
    private void copyDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Empty because the schema and data come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the copied file read-only, so writes through this handle fail. If the file is missing,
     * openDatabase throws.
     */
    public void openDatabase() throws SQLException {
        db = SQLiteDatabase.openDatabase(DATABASE_PATH+DATABASE_NAME, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

}
