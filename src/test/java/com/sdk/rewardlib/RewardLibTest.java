/*
 * Tests RewardLib under Robolectric against an in-process HttpServer on a free loopback port.
 * setUp points ApiConfig's URLs at that server, loads canned replies keyed by method and path,
 * resets the SDK's static state and builds a fresh activity. Every request is recorded as "METHOD
 * uri body", so tests can check the order and payloads. Tests start the SDK with startWithGift and
 * use settle to wait for worker threads and run what they posted. They then inspect window views,
 * dialogs, toasts and the list of callback payments.
 */
package com.sdk.rewardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class RewardLibTest {

	/** Requests as "METHOD uri body", and the reply for each "METHOD path". */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Keyed by method and path only, so a query such as ?token=tk does not change which reply is
	 * sent.
	 */
	private final Map<String, String> replies = new HashMap<String, String>();
	/**
	 * Each payment is recorded as "kind amount" in call order, and tests compare the whole list.
	 */
	private final List<String> paid = new ArrayList<String>();
	private HttpServer server;
	private Activity activity;

	private final RewardCallBack callback = new RewardCallBack() {
		public void onGetBonus(String amount) {
			paid.add("bonus " + amount);
		}

		public void onGetDoubleBonus(String amount) {
			paid.add("double " + amount);
		}

		public void onReward(String amount) {
			paid.add("reward " + amount);
		}
	};

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, read back below to build the URLs, instead of
		// ApiConfig's fixed 8080.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
				byte[] reply = replies.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		ApiConfig.BASE_URL = base + "/member";
		ApiConfig.EVENT_URL = base + "/event";
		replies.put("POST /member", "{\"code\":1,\"is_open\":true,\"token\":\"tk\",\"reward_at\":1700000000}");
		replies.put("GET /member", "{\"code\":1,\"gold_coin\":1234}");
		replies.put("POST /event", "{\"code\":1,\"event_id\":\"e1\",\"gold_coin\":250}");
		// initialized is static and outlives a test. Without this reset, an earlier test's init
		// would make this test's init skip registration.
		RewardManager.initialized = false;
		// Puts the gift at 0,0 unless a test sets its own values before init. The setting is made
		// through a static call, so one test's values would otherwise carry into the next.
		RewardLib.setFloatConfig(true, 0, 0);
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		RewardLib.onDestroy(activity);
		server.stop(0);
	}

	/** Waits for the SDK's worker threads, then runs what they posted to the main thread. */
	private static void settle() throws InterruptedException {
		// Any live thread whose name starts with "Thread-" counts as an SDK worker, since threads
		// made with new Thread get such default names. After joining one, the scan starts over,
		// because that worker may have started another. Only when none is left does the main
		// looper run.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Thread-")) {
				thread.join(10000);
				settle();
				return;
			}
		}
		// Runs the tasks that are already due on the main looper; delayed tasks stay queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * settle must come first, because the gift is added only after the register reply arrives. The
	 * last window view is then taken to be the gift.
	 */
	private View startWithGift() throws InterruptedException {
		RewardLib.init(activity);
		settle();
		List<View> views = windowViews();
		return views.get(views.size() - 1);
	}

	private static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void initRegistersShowsGiftAndKeepsToken() throws Exception {
		// Counted before init, so the test can show that the gift adds exactly one window view.
		int before = windowViews().size();
		View gift = startWithGift();
		assertTrue(RewardLib.isInitialized());
		assertEquals(before + 1, windowViews().size());
		assertTrue(gift.isAttachedToWindow());
		assertEquals("tk", PrefsStore.getString(activity, "member_token", ""));
		assertEquals(1700000000L, PrefsStore.getLong(activity, "target_time", 0));
		// The register POST is recorded as "POST /member " followed by the body, so that prefix is
		// cut off before parsing.
		JSONObject body = new JSONObject(requests.get(0).substring("POST /member ".length()));
		assertEquals(activity.getPackageName(), body.getString("package"));
		assertEquals(PrefsStore.getString(activity, "device_id", ""), body.getString("device_id"));
		// After a successful register, a balance GET follows, carrying the token from the register
		// reply.
		assertTrue(requests.get(1).startsWith("GET /member?token=tk&time="));
		assertEquals(null, ShadowDialog.getLatestDialog());

		// A second init after success sends nothing, so the count stays at the two requests from
		// the first.
		RewardLib.init(activity);
		settle();
		assertEquals(2, requests.size());
	}

	@Test
	public void refusedOrClosedRegistrationLeavesSdkOffAndDropsEvents() throws Exception {
		// code 0 refuses registration outright. The next reply accepts but has is_open false, and
		// that too leaves the SDK uninitialized.
		replies.put("POST /member", "{\"code\":0}");
		RewardLib.init(activity);
		settle();
		replies.put("POST /member", "{\"code\":1,\"is_open\":false,\"token\":\"tk\",\"reward_at\":0}");
		RewardLib.init(activity);
		settle();
		assertFalse(RewardLib.isInitialized());
		RewardLib.onEvent(activity, false, "level", RewardType.NORMAL_REWARD, callback);
		settle();
		// Only the two register POSTs were sent. onEvent on an uninitialized SDK makes no event
		// request and pays nothing.
		assertEquals(2, requests.size());
		assertTrue(paid.isEmpty());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void floatConfigPlacesGiftInDpClampedToScreen() throws Exception {
		// xhdpi gives a density of 2, so the x of 20 dp is expected as 40 pixels.
		float density = activity.getResources().getDisplayMetrics().density;
		RewardLib.setFloatConfig(false, 20, 100000);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) startWithGift().getLayoutParams();
		assertEquals((int) (20 * density), params.x);
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		// A y of 100000 dp lies far below the screen, so it is clamped to screen height minus gift
		// height, which keeps the gift wholly on screen.
		assertEquals(screenHeight - params.height, params.y);
		// onDestroy, together with the reset of initialized below, lets init run again with the
		// new values.
		RewardLib.onDestroy(activity);

		RewardLib.setFloatConfig(false, -5, -5);
		RewardManager.initialized = false;
		params = (WindowManager.LayoutParams) startWithGift().getLayoutParams();
		assertEquals(0, params.x);
		assertEquals(0, params.y);
	}

	@Test
	public void dragMovesGiftAThirdOfTheFinger() throws Exception {
		View gift = startWithGift();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) gift.getLayoutParams();
		touch(gift, MotionEvent.ACTION_DOWN, 0, 0);
		// Starting from 0,0, a finger move of 90 by 62 is expected to move the gift by a third:
		// 90/3 is 30, and 62/3 truncates to 20.
		touch(gift, MotionEvent.ACTION_MOVE, 90, 62);
		touch(gift, MotionEvent.ACTION_UP, 90, 62);
		settle();
		assertEquals(30, params.x);
		assertEquals(20, params.y);
		// A down-move-up that moved the gift is a drag rather than a tap, so no dialog opens.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void tapShowsBalanceAndExchangeRules() throws Exception {
		View gift = startWithGift();
		// A down and up at one point with no move is a tap, which fetches the balance and opens
		// GoldDialog.
		touch(gift, MotionEvent.ACTION_DOWN, 5, 5);
		touch(gift, MotionEvent.ACTION_UP, 5, 5);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GoldDialog && dialog.isShowing());
		assertEquals("$ 12.34", text(dialog, R.id.tv_gold));
		View exchange = dialog.findViewById(R.id.exchange);
		assertEquals(R.drawable.btn_get_bonus, shadowOf(exchange.getBackground()).getCreatedFromResId());
		exchange.performClick();
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
		// Asking to exchange below $100 toasts the shortfall: 10000 minus 1234 hundredths is 8766,
		// shown as $87.66.
		assertEquals("Not enough $100, play and earn $87.66 or more", message.getText().toString());
		dialog.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());

		// With a zero balance, the exchange button gets btn_grey_exchange and stops being
		// clickable.
		replies.put("GET /member", "{\"code\":1,\"gold_coin\":0}");
		touch(gift, MotionEvent.ACTION_DOWN, 5, 5);
		touch(gift, MotionEvent.ACTION_UP, 5, 5);
		settle();
		exchange = ShadowDialog.getLatestDialog().findViewById(R.id.exchange);
		assertEquals(R.drawable.btn_grey_exchange, shadowOf(exchange.getBackground()).getCreatedFromResId());
		assertFalse(exchange.isClickable());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void eventOpensRewardDialogAndPaysEachButton() throws Exception {
		startWithGift();
		RewardLib.onEvent(activity, true, "level", RewardType.DOUBLE_REWARD, callback);
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RewardDialog);
		// The shown amount comes from the reply's gold_coin of 250 hundredths, not from
		// DOUBLE_REWARD.
		assertEquals("+$ 2.50", text(dialog, R.id.tv_gold));
		// Back does not close the reward dialog; only its buttons do.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.getDoubleBonus).performClick();
		assertFalse(dialog.isShowing());
		// Register and balance take requests 0 and 1, so the first event POST sits at index 2.
		JSONObject body = new JSONObject(requests.get(2).substring("POST /event ".length()));
		assertEquals("tk", body.getString("token"));
		// The first event sends an empty event_id. The e1 from its reply goes out with the next
		// event.
		assertEquals("", body.getString("event_id"));
		assertEquals(RewardType.DOUBLE_REWARD, body.getInt("reward_type"));

		RewardLib.onEvent(activity, false, "level", RewardType.NORMAL_REWARD, callback);
		settle();
		dialog = ShadowDialog.getLatestDialog();
		// In this call, with false and NORMAL_REWARD, the double-bonus button is hidden and only
		// getBonus remains.
		assertEquals(View.GONE, dialog.findViewById(R.id.getDoubleBonus).getVisibility());
		dialog.findViewById(R.id.getBonus).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("e1", new JSONObject(requests.get(3).substring("POST /event ".length())).getString("event_id"));
		// For each event, onReward comes first, then the pressed button's callback, each with the
		// reply's amount.
		assertEquals("[reward 2.50, double 2.50, reward 2.50, bonus 2.50]", paid.toString());
	}

	@Test
	public void giftHidesShowsAndLeavesWindow() throws Exception {
		View gift = startWithGift();
		RewardLib.setGiftVisibility(activity, false);
		assertEquals(View.INVISIBLE, gift.getVisibility());
		RewardLib.setGiftVisibility(activity, true);
		assertEquals(View.VISIBLE, gift.getVisibility());
		RewardLib.onDestroy(activity);
		// onDestroy takes the gift out of the window manager as well as detaching it.
		assertFalse(windowViews().contains(gift));
		assertFalse(gift.isAttachedToWindow());
	}

	@Test
	public void publicHelpersWorkOnTheirOwn() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", "ab");
		map.put("time", 5);
		// md5("time=5&token=ab&app_key=" + ApiConfig.APP_KEY), worked out apart from the SDK.
		assertEquals("4c221e89dfa182de64fbdd9a128dec26", RequestBuilder.sign(map));
		JSONObject register = new JSONObject(RequestBuilder.buildRegisterPayload(activity));
		// Two builds give the same device_id, which is the id kept in PrefsStore under device_id.
		assertEquals(register.getString("device_id"), new JSONObject(RequestBuilder.buildRegisterPayload(activity)).getString("device_id"));
		JSONObject event = new JSONObject(RequestBuilder.buildEventPayload(activity, "win", RewardType.NO_REWARD));
		assertEquals("win", event.getString("event_name"));

		final List<String> ran = new ArrayList<String>();
		RewardLib.runOnUiThread(new Runnable() {
			public void run() {
				ran.add("ran");
			}
		}, 500);
		// The 500 ms delay holds: after 499 ms of looper time the task has not run, and one more
		// millisecond makes it due.
		ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
		assertTrue(ran.isEmpty());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(1, ran.size());

		// Dialogs built directly, without init or a balance fetch, work from a zero amount: the
		// exchange toast asks for the full $100.00, and RewardDialog shows +$ 0.00.
		GoldDialog gold = new GoldDialog(activity);
		gold.findViewById(R.id.exchange).performClick();
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message);
		assertEquals("Not enough $100, play and earn $100.00 or more", message.getText().toString());
		RewardDialog reward = new RewardDialog(activity, callback);
		reward.show();
		assertEquals("+$ 0.00", text(reward, R.id.tv_gold));
		// getBonus pays the dialog's zero amount to onGetBonus even though no event set one.
		reward.findViewById(R.id.getBonus).performClick();
		assertEquals("[bonus 0.00]", paid.toString());
	}
}
