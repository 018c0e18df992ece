/*
 * Callbacks for reward outcomes; each amount is a dollar string such as "12.34".
 */
package com.sdk.rewardlib;

public interface RewardCallBack {

	/**
	 * 领取金币
	 */
	public void onGetBonus(String amount);

	/**
	 * 领取双倍金币
	 */
	public void onGetDoubleBonus(String amount);

	/**
	 * 获得奖励
	 */
	public void onReward(String amount);
}
