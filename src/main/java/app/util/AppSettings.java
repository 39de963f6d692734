package app.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Map;

public class AppSettings {
	public static AppSettings instance;
	
	public static AppSettings getInstance(){
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	public static int cycleIndex = 0;
	public synchronized int nextCycleIndex(){
		if(++cycleIndex > 30)
			cycleIndex = 1;
		return cycleIndex;
	}
	public static void putString(Context context, String key, String value){
		PreferenceHelper.putString(context,key, value);
	}
	public static String getString(Context context, String key){
		String value = PreferenceHelper.getString(context, key);
		return value;
	}
	public void saveVideoPreview(Context context, Map videoPreview){
		PreferenceHelper.putString(context,"videoPreview", new Gson().toJson(videoPreview));
	}
	public Map getVideoPreview(Context context){
		String value = PreferenceHelper.getString(context, "videoPreview");
		if(!org.apache.commons.lang3.d_2.c(value)){
			return JsonUtil.fromJson3(value, Map.class);
		}
		return null;
	}

	public String getVideoSound(Context context){
		return PreferenceHelper.getString(context, "videoSound");
	}

	public void setVideoSound(Context context, String videoSound){
		PreferenceHelper.putString(context,"videoSound", videoSound);
	}

	public boolean hasVideoSound(Context context){
		return PreferenceHelper.contains(context,"videoSound");
	}

	public long getOldDayTime(Context context){
		return PreferenceHelper.getLong(context, "oldDayTime");
	}

	public void setOldDayTime(Context context, long oldDayTime){
		PreferenceHelper.putLong(context,"oldDayTime", oldDayTime);
	}


	public long getRulesTime(Context context){
		return PreferenceHelper.getLong(context, "rulesTime");
	}

	public void setRulesTime(Context context, long rulesTime){
		PreferenceHelper.putLong(context,"rulesTime", rulesTime);
	}

	public static void setPrivacyAgreed(Context context, boolean isAgreed) {
		PreferenceHelper.putBoolean(context, "isAgree_privacy_agreement", isAgreed);
	}

	public static boolean isPrivacyAgreed(Context context) {
		return PreferenceHelper.getBoolean(context, "isAgree_privacy_agreement");
	}

}
