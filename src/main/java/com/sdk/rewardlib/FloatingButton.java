/*
 * Shows a draggable overlay button for the reward flow through one shared instance. The
 * constructor reads the screen size and builds window layout params from the dp position in
 * RewardLib. show() inflates the view and, when RewardLib.Moveable is set, attaches a touch
 * handler; addToWindow() then attaches the view. show() must run first, because addToWindow() does
 * nothing while the view is null. A short tap sets the shown flag and asks RewardManager for the
 * balance with the dialog enabled, and RewardManager clears the flag before showing that dialog.
 * removeFromWindow() detaches the view and drops the instance, so the next getInstance builds a
 * new one.
 */
package com.sdk.rewardlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatingButton {
	private static FloatingButton instance;
	private Context context;
	private final float density;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View floatView;
	private DisplayMetrics metrics;
	/**
	 * Set on the first tap and cleared by RewardManager just before the balance dialog opens, so a
	 * tap requests the balance only while this is false.
	 */
	private boolean shown = false;
	private int screenHeight;
	private int screenWidth;
	private View.OnClickListener clickListener;

	private FloatingButton(Context context) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		initScreenMetrics();
		initLayoutParams();
	}

	/**
	 * <br>
	 * 获取屏幕相关数据 <br>
	 * 
	 */
	private void initScreenMetrics() {
		metrics = new DisplayMetrics();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	/**
	 * <br>
	 * 创建浮窗 <br>
	 * 
	 */
	public FloatingButton show() {
		floatView = LayoutInflater.from(context).inflate(R.layout.reward_first_layout, null);
		floatView.setPadding(10, 10, 10, 10);
		floatView.setBackgroundColor(Color.TRANSPARENT);
		floatView.setVisibility(View.VISIBLE);
		// Without Moveable no touch handler is attached, so taps never reach bindClickListener and
		// never request the balance.
		if (RewardLib.Moveable) {
			floatView.setOnTouchListener(new View.OnTouchListener() {
				float downX;
				float downY;
				int startX;
				int startY;
				int moved = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					float x = event.getX();
					float y = event.getY();
					// Until a move happens in the current gesture, every event re-captures the
					// window position, so startX and startY hold where the drag began.
					if (moved == 0) {
						// 获取起始位置的坐标
						startX = layoutParams.x;
						startY = layoutParams.y;
					}
					if (action == MotionEvent.ACTION_DOWN) {
						downX = x;
						downY = y;
					} else if (action == MotionEvent.ACTION_MOVE) {
						// Only a third of the pointer offset is applied, using integer division: a
						// 31 px offset moves the window 10 px. The offset is measured from the
						// view-relative point where the finger went down.
						layoutParams.x += (int) (x - downX) / 3;
						layoutParams.y += (int) (y - downY) / 3;
						moved = 1;
						windowManager.updateViewLayout(floatView, layoutParams);
					} else if (action == MotionEvent.ACTION_UP) {
						int upX = layoutParams.x;
						int upY = layoutParams.y;
						// A release within 20 px of the start on both axes counts as a tap rather
						// than a drag.
						if (Math.abs(startX - upX) <= 20 && Math.abs(startY - upY) <= 20) {
							bindClickListener(clickListener);
						}
						moved = 0;
					}
					return true;
				}
			});
		}
		return this;
	}

	/**
	 * <br>
	 * 绑定点击事件 <br>
	 * 
	 */
	private void bindClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
		if (!isShown()) {
			setShown(true);
			RewardManager.requestUser(context, true);
		}
		floatView.setOnClickListener(clickListener);
	}

	private boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	/**
	 * <br>
	 * 配置悬浮窗参数 <br>
	 * 
	 */
	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		layoutParams.width = (int) (50 * density);
		layoutParams.height = (int) (60 * density);
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// RewardLib.X and Y are in dp and are clamped so the whole button stays on screen, and the
		// clamped value is written back. Example: with density 2, a 1080 px wide screen and a 100
		// px button, the maximum X is 490 dp, so X = 600 becomes 490 and layoutParams.x becomes
		// 980 px.
		if (RewardLib.X < 0) {
			RewardLib.X = 0;
		}
		if (RewardLib.X > (screenWidth - layoutParams.width) / density) {
			RewardLib.X = (int) ((screenWidth - layoutParams.width) / density);
		}
		if (RewardLib.Y < 0) {
			RewardLib.Y = 0;
		}
		if (RewardLib.Y > (screenHeight - layoutParams.height) / density) {
			RewardLib.Y = (int) ((screenHeight - layoutParams.height) / density);
		}
		layoutParams.x = (int) (RewardLib.X * density);
		layoutParams.y = (int) (RewardLib.Y * density);
		layoutParams.format = PixelFormat.TRANSLUCENT;
		// The window type depends on the API level: application windows from 25 up, toast windows
		// from 19, and system alert windows below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
		}
	}

	/**
	 * <br>
	 * 添加悬浮窗 <br>
	 * 
	 */
	public void addToWindow() {
		if (windowManager == null || floatView == null) {
			return;
		}
		windowManager.addView(floatView, layoutParams);
	}

	/**
	 * <br>
	 * 移除悬浮窗 <br>
	 * 
	 */
	public void removeFromWindow() {
		if (windowManager == null || floatView == null) {
			return;
		}
		// Removes the view synchronously, then clears both the view and the singleton, so later
		// addToWindow or setVisible calls on this object do nothing.
		windowManager.removeViewImmediate(floatView);
		instance = null;
		floatView = null;
	}

	/**
	 * Keeps the context from the first call; later contexts are ignored until removeFromWindow
	 * clears the instance.
	 */
	public static FloatingButton getInstance(Context context) {
		if (instance == null) {
			instance = new FloatingButton(context);
		}
		return instance;
	}

	public void setVisible(boolean isVisible) {
		if (this.floatView != null) {
			if (isVisible) {
				this.floatView.setVisibility(View.VISIBLE);
			} else {
				this.floatView.setVisibility(View.INVISIBLE);
			}
		}
	}

}
