/*
 * Reward type codes sent as reward_type in event payloads.
 */
package com.sdk.rewardlib;

public class RewardType {

    public static int NO_REWARD = 0;
	public static int NORMAL_REWARD = 1;
	public static int DOUBLE_REWARD = 2;

}
