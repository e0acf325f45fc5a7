package uk.co.galvidor.KartFighter3;

/**
 * Plain data holder whose fields are package-private and filled in by code in this package.
 */
public class GooglePlayAchievement
{
	// The achievement type.
	int type;
	
	// The achievement id:
	String name;
	
	// The achievement state.
	int state;
}
