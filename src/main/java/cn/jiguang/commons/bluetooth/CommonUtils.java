/*
 * Static helpers for safe string rendering, character filtering, a char-wise XOR transform,
 * emptiness checks over many container types, reflective reads of Android system properties,
 * splitting a JSON array into size-limited batches, and flattening a JSONObject into a string map.
 * The only shared state is the cached reflection handles used by getSystemProperty.
 */
package cn.jiguang.commons.bluetooth;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CommonUtils {
    /**
     * Byte limit per batch in splitByByteSize, measured on the UTF-8 text of the items.
     */
    private static final int MAX_BYTE_SIZE = 102400;
    private static final int XOR_KEY = 0x1DBA5FDA;
    
    private static Method getPropertyMethod;
    private static Class<?> systemPropertiesClass;
    
    public static String toSafeString(Object obj) {
        if (obj == null) {
            return "null";
        }
        
        // Only text, numbers and booleans are printed. Any other object shows just its class name,
        // as obj(Foo), so its contents never appear.
        if (obj instanceof CharSequence || obj instanceof Number || obj instanceof Boolean) {
            return String.valueOf(obj);
        }
        
        return "obj(" + obj.getClass().getSimpleName() + ")";
    }
    
    public static String stripIllegalChars(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        
        Pattern pattern = Pattern.compile("[^\\w#$@\\-\u4e00-\u9fa5]+");
        return pattern.matcher(text).replaceAll("");
    }
    
    public static String xorTransform(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Only the low 16 bits of XOR_KEY affect a char after the cast. Because XOR undoes
            // itself, applying xorTransform twice returns the original text.
            chars[i] = (char) (chars[i] ^ XOR_KEY);
        }
        
        return new String(chars);
    }
    
    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        
        if (obj instanceof JSONObject) {
            return ((JSONObject) obj).length() > 0;
        }
        
        if (obj instanceof JSONArray) {
            return ((JSONArray) obj).length() > 0;
        }
        
        if (obj instanceof String) {
            return !TextUtils.isEmpty((String) obj);
        }
        
        // Arrays are judged by length, and any other type not listed here, such as an Integer,
        // counts as non-empty.
        if (obj.getClass().isArray()) {
            if (obj instanceof Object[]) {
                return ((Object[]) obj).length > 0;
            }
            if (obj instanceof int[]) {
                return ((int[]) obj).length > 0;
            }
            if (obj instanceof long[]) {
                return ((long[]) obj).length > 0;
            }
            if (obj instanceof double[]) {
                return ((double[]) obj).length > 0;
            }
            if (obj instanceof float[]) {
                return ((float[]) obj).length > 0;
            }
            if (obj instanceof boolean[]) {
                return ((boolean[]) obj).length > 0;
            }
            if (obj instanceof byte[]) {
                return ((byte[]) obj).length > 0;
            }
            if (obj instanceof char[]) {
                return ((char[]) obj).length > 0;
            }
            if (obj instanceof short[]) {
                return ((short[]) obj).length > 0;
            }
        }
        
        return true;
    }
    
    /**
     * The SystemProperties class and its get method are looked up by reflection once and kept in
     * static fields. Any failure, including a missing class, returns defaultValue.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
            }
            
            if (getPropertyMethod == null) {
                getPropertyMethod = systemPropertiesClass.getMethod("get",
                        String.class, String.class);
            }
            
            return (String) getPropertyMethod.invoke(null, key, defaultValue);
            
        } catch (Throwable e) {
            // 静默失败
        }
        
        return defaultValue;
    }
    
    /**
     * Batches greedily by the UTF-8 size of each object's text. With sizes 60000, 50000 and 30000,
     * the first fits, the second pushes the total to 110000 and starts a new batch, and the third
     * joins it, giving two batches. Non-object and empty items are skipped, and the commas and
     * brackets of each batch are not counted.
     */
    public static ArrayList<JSONArray> splitByByteSize(JSONArray inputArray) {
        if (inputArray == null || inputArray.length() == 0) {
            // Null or empty input gives null, while input whose items are all skipped gives an
            // empty list.
            return null;
        }
        
        try {
            JSONArray currentBatch = new JSONArray();
            ArrayList<JSONArray> resultBatches = new ArrayList<>();
            int currentSize = 0;
            
            for (int i = 0; i < inputArray.length(); i++) {
                JSONObject item = inputArray.optJSONObject(i);
                if (item == null || item.length() == 0) {
                    continue;
                }
                
                byte[] itemBytes = item.toString().getBytes("UTF-8");
                int itemSize = itemBytes.length;
                currentSize += itemSize;
                
                if (currentSize > MAX_BYTE_SIZE) {
                    // When the first item alone is over the limit, this check avoids adding an
                    // empty batch, and the oversized item still gets a batch of its own.
                    if (currentBatch.length() > 0) {
                        resultBatches.add(currentBatch);
                    }
                    currentBatch = new JSONArray();
                    currentBatch.put(item);
                    currentSize = itemSize;
                } else {
                    currentBatch.put(item);
                }
            }
            
            if (currentBatch.length() > 0) {
                resultBatches.add(currentBatch);
            }
            
            return resultBatches;
            
        } catch (Throwable e) {
            // 静默失败
        }
        
        return null;
    }
    
    /**
     * A JSONException from getString stops the loop, and the entries read so far are returned.
     */
    public static Map<String, String> jsonToMap(JSONObject json) {
        Map<String, String> result = new HashMap<>();
        try {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // 已知异常类型
        }
        
        return result;
    }
}
