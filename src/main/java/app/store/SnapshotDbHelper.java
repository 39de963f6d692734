/*
 * Opens the snapshot database file at schema version 1, creates its single table on first use, and
 * on a version change drops and recreates that table, which discards all stored rows.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SnapshotDbHelper extends SQLiteOpenHelper {
    /**
     * SnapshotDao reads this for insert, query and one delete.
     */
    public static String tableName = "snapshotTable";

    public SnapshotDbHelper(Context context) {
        super(context, "snapshot_tb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            // Every column except _id is text, including createDate.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id integer  primary key autoincrement , uid text , path text , createDate text , fileName text,deviceName text)");
        }catch (Exception e)
        {
        }


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try{
            db.execSQL("drop table if exists  " + tableName);
            onCreate(db);
        }catch (Exception e)
        {
        }

    }
}
