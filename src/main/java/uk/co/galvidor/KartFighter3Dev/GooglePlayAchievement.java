/*
 * Plain holder for an achievement's name, state and type, copied out of the Play Games buffer.
 */
package uk.co.galvidor.KartFighter3Dev;

public class GooglePlayAchievement {

	String name;
	int state;
	int type;

}
