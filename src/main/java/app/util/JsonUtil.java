/*
 * Wraps Gson parsing so that null or empty input is parsed as "{}", which gives an empty object or
 * map rather than null.
 */
package app.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz){
        if(json == null || json.isEmpty() ){
            json = "{}";
        }
        return new Gson().fromJson(json, clazz);
    }

    public static <T>T fromJson(String json, Type typeOfT){
        if(json == null || json.isEmpty()){
            json = "{}";
        }
        return new Gson().fromJson(json, typeOfT);
    }

}
