/*
 * Holds one leaderboard entry: a timespan code from the three constants, display strings, id, rank
 * and score.
 */
package uk.co.galvidor.KartFighter3Dev;

public class GooglePlayLeaderboard 
{
	static int TIMESPAN_ALL_TIME =1;
	static int TIMESPAN_THIS_WEEK =2;
	static int TIMESPAN_TODAY = 3;
	
	int timespan;
	String displayName;
	String displayRank;
	String displayScore;
	
	String id;
	long rank;
	long score;
}
