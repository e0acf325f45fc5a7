/*
 * Downloader service subclass that gives the library its license public key, its salt and the name
 * of its alarm receiver class. The constructor chooses the key from this class's DEV_MODE, which
 * is false here and separate from the manager's flag, and it resets the static key each time an
 * instance is created.
 */
package uk.co.galvidor.KartFighter3Dev;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService {

    static boolean DEV_MODE = false;
    // You must use the public key belonging to your publisher account
    public static String BASE64_PUBLIC_KEY = "";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 1, 2, 3, 4, 5, 6, 7, 8,
    9, 10, 11, 12, 13, 14, 15, 16,
  17, 18, 19, 20};


    public ExpansionDownloaderService() {
        if(DEV_MODE){
            BASE64_PUBLIC_KEY = "YOUR_DEV_LICENSE_PUBLIC_KEY";
        }
        else {
            BASE64_PUBLIC_KEY = "YOUR_RELEASE_LICENSE_PUBLIC_KEY";
        }
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // The library uses this receiver class to schedule the service's alarms.
        return ExpansionAlarmReceiver.class.getName();
    }
}
