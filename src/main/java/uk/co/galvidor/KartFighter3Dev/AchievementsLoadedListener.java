/*
 * Turns a loaded Play Games achievement buffer into a map keyed by the game's own achievement
 * codes. It hands the map to KFGooglePlayManager, tells native code the load is done, and then
 * closes the buffer.
 */
package uk.co.galvidor.KartFighter3Dev;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.HashMap;
import java.util.Map;

public class AchievementsLoadedListener implements OnAchievementsLoadedListener {

    Map<String, GooglePlayAchievement> achievementsDictionary;


    @Override
    public void onAchievementsLoaded(int statusCode,
                                     AchievementBuffer pBuffer) {
KFGooglePlayManager.sharedManager().logDebug("AchievementsLoadedListener::onAchievementsLoaded statusCode: "
+ statusCode + " pBuffer.getCount(): " + pBuffer.getCount());
        // An empty buffer builds no map and sends no native signal, but the buffer is still
        // closed.
        if(pBuffer.getCount() > 0){

            // A new map is built on each non-empty load, replacing the one handed over earlier.
            achievementsDictionary = new HashMap<String, GooglePlayAchievement>();
            for(int i = 0; i < pBuffer.getCount(); i++){
                Achievement tAchievement = pBuffer.get(i);

                GooglePlayAchievement tGooglePlayAchievement = new GooglePlayAchievement();
                tGooglePlayAchievement.name = tAchievement.getName();
                tGooglePlayAchievement.state = tAchievement.getState();
                tGooglePlayAchievement.type = tAchievement.getType();

                // The key comes from looking up the achievement's display name. If two names give
                // the same code, or the lookup returns null, the later entry replaces the earlier
                // one, since HashMap also accepts a null key.
                String tAchievementCode = KFGooglePlayManager.sharedManager().getAchievementCodeByName(tGooglePlayAchievement.name);

                achievementsDictionary.put(tAchievementCode, tGooglePlayAchievement);

            }

            KFGooglePlayManager.sharedManager().setAchievementsDictionary(achievementsDictionary);

            KFGooglePlayManager.nativeDidFinishLoadingAchievements();


        }
        // Closing releases the buffer's data, which is why each achievement's fields are copied
        // into a GooglePlayAchievement first.
        pBuffer.close();

    }

}
