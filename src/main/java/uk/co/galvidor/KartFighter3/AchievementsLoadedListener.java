/*
 * Turns a loaded buffer of Play Games achievements into a map from the game's achievement code to
 * a GooglePlayAchievement holding the name, state and type. It then hands the map to
 * KFGooglePlayManager and tells native code that loading finished.
 */
package uk.co.galvidor.KartFighter3;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.HashMap;
import java.util.Map;

public class AchievementsLoadedListener implements OnAchievementsLoadedListener {

	Map<String, GooglePlayAchievement> achievementsDictionary;
	
	@Override
	public void onAchievementsLoaded(int statusCode, AchievementBuffer pBuffer) {
		KFGooglePlayManager.sharedManager().logDebug("AchievementsLoadedListener::onAchievementsLoaded statusCode: " + statusCode + " pBuffer.getCount(): " + pBuffer.getCount());
		
		// An empty buffer leaves the manager's earlier map untouched and skips the native
		// notification; the buffer is closed either way.
		if(pBuffer.getCount() > 0)
		{
			achievementsDictionary = new HashMap<String, GooglePlayAchievement>();
			
			for(int i=0; i<pBuffer.getCount(); i++)
			{
				Achievement tAchievement = pBuffer.get(i);
				GooglePlayAchievement tGooglePlayAchievement = new GooglePlayAchievement();
				tGooglePlayAchievement.name = tAchievement.getName();
				tGooglePlayAchievement.state = tAchievement.getState();
				tGooglePlayAchievement.type = tAchievement.getType();
				
				// The map is keyed by the code the manager looks up from the name, so two
				// achievements giving the same code keep only the later one.
				String tAchievementCode = KFGooglePlayManager.sharedManager().getAchievementCodeByName(tGooglePlayAchievement.name);
				
				achievementsDictionary.put(tAchievementCode, tGooglePlayAchievement);
			}
			
			KFGooglePlayManager.sharedManager().setAchievementsDictionary(achievementsDictionary);
			
			KFGooglePlayManager.nativeDidFinishLoadingAchievements();
		}
		pBuffer.close();
	}

}
