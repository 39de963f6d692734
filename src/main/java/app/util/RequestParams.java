package app.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of an HttpClient POST: named values sent as one JSON object (a JSONArray value stays an array).
 */
public class RequestParams {
    private final JSONObject values = new JSONObject();

    public RequestParams(Context context) {
    }

    public void put(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
