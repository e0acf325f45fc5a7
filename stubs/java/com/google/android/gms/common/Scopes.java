/*
 * Stand-in for Google Play services' Scopes: the OAuth scope the Games client asks for.
 */
package com.google.android.gms.common;

public final class Scopes
{
	public static final String GAMES = "https://www.googleapis.com/auth/games";

	private Scopes()
	{
	}
}
