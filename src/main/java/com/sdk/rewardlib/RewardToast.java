/*
 * Inflates notify_toast, puts the given drawable in iv_image and the text in tv_message, then
 * wraps the view in a custom Toast. The caller must still call show.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an image beside its text, built from notify_toast.
 */
public class RewardToast {

	public static Toast makeText(Context context, int imageRes, CharSequence text, int duration) {
		View view = LayoutInflater.from(context).inflate(R.layout.notify_toast, null);
		((ImageView) view.findViewById(R.id.iv_image)).setImageResource(imageRes);
		((TextView) view.findViewById(R.id.tv_message)).setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
