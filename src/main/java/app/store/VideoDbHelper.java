/*
 * Opens the video database file at schema version 1 and creates its single table on first open.
 * Errors while creating the table are logged rather than thrown, so a failed create leaves the
 * database without the table.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class VideoDbHelper extends SQLiteOpenHelper {
    public static String tableName = "videoTable";


    public VideoDbHelper(Context context) {
        super(context, "video_tb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            // Duration is declared text, so VideoDao parses it back to an int when reading.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id integer  primary key autoincrement , uid text , path text , createDate text , fileName text ,imageFilePath text,duration text,deviceName text) ;");
            Log.e("ttt","CREATE videoTable Success");

        }catch (Exception e)
        {
            Log.e("ttt","CREATE videoTable TABLE Exception  "+e.toString());

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            db.execSQL("drop table if exists  " + tableName);
        }catch (Exception e)
        {
            Log.e("ttt","onUpgrade videoTable TABLE Exception  "+e.toString());
        }
    }
}
