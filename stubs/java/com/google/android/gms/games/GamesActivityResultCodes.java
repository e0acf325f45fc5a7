/*
 * Stand-in for Google Play Games' GamesActivityResultCodes: result codes the Games screens return.
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes()
	{
	}
}
