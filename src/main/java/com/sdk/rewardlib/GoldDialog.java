/*
 * Shows the player's coin balance as dollars in a popup; RewardManager opens it non-cancelable
 * through the three-argument constructor, passing the user response. initViews runs inside the
 * constructor: it inflates the layout, wires the close and exchange buttons, fills in the balance
 * through bindGold and sizes the window to 80% of the screen width. Balances are held in gold as
 * whole cents.
 */
package com.sdk.rewardlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldDialog extends Dialog {

	private final Context context;
	/**
	 * Locale.US keeps a dot as the decimal separator whatever the device locale is.
	 */
	private final DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private TextView goldText;
	private int gold;
	private JSONObject data;

	public GoldDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * Only this constructor sets data. The one-argument form leaves data null, so bindGold shows
	 * nothing.
	 */
	public GoldDialog(Context context, JSONObject data, int theme) {
		super(context, theme);
		this.data = data;
		this.context = context;
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TextView buttonView;

	/**
	 * <br/>
	 * 初始化控件 <br/>
	 */
	private void initViews() {
		// 先创建窗口出现的容器
		View rootView = LayoutInflater.from(context).inflate(R.layout.reward_second_layout, null);
		setContentView(rootView);

		goldText = rootView.findViewById(R.id.tv_gold);
		View close = rootView.findViewById(R.id.btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		buttonView = rootView.findViewById(R.id.exchange);
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// gold is in cents, so 10000 is $100. Example: gold 2550 gives a shortfall of
				// (10000 - 2550) / 100 = 74.50, shown as "earn $74.50". A balance of 10000 or more
				// shows no toast.
				if (gold < 10000) {
					RewardToast.makeText(context, R.drawable.toast, "Not enough $100, play and earn $" + df.format((10000 - gold) / 100f) + " or more", Toast.LENGTH_SHORT).show();
				}
			}
		});
		bindGold();
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		layoutParams.width = (int) (dm.widthPixels * 0.8);
		window.setAttributes(layoutParams);
	}

	public GoldDialog setDismissable(boolean canDismiss) {
		setCancelable(canDismiss);
		return this;
	}

	/**
	 * <br/>
	 * 获取金币数并显示 <br/>
	 */
	private void bindGold() {
		if (data == null) {
			return;
		}
		try {
			gold = data.getInt("gold_coin");
			String money = df.format(data.getInt("gold_coin") / 100f);
			goldText.setText("$ " + money);
			// A zero or negative balance greys out the exchange button and makes it unclickable. A
			// missing gold_coin key throws JSONException and leaves the text and button unchanged.
			if (gold > 0) {
				buttonView.setBackgroundResource(R.drawable.btn_get_bonus);
				buttonView.setClickable(true);
			} else {
				buttonView.setBackgroundResource(R.drawable.btn_grey_exchange);
				buttonView.setClickable(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits a number of seconds into days, hours, minutes and seconds, dropping the parts that
	 * are zero. Example: 90061 gives "1 days 1h 1m 1s", and 0 gives an empty string.
	 */
	private String formatDuration(long duration) {
		long day = duration / (60 * 60 * 24);
		long hour = (duration / (60 * 60) - day * 24);
		long minute = (duration / 60 - day * 24 * 60 - hour * 60);
		long second = (duration - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
		return (day == 0 ? "" : day + " days ") + (hour == 0 ? "" : hour + "h ") + (minute == 0 ? "" : minute + "m ") + (second == 0 ? "" : second + "s");
	}

}
