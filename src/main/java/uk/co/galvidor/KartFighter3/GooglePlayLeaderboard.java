package uk.co.galvidor.KartFighter3;

public class GooglePlayLeaderboard 
{
	/**
	 * Timespan codes for the timespan field. They start at 1, so a default-initialised timespan of
	 * 0 matches none of them.
	 */
	static int TIMESPAN_ALL_TIME  = 1;
	static int TIMESPAN_THIS_WEEK = 2;
	static int TIMESPAN_TODAY     = 3;
	
	// The id.
	String id;
	
	// The timespan.
	int timespan;
	
	// The leaderboard display name
	String displayName;
	
	// Your rank
	String displayRank;
	
	// Your score
	String displayScore;
	
	// The score.
	long score;
	
	// Your rank
	long rank;
}
