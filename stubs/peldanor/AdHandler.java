/*
 * Stand-in for the ad service, which is not rebuilt here: init is called by the settings screen
 * and shows no ads.
 */
package peldanor;

import android.app.Activity;

public class AdHandler {
    public static void init(Activity activity) {
    }
}
