package com.sdk.rewardlib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class drawable {
		public static final int btn_get_bonus = 0x7f060053;
		public static final int btn_grey_exchange = 0x7f060054;
		public static final int btn_no_thanks = 0x7f060055;
		public static final int close = 0x7f060056;
		public static final int gold = 0x7f060073;
		public static final int ic_ad = 0x7f060074;
		public static final int ic_gpl_01 = 0x7f060075;
		public static final int ic_gpl_02 = 0x7f060076;
		public static final int toast = 0x7f06008c;
	}

	public static final class layout {
		public static final int notify_toast = 0x7f090035;
		public static final int reward_first_layout = 0x7f090036;
		public static final int reward_layout_third = 0x7f090037;
		public static final int reward_second_layout = 0x7f090038;
	}

	public static final class id {
		public static final int btn_close = 0x7f07001e;
		public static final int exchange = 0x7f070040;
		public static final int getBonus = 0x7f070047;
		public static final int getDoubleBonus = 0x7f070048;
		public static final int ivAd = 0x7f070053;
		public static final int iv_image = 0x7f070054;
		public static final int layout_content = 0x7f070056;
		public static final int rlRoot = 0x7f070071;
		public static final int tv_gold = 0x7f07009c;
		public static final int tv_message = 0x7f07009d;
	}

	public static final class style {
		public static final int AlertDialogStyle = 0x7f0c0002;
	}
}
