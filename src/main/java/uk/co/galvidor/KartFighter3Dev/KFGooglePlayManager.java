/*
 * Bridges the game to Google Play Games services through one shared instance. Static entry points
 * report achievements and scores, open the achievements, leaderboard and settings screens, and
 * read cached leaderboard values; all of them route through sharedManager, which builds the
 * instance with a plain constructor even though the class extends Activity. setupGamesClient must
 * run once a main activity is available to build the GamesClient, and
 * triggerGoodTimeToAuthenticate then connects it; every call that talks to the service first
 * checks that the client exists and is connected, and otherwise does nothing. Load requests hand
 * the stored listener objects to the client, and cached results live in two maps keyed by Google
 * Play codes. Hard-coded tables, switched by DEV_MODE, translate between the game's internal
 * names, achievement UUIDs and those codes.
 */
package uk.co.galvidor.KartFighter3Dev;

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

public class KFGooglePlayManager extends Activity {
	
	/**
	 * Filled by sharedManager on first use; holds the one instance that every static method works
	 * on.
	 */
	static KFGooglePlayManager INSTANCE = null;
	/**
	 * Cached main activity, used as the context for the client builder and to launch the Play
	 * screens; it stays null until setMainActivity or KartFighter3.INSTANCE provides one.
	 */
	static KartFighter3 MAIN_ACTIVITY;
	
	/**
	 * Request codes passed to startActivityForResult so the activity's result handler can tell
	 * which Play screen returned: 101 achievements, 102 all leaderboards, 103 a single
	 * leaderboard, 104 settings.
	 */
	static int REQUEST_ACHIEVEMENTS = 101;
	static int REQUEST_LEADERBOARDS = 102;
	static int REQUEST_LEADERBOARD = 103;
	static int REQUEST_SETTINGS = 104;
	
	/**
	 * Set to true to use the development leaderboard and achievement codes.
	 */
	static boolean DEV_MODE = true;
	
	/**
	 * Set to true to log debug messages.
	 */
	boolean mDebugLog = false;
	
	/**
	 * GooglePlayService's GamesClient instance.
	 */
	GamesClient mGamesClient = null;
	
	/**
	 * Listener notified when achievements have been loaded.
	 */
	AchievementsLoadedListener mOnAchievementsLoadedListener = null;
	
	/**
	 * Listener notified when leaderboards have been loaded.
	 */
	LeaderboardsLoadedListener mOnLeaderboardsLoadedListener = null;
	
	/**
	 * Listener notified when leaderboard scores have been loaded.
	 */
	LeaderboardScoresLoadedListener mOnLeaderboardScoresLoadedListener = null;
	
	/**
	 * Dictionary of achievements provided by Google Play Games.
	 */
	Map<String, GooglePlayAchievement> achievementsDictionary;
	
	/**
	 * Dictionary of scores provided by Google Play Games.
	 */
	Map<String, GooglePlayLeaderboard> scoresDictionary;
	
	/**
	 * Instantiates a GooglePlayManager.
	 */
	public KFGooglePlayManager() {
		// Overrides the field initializer, so debug logging is on for every instance built by this
		// constructor, including the shared one.
		this.mDebugLog = true;
		
		// Both maps start empty, so lookups return null rather than throwing before any data is
		// stored.
		this.achievementsDictionary = new HashMap<String, GooglePlayAchievement>();
		this.scoresDictionary = new HashMap<String, GooglePlayLeaderboard>();
	}
	
	/**
	 * Creates the singleton instance on first use.
	 * @return The singleton instance of this class.
	 */
	public static KFGooglePlayManager sharedManager() {
		// Creates the instance on the first call only; every later call returns the same object,
		// so the callers' null checks on sharedManager() always pass.
		INSTANCE = INSTANCE != null ? INSTANCE : new KFGooglePlayManager();
		return INSTANCE;
	}
	
	/**
	 * Used by every screen-opening method, so those methods stay no-ops until an activity is
	 * known.
	 */
	public static KartFighter3 getMainActivity() {
		// Falls back to the activity's static INSTANCE only while the cache is empty; if that is
		// also null, the fallback is tried again on the next call.
		if (MAIN_ACTIVITY == null) {
			MAIN_ACTIVITY = KartFighter3.INSTANCE;
		}
		return MAIN_ACTIVITY;
	}
	
	/**
	 * Replaces the cached activity for screen launches. A GamesClient that is already built keeps
	 * the activity it was created with, because setupGamesClient only builds when mGamesClient is
	 * null.
	 */
	public static void setMainActivity(KartFighter3 instance) {
		MAIN_ACTIVITY = instance;
	}
	
	/**
	 * Listeners must be set before the matching load call, because each load method does nothing
	 * when its listener is null.
	 */
	public void setAchievementsLoadedListener(AchievementsLoadedListener instance) {
		this.mOnAchievementsLoadedListener = instance;
	}
	
	public void setLeaderboardsLoadedListener(LeaderboardsLoadedListener instance) {
		this.mOnLeaderboardsLoadedListener = instance;
	}
	
	public void setLeaderboardScoresLoadedListener(LeaderboardScoresLoadedListener instance) {
		this.mOnLeaderboardScoresLoadedListener = instance;
	}
	
	/**
	 * Stores a new HashMap copy, so later changes to the caller's map do not reach this manager,
	 * and the reverse.
	 */
	public void setAchievementsDictionary(Map<String, GooglePlayAchievement> pAchievementsDictionary) {
		this.achievementsDictionary = new HashMap<String, GooglePlayAchievement>(pAchievementsDictionary);
	}
	
	public void setScoresDictionary(Map<String, GooglePlayLeaderboard> pScoresDictionary) {
		this.scoresDictionary = new HashMap<String, GooglePlayLeaderboard>(pScoresDictionary);
	}
	
	/**
	 * Returns the live map rather than a copy, so the caller's changes are seen by the score, rank
	 * and display-value getters.
	 */
	public Map<String, GooglePlayLeaderboard> getScoresDictionary() {
		return this.scoresDictionary;
	}
	
	/**
	 * Builds the GamesClient but does not connect it; connection starts later through
	 * triggerGoodTimeToAuthenticate or show.
	 */
	public void setupGamesClient() {
		
		// Try to log sharedManager().
		if (KFGooglePlayManager.sharedManager() == null) {
			this.logDebug("sharedManager() is null");
		} else {
			this.logDebug("sharedManager() is not null");
		}
		
		// Try to log getMainActivity().
		if (KFGooglePlayManager.getMainActivity() == null) {
			this.logDebug("getMainActivity() is null");
		} else {
			this.logDebug("getMainActivity() is not null");
		}
		
		// Builds only once: a second call finds mGamesClient set and skips this block. A call with
		// no main activity builds nothing and must be repeated once an activity exists. The same
		// ConnectionListener object is passed to the builder as both the connection callbacks and
		// the connection-failure listener.
		if ((mGamesClient == null) && (getMainActivity() != null)) {
			
			// Listener.
			ConnectionListener tListener = ConnectionListener.getInstance();
			// Only logs; the builder below runs whether or not the listener is null.
			if (tListener == null) {
				System.out.println("tListener is null");
			} else {
				System.out.println("tListener is not null");
			}
			
			// Build.
			GamesClient.Builder tGameClientBuilder = new GamesClient.Builder(
					getMainActivity(), tListener, tListener);
			
			// Show popups at the top centre of the screen.
			tGameClientBuilder.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			
			// https://www.googleapis.com/auth/games
			tGameClientBuilder.setScopes(Scopes.GAMES);
			
			// Create the GooglePlayService GamesClient instance.
			mGamesClient = tGameClientBuilder.create();
		}
	}
	
	/**
	 * Despite the name it returns nothing and only logs the current player id. Any exception from
	 * the client is logged and swallowed rather than passed to the caller.
	 */
	public void getCurrentPlayerId() {
		
		// Check the games client.
		if ((mGamesClient != null) && (mGamesClient.isConnected())) {
			
			try {
				
				// Get the current player ID.
				String tId = mGamesClient.getCurrentPlayerId();
				this.logDebug("KFGooglePlayManager::getCurrentPlayerId tId: " + tId);
			} catch (IllegalStateException pIllegalStateException) {
				this.logDebug("KFGooglePlayManager::getCurrentPlayerId Illegal state exception.");
			} catch (Exception pException) {
				this.logDebug("KFGooglePlayManager::getCurrentPlayerId Unknown exception: " + pException.toString());
				pException.printStackTrace();
			}
		}
	}
	
	public void loadAchievements() {
		this.logDebug("KFGooglePlayManager::loadAchievements");
		
		// Results arrive asynchronously on mOnAchievementsLoadedListener and this call returns at
		// once. This method does not fill achievementsDictionary itself.
		if ((mGamesClient != null) && (mGamesClient.isConnected()) && (mOnAchievementsLoadedListener != null)) {
			mGamesClient.loadAchievements(mOnAchievementsLoadedListener);
		}
	}
	
	public void loadLeaderboards() {
		this.logDebug("KFGooglePlayManager::loadLeaderboards");
		
		// Requests leaderboard metadata, delivered asynchronously to
		// mOnLeaderboardsLoadedListener; it is silently skipped when disconnected or when no
		// listener is set.
		if ((mGamesClient != null) && (mGamesClient.isConnected()) && (mOnLeaderboardsLoadedListener != null)) {
			mGamesClient.loadLeaderboardMetadata(mOnLeaderboardsLoadedListener);
		}
	}
	
	/**
	 * Requests all-time scores for every key currently in scoresDictionary, removing each entry as
	 * it goes.
	 */
	public void loadLeaderboardScores() {
		this.logDebug("KFGooglePlayManager::loadLeaderboardScores");
		
		// Loop through the scores dictionary.
		Iterator<Map.Entry<String, GooglePlayLeaderboard>> i = this.scoresDictionary.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, GooglePlayLeaderboard> item = i.next();
			String key = item.getKey();
			
			// Log the key.
			this.logDebug("KFGooglePlayManager::loadLeaderboardScores key: " + key);
			
			// Check if the current score exists.
			GooglePlayLeaderboard tLeaderboard = this.scoresDictionary.get(key);
			// Because the key comes from the map itself, get returns null here only when that key
			// is mapped to a null value. Replacing the value of an existing key is not a
			// structural change, so the iterator stays valid.
			if (tLeaderboard == null) {
				this.logDebug("KFGooglePlayManager::loadLeaderboardScores tLeaderboard: null");
				
				// Instantiate a new leaderboard.
				tLeaderboard = new GooglePlayLeaderboard();
				tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
				
				// Add the leaderboard to the dictionary.
				this.scoresDictionary.put(key, tLeaderboard);
			} else {
				this.logDebug("KFGooglePlayManager::loadLeaderboardScores tLeaderboard: not null");
				
				// Update.
				tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_ALL_TIME;
			}
			
			// Remove the item from the dictionary.
			i.remove();
			
			// Check the client and request an update.
			if ((mGamesClient != null) && (mGamesClient.isConnected()) && (mOnLeaderboardScoresLoadedListener != null)) {
				// Each entry is removed just before its request, so once the loop ends
				// scoresDictionary holds none of the keys it started with. Results go only to
				// mOnLeaderboardScoresLoadedListener. The key is passed as the leaderboard id,
				// with a player-centred, social-collection, two-result request and the reload flag
				// set to true.
				try {
					mGamesClient.loadPlayerCenteredScores(
							mOnLeaderboardScoresLoadedListener,
							key,
							LeaderboardVariant.TIME_SPAN_ALL_TIME,
							LeaderboardVariant.COLLECTION_SOCIAL,
							2, // MAX_RESULTS
							true);
				} catch (SecurityException pSecurityException) {
					// A SecurityException is logged as an error and the loop moves on to the next
					// key instead of stopping.
					this.logError("KFGooglePlayManager::loadLeaderboardScores Security exception.");
				} catch (Exception pException) {
					this.logError("KFGooglePlayManager::loadLeaderboardScores Unknown exception: " + pException.toString());
					pException.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Unlike the loop version, this keeps the entry in scoresDictionary under pLeaderboardId. The
	 * getters below look up by Google Play code, so pLeaderboardId must be a code for them to find
	 * the entry.
	 */
	public void loadLeaderboardScore(String pLeaderboardId, int pTimespan) {
		this.logDebug("KFGooglePlayManager::loadLeaderboardScore");
		this.logDebug("KFGooglePlayManager::loadLeaderboardScore pLeaderboardId: " + pLeaderboardId +
				" timespan: " + pTimespan);
		
		// Check if the current score exists.
		GooglePlayLeaderboard tLeaderboard = this.scoresDictionary.get(pLeaderboardId);
		// A missing entry gets a new leaderboard, which the put below stores even when the client
		// is not connected.
		if (tLeaderboard == null) {
			
			// Instantiate a new leaderboard.
			tLeaderboard = new GooglePlayLeaderboard();
		}
		
		// The timespan of the leaderboard.
		int tTimeSpan = LeaderboardVariant.TIME_SPAN_ALL_TIME;
		
		// Maps the game's timespan constant to the Play API variant. TIMESPAN_THIS_WEEK becomes
		// TIME_SPAN_WEEKLY and TIMESPAN_TODAY becomes TIME_SPAN_DAILY. Any other value requests
		// TIME_SPAN_ALL_TIME and leaves tLeaderboard.timespan as it was.
		if (pTimespan == GooglePlayLeaderboard.TIMESPAN_THIS_WEEK) {
			tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_THIS_WEEK;
			tTimeSpan = LeaderboardVariant.TIME_SPAN_WEEKLY;
		} else if (pTimespan == GooglePlayLeaderboard.TIMESPAN_TODAY) {
			tLeaderboard.timespan = GooglePlayLeaderboard.TIMESPAN_TODAY;
			tTimeSpan = LeaderboardVariant.TIME_SPAN_DAILY;
		}
		
		// Add the leaderboard to the dictionary.
		this.scoresDictionary.put(pLeaderboardId, tLeaderboard);
		
		// Check the client and request an update.
		if ((mGamesClient != null) && (mGamesClient.isConnected()) && (mOnLeaderboardScoresLoadedListener != null)) {
			// Same request shape as loadLeaderboardScores but with the chosen timespan; failures
			// are logged and not rethrown.
			try {
				mGamesClient.loadPlayerCenteredScores(
						mOnLeaderboardScoresLoadedListener,
						pLeaderboardId,
						tTimeSpan,
						LeaderboardVariant.COLLECTION_SOCIAL,
						2, // MAX_RESULTS
						true);
			} catch (SecurityException pSecurityException) {
				this.logError("KFGooglePlayManager::loadLeaderboardScore Security exception.");
			} catch (Exception pException) {
				this.logError("KFGooglePlayManager::loadLeaderboardScore Unknown exception: " + pException.toString());
				pException.printStackTrace();
			}
		}
	}
	
	/**
	 * Implemented in native code through JNI; declared here but not called from this class.
	 */
	public static native void nativeDidFinishLoadingAchievements();
	
	public static native void nativeDidFinishLoadingScores();
	
	/**
	 * Connects only when a client exists and is neither connected nor connecting, so repeated
	 * calls do not start overlapping attempts. If setupGamesClient has not built a client, nothing
	 * happens.
	 */
	public static void triggerGoodTimeToAuthenticate() {
		if (KFGooglePlayManager.sharedManager() != null) {
			System.out.println("KFGooglePlayManager::triggerGoodTimeToAuthenticate");
			
			if ((sharedManager().mGamesClient != null) &&
					(sharedManager().mGamesClient.isConnected() == false) &&
					(sharedManager().mGamesClient.isConnecting() == false)) {
				System.out.println("KFGooglePlayManager::triggerGoodTimeToAuthenticate connect");
				sharedManager().mGamesClient.connect();
			}
		}
	}
	
	/**
	 * Returns false when no client has been built; otherwise it returns the client's own connected
	 * state.
	 */
	public static boolean isConnected() {
		boolean tResult = false;
		
		if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null)) {
			sharedManager().logDebug("KFGooglePlayManager::isConnected");
			tResult = sharedManager().mGamesClient.isConnected();
		}
		
		return tResult;
	}
	
	public static boolean isAuthenticated() {
		boolean tResult = false;
		
		// True only when the client is connected and returns a non-null current player.
		if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null) && (sharedManager().mGamesClient.isConnected())) {
			Player tPlayer = sharedManager().mGamesClient.getCurrentPlayer();
			if (tPlayer != null) {
				tPlayer.getPlayerId();
				tResult = true;
			}
		}
		
		return tResult;
	}
	
	/**
	 * Resolves in two steps, UUID to internal name and then name to Google Play code. With
	 * DEV_MODE true, for example, the Booster UUID yields "Booster" but no code, because the dev
	 * table holds only five achievements, so the report is dropped. An unknown UUID or a
	 * disconnected client also drops it, with no retry or queue.
	 */
	public static void reportAchievement(String pAchievementUUID) {
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::reportAchievement pAchievementUUID: " + pAchievementUUID);
			
			String tAchievementName = sharedManager().getAchievementNameByUUID(pAchievementUUID);
			if (tAchievementName != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::reportAchievement tAchievementName: " + tAchievementName);
				
				String tAchievementCode = sharedManager().getAchievementCodeByName(tAchievementName);
				if (tAchievementCode != null) {
					
					// Log.
					sharedManager().logDebug("KFGooglePlayManager::reportAchievement tAchievementCode: " + tAchievementCode);
					
					/// If we're signed in to Google Play games...
					if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null)) {
						
						if (sharedManager().mGamesClient.isConnected()) {
							sharedManager().mGamesClient.unlockAchievement(tAchievementCode);
						}
					}
				}
			}
		}
	}
	
	/**
	 * pCategory is an internal leaderboard name, translated to its code by
	 * getLeaderboardCodeByName. An unknown name or a disconnected client makes the call a no-op,
	 * and the submitted score is not cached in scoresDictionary.
	 */
	public static void reportScore(long pScore, String pCategory) {
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::reportScore pScore: " + pScore + " pCategory: " + pCategory);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pCategory);
			if (tCode != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::reportScore tCode: " + tCode);
				
				/// If we're signed in to Google Play games...
				if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null)) {
					
					if (sharedManager().mGamesClient.isConnected()) {
						sharedManager().mGamesClient.submitScore(tCode, pScore);
					}
				}
			}
		}
	}
	
	public static void reportScore(String pScore, String pCategory) {
		// Parsed before any other check, so a non-numeric string or a value beyond the long range
		// throws NumberFormatException to the caller. For example, "1500" becomes 1500L and then
		// follows the same path as the long overload.
		long tScore = Long.parseLong(pScore, 10);
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::reportScore pScore: " + pScore + " pCategory: " + pCategory);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pCategory);
			if (tCode != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::reportScore tCode: " + tCode);
				
				/// If we're signed in to Google Play games...
				if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null)) {
					
					if (sharedManager().mGamesClient.isConnected()) {
						sharedManager().mGamesClient.submitScore(tCode, tScore);
					}
				}
			}
		}
	}
	
	/**
	 * Opens the Play achievements screen from the main activity; does nothing when not connected
	 * or when no activity is available.
	 */
	public static void showAchievements() {
		
		if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null) &&
				(sharedManager().mGamesClient.isConnected()) && (getMainActivity() != null)) {
			getMainActivity().startActivityForResult(sharedManager().mGamesClient.getAchievementsIntent(),
					REQUEST_ACHIEVEMENTS);
		}
	}
	
	public static void showLeaderboards() {
		
		if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null) &&
				(sharedManager().mGamesClient.isConnected()) && (getMainActivity() != null)) {
			getMainActivity().startActivityForResult(sharedManager().mGamesClient.getAllLeaderboardsIntent(),
					REQUEST_LEADERBOARDS);
		}
	}
	
	/**
	 * The name is translated to a code first; an unknown name or a missing activity opens nothing.
	 */
	public static void showLeaderboardByName(String pLeaderboardName) {
		
		if ((KFGooglePlayManager.sharedManager() != null) && (sharedManager().mGamesClient != null) &&
				(sharedManager().mGamesClient.isConnected())) {
			String tLeaderboardCode = sharedManager().getLeaderboardCodeByName(pLeaderboardName);
			
			if ((tLeaderboardCode != null) && (getMainActivity() != null)) {
				getMainActivity().startActivityForResult(sharedManager().mGamesClient.
						getLeaderboardIntent(tLeaderboardCode), REQUEST_LEADERBOARD);
			}
		}
	}
	
	/**
	 * Translates the internal name to a code and reads the cached score stored under that code. It
	 * returns 0 when the name is unknown or nothing is cached under the code, so that result
	 * cannot be told apart from a real zero score.
	 */
	public static long getScoreForLeaderboard(String pLeaderboardId) {
		long tScore = 0;
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard tCode: " + tCode);
				
				/// Find the leaderboard.
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null) {
					tScore = tLeaderboard.score;
					
					// Log.
					sharedManager().logDebug("KFGooglePlayManager::getScoreForLeaderboard tScore: " + tScore);
				}
			}
		}
		
		return tScore;
	}
	
	/**
	 * Same lookup as getScoreForLeaderboard, but returns the cached display string, defaulting to
	 * "0". If the cached displayScore is itself null, null is returned.
	 */
	public static String getStringValueForLeaderboard(String pLeaderboardId) {
		String tScore = "0";
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard tCode: " + tCode);
				
				/// Find the leaderboard.
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null) {
					tScore = tLeaderboard.displayScore;
					
					// Log.
					sharedManager().logDebug("KFGooglePlayManager::getStringValueForLeaderboard tScore: " + tScore);
				}
			}
		}
		
		return tScore;
	}
	
	/**
	 * Returns the cached rank, or 0 when the name is unknown or no entry exists under its code;
	 * each case logs which lookup failed.
	 */
	public static long getRankForLeaderboard(String pLeaderboardId) {
		long tRank = 0;
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard pLeaderboardId: " + pLeaderboardId);
			
			String tCode = sharedManager().getLeaderboardCodeByName(pLeaderboardId);
			if (tCode != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tCode: " + tCode);
				
				/// Find the leaderboard.
				GooglePlayLeaderboard tLeaderboard = sharedManager().scoresDictionary.get(tCode);
				if (tLeaderboard != null) {
					tRank = tLeaderboard.rank;
					
					// Log.
					sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tRank: " + tRank);
				} else {
					sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tLeaderboard: null");
				}
			} else {
				sharedManager().logDebug("KFGooglePlayManager::getRankForLeaderboard tCode: null");
			}
		}
		
		return tRank;
	}
	
	/**
	 * Looks up the internal leaderboard name for a Google Play leaderboard code.
	 *
	 * @param pCode The Google Play leaderboard code.
	 * @return The internal leaderboard name, or null if unknown.
	 */
	public String getLeaderboardNameByCode(String pCode) {
		// The table is rebuilt on every call and follows the current DEV_MODE. The dev set holds
		// five leaderboards and the release set eleven, so a release-only code returns null in dev
		// mode.
		Map<String, String> tLeaderboards;
		
		tLeaderboards = new HashMap<String, String>();
		
		/**
		 * Setup the leaderboard dictionary.
		 */
		if (DEV_MODE) {
			tLeaderboards.put("CgkIo_PC_oIeEAIQBw", "money_money_money");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCA", "im_strong_to_the_finish");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCQ", "time_after_time");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCg", "ooh_yeah_im_a_wild_one");
			tLeaderboards.put("CgkIo_PC_oIeEAIQCw", "when_two_worlds_collide");
			
		} else {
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
	 * Inverse of getLeaderboardNameByCode, and the two tables must stay in step: a name mapped to
	 * a code here has to map back from that code there, under the same DEV_MODE branch.
	 */
	public String getLeaderboardCodeByName(String pName) {
		Map<String, String> tLeaderboards;
		
		tLeaderboards = new HashMap<String, String>();
		
		/**
		 * Setup the leaderboard dictionary.
		 */
		if (DEV_MODE) {
			tLeaderboards.put("money_money_money", "CgkIo_PC_oIeEAIQBw");
			tLeaderboards.put("im_strong_to_the_finish", "CgkIo_PC_oIeEAIQCA");
			tLeaderboards.put("time_after_time", "CgkIo_PC_oIeEAIQCQ");
			tLeaderboards.put("ooh_yeah_im_a_wild_one", "CgkIo_PC_oIeEAIQCg");
			tLeaderboards.put("when_two_worlds_collide", "CgkIo_PC_oIeEAIQCw");
			
		} else {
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
	 * Opens the Play settings screen when connected. When a client exists but is not connected, it
	 * starts a connection instead, so the caller has to call show again after connecting to see
	 * the screen.
	 */
	public static void show() {
		
		// Log.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			sharedManager().logDebug("KFGooglePlayManager::show");
			
			if (sharedManager().mGamesClient != null) {
				
				if (sharedManager().mGamesClient.isConnected()) {
					if (getMainActivity() != null) {
						getMainActivity().startActivityForResult(sharedManager().mGamesClient.
								getSettingsIntent(), REQUEST_SETTINGS);
					}
				} else {
					triggerGoodTimeToAuthenticate();
				}
			}
		}
	}
	
	/**
	 * Follows the same UUID to name to code chain as reportAchievement, then checks the cached
	 * achievement stored under that code. Any missing step gives false.
	 */
	public static boolean hasCompletedAchievement(String pAchievementUUID) {
		
		// Only if not null manager.
		if (KFGooglePlayManager.sharedManager() != null) {
			
			// Log.
			sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement pAchievementUUID: " + pAchievementUUID);
			
			String tAchievementName = sharedManager().getAchievementNameByUUID(pAchievementUUID);
			if (tAchievementName != null) {
				
				// Log.
				sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement tAchievementName: " + tAchievementName);
				
				String tAchievementCode = sharedManager().getAchievementCodeByName(tAchievementName);
				if (tAchievementCode != null) {
					
					// Log.
					sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement tAchievementCode: " + tAchievementCode);
					
					GooglePlayAchievement tAchievement;
					
					/// Find the achievement.
					tAchievement = sharedManager().achievementsDictionary.get(tAchievementCode);
					// A code is present only if achievementsDictionary was filled with it; the
					// answer is true only when the cached state equals Achievement.STATE_UNLOCKED.
					if (tAchievement != null) {
						
						if (tAchievement.state == Achievement.STATE_UNLOCKED) {
							
							// Log.
							sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement true");
							
							return true;
						}
					}
				}
			}
		}
		
		// Log.
		sharedManager().logDebug("KFGooglePlayManager::hasCompletedAchievement false");
		
		return false;
	}
	
	/**
	 * Looks up the internal achievement name for a Google Play achievement code.
	 *
	 * @param pCode The Google Play achievement code.
	 * @return The internal achievement name, or null if unknown.
	 */
	public String getAchievementNameByCode(String pCode) {
		// Rebuilt on each call like the leaderboard tables: five achievements in dev mode,
		// twenty-eight in release mode.
		Map<String, String> tAchievements;
		
		tAchievements = new HashMap<String, String>();
		
		/**
		 * Setup the achievement dictionary.
		 */
		if (DEV_MODE) {
			tAchievements.put("CgkIo_PC_oIeEAIQAg", "Podium");
			tAchievements.put("CgkIo_PC_oIeEAIQAw", "GetWild");
			tAchievements.put("CgkIo_PC_oIeEAIQBA", "Showman");
			tAchievements.put("CgkIo_PC_oIeEAIQBQ", "Stuntman");
			tAchievements.put("CgkIo_PC_oIeEAIQBg", "Rusher");
			
		} else {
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
	 * Inverse of getAchievementNameByCode under the same DEV_MODE switch; both tables must list
	 * the same name and code pairs.
	 */
	public String getAchievementCodeByName(String pName) {
		Map<String, String> tAchievements;
		
		tAchievements = new HashMap<String, String>();
		
		/**
		 * Setup the achievement dictionary.
		 */
		if (DEV_MODE) {
			tAchievements.put("Podium", "CgkIo_PC_oIeEAIQAg");
			tAchievements.put("GetWild", "CgkIo_PC_oIeEAIQAw");
			tAchievements.put("Showman", "CgkIo_PC_oIeEAIQBA");
			tAchievements.put("Stuntman", "CgkIo_PC_oIeEAIQBQ");
			tAchievements.put("Rusher", "CgkIo_PC_oIeEAIQBg");
			
		} else {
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
	 * Unlike the code tables, this one does not depend on DEV_MODE, so a UUID can resolve to a
	 * name that has no code in dev mode. The lookup uses exact string matching, so the UUID's
	 * letter case must match.
	 */
	public String getAchievementNameByUUID(String pUUID) {
		Map<String, String> tAchievements;
		
		tAchievements = new HashMap<String, String>();
		
		/**
		 * Setup the achievement dictionary.
		 */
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
	 * Debug messages are dropped unless mDebugLog is true; the error and warning helpers below
	 * always log, under the same tag.
	 */
	void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("KartFighter3", "KFGooglePlayManager::logDebug: " + msg);
        }
    }
	
    void logError(String msg) {
        Log.e("KartFighter3", "KFGooglePlayManager::logError: " + msg);
    }

    void logWarn(String msg) {
        Log.w("KartFighter3", "KFGooglePlayManager::logWarn: " + msg);
    }
}
