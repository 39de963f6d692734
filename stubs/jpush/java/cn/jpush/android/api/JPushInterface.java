// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): only the calls the app makes.
// The device's registration id and its tags are kept in the app's own preferences; init announces the
// id to the app's receivers with the SDK's REGISTRATION broadcast. No push server is reached.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_standin", KEY_ID = "registration_id", KEY_TAGS = "tags";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    /** Gives this install a registration id the first time and tells the app's receivers about it. */
    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_ID, id).apply();
        }
        log("init, registration id " + id);
        Intent intent = new Intent("cn.jpush.android.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        context.sendBroadcast(intent);
    }

    /** The id init gave this install, "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    /** Removes the tags from this install's tag set; sequence only labels the operation. */
    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        SharedPreferences sp = prefs(context);
        Set<String> kept = new HashSet<>(sp.getStringSet(KEY_TAGS, new HashSet<String>()));
        kept.removeAll(tags);
        sp.edit().putStringSet(KEY_TAGS, kept).apply();
        log("deleteTags #" + sequence + " " + tags + ", left " + kept);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (debug) {
            Log.d("JPush", message);
        }
    }
}
