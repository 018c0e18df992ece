/*
 * Builds the signed JSON bodies for registration and event reporting. Each body repeats its fields
 * in a map that sign() turns into an MD5 hex string stored under the key sign, and time is in Unix
 * seconds. A JSONException makes a builder return null. The device id is created once and kept in
 * PrefsStore, while the event body reads the token and last event id that RewardManager stored
 * from earlier responses.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBuilder {

	/**
	 * <br/>
	 * 获取注册的请求参数 <br/>
	 */
	public static String buildRegisterPayload(Context context) {
		long time = System.currentTimeMillis() / 1000;
		String payload = null;
		try {
			Map<String, Object> signMap = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("is_ad", false);
			json.put("device_id", getDeviceId(context));
			json.put("time", time);
			json.put("package", context.getPackageName());
			signMap.put("is_ad", false);
			signMap.put("device_id", getDeviceId(context));
			signMap.put("time", time);
			signMap.put("package", context.getPackageName());
			json.put("sign", sign(signMap));
			payload = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	/**
	 * <br/>
	 * 获取事件请求参数 <br/>
	 */
	public static String buildEventPayload(Context context, String eventName, int type) {
		String token = PrefsStore.getString(context, "member_token", "");
		String eventId = PrefsStore.getString(context, "event_id", "");
		long time = System.currentTimeMillis() / 1000;
		String payload = null;
		try {
			Map<String, Object> signMap = new HashMap<String, Object>();
			JSONObject json = new JSONObject();
			json.put("event_name", eventName);
			json.put("reward_type", type);
			json.put("event_id", eventId);
			json.put("token", token);
			json.put("time", time);
			json.put("package", context.getPackageName());
			signMap.put("event_name", eventName);
			signMap.put("reward_type", type);
			signMap.put("event_id", eventId);
			signMap.put("token", token);
			signMap.put("time", time);
			signMap.put("package", context.getPackageName());
			json.put("sign", sign(signMap));
			payload = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	/**
	 * <br/>
	 * 功能简述：获取deviceId <br/>
	 */
	private static String getDeviceId(Context context) {
		// A random UUID is generated only when no id is stored, then persisted so every later
		// payload reuses it.
		String deviceId = PrefsStore.getString(context, "device_id", "");
		if (TextUtils.isEmpty(deviceId)) {
			UUID deviceUuid = UUID.randomUUID();
			PrefsStore.putString(context, "device_id", deviceUuid.toString());
			deviceId = deviceUuid.toString();
		}
		return deviceId;
	}

	/**
	 * <br/>
	 * 参数签名 <br/>
	 */
	public static String sign(Map<String, Object> parameterMap) {
		if (parameterMap == null)
			return null;
		// Keys are sorted in natural String order and joined as key=value pairs separated by &.
		// Example: {token=abc, time=5} becomes "time=5&token=abc". The trailing & is cut off, so
		// an empty map leads to substring(0, -1), which throws.
		List<String> keys = new ArrayList<String>(parameterMap.keySet());
		Collections.sort(keys);
		StringBuffer sbd = new StringBuffer();
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			sbd.append(key + "=" + parameterMap.get(key) + "&");
		}
		return md5(sbd.substring(0, sbd.length() - 1));
	}

	/**
	 * <br/>
	 * 功能简述：md5加密 <br/>
	 */
	private static String md5(String message) {
		if (TextUtils.isEmpty(message)) {
			return "";
		}
		String result = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The app key is appended as a final &app_key= pair before hashing; getBytes uses the
			// platform default charset.
			byte[] bys = md5.digest((message + "&app_key=" + ApiConfig.APP_KEY).getBytes());
			for (byte b : bys) {
				String s = Integer.toHexString(0xff & b);
				// Pads single-digit hex so each byte gives two characters: 0x0a gives "0a", and
				// the whole result is 32 characters.
				if (s.length() == 1) {
					result += "0" + s;
				} else {
					result += s;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

}
