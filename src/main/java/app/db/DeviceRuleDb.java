package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleto.newpublicapp.been.Rule;

/**
 * 设备规则：禁止在某些时区添加的型号(pid)
 * Each call opens the database and closes it again before it returns.
 */
public class DeviceRuleDb extends SQLiteOpenHelper {
    public static String tableName = "denyTable";

    public DeviceRuleDb(Context context) {
        super(context, "device_rule.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id integer primary key autoincrement, version integer, pid text, timeZone text, name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearAll() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(tableName, null, null);
        }
    }

    public void insertDeny(int version, Rule.Deny deny) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("pid", deny.getPid());
        values.put("timeZone", deny.getTimeZone());
        values.put("name", deny.getName());
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.insert(tableName, null, values);
        }
    }

    public boolean isTimeZoneUnsupported(String pid, String timeZone) {
        try (SQLiteDatabase db = getReadableDatabase(); Cursor cursor = db.query(tableName, null, "pid = ? and timeZone = ?",
                new String[]{String.valueOf(pid), String.valueOf(timeZone)}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }
}
