/*
 * Public entry point that forwards calls to RewardManager and FloatingButton and holds the
 * floating button settings. X and Y are dp values that are read and clamped when the button is
 * created, so setFloatConfig must run before that happens.
 */
package com.sdk.rewardlib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardLib {
	public static boolean Moveable = false;
	public static int X;
	public static int Y;

	/**
	 * <br/>
	 * 初始化SDK <br/>
	 */
	public static void init(Activity activity) {
		RewardManager.init(activity);
	}

	public static void setFloatConfig(boolean moveable, int x, int y) {
		Moveable = moveable;
		X = x;
		Y = y;
	}

	/**
	 * delayTime is in milliseconds, and the runnable runs on the main looper.
	 */
	public static void runOnUiThread(Runnable runnable, long delayTime) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(runnable, delayTime);
	}

	/**
	 * <br/>
	 * 事件回调 <br/>
	 */
	public static void onEvent(Context context, boolean showDouble, String eventName, int type, RewardCallBack rewardCallBack) {
		// Events are dropped silently until registration has succeeded with is_open set.
		if (isInitialized()) {
			RewardManager.sendReward(context, showDouble, eventName, type, rewardCallBack);
		}
	}

	public static void setGiftVisibility(Activity activity, boolean is_visible) {
		FloatingButton.getInstance(activity).setVisible(is_visible);
	}

	/**
	 * <br/>
	 * 判断SDK是否初始化 <br/>
	 */
	public static boolean isInitialized() {
		return RewardManager.initialized;
	}

	public static void onDestroy(Activity activity) {
		FloatingButton.getInstance(activity).removeFromWindow();
	}

}
