/*
 * Popup that shows a newly earned amount and reports the player's button choice to a
 * RewardCallBack. RewardManager uses the five-argument constructor, which makes the dialog
 * non-cancelable. Fields must be set before initViews runs, because it reads doubleEnabled and
 * gold.
 */
package com.sdk.rewardlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RewardDialog extends Dialog {

	private final Context context;
	private boolean doubleEnabled;
	private TextView buttonView;
	private TextView goldText;
	private String gold;

	public RewardDialog(Context context, RewardCallBack rewardCallBack) {
		super(context);
		this.context = context;
		this.callback = rewardCallBack;
		initViews();
	}

	public RewardDialog(Context context, boolean showDouble, RewardCallBack callBack, String gold, int theme) {
		super(context, theme);
		this.context = context;
		this.gold = gold;
		this.doubleEnabled = showDouble;
		this.callback = callBack;
		setDismissable(false);
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private LinearLayout doubleButtonView;

	/**
	 * <br/>
	 * 初始化控件 <br/>
	 */
	private void initViews() {
		// 先创建窗口出现的容器
		View rootView = LayoutInflater.from(context).inflate(R.layout.reward_layout_third, null);
		setContentView(rootView);

		goldText = rootView.findViewById(R.id.tv_gold);
		buttonView = rootView.findViewById(R.id.getBonus);
		doubleButtonView = rootView.findViewById(R.id.getDoubleBonus);
		// The double button is shown and wired only when doubleEnabled is true; otherwise it is
		// GONE and has no listener.
		if (doubleEnabled) {
			doubleButtonView.setVisibility(View.VISIBLE);
			doubleButtonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both buttons dismiss the dialog first and then pass the same formatted
					// amount to the callback, if there is one.
					dismiss();
					if (callback != null)
						callback.onGetDoubleBonus(gold);

				}
			});
		} else {
			doubleButtonView.setVisibility(View.GONE);
		}
		buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (callback != null)
					callback.onGetBonus(gold);
			}
		});
		showAmount();
	}

	private void setDismissable(boolean canDismiss) {
		setCancelable(canDismiss);
	}

	private final RewardCallBack callback;

	/**
	 * <br/>
	 * 获取金币数并显示 <br/>
	 */
	private void showAmount() {
		// A null amount, as left by the two-argument constructor, is shown as +$ 0.00.
		if (gold == null)
			gold = "0.00";
		goldText.setText("+$ " + gold);
	}
}
