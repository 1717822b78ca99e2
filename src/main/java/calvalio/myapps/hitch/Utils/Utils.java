/*
 * Tracks the first launch with a "firstrun" flag in private shared preferences; the flag reads as
 * true until commitFirstLaunch stores false.
 */
package calvalio.myapps.hitch.Utils;

import android.content.Context;

public class Utils {

    public static boolean isFirstLaunch(Context ctx) {
        return ctx.getSharedPreferences("com.mycompany.myAppName", Context.MODE_PRIVATE).getBoolean("firstrun", true);
    }

    public static void commitFirstLaunch(Context ctx) {
        // commit() writes to disk synchronously and returns only after the write finishes.
        ctx.getSharedPreferences("com.mycompany.myAppName", Context.MODE_PRIVATE).edit().putBoolean("firstrun", false).commit();

    }
}
