/*
 * Builds a one-button screen that reports a finished level to RewardLib and prints each amount its
 * callback hands back. The SDK is configured and started in onCreate, and onDestroy hands the
 * activity back to RewardLib before the superclass tears it down.
 */
package com.sdk.rewardlib.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sdk.rewardlib.RewardCallBack;
import com.sdk.rewardlib.RewardLib;
import com.sdk.rewardlib.RewardType;

/**
 * An app's screen that uses the SDK: the gift can be dragged and tapped, and the button reports a
 * finished level.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button levelDone = new Button(this);
		levelDone.setText("Level done");
		levelDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RewardLib.onEvent(ExampleActivity.this, true, "level_done", RewardType.NORMAL_REWARD, new RewardCallBack() {
					@Override
					public void onReward(String amount) {
						System.out.println("onReward " + amount);
					}

					@Override
					public void onGetBonus(String amount) {
						System.out.println("onGetBonus " + amount);
					}

					@Override
					public void onGetDoubleBonus(String amount) {
						System.out.println("onGetDoubleBonus " + amount);
					}
				});
			}
		});
		setContentView(levelDone);
		// Must run before init, which places the gift at these x and y in dp, clamped to the
		// screen. At density 2, the x of 20 becomes 40 pixels.
		RewardLib.setFloatConfig(true, 20, 200);
		RewardLib.init(this);
	}

	@Override
	protected void onDestroy() {
		RewardLib.onDestroy(this);
		super.onDestroy();
	}
}
