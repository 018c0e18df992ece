package com.sdk.rewardlib;

/**
 * Answer of a NetClient request, on the thread that made it.
 */
public interface ResponseCallback {

	/**
	 * The response body of a 2xx reply.
	 */
	public void onSuccess(String responseStr);

	/**
	 * Any other status, or the failure that stopped the request.
	 */
	public void onFailure(String error);
}
