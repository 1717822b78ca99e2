package calvalio.myapps.hitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as its users do: the manifest's launcher activity, then lets the load screen's
 * task finish on its worker thread.
 */
class Launch {

    static MainActivity launcher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
        return until(main, () -> main.findViewById(R.id.rvBadges) != null);
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    static <T> T until(T value, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
