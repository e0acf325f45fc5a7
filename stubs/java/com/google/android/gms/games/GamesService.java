/*
 * Stand-in for the Google Play Games service behind the GamesClient stand-in (the SDK has no
 * such class; the real service runs on Google's side). Each app's catalogue (player, achievements,
 * leaderboards) comes from games-catalogue.json, keyed by package name. Unlocked achievements and
 * best scores are kept while the process lives, and every call a client makes is recorded.
 */
package com.google.android.gms.games;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class GamesService
{
	/** One line per call a client made: "<call> <arguments space-separated>". */
	public static final List<String> CALLS = new ArrayList<String>();

	/** Keyed "<package> <achievement id>". */
	static final Set<String> UNLOCKED = new HashSet<String>();

	/** Keyed "<package> <leaderboard id>". */
	static final Map<String, Long> BEST_SCORES = new HashMap<String, Long>();

	private static JSONObject sCatalogue;

	private GamesService()
	{
	}

	static JSONObject catalogue(String pPackageName)
	{
		try
		{
			if (sCatalogue == null)
			{
				try (InputStream tIn = GamesService.class.getResourceAsStream("/games-catalogue.json"))
				{
					sCatalogue = new JSONObject(new String(tIn.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			return sCatalogue.getJSONObject(pPackageName);
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException("games-catalogue.json has no app " + pPackageName, e);
		}
	}

	static void record(String pCall)
	{
		CALLS.add(pCall);
	}

	/** Forgets every unlock, score and recorded call. */
	public static void reset()
	{
		CALLS.clear();
		UNLOCKED.clear();
		BEST_SCORES.clear();
	}
}
