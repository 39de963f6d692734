/*
 * Keeps app settings in preferences storage under fixed keys, passing each read and write through
 * PreferencesUtil: a video preview map stored as JSON, a video sound string, two long time values
 * and a privacy-agreement flag. It also hands out a rolling index from 1 to 30. The single shared
 * instance is created on the first getInstance call, and the static members need no instance.
 */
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
	/**
	 * Counts 1, 2, ... 30 and then wraps back to 1, so from the starting 0 the first call returns
	 * 1, and the call after 30 returns 1 again. The counter is static, so every instance shares
	 * it.
	 */
	public synchronized int nextCycleIndex(){
		if(++cycleIndex > 30)
			cycleIndex = 1;
		return cycleIndex;
	}
	public static void putString(Context context, String key, String value){
		PreferencesUtil.putString(context,key, value);
	}
	public static String getString(Context context, String key){
		return PreferencesUtil.getString(context, key);
	}
	public void saveVideoPreview(Context context, Map videoPreview){
		PreferencesUtil.putString(context,"videoPreview", new Gson().toJson(videoPreview));
	}
	public Map getVideoPreview(Context context){
		String value = PreferencesUtil.getString(context, "videoPreview");
		// An absent or empty stored value yields null rather than an empty map; otherwise Gson
		// parses the JSON into an untyped Map.
		if(!org.apache.commons.lang3.StringUtils.isEmpty(value)){
			return JsonUtil.fromJson(value, Map.class);
		}
		return null;
	}

	public String getVideoSound(Context context){
		return PreferencesUtil.getString(context, "videoSound");
	}

	public void setVideoSound(Context context, String videoSound){
		PreferencesUtil.putString(context,"videoSound", videoSound);
	}

	public boolean hasVideoSound(Context context){
		return PreferencesUtil.contains(context,"videoSound");
	}

	public long getOldDayTime(Context context){
		return PreferencesUtil.getLong(context, "oldDayTime");
	}

	public void setOldDayTime(Context context, long oldDayTime){
		PreferencesUtil.putLong(context,"oldDayTime", oldDayTime);
	}


	public long getRulesTime(Context context){
		return PreferencesUtil.getLong(context, "rulesTime");
	}

	public void setRulesTime(Context context, long rulesTime){
		PreferencesUtil.putLong(context,"rulesTime", rulesTime);
	}

	public static void setPrivacyAgreed(Context context, boolean isAgreed) {
		PreferencesUtil.putBoolean(context, "isAgree_privacy_agreement", isAgreed);
	}

	public static boolean isPrivacyAgreed(Context context) {
		return PreferencesUtil.getBoolean(context, "isAgree_privacy_agreement");
	}

}
