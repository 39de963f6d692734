package core.common.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talleto.newpublicapp.been.UserMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm messages pushed for the devices (UserMessage), kept in SQLite. createDate is the alarm's
 * time in epoch seconds.
 */
public class UserMessageDao extends SQLiteOpenHelper {
    public static String tableName = "userMessage";

    public UserMessageDao(Context context) {
        super(context, "user_message.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(_id integer primary key autoincrement, type integer, deviceNo text, title text, content text, url text, createDate integer, deviceName text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(UserMessage message) {
        ContentValues values = new ContentValues();
        values.put("type", message.getType());
        values.put("deviceNo", message.getDeviceNo());
        values.put("title", message.getTitle());
        values.put("content", message.getContent());
        values.put("url", message.getUrl());
        values.put("createDate", message.getCreateDate());
        values.put("deviceName", message.getDeviceName());
        return getWritableDatabase().insert(tableName, null, values);
    }

    /**
     * One page (from 1) of messages, newest first. deviceNo null means every device; day > 0 keeps
     * the 24 hours from that time (epoch seconds), 0 keeps all.
     */
    public List<UserMessage> queryMessages(String deviceNo, int day, int page, int pageSize) {
        StringBuilder where = new StringBuilder("1 = 1");
        List<String> args = new ArrayList<>();
        if (deviceNo != null) {
            where.append(" AND deviceNo = ?");
            args.add(deviceNo);
        }
        if (day > 0) {
            where.append(" AND createDate >= ? AND createDate < ?");
            args.add(String.valueOf(day));
            args.add(String.valueOf(day + 86400L));
        }
        args.add(String.valueOf(pageSize));
        args.add(String.valueOf((page - 1) * pageSize));
        List<UserMessage> messages = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT _id, type, deviceNo, title, content, url, createDate, deviceName FROM "
                + tableName + " WHERE " + where + " ORDER BY createDate DESC, _id DESC LIMIT ? OFFSET ?", args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                messages.add(new UserMessage(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7)));
            }
        }
        return messages;
    }

    public void deleteByIds(List<Integer> ids) {
        if (ids.isEmpty()) {
            return;
        }
        StringBuilder marks = new StringBuilder();
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = String.valueOf(ids.get(i));
        }
        getWritableDatabase().delete(tableName, "_id IN (" + marks + ")", args);
    }
}
