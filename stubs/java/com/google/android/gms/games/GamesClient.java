/*
 * Stand-in for Google Play Games' GamesClient (and its Builder): signs the app's catalogue player
 * in, unlocks achievements, keeps best scores and loads them back through GamesService, in
 * process. Connections and loads are delivered later on the main looper, status code 0.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardMetadataLoadedListener;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamesClient implements GooglePlayServicesClient
{
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mPackageName;
	private final JSONObject mCatalogue;
	private final ConnectionCallbacks mCallbacks;
	private boolean mConnecting = false;
	private boolean mConnected = false;

	private record StandInPlayer(String getPlayerId, String getDisplayName) implements Player {}

	private record StandInAchievement(String getName, int getState, int getType) implements Achievement {}

	private record StandInLeaderboard(String getLeaderboardId, String getDisplayName) implements Leaderboard {}

	private record StandInScore(long getRawScore, String getDisplayScore, long getRank, String getDisplayRank) implements LeaderboardScore {}

	public static class Builder
	{
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;

		/**
		 * The failed-connection listener is dropped in this stub because its connect always
		 * succeeds, so onConnectionFailed is never called, unlike the real client, which reports
		 * failed connections through it.
		 */
		public Builder(Context pContext, ConnectionCallbacks pCallbacks, OnConnectionFailedListener pFailedListener)
		{
			mContext = pContext;
			mCallbacks = pCallbacks;
		}

		/**
		 * The gravity is ignored in this stub, while the real builder sets where the Games popups
		 * appear.
		 */
		public Builder setGravityForPopups(int pGravity)
		{
			return this;
		}

		/**
		 * The scopes are ignored in this stub, while the real builder sets which OAuth scopes the
		 * client requests when it connects.
		 */
		public Builder setScopes(String... pScopes)
		{
			return this;
		}

		public GamesClient create()
		{
			return new GamesClient(mContext.getPackageName(), mCallbacks);
		}
	}

	GamesClient(String pPackageName, ConnectionCallbacks pCallbacks)
	{
		mPackageName = pPackageName;
		mCatalogue = GamesService.catalogue(pPackageName);
		mCallbacks = pCallbacks;
	}

	@Override
	public void connect()
	{
		GamesService.record("connect");
		mConnecting = true;
		mMainHandler.post(() ->
		{
			// A disconnect before this runs cancels the attempt.
			if (mConnecting)
			{
				mConnecting = false;
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public void disconnect()
	{
		GamesService.record("disconnect");
		mConnecting = false;
		mConnected = false;
	}

	@Override
	public boolean isConnected()
	{
		return mConnected;
	}

	@Override
	public boolean isConnecting()
	{
		return mConnecting;
	}

	public String getCurrentPlayerId()
	{
		return getCurrentPlayer().getPlayerId();
	}

	public Player getCurrentPlayer()
	{
		if (!mConnected)
		{
			throw new IllegalStateException("GamesClient must be connected.");
		}
		JSONObject tPlayer = mCatalogue.optJSONObject("player");
		return new StandInPlayer(tPlayer.optString("id"), tPlayer.optString("displayName"));
	}

	public void unlockAchievement(String pId)
	{
		GamesService.record("unlockAchievement " + pId);
		GamesService.UNLOCKED.add(mPackageName + " " + pId);
	}

	public void submitScore(String pLeaderboardId, long pScore)
	{
		GamesService.record("submitScore " + pLeaderboardId + " " + pScore);
		GamesService.BEST_SCORES.merge(mPackageName + " " + pLeaderboardId, pScore, Math::max);
	}

	public void loadAchievements(OnAchievementsLoadedListener pListener)
	{
		GamesService.record("loadAchievements");
		List<Achievement> tItems = new ArrayList<Achievement>();
		JSONArray tAchievements = mCatalogue.optJSONArray("achievements");
		for (int i = 0; i < tAchievements.length(); i++)
		{
			JSONObject tItem = tAchievements.optJSONObject(i);
			boolean tUnlocked = GamesService.UNLOCKED.contains(mPackageName + " " + tItem.optString("id"));
			tItems.add(new StandInAchievement(tItem.optString("name"),
					tUnlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, tItem.optInt("type")));
		}
		AchievementBuffer tBuffer = new AchievementBuffer(tItems);
		mMainHandler.post(() -> pListener.onAchievementsLoaded(0, tBuffer));
	}

	public void loadLeaderboardMetadata(OnLeaderboardMetadataLoadedListener pListener)
	{
		GamesService.record("loadLeaderboardMetadata");
		LeaderboardBuffer tBuffer = new LeaderboardBuffer(leaderboards(null));
		mMainHandler.post(() -> pListener.onLeaderboardMetadataLoaded(0, tBuffer));
	}

	/**
	 * The stand-in keeps one best score a board, whatever the span and collection: it hands that
	 * board and the player's score as its only entry, or no entry when the player has none.
	 */
	public void loadPlayerCenteredScores(OnLeaderboardScoresLoadedListener pListener, String pLeaderboardId,
			int pSpan, int pCollection, int pMaxResults, boolean pForceReload)
	{
		GamesService.record("loadPlayerCenteredScores " + pLeaderboardId + " " + pSpan + " " + pCollection
				+ " " + pMaxResults + " " + pForceReload);
		List<LeaderboardScore> tScores = new ArrayList<LeaderboardScore>();
		Long tBest = GamesService.BEST_SCORES.get(mPackageName + " " + pLeaderboardId);
		if (tBest != null)
		{
			// The stub always gives the rank as 1 and the display score as the plain number.
			tScores.add(new StandInScore(tBest, String.valueOf(tBest), 1, "1"));
		}
		LeaderboardBuffer tBoards = new LeaderboardBuffer(leaderboards(pLeaderboardId));
		LeaderboardScoreBuffer tBuffer = new LeaderboardScoreBuffer(tScores);
		mMainHandler.post(() -> pListener.onLeaderboardScoresLoaded(0, tBoards, tBuffer));
	}

	/** The catalogue's leaderboards; only the one with pId when pId is not null. */
	private List<Leaderboard> leaderboards(String pId)
	{
		List<Leaderboard> tItems = new ArrayList<Leaderboard>();
		JSONArray tBoards = mCatalogue.optJSONArray("leaderboards");
		for (int i = 0; i < tBoards.length(); i++)
		{
			JSONObject tItem = tBoards.optJSONObject(i);
			if (pId == null || pId.equals(tItem.optString("id")))
			{
				tItems.add(new StandInLeaderboard(tItem.optString("id"), tItem.optString("name")));
			}
		}
		return tItems;
	}

	public Intent getAchievementsIntent()
	{
		return screen("VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent()
	{
		return screen("VIEW_LEADERBOARDS");
	}

	public Intent getLeaderboardIntent(String pLeaderboardId)
	{
		return screen("VIEW_LEADERBOARD_SCORES").putExtra(EXTRA_LEADERBOARD_ID, pLeaderboardId);
	}

	public Intent getSettingsIntent()
	{
		return screen("SHOW_SETTINGS");
	}

	private static Intent screen(String pName)
	{
		return new Intent("com.google.android.gms.games." + pName).setPackage("com.google.android.gms");
	}
}
