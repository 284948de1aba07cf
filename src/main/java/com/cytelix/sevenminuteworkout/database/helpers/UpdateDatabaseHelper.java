package com.cytelix.sevenminuteworkout.database.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytelix.sevenminuteworkout.database.DatabaseHelperUtils;
import com.cytelix.sevenminuteworkout.utils.LogService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class for update database
 */
public class UpdateDatabaseHelper extends SQLiteOpenHelper {

    // Database file name
    public static final String DATABASE_NAME = "7minwork_update.db";

    /**
     * Only version 1 exists and onUpgrade is empty, so raising this number runs no upgrade step
     * and does not copy the asset again.
     */
    public static final int DATABASE_VERSION = 1;

    private Context context;
    private SQLiteDatabase database;

    /**
     * On return the database field is open read-write on the file copied from assets, unless that
     * copy threw IOException, which is only printed.
     */
    public UpdateDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;

        /* Init Database */
        if(checkDataBase()){
            /* Open db if it exists */
            openDataBase();
            /* If no exercise(s) exist - forcibly re-create DB */
            handleForcedReCreation();
        }else{
            /* Create it if it doesn't */
            LogService.Log("DatabaseHelper", "Database doesn't exist");
            try {
                createDataBase();
                openDataBase();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
        }
    }

    /**
     * Left empty because the schema and data come from the asset file copied in, not from SQL run
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }

    private void handleForcedReCreation() {
        /* Check content */
        int numberOfExercises = DatabaseHelperUtils.getNumberOfExercises(database);

        /* Content unreadable - recreate database */
        if (-1 == numberOfExercises) {
            // The old file is closed and removed first so the copy writes into a freshly created
            // empty file.
            database.close();
            context.deleteDatabase(DATABASE_NAME);
            createDataBaseWithCaseOfOverwrite();
            openDataBase();
        }
    }

    private void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if(!dbExist){

            createDataBaseWithCaseOfOverwrite();

        }
    }

    private void createDataBaseWithCaseOfOverwrite() {
        //By calling this method and empty database will be created into the default system path
        //of your application so we are going to be able to overwrite that database with our database.
        SQLiteDatabase database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // Closed before the copy so no open handle remains on the file being overwritten.
        database.close();
        try {
            // A failed copy is only printed, and callers still go on to open whatever file is
            // left.
            copyDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    //Copies my database from the local assets-folder to the just created empty database in the
    //system folder, from where it can be accessed and handled.
    //This is done by transferring byte stream.
    private void copyDataBase() throws Exception{
        InputStream input = null;
        OutputStream output = null;
        try{
            //Open your local db as the input stream
            input = context.getAssets().open(DATABASE_NAME);

            // Path to the just created db
            String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
            LogService.Log("copyDataBase", "db path: " + outFileName);

            //Open the empty db as the output stream
            output = new FileOutputStream(new File(outFileName));

            //Transfer byte to inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and the loop also stops on 0.
            while ((length = input.read(buffer)) > 0){
                output.write(buffer, 0, length);
            }

            output.flush();
        }catch (Exception ex){
            throw new Exception("Error during copy database");
        } finally {
            //Close the streams, also when the copy failed
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * Checks only that the file exists, not its content. Content is checked by
     * handleForcedReCreation.
     */
    private boolean checkDataBase() {
        boolean isDbExists = false;
        try {
            String dbPath = context.getDatabasePath(DATABASE_NAME).getPath();
            File dbFile = new File(dbPath);
            isDbExists = dbFile.exists();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isDbExists;
    }

    //This public method will open the database.
    public boolean openDataBase() throws SQLException {
        String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
        // No create flag is passed, so this throws if the file is missing and must run after the
        // copy.
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        return database.isOpen();
    }

}
