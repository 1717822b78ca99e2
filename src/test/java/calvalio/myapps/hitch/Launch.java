package calvalio.myapps.hitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts the app as its users do: the manifest's launcher activity, whose load screen's task
 * finishes on its worker thread, then each screen from the Intent that the one before started.
 */
class Launch {

    static MainActivity launcher() throws Exception {
        return gridShown(launcherController().get());
    }

    static ActivityController<? extends Activity> launcherController() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static MainActivity gridShown(Activity main) throws Exception {
        return (MainActivity) until(main, () -> main.findViewById(R.id.rvBadges) != null);
    }

    /** The launcher, then its start button. */
    static HitchActivity game() throws Exception {
        MainActivity main = launcher();
        ViewGroup screen = (ViewGroup) main.findViewById(R.id.rvBadges).getParent();
        screen.getChildAt(1).performClick();
        return next(main, HitchActivity.class);
    }

    /** The activity that {@code from} started last, which must be of the given type. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The story step that the game shows once its list is laid out. */
    static View step(HitchActivity game) throws Exception {
        RecyclerView list = game.findViewById(R.id.rvHitch);
        return until(list, () -> list.getChildCount() == 1 && !list.isLayoutRequested()).getChildAt(0);
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    static <T> T until(T value, Callable<Boolean> condition) throws Exception {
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
