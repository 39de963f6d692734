/*
 * Keeps snapshot records in a local SQLite table that SnapshotDbHelper creates. Each method opens
 * a database from the helper, runs one insert, query or delete, and closes the database in a
 * finally block, so no connection stays open between calls. Exceptions are caught inside each
 * method and turned into return values: a sentinel ID from insert, a possibly partial list from
 * the query, and -1 from the deletes only when the database cannot be opened.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talleto.p2p.entity.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

public class SnapshotDao {
    /**
     * Shared by every method; each call gets a fresh database from it and closes that database
     * before returning.
     */
    public SnapshotDbHelper helper;

    public SnapshotDao(Context context) {
        helper = new SnapshotDbHelper(context);
    }


    public long insert(SnapshotInfo snapshotInfo) {
        SQLiteDatabase db = null;
        // Stays -1000 only if opening the database or filling the values throws; otherwise it
        // holds the row ID from db.insert, or -1 when db.insert rejects the row.
        long insertID = -1000L;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Keys must match the column names declared in SnapshotDbHelper.onCreate.
            values.put("uid", snapshotInfo.getUid());
            values.put("path", snapshotInfo.getPath());
            values.put("createDate", snapshotInfo.getCreateDate());
            values.put("fileName", snapshotInfo.getFileName());
            values.put("deviceName", snapshotInfo.getDeviceName());
            insertID = db.insert(SnapshotDbHelper.tableName, null, values);
        } catch (Exception e) {
            Log.e("ttt", "插入截图Exception" + e.toString());
        } finally {
            if (db != null)
                db.close();
        }

        return insertID;
    }

    public List<SnapshotInfo> queryByUidAndDate(String uid,
                                                String startDate, String endDate) {
        List<SnapshotInfo> list = new ArrayList<SnapshotInfo>();
        List<String> args = new ArrayList<String>();
        // The always-true "1=1" lets each optional filter below be appended as " and ..."
        // whichever filters are present.
        String sql = " select  * from " + SnapshotDbHelper.tableName + " where 1=1 ";
        // A null or empty uid applies no uid filter.
        if (uid != null && uid.length() > 0) {
            sql += " and uid = ? ";
            args.add(uid);
        }
        // The range applies only when both bounds are non-empty, so a single bound is ignored.
        // Dates are compared as text and both ends are inclusive, so the range works only when the
        // stored format sorts as strings in date order.
        if (startDate != null && startDate.length() > 0 && endDate != null
                && endDate.length() > 0) {
            sql += " and createDate>=? and  createDate<=?";
            // Args are added in the same order as the placeholders: uid first if present, then
            // start, then end.
            args.add(startDate);
            args.add(endDate);
        }
        // Because _id autoincrements, this returns the newest inserted rows first.
        sql += " order by _id    desc;";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            SnapshotInfo pi = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String createDate = cursor.getString(cursor
                        .getColumnIndex("createDate"));
                String uidd = cursor.getString(cursor.getColumnIndex("uid"));
                String fileName = cursor.getString(cursor
                        .getColumnIndex("fileName"));
                String deviceName = cursor.getString(cursor
                        .getColumnIndex("deviceName"));
                // Note the constructor order (id, fileName, path, uid, createDate, deviceName)
                // differs from the column order.
                pi = new SnapshotInfo(id, fileName, path, uidd,
                        createDate, deviceName);
                list.add(pi);
            }
        } catch (Exception e) {
            // On failure the method returns whatever rows were read before the exception.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    /**
     * Returns -1 only when the database cannot be opened; otherwise it returns 1 whether or not a
     * row matched. The table name here is written out and must match SnapshotDbHelper.tableName.
     */
    public long deleteById(int id) {
        SQLiteDatabase db = null;
        try {
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from snapshotTable  where _id=? ;", new Object[]{id});
            } catch (Exception e) {
                // a failed delete still reports success
            }
        } finally {
            if (db != null)
                db.close();
        }

        return 1;
    }

    /**
     * Deletes only rows where both uid and fileName match, and returns 1 or -1 in the same way as
     * deleteById.
     */
    public long deleteByUidAndFileName(String uid, String fileName) {
        SQLiteDatabase db = null;
        try {
            try {
                db = helper.getWritableDatabase();
            } catch (Exception e) {
                return -1;
            }
            try {
                db.execSQL("delete from " + SnapshotDbHelper.tableName + "  where uid=? and  fileName=?;", new Object[]{uid, fileName});
            } catch (Exception e) {
                // a failed delete still reports success
            }
        } finally {
            if (db != null)
                db.close();
        }

        return 1;
    }
}
