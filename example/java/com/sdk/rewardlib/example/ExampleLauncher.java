/*
 * Drives ExampleActivity under Robolectric against a live reward server. It waits for the SDK to
 * finish starting, clicks the level button as a player would, waits for the reward dialog and
 * presses its double-bonus button, then destroys the activity. Each wait polls by sleeping and
 * then running the main looper's queued work, because the SDK's network answers come from worker
 * threads and reach the UI only through that looper. Both waits share the one 15-second deadline
 * set before the first.
 */
package com.sdk.rewardlib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sdk.rewardlib.R;
import com.sdk.rewardlib.RewardDialog;
import com.sdk.rewardlib.RewardLib;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays Android's part for the example: starts ExampleActivity against the reward server at
 * ApiConfig's address, clicks its button once as a player would, and prints what the SDK shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void launch() throws InterruptedException {
		ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		ExampleActivity activity = controller.get();
		long deadline = System.currentTimeMillis() + 15000;
		while (!RewardLib.isInitialized() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!RewardLib.isInitialized()) {
			throw new AssertionError("the SDK did not start: is the reward server running?");
		}
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The gift is taken to be the last view added to the window manager, since init adds it
		// after anything the activity put there.
		View gift = views.get(views.size() - 1);
		System.out.println("gift in the window: " + gift.isAttachedToWindow());

		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		while (!(ShadowDialog.getLatestDialog() instanceof RewardDialog) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof RewardDialog)) {
			throw new AssertionError("no reward dialog");
		}
		System.out.println("reward dialog: " + ((TextView) dialog.findViewById(R.id.tv_gold)).getText());
		dialog.findViewById(R.id.getDoubleBonus).performClick();

		// Driving the lifecycle to destroy calls ExampleActivity.onDestroy, so the next print
		// shows whether RewardLib took the gift out of the window.
		controller.pause().stop().destroy();
		System.out.println("gift in the window after onDestroy: " + gift.isAttachedToWindow());
	}
}
