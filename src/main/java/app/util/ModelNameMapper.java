/*
 * Looks up a model name for a device code string in a fixed table.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * description: maps device codes to model names
 */
public class ModelNameMapper {

    public static Map<String, String> modelNames = new HashMap<>();
    /**
     * Each call puts the whole table into the shared static map and then reads the key, so the map
     * stays filled after the first call. An unknown or null key returns null. Several codes share
     * one name; for example, 64001000 and 64001100 both give A10.
     */
    public static String getModelName(String key){
        modelNames.put("64001000", "A10");
        modelNames.put("64002000", "S92");
        modelNames.put("64002001", "S60");
        modelNames.put("64002002", "1145");
        modelNames.put("64002006", "S93");
        modelNames.put("64001100", "A10");
        modelNames.put("64002101", "S61");
        modelNames.put("64002104", "S91");
        modelNames.put("64002100", "S92");
        modelNames.put("64002102", "S95");
        modelNames.put("64002103", "S81");
        modelNames.put("64002105", "S20");
        modelNames.put("64002106", "S93");
        modelNames.put("64002107", "S06");
        modelNames.put("64002108", "S82");
        modelNames.put("64002201", "S61");
        modelNames.put("64002202", "S95");
        modelNames.put("64002203", "S81");
        modelNames.put("64002206", "S93");
        modelNames.put("64002207", "S06");
        modelNames.put("65002000", "A9S");
        modelNames.put("65002003", "A9S_2K");
        modelNames.put("65002001", "H6");
        modelNames.put("65002004", "H6_2K");
        modelNames.put("65002002", "H10");
        modelNames.put("65002005", "H10_2K");
        return modelNames.get(key);
    }

}
