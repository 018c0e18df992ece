/*
 * Runs the reward flow against the remote API. init builds a register payload and posts it on a
 * new thread. A response with code 1 stores is_open, the token and the reward time; when open, it
 * marks the SDK initialized, adds the floating button on the main thread and fetches the user
 * balance without a dialog. Tapping the button calls requestUser with the dialog enabled, and
 * sendReward posts events whose response opens a RewardDialog. Every network call is started on
 * its own thread, and each UI step is posted to the main looper.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardManager {
	public static boolean initialized;

	/**
	 * <br/>
	 * 注册SDK <br/>
	 */
	public static void init(Context context) {
		// initialized becomes true only after an open registration response has been handled, so
		// this guard stops only calls made after that point.
		if (initialized) {
			Log.e("reward_sdk", "reward sdk can only be initialized once!");
			return;
		}
		final String payload = RequestBuilder.buildRegisterPayload(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				register(context, payload);
			}
		}).start();
	}

	private static void register(final Context context, String payload) {
		NetClient.post(ApiConfig.BASE_URL, payload, new ResponseCallback() {

			@Override
			public void onSuccess(String responseStr) {
				// 响应中含有会员令牌，不写入日志
				Log.i("register", "response received");
				handleRegisterResponse(context, responseStr);
			}

			@Override
			public void onFailure(String error) {
				Log.i("register", error);
			}
		});
	}

	private static void handleRegisterResponse(final Context context, String responseStr) {
		JSONObject json;
		try {
			json = new JSONObject(responseStr);
			int code = json.getInt("code");
			// Any code other than 1 leaves the stored values untouched and shows nothing.
			if (code != 1) {
				return;
			}
			PrefsStore.putBoolean(context, "is_open", json.getBoolean("is_open"));
			PrefsStore.putString(context, "member_token", json.getString("token"));
			PrefsStore.putLong(context, "target_time", json.getLong("reward_at"));
			if (json.getBoolean("is_open")) {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						initialized = true;
						FloatingButton.getInstance(context).show().addToWindow();
					}
				};
				RewardLib.runOnUiThread(runnable, 0);
				requestUser(context, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <br/>
	 * 获取用户金币 <br/>
	 */
	public static void requestUser(final Context context, final boolean showDialog) {
		String token = PrefsStore.getString(context, "member_token", "");
		long time = System.currentTimeMillis() / 1000;
		Map<String, Object> signMap = new HashMap<String, Object>();
		signMap.put("token", token);
		signMap.put("time", time);
		// The GET query carries the token and time, plus a sign computed over just those two
		// fields.
		final String getUrl = ApiConfig.BASE_URL + "?token=" + token + "&time=" + time + "&sign=" + RequestBuilder.sign(signMap);
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchUser(getUrl, context, showDialog);
			}
		}).start();
	}

	private static void fetchUser(String getUrl, final Context context, final boolean shouldShow) {
		NetClient.get(getUrl, new ResponseCallback() {

			@Override
			public void onSuccess(String responseStr) {
				Log.i("user", responseStr);
				handleUserResponse(context, responseStr, shouldShow);
			}

			@Override
			public void onFailure(String error) {
				Log.i("user", error);
			}
		});
	}

	private static void handleUserResponse(final Context context, String responseStr, final boolean shouldShow) {
		JSONObject json;
		try {
			json = new JSONObject(responseStr);
			int code = json.getInt("code");
			if (code != 1) {
				return;
			}
			showGoldDialog(context, json, shouldShow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void showGoldDialog(final Context context, final JSONObject data, final boolean shouldShow) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The response is fetched either way, but only a tap-triggered request opens the
				// dialog.
				if (!shouldShow) {
					return;
				}
				// Clearing the flag lets the next tap on the floating button request the balance
				// again.
				FloatingButton.getInstance(context).setShown(false);
				new GoldDialog(context, data, R.style.AlertDialogStyle).setDismissable(false).show();
			}
		};
		RewardLib.runOnUiThread(runnable, 0);
	}

	/**
	 * <br/>
	 * 发送事件 <br/>
	 */
	public static void sendReward(final Context context, final boolean showDouble, final String eventName, final int rewardType, final RewardCallBack rewardCallBack) {
		// Nothing is sent unless the last registration stored is_open as true.
		boolean canReward = PrefsStore.getBoolean(context, "is_open", false);
		if (canReward) {
			final String payload = RequestBuilder.buildEventPayload(context, eventName, rewardType);
			new Thread(new Runnable() {
				@Override
				public void run() {
					postReward(context, showDouble, payload, rewardCallBack);
				}
			}).start();
		}
	}

	private static void postReward(final Context context, final boolean showDouble, String payload, final RewardCallBack rewardCallBack) {
		NetClient.post(ApiConfig.EVENT_URL, payload, new ResponseCallback() {

			@Override
			public void onSuccess(String responseStr) {
				Log.i("event", responseStr);
				handleRewardResponse(context, showDouble, responseStr, rewardCallBack);
			}

			@Override
			public void onFailure(String error) {
				Log.i("event", error);
			}
		});
	}

	private static void handleRewardResponse(final Context context, final boolean showDouble, String responseStr, final RewardCallBack rewardCallBack) {
		JSONObject json;
		int goldCoin = 0;
		try {
			json = new JSONObject(responseStr);
			int code = json.getInt("code");
			// A code other than 1 still shows the dialog with amount 0; only a parse failure
			// returns without showing one. A successful reply stores event_id, which the next
			// event payload sends back.
			if (code == 1) {
				PrefsStore.putString(context, "event_id", json.getString("event_id"));
				goldCoin = json.getInt("gold_coin");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		final int amount = goldCoin;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
				// gold_coin is in cents, so 1234 becomes "12.34". The dialog is shown before
				// onReward is called.
				String s = df.format(amount / 100f);
				new RewardDialog(context, showDouble, rewardCallBack, s, R.style.AlertDialogStyle).show();
				if (rewardCallBack != null)
					rewardCallBack.onReward(s);
			}
		};
		RewardLib.runOnUiThread(runnable, 0);
	}

}
