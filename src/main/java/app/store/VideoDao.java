/*
 * Keeps video records in a local SQLite table that VideoDbHelper creates, following the same open,
 * act, close pattern for each call. Rows carry an image file path and a duration besides the
 * snapshot fields. The duration is stored in a text column and parsed back to an int when read.
 * Exceptions are caught inside each method and turned into return values instead of reaching
 * callers.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talleto.p2p.entity.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoDao {

    public VideoDbHelper helper;

    public VideoDao(Context context) {
        helper = new VideoDbHelper(context);
    }

    public long insert(VideoInfo videoInfo) {
        SQLiteDatabase db = null;
        // -1 is returned both when opening the database throws and when db.insert rejects the row,
        // so callers cannot tell the two apart.
        long insertID = -1;
        try {
            db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", videoInfo.getUid());
            values.put("path", videoInfo.getPath());
            values.put("createDate", videoInfo.getCreateDate());
            values.put("fileName", videoInfo.getFileName());
            values.put("imageFilePath", videoInfo.getImageFilePath());
            // Read straight from the field; the int lands in a text column.
            values.put("duration", videoInfo.duration);
            values.put("deviceName", videoInfo.getDeviceName());
            insertID = db.insert(VideoDbHelper.tableName, null, values);
        } catch (Exception e) {
            Log.e("ttt","插入视频Exception"+e.toString());
        } finally {
            if (db != null)
                db.close();
        }
        // Logs the resulting ID, including -1 on failure.
        Log.e("ttt","插入视频"+insertID);
        return insertID;
    }

    public List<VideoInfo> queryByUidAndDate(String uid,
                                             String startDate, String endDate) {
        List<VideoInfo> list = new ArrayList<VideoInfo>();
        List<String> args = new ArrayList<String>();
        // The always-true "1=1" lets the optional filters be appended as " and ..." clauses.
        String sql = " select *  from " + VideoDbHelper.tableName + " where 1=1 ";
        if (uid != null && uid.length() > 0) {
            sql += " and uid = ? ";
            args.add(uid);
        }
        // Both bounds must be non-empty; the comparison is textual and inclusive at both ends.
        if (startDate != null && startDate.length() > 0 && endDate != null
                && endDate.length() > 0) {
            sql += " and createDate>=? and  createDate<=?";
            args.add(startDate);
            args.add(endDate);
        }
        // Newest inserted rows come first, since _id autoincrements.
        sql += " order by _id    desc;";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args.toArray(new String[0]));
            VideoInfo pi = null;
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String createDate = cursor.getString(cursor
                        .getColumnIndex("createDate"));
                String uidd = cursor.getString(cursor.getColumnIndex("uid"));
                String fileName = cursor.getString(cursor
                        .getColumnIndex("fileName"));
                String imageFilePath = cursor.getString(cursor.getColumnIndex("imageFilePath"));
                // Read as a string because the column is declared text.
                String duration = cursor.getString(cursor.getColumnIndex("duration"));
                String deviceName = cursor.getString(cursor
                        .getColumnIndex("deviceName"));
                // The constructor order here (id, path, createDate, uid, fileName, imageFilePath)
                // differs from SnapshotInfo's.
                pi = new VideoInfo(id, path, createDate, uidd, fileName,imageFilePath);
                // parseInt throws on a null or non-numeric duration, which jumps to the catch
                // below and returns only the rows read so far.
                pi.setDuration(Integer.parseInt(duration));
                pi.setDeviceName(deviceName);
                list.add(pi);
            }
        } catch (Exception e) {
            // return the rows read so far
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
     * Returns -1 only when the database cannot be opened, otherwise 1. The table name is written
     * out and must match VideoDbHelper.tableName.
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
                db.execSQL("delete from videoTable  where _id=? ;", new Object[]{id});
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
     * Deletes rows matching both uid and fileName, with the same return values as deleteById.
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
                db.execSQL("delete from videoTable  where uid=?  and fileName=?;", new Object[]{uid, fileName});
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
