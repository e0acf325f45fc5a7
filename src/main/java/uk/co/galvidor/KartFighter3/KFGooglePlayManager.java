/*
 * Wraps a Google Play games client for the game. One shared instance, from sharedManager, builds
 * the client against the main activity and connects it on request. Once connected it submits
 * scores, unlocks achievements, opens the built-in achievement, leaderboard and settings screens,
 * and requests achievement and leaderboard data through listeners set beforehand. Game-side names
 * and achievement UUIDs become service codes through fixed lookup tables, and DEV_MODE picks which
 * set of codes is used. Loaded data sits in two maps keyed by service code; the score, rank and
 * completion queries return 0, "0" or false until those maps hold a matching entry.
 */
package uk.co.galvidor.KartFighter3;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;

import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KFGooglePlayManager extends Activity
{
	/**
	 * Shared instance created lazily by sharedManager; the static methods below all reach the
	 * client and maps through it.
	 */
	static KFGooglePlayManager INSTANCE = null;
	/**
	 * Activity used to build the client and to launch the service screens; filled lazily from
	 * KartFighter3.INSTANCE when not set directly.
	 */
	static KartFighter3 MAIN_ACTIVITY;
	
	// Static, unique request codes for popups.
	static int REQUEST_ACHIEVEMENTS = 101;
	static int REQUEST_LEADERBOARDS = 102;
	static int REQUEST_LEADERBOARD = 103;
	static int REQUEST_SETTINGS = 104;
	
	/**
	 * Selects which code table every name/code lookup below uses: true gives the five-entry
	 * tables, false the full tables. In the five-entry tables, names such as "Snapper" or
	 * "another_one_bites_the_dust" have no code, so reporting, showing or querying them does
	 * nothing or returns the default.
	 */
	static boolean DEV_MODE = false;
	
	/**
	 * Gates logDebug only; logError and logWarn write regardless of this flag.
	 */
	boolean mDebugLog = false;
	
	/**
	 * Stays null until setupGamesClient succeeds; every network call checks it and isConnected
	 * first and silently does nothing otherwise.
	 */
	GamesClient mGamesClient = null;
	/**
	 * Listeners handed to the client's load calls; a load request is skipped while its listener is
	 * null, so the setters must run before loading.
	 */
	AchievementsLoadedListener mOnAchievementsLoadedListener = null;
	LeaderboardsLoadedListener mOnLeaderboardsLoadedListener = null;
	LeaderboardScoresLoadedListener mOnLeaderboardScoresLoadedListener = null;

	
	/**
	 * Keyed by achievement service code, since hasCompletedAchievement looks entries up by the
	 * code from getAchievementCodeByName.
	 */
	Map<String, GooglePlayAchievement> achievementsDictionary = new HashMap<String, GooglePlayAchievement>();
	/**
	 * Keyed by leaderboard service code: the load methods send these keys to the client as
	 * leaderboard ids, and the score and rank getters look entries up by the code from
	 * getLeaderboardCodeByName.
	 */
	Map<String, GooglePlayLeaderboard> scoresDictionary = new HashMap<String, GooglePlayLeaderboard>();
	
	/**
	 * Implemented in native code; nothing in this class calls them.
	 */
	public static native void nativeDidFinishLoadingAchievements();
	public static native void nativeDidFinishLoadingScores();

	
	/**
	 * Creates the instance on first call and returns the same one afterwards, so it never returns
	 * null; the null checks on it elsewhere therefore always pass.
	 */
	public static KFGooglePlayManager sharedManager()
	{
		INSTANCE = (INSTANCE != null ? INSTANCE : new KFGooglePlayManager());
		return INSTANCE;
	}
	
	/**
	 * Caches KartFighter3.INSTANCE on first use. If that is still null, this returns null and
	 * retries on the next call, so setupGamesClient builds nothing until the main activity exists.
	 */
	public static KartFighter3 getMainActivity()
	{
		if (MAIN_ACTIVITY == null)
		{
			MAIN_ACTIVITY = KartFighter3.INSTANCE;
		}
		return MAIN_ACTIVITY;
	}
	
	/**
	 * Replaces the cached activity outright, so it takes effect even after getMainActivity has
	 * already filled it.
	 */
	public static void setMainActivity(KartFighter3 instance)
	{
		MAIN_ACTIVITY = instance;
	}
	
	public void setAchievementsLoadedListener(AchievementsLoadedListener instance)
	{
		mOnAchievementsLoadedListener = instance;
	}
	
	public void setLeaderboardsLoadedListener(LeaderboardsLoadedListener instance)
	{
		mOnLeaderboardsLoadedListener = instance;
	}
	
	public void setLeaderboardScoresLoadedListener(LeaderboardScoresLoadedListener instance)
	{
		mOnLeaderboardScoresLoadedListener = instance;
	}
	
	/**
	 * Copies the given entries into a new HashMap, so later changes to the caller's map are not
	 * seen here; the value objects themselves are shared.
	 */
	public void setAchievementsDictionary(Map<String, GooglePlayAchievement> pAchievementsDictionary)
	{
		achievementsDictionary = new HashMap<String, GooglePlayAchievement>(pAchievementsDictionary);
	}
	
	/**
	 * Same copying rule as setAchievementsDictionary, applied to the leaderboard map.
	 */
	public void setScoresDictionary(Map<String, GooglePlayLeaderboard> pScoresDictionary)
	{
		scoresDictionary = new HashMap<String, GooglePlayLeaderboard>(pScoresDictionary);
	}
	
	/**
	 * Returns the live map rather than a copy, so anything the caller puts or removes changes what
	 * the score and rank getters read.
	 */
	public Map<String, GooglePlayLeaderboard> getScoresDictionary()
	{
		return scoresDictionary;
	}
	
	/**
	 * Builds the client at most once: it runs only while mGamesClient is null and an activity is
	 * available. It does not connect; triggerGoodTimeToAuthenticate does that. The logging of
	 * sharedManager and getMainActivity is diagnostic only.
	 */
	public void setupGamesClient()
	{
		if (KFGooglePlayManager.sharedManager() == null)
		{
			logDebug("sharedManager() is null");
		}
		else
		{
			logDebug("sharedManager() is not null");
		}

		if (KFGooglePlayManager.getMainActivity() == null)
		{
			logDebug("getMainActivity() is null");
		}
		else
		{
			logDebug("getMainActivity() is not null");
		}

		if ((mGamesClient == null) && (KFGooglePlayManager.getMainActivity() != null))
		{
			ConnectionListener tListener = ConnectionListener.getInstance();
			
			if (tListener == null)
			{
				logDebug("tListener is null");
			}
			else
			{
				logDebug("tListener is not null");
			}
			
			// The same ConnectionListener object serves as both the connection callbacks and the
			// connection-failure listener.
			GamesClient.Builder tGameClientBuilder = new GamesClient.Builder(getMainActivity(), tListener, tListener);
			// Positions the service's popups at the top centre of the activity's window.
			tGameClientBuilder.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			tGameClientBuilder.setScopes(Scopes.GAMES);
			mGamesClient = tGameClientBuilder.create();
		}
	}

	/**
	 * Only logs the current player's id when connected; nothing is returned or stored. An
	 * IllegalStateException from the client is logged without a stack trace, and any other
	 * exception is logged with one.
	 */
	public void getCurrentPlayerId()
	{
		if (mGamesClient != null)
		{
			if (mGamesClient.isConnected() == true)
			{
				try
				{
					String tId = mGamesClient.getCurrentPlayerId();
					logDebug("KFGooglePlayManager::getCurrentPlayerId tId: " + tId);
				}
				catch (IllegalStateException e)
				{
					logDebug("KFGooglePlayManager::getCurrentPlayerId Illegal state exception.");
				}
				catch (Exception e)
				{
					logDebug("KFGooglePlayManager::getCurrentPlayerId Unknown exception: " + e.toString());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Asks the client for achievement data; the result arrives later through the listener, not
	 * from this call. Nothing happens unless the client exists, is connected and a listener is
	 * set.
	 */
	public void loadAchievements()
	{
		logDebug("KFGooglePlayManager::loadAchievements");
		
		if (mGamesClient != null)
		{
			if (mGamesClient.isConnected() == true)
			{
				if (mOnAchievementsLoadedListener != null)
				{
					mGamesClient.loadAchievements(mOnAchievementsLoadedListener);
				}
			}
		}
	}
	
	/**
	 * Requests leaderboard metadata under the same three conditions as loadAchievements, with the
	 * result delivered to the leaderboards listener.
	 */
	public void loadLeaderboards()
	{
		logDebug("KFGooglePlayManager::loadLeaderboards");
		
		if (mGamesClient != null)
		{
			if (mGamesClient.isConnected() == true)
			{
				if (mOnLeaderboardsLoadedListener != null)
				{
					mGamesClient.loadLeaderboardMetadata(mOnLeaderboardsLoadedListener);
				}
			}
		}
	}
	
	/**
	 * For every key in scoresDictionary, resets or creates the entry with an all-time span,
	 * removes it from the map, and then asks the client for all-time social scores for that
	 * leaderboard. The removal happens even when no request can be sent, so the map is always
	 * empty after this method returns.
	 */
	public void loadLeaderboardScores()
	{
		logDebug("KFGooglePlayManager::loadLeaderboardScores");
		
		// An explicit iterator is used so entries can be removed with it.remove() while looping
		// without a ConcurrentModificationException.
		Iterator<Map.Entry<String, GooglePlayLeaderboard>> it = scoresDictionary.entrySet().iterator();
	    while (it.hasNext())
	    {
	    	Map.Entry<String, GooglePlayLeaderboard> item = it.next();
	        String key = item.getKey();
	        
	        logDebug("KFGooglePlayManager::loadLeaderboardScores key: " + key);

	        // This lookup returns null only when the key is stored with a null value, because the
	        // key itself comes from the map.
	        GooglePlayLeaderboard tLeaderboard = scoresDictionary.get(key);
	        if (tLeaderboard == null)
	        {
	        	logDebug("KFGooglePlayManager::loadLeaderboardScores tLeaderboard: null");
	        	tLeaderboard = new GooglePlayLeaderboard();
	        	tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
	        	// The key is already present, so this put only replaces its value and leaves the
	        	// map's structure unchanged, and the iterator stays valid.
	        	scoresDictionary.put(key, tLeaderboard);
	        }
	        else
	        {
	        	logDebug("KFGooglePlayManager::loadLeaderboardScores tLeaderboard: not null");
	        	tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
	        }
	        
	        // Removes the entry just prepared, including a leaderboard object created above.
	        it.remove();
	        
			// The request is made per key inside the loop, so each leaderboard gets its own
			// callback on the scores listener.
			if (mGamesClient != null)
			{
				if (mGamesClient.isConnected() == true)
				{
					if (mOnLeaderboardScoresLoadedListener != null)
					{
						try
						{
							// All-time span, social collection, two results.
							mGamesClient.loadPlayerCenteredScores(mOnLeaderboardScoresLoadedListener, key,
									LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_SOCIAL,
									2, true);
						}
						catch (SecurityException e)
						{
							logError("KFGooglePlayManager::loadLeaderboardScores Security exception.");
						}
						catch (Exception e)
						{
							logError("KFGooglePlayManager::loadLeaderboardScores Unknown exception: " + e.toString());
							e.printStackTrace();
						}
					}
				}
			}
	    }
	}
	
	/**
	 * Records the requested span on the map entry for pLeaderboardId and asks the client for
	 * player-centred social scores over that span. For example, pTimespan equal to TIMESPAN_TODAY
	 * stores TIMESPAN_TODAY on the entry and sends TIME_SPAN_DAILY.
	 */
	public void loadLeaderboardScore(String pLeaderboardId, int pTimespan)
	{
		logDebug("KFGooglePlayManager::loadLeaderboardScore");
		logDebug("KFGooglePlayManager::loadLeaderboardScore pLeaderboardId: " + pLeaderboardId + " timespan: " + pTimespan);
		
		// A missing entry is replaced by a new GooglePlayLeaderboard that is put into the map
		// below, so calling this adds the key even when no request is sent.
		GooglePlayLeaderboard tLeaderboard = scoresDictionary.get(pLeaderboardId);
        if (tLeaderboard == null)
        {
        	tLeaderboard = new GooglePlayLeaderboard();
        }
        
        // Default to all time.
        int tTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
        
        // Only the weekly and daily constants change the span. Any other value sends the all-time
        // span and leaves a stored entry's timespan as it was, so an entry created on this call
        // keeps the constructor's default.
        if (pTimespan == GooglePlayLeaderboard.TIMESPAN_THIS_WEEK)
        {
        	tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_THIS_WEEK;
        	// Weekly span.
        	tTimeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
        }
        else if (pTimespan == GooglePlayLeaderboard.TIMESPAN_TODAY)
        {
        	tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_TODAY;
        	// Daily span.
        	tTimeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
        }
        
        // Pop the leaderboard back in again.
        scoresDictionary.put(pLeaderboardId, tLeaderboard);
		// Same guards as the other load calls: no client, no connection or no scores listener
		// means the entry is stored but nothing is requested.
		if (mGamesClient != null)
		{
			if (mGamesClient.isConnected() == true)
			{
				if (mOnLeaderboardScoresLoadedListener != null)
				{
					try
					{
						// Uses the same social collection, two-result count and final flag as
						// loadLeaderboardScores; only the span differs.
						mGamesClient.loadPlayerCenteredScores(mOnLeaderboardScoresLoadedListener, pLeaderboardId,
								tTimeSpan, LeaderboardVariant.COLLECTION_SOCIAL, 2, true);
					}
					catch (SecurityException e)
					{
						logError("KFGooglePlayManager::loadLeaderboardScore Security exception.");
					}
					catch (Exception e)
					{
						logError("KFGooglePlayManager::loadLeaderboardScore Unknown exception: " + e.toString());
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Starts a connection on the shared client when it exists and is neither connected nor already
	 * connecting, so repeated calls do not issue overlapping connect requests. The outcome is
	 * reported to ConnectionListener, not returned.
	 */
	public static void triggerGoodTimeToAuthenticate()
	{
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::triggerGoodTimeToAuthenticate");
			
			if (KFGooglePlayManager.sharedManager().mGamesClient != null)
			{
				if (KFGooglePlayManager.sharedManager().mGamesClient.isConnected() == false)
				{
					if (KFGooglePlayManager.sharedManager().mGamesClient.isConnecting() == false)
					{
						KFGooglePlayManager.sharedManager().mGamesClient.connect();
					}
				}
			}
		}
	}
	
	/**
	 * Returns false when the client has not been built, otherwise the client's own connection
	 * state.
	 */
	public static boolean isConnected()
	{
		boolean tResult = false;
		
		if (KFGooglePlayManager.sharedManager() != null)
		{
			if (KFGooglePlayManager.sharedManager().mGamesClient != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::isConnected");
				tResult = KFGooglePlayManager.sharedManager().mGamesClient.isConnected();
			}
		}
		
		return tResult;
	}
	
	/**
	 * Stricter than isConnected: true only when the client is connected and also returns a
	 * non-null current player.
	 */
	public static boolean isAuthenticated()
	{
		boolean tResult = false;
		
		if (KFGooglePlayManager.sharedManager() != null)
		{
			if (KFGooglePlayManager.sharedManager().mGamesClient != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::isAuthenticated");

				if (KFGooglePlayManager.sharedManager().mGamesClient.isConnected() == true)
				{
					Player tPlayer = KFGooglePlayManager.sharedManager().mGamesClient.getCurrentPlayer();
					
					if (tPlayer != null)
					{
						String tPlayerId = tPlayer.getPlayerId();
						KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::isAuthenticated tPlayerId: " + tPlayerId);
						
						// Lucky us - success!
						tResult = true;
					}
					else
					{
						KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::isAuthenticated no player.");
					}
				}
				else
				{
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::isAuthenticated not connected.");
				}
			}
		}
		
		return tResult;
	}
	
	/**
	 * Converts the game's UUID to a friendly name, then to a service code for the current
	 * DEV_MODE, and unlocks that achievement. It stops without any error if either lookup returns
	 * null or the client is missing or disconnected.
	 */
	public static void reportAchievement(String pAchievementUUID)
	{
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportAchievement pAchievementUUID: " + pAchievementUUID);

			String tAchievementName = sharedManager().getAchievementNameByUUID(pAchievementUUID);
			if (tAchievementName != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportAchievement tAchievementName: " + tAchievementName);

				String tAchievementCode = sharedManager().getAchievementCodeByName(tAchievementName);
				if (tAchievementCode != null)
				{
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportAchievement tAchievementCode: " + tAchievementCode);

					if (sharedManager() != null)
					{
						if (sharedManager().mGamesClient != null)
						{
							// Make sure we're connected.
							if (sharedManager().mGamesClient.isConnected() == true)
							{
								// Only sends the unlock request; achievementsDictionary is not
								// updated here, so hasCompletedAchievement reflects it only after
								// a later load fills that map.
								sharedManager().mGamesClient.unlockAchievement(tAchievementCode);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * pCategory is a leaderboard name such as "time_after_time", not a service code. An unknown
	 * name, or one missing from the DEV_MODE table, submits nothing.
	 */
	public static void reportScore(long pScore, String pCategory)
	{
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportScore pScore: " + pScore + " pCategory: " + pCategory);

			String tCode = sharedManager().getLeaderboardCodeByName(pCategory);
			if (tCode != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportScore tCode: " + tCode);

				if (sharedManager() != null)
				{
					if (sharedManager().mGamesClient != null)
					{
						// Make sure we're connected.
						if (sharedManager().mGamesClient.isConnected() == true)
						{
							sharedManager().mGamesClient.submitScore(tCode, pScore);
						}
					}
				}
			}
		}
	}


	/**
	 * String variant of reportScore for callers that pass the score as text; after parsing it
	 * follows the same lookup and connection checks.
	 */
	public static void reportScore(String pScore, String pCategory)
	{
		// Parsed in base 10 before any other check. Text like "1500" becomes 1500L, while empty,
		// null or non-numeric text throws NumberFormatException to the caller, because nothing
		// here catches it.
		long tScore = Long.parseLong(pScore, 10);
		
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportScore pScore: " + pScore + " pCategory: " + pCategory);

			String tCode = sharedManager().getLeaderboardCodeByName(pCategory);
			if (tCode != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::reportScore tCode: " + tCode);

				if (sharedManager() != null)
				{
					if (sharedManager().mGamesClient != null)
					{
						// Make sure we're connected.
						if (sharedManager().mGamesClient.isConnected() == true)
						{
							sharedManager().mGamesClient.submitScore(tCode, tScore);
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the service's achievements screen from the main activity using REQUEST_ACHIEVEMENTS,
	 * so the activity's result handler can tell which screen closed.
	 */
	public static void showAchievements()
	{
		if (sharedManager() != null)
		{
			if (sharedManager().mGamesClient != null)
			{
				// Make sure we're connected.
				if (sharedManager().mGamesClient.isConnected() == true)
				{
					if (KFGooglePlayManager.getMainActivity() != null)
					{
						KFGooglePlayManager.getMainActivity().startActivityForResult(sharedManager().mGamesClient.getAchievementsIntent(), REQUEST_ACHIEVEMENTS);
					}
				}
			}	
		}
	}

	/**
	 * Same pattern as showAchievements, opening the list of all leaderboards with
	 * REQUEST_LEADERBOARDS.
	 */
	public static void showLeaderboards()
	{
		if (sharedManager() != null)
		{
			if (sharedManager().mGamesClient != null)
			{
				// Make sure we're connected.
				if (sharedManager().mGamesClient.isConnected() == true)
				{
					if (KFGooglePlayManager.getMainActivity() != null)
					{
						KFGooglePlayManager.getMainActivity().startActivityForResult(sharedManager().mGamesClient.getAllLeaderboardsIntent(), REQUEST_LEADERBOARDS);
					}
				}
			}	
		}
	}

	/**
	 * Takes a leaderboard name, converts it to its code and opens that single leaderboard. An
	 * unknown name, no activity or no connection means nothing is shown.
	 */
	public static void showLeaderboardByName(String pLeaderboardName)
	{
		if (sharedManager() != null)
		{
			if (sharedManager().mGamesClient != null)
			{
				// Make sure we're connected.
				if (sharedManager().mGamesClient.isConnected() == true)
				{
					String tLeaderboardCode = sharedManager().getLeaderboardCodeByName(pLeaderboardName);
					
					if ((tLeaderboardCode != null) && (KFGooglePlayManager.getMainActivity() != null))
					{
						KFGooglePlayManager.getMainActivity().startActivityForResult(sharedManager().mGamesClient.getLeaderboardIntent(tLeaderboardCode), REQUEST_LEADERBOARD);
					}
				}
			}	
		}
	}

	/**
	 * Returns the cached score for the named leaderboard: name to code, then code to entry in
	 * scoresDictionary. It returns 0 when the name is unknown or no entry exists, including after
	 * loadLeaderboardScores has emptied the map.
	 */
	public static long getScoreForLeaderboard(String pLeaderboardId)
	{
		long tScore = 0L;

		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard tCode: " + tCode);
				
				// The map is keyed by code, so passing a code instead of a name as pLeaderboardId
				// fails the lookup above and yields 0.
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null)
				{
					tScore = tLeaderboard.score;
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard tScore: " + tScore);
				}
			}
		}
		
		return tScore;
	}

	/**
	 * Same lookup as getScoreForLeaderboard, but returns the entry's display text and defaults to
	 * "0" when nothing is found.
	 */
	public static String getStringValueForLeaderboard(String pLeaderboardId)
	{
		String tScore = "0";

		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard tCode: " + tCode);
				
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null)
				{
					tScore = tLeaderboard.displayScore;
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard tScore: " + tScore);
				}
			}
		}
		
		return tScore;
	}

	
	/**
	 * Same lookup again, returning the cached rank or 0; the extra log lines show whether it was
	 * the name or the entry that was missing.
	 */
	public static long getRankForLeaderboard(String pLeaderboardId)
	{
		long tRank = 0L;

		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tCode: " + tCode);
				
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null)
				{
					tRank = tLeaderboard.rank;
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tRank: " + tRank);
				}
				else
				{
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tLeaderboard: null");
				}
			}
			else
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tCode: null");
			}
		}
		
		return tRank;
	}
	/**
	 * Reverse of getLeaderboardCodeByName and kept in step with it by hand, so a leaderboard added
	 * to one table needs adding to the other. The table is rebuilt on every call and returns null
	 * for an unknown code.
	 */
	public String getLeaderboardNameByCode(String pCode)
	{
		Map<String, String> tLeaderboards = new HashMap<String, String>();
		
		// The DEV_MODE table holds only the first five leaderboards, so any of the remaining six
		// names maps to null in that mode.
		if (DEV_MODE == true)
		{
			tLeaderboards.put("CgkIo_PC_oIeEAIQBw", "money_money_money");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCA", "im_strong_to_the_finish");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCQ", "time_after_time");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCg", "ooh_yeah_im_a_wild_one");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCw", "when_two_worlds_collide");
		}
		else
		{
			tLeaderboards.put("CgkI0s3G1usREAIQHA", "money_money_money");
			tLeaderboards.put("CgkI0s3G1usREAIQHQ", "im_strong_to_the_finish");
			tLeaderboards.put("CgkI0s3G1usREAIQHg", "time_after_time");
			tLeaderboards.put("CgkI0s3G1usREAIQHw", "ooh_yeah_im_a_wild_one");
			tLeaderboards.put("CgkI0s3G1usREAIQIA", "when_two_worlds_collide");
			tLeaderboards.put("CgkI0s3G1usREAIQIQ", "another_one_bites_the_dust");
			tLeaderboards.put("CgkI0s3G1usREAIQIg", "you_spin_me_right_round");
			tLeaderboards.put("CgkI0s3G1usREAIQIw", "in_the_air_tonight");
			tLeaderboards.put("CgkI0s3G1usREAIQJA", "smoke_gets_in_your_eyes");
			tLeaderboards.put("CgkI0s3G1usREAIQJQ", "the_harder_they_come");
			tLeaderboards.put("CgkI0s3G1usREAIQJg", "the_harder_they_fall");
		}
		
		return tLeaderboards.get(pCode);
	}
	
	/**
	 * Maps the game's leaderboard names to service codes for the current DEV_MODE. Every score
	 * submission, leaderboard screen and score or rank query depends on this, and a null result
	 * makes each of them silently skip.
	 */
	public String getLeaderboardCodeByName(String pName)
	{
		Map<String, String> tLeaderboards = new HashMap<String, String>();
		
		if (DEV_MODE == true)
		{
			tLeaderboards.put("money_money_money", "CgkIo_PC_oIeEAIQBw");
			tLeaderboards.put("im_strong_to_the_finish", "CgkIo_PC_oIeEAIQCA");
			tLeaderboards.put("time_after_time", "CgkIo_PC_oIeEAIQCQ");
			tLeaderboards.put("ooh_yeah_im_a_wild_one", "CgkIo_PC_oIeEAIQCg");
			tLeaderboards.put("when_two_worlds_collide", "CgkIo_PC_oIeEAIQCw");
		}
		else
		{
			tLeaderboards.put("money_money_money", "CgkI0s3G1usREAIQHA");
			tLeaderboards.put("im_strong_to_the_finish", "CgkI0s3G1usREAIQHQ");
			tLeaderboards.put("time_after_time", "CgkI0s3G1usREAIQHg");
			tLeaderboards.put("ooh_yeah_im_a_wild_one", "CgkI0s3G1usREAIQHw");
			tLeaderboards.put("when_two_worlds_collide", "CgkI0s3G1usREAIQIA");
			tLeaderboards.put("another_one_bites_the_dust", "CgkI0s3G1usREAIQIQ");
			tLeaderboards.put("you_spin_me_right_round", "CgkI0s3G1usREAIQIg");
			tLeaderboards.put("in_the_air_tonight", "CgkI0s3G1usREAIQIw");
			tLeaderboards.put("smoke_gets_in_your_eyes", "CgkI0s3G1usREAIQJA");
			tLeaderboards.put("the_harder_they_come", "CgkI0s3G1usREAIQJQ");
			tLeaderboards.put("the_harder_they_fall", "CgkI0s3G1usREAIQJg");
		}		

		return tLeaderboards.get(pName);
	}
	
	/**
	 * Opens the service settings screen when connected. When the client exists but is not
	 * connected, it starts a connection attempt instead, so a second call after connecting shows
	 * the screen.
	 */
	public static void show()
	{
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::show");
			
			if (KFGooglePlayManager.sharedManager().mGamesClient != null)
			{
				if (KFGooglePlayManager.sharedManager().mGamesClient.isConnected() == true)
				{
					if (KFGooglePlayManager.getMainActivity() != null)
					{
						KFGooglePlayManager.getMainActivity().startActivityForResult(sharedManager().mGamesClient.getSettingsIntent(), REQUEST_SETTINGS);
					}
				}
				else
				{
					// Only triggers the connection; the settings screen is not opened
					// automatically once the connection succeeds.
					triggerGoodTimeToAuthenticate();
				}
			}
		}
	}
	
	/**
	 * Follows the UUID to name to code chain used by reportAchievement, then checks the cached
	 * entry's state against STATE_UNLOCKED. Any missing step, including an empty
	 * achievementsDictionary before loading, gives false.
	 */
	public static boolean hasCompletedAchievement(String pAchievementUUID)
	{
		if (KFGooglePlayManager.sharedManager() != null)
		{
			KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement pAchievementUUID: " + pAchievementUUID);

			String tAchievementName = KFGooglePlayManager.sharedManager().getAchievementNameByUUID(pAchievementUUID);
			if (tAchievementName != null)
			{
				KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement tAchievementName: " + tAchievementName);

				String tAchievementCode = KFGooglePlayManager.sharedManager().getAchievementCodeByName(tAchievementName);
				if (tAchievementCode != null)
				{
					KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement tAchievementCode: " + tAchievementCode);
					
					// Reads only the locally cached achievements and never asks the client, so the
					// result is as fresh as the last load.
					GooglePlayAchievement tAchievement = KFGooglePlayManager.sharedManager().achievementsDictionary.get(tAchievementCode);
					if (tAchievement != null)
					{
						if (tAchievement.state == Achievement.STATE_UNLOCKED)
						{
							KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement true");
							return true;
						}
					}
				}
			}
		}
		
		// Reached on every path that is not a confirmed unlock; sharedManager never returns null,
		// so this call is always valid.
		KFGooglePlayManager.sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement false");
		return false;
	}
	

	/**
	 * Reverse of getAchievementCodeByName and kept in step with it by hand. The map is rebuilt
	 * each call and returns null for an unknown code.
	 */
	public String getAchievementNameByCode(String pCode)
	{
		Map<String, String> tAchievements = new HashMap<String, String>();
		
		if (DEV_MODE == true)
		{
			tAchievements.put("CgkIo_PC_oIeEAIQAg", "Podium");
			tAchievements.put("CgkIo_PC_oIeEAIQAw", "GetWild");
			tAchievements.put("CgkIo_PC_oIeEAIQBA", "Showman");
			tAchievements.put("CgkIo_PC_oIeEAIQBQ", "Stuntman");
			tAchievements.put("CgkIo_PC_oIeEAIQBg", "Rusher");
		}
		else
		{
			// Real achievement IDs
			tAchievements.put("CgkI0s3G1usREAIQAA", "Podium");
			tAchievements.put("CgkI0s3G1usREAIQAQ", "GetWild");
			tAchievements.put("CgkI0s3G1usREAIQAg", "Showman");
			tAchievements.put("CgkI0s3G1usREAIQAw", "Stuntman");
			tAchievements.put("CgkI0s3G1usREAIQBA", "Rusher");
	        tAchievements.put("CgkI0s3G1usREAIQBQ", "Snapper");
	        tAchievements.put("CgkI0s3G1usREAIQBg", "Booster");
	        tAchievements.put("CgkI0s3G1usREAIQBw", "Massive");
	        tAchievements.put("CgkI0s3G1usREAIQCA", "Crunch Time");
	        tAchievements.put("CgkI0s3G1usREAIQCQ", "Clean");
	        tAchievements.put("CgkI0s3G1usREAIQCg", "Trio");
	        tAchievements.put("CgkI0s3G1usREAIQCw", "Bucking Bronco");
	        tAchievements.put("CgkI0s3G1usREAIQDA", "Speed Demon");
	        tAchievements.put("CgkI0s3G1usREAIQDQ", "Royal Display");
	        tAchievements.put("CgkI0s3G1usREAIQDg", "Quick & Clean");
	        tAchievements.put("CgkI0s3G1usREAIQDw", "Hot Rubber");
	        tAchievements.put("CgkI0s3G1usREAIQEA", "Five In A Row");
	        tAchievements.put("CgkI0s3G1usREAIQEQ", "LA Law");
	        tAchievements.put("CgkI0s3G1usREAIQEg", "Airwalker");
	        tAchievements.put("CgkI0s3G1usREAIQEw", "Big Show Off");
	        tAchievements.put("CgkI0s3G1usREAIQFA", "Backfire");
	        tAchievements.put("CgkI0s3G1usREAIQFQ", "Tarzan");
	        tAchievements.put("CgkI0s3G1usREAIQFg", "Go Pro");
	        tAchievements.put("CgkI0s3G1usREAIQFw", "Hard As Ice");
	        tAchievements.put("CgkI0s3G1usREAIQGA", "Tourist");
	        tAchievements.put("CgkI0s3G1usREAIQGQ", "Dominator");
	        tAchievements.put("CgkI0s3G1usREAIQGg", "Emperor");
	        tAchievements.put("CgkI0s3G1usREAIQGw", "Hercules");
		}
		
		return tAchievements.get(pCode);
	}
	
	/**
	 * Maps friendly achievement names to service codes for the current DEV_MODE. Names must match
	 * exactly, including spaces and "&", as in "Quick & Clean". In DEV_MODE only the first five
	 * names resolve.
	 */
	public String getAchievementCodeByName(String pName)
	{
		Map<String, String> tAchievements = new HashMap<String, String>();
		
		if (DEV_MODE == true)
		{
			tAchievements.put("Podium", "CgkIo_PC_oIeEAIQAg");
			tAchievements.put("GetWild", "CgkIo_PC_oIeEAIQAw");
			tAchievements.put("Showman", "CgkIo_PC_oIeEAIQBA");
			tAchievements.put("Stuntman", "CgkIo_PC_oIeEAIQBQ");
			tAchievements.put("Rusher", "CgkIo_PC_oIeEAIQBg");
		}
		else
		{
			// Real achievement IDs
			tAchievements.put("Podium", "CgkI0s3G1usREAIQAA");
			tAchievements.put("GetWild", "CgkI0s3G1usREAIQAQ");
			tAchievements.put("Showman", "CgkI0s3G1usREAIQAg");
			tAchievements.put("Stuntman", "CgkI0s3G1usREAIQAw");
			tAchievements.put("Rusher", "CgkI0s3G1usREAIQBA");
			tAchievements.put("Snapper", "CgkI0s3G1usREAIQBQ");
			tAchievements.put("Booster", "CgkI0s3G1usREAIQBg");
			tAchievements.put("Massive", "CgkI0s3G1usREAIQBw");
			tAchievements.put("Crunch Time", "CgkI0s3G1usREAIQCA");
			tAchievements.put("Clean", "CgkI0s3G1usREAIQCQ");
			tAchievements.put("Trio", "CgkI0s3G1usREAIQCg");
			tAchievements.put("Bucking Bronco", "CgkI0s3G1usREAIQCw");
			tAchievements.put("Speed Demon", "CgkI0s3G1usREAIQDA");
			tAchievements.put("Royal Display", "CgkI0s3G1usREAIQDQ");
			tAchievements.put("Quick & Clean", "CgkI0s3G1usREAIQDg");
			tAchievements.put("Hot Rubber", "CgkI0s3G1usREAIQDw");
			tAchievements.put("Five In A Row", "CgkI0s3G1usREAIQEA");
			tAchievements.put("LA Law", "CgkI0s3G1usREAIQEQ");
			tAchievements.put("Airwalker", "CgkI0s3G1usREAIQEg");
			tAchievements.put("Big Show Off", "CgkI0s3G1usREAIQEw");
			tAchievements.put("Backfire", "CgkI0s3G1usREAIQFA");
			tAchievements.put("Tarzan", "CgkI0s3G1usREAIQFQ");
			tAchievements.put("Go Pro", "CgkI0s3G1usREAIQFg");
			tAchievements.put("Hard As Ice", "CgkI0s3G1usREAIQFw");
			tAchievements.put("Tourist", "CgkI0s3G1usREAIQGA");
			tAchievements.put("Dominator", "CgkI0s3G1usREAIQGQ");
			tAchievements.put("Emperor", "CgkI0s3G1usREAIQGg");
			tAchievements.put("Hercules", "CgkI0s3G1usREAIQGw");		
		}
		
		return tAchievements.get(pName);
	}
	
	/**
	 * First step of the achievement chain: it does not depend on DEV_MODE, so the same UUIDs
	 * resolve in both modes and only the following name-to-code step changes. An unknown UUID
	 * returns null.
	 */
	public String getAchievementNameByUUID(String pUUID)
	{
		// Maps shared achievement UUIDs to their friendly names.
		Map<String, String> tAchievements = new HashMap<String, String>();
		tAchievements.put("8d469be6-369f-41f5-b575-0e81a84e2a61", "Podium");
		tAchievements.put("3a66cda3-2d47-4143-a802-97120755d514", "GetWild");
		tAchievements.put("4d5abe91-a43f-4d58-9bb4-82d699f2236d", "Showman");
		tAchievements.put("3085b104-ebf4-48e4-97fd-6a4a29ef358b", "Stuntman");
		tAchievements.put("edd7695c-209a-49eb-9e1f-e35bcd95257a", "Rusher");
		tAchievements.put("edd7695c-209a-49eb-9e1f-e35bcd95257a", "Snapper");
		tAchievements.put("7c3f31d5-2a19-4cad-a11e-1f3ba75635cf", "Booster");
		tAchievements.put("0a6bca1a-b92d-44c4-b362-68ef8360c698", "Massive");
		tAchievements.put("ad13e307-2427-4241-b4c8-a72b4ce7a684", "Crunch Time");
		tAchievements.put("e6380175-1389-4a7f-b156-06516d26cd2b", "Clean");
		tAchievements.put("7ef40bed-7fd0-4355-91de-ddeafd6fe2fc", "Trio");
		tAchievements.put("8293d142-c56a-43e1-be4c-4d0d63dc4df2", "Bucking Bronco");
		tAchievements.put("facf56a2-7b68-4c3e-85d3-7eec737b08d6", "Speed Demon");
		tAchievements.put("74a9ed8d-95bb-4f27-9199-7ef84048b326", "Royal Display");
		tAchievements.put("42f3da72-34d9-465a-b5f5-870f91b9d536", "Quick & Clean");
		tAchievements.put("e8329a7b-5c33-40a6-81a3-d29ddf53b3d4", "Hot Rubber");
		tAchievements.put("3c5e146a-1b25-4be6-80fb-c6f103ee300b", "Five In A Row");
		tAchievements.put("d7b7a5dc-afd5-4003-8a03-cc5cef416ca0", "LA Law");
		tAchievements.put("484f1ebe-508e-4746-8b1c-463684e10887", "Airwalker");
		tAchievements.put("ff4f6838-9100-42b7-8347-f4d18e06d7b1", "Big Show Off");
		tAchievements.put("3d329402-3bb4-497b-b173-977ee7636a86", "Backfire");
		tAchievements.put("8a0b5670-ff0c-4bce-ad36-81136fbae23c", "Tarzan");
		tAchievements.put("3aa3d3d2-f4da-4d2a-bcf1-058397b73f0d", "Go Pro");
		tAchievements.put("167bf442-8c0e-4292-851f-f63d5906fe99", "Hard As Ice");
		tAchievements.put("e44b2717-f030-43df-af30-519c57abe974", "Tourist");
		tAchievements.put("43a16656-b75e-451e-9512-f8ea5a55e7bb", "Dominator");
		tAchievements.put("03c4b232-f76b-4b91-a07f-e087366f58c4", "Emperor");
		tAchievements.put("87e2f0fa-09d5-4fd2-afa5-90ac444f2a7b", "Hercules");

		return tAchievements.get(pUUID);
	}
	
	/**
	 * Prefixes every message with the class name under the "KartFighter3" tag; it writes nothing
	 * while mDebugLog is false.
	 */
	void logDebug(String msg)
	{
		if (mDebugLog  == true)
		{
			Log.d("KartFighter3", "KFGooglePlayManager::logDebug: " + msg);
		}
	}
	
	/**
	 * Always writes at error level; used for the exceptions caught around the score requests.
	 */
	void logError(String msg)
	{
			Log.e("KartFighter3", "KFGooglePlayManager::logError: " + msg);
	}
	
	/**
	 * Always writes at warning level with the same tag and prefix pattern as the other log
	 * helpers.
	 */
	void logWarn(String msg)
	{
			Log.w("KartFighter3", "KFGooglePlayManager::logWarn: " + msg);
	}
}
