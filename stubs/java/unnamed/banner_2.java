/*
 * Stand-in for the ad banner the launcher shows: ad services are not rebuilt here, so it only
 * logs and shows nothing.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void showBanner(final Activity activity) {
        Log.i("banner_2", "showBanner: no ad shown");
    }
}
