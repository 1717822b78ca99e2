/*
 * Tests the launcher's badge grid against the statuses the app keeps as JSON under "STATUSES" in
 * private preferences. The tests cover which cells show the lock, what tapping a cell does, what
 * the start button hands to the game, and whether a restart re-reads the saved statuses. The
 * helpers write and read that JSON and report which drawable a cell shows, and the other test
 * classes reuse them.
 */
package calvalio.myapps.hitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

import calvalio.myapps.hitch.Utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class BadgeGridTest {

    /**
     * commit() writes synchronously, so the statuses are in place before the launcher reads them.
     */
    static void storeStatuses(String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences("STATUSES", Context.MODE_PRIVATE)
                .edit().putString("STATUSES", json).commit();
    }

    /**
     * Reads the same file and key that storeStatuses writes, so a test can compare what the app
     * saved with a parsed literal.
     */
    static HashMap<Integer, Boolean> storedStatuses() {
        return statuses(RuntimeEnvironment.getApplication().getSharedPreferences("STATUSES", Context.MODE_PRIVATE)
                .getString("STATUSES", ""));
    }

    /**
     * Parses into Integer keys, so JSON keys such as "-1" compare equal to the app's map whatever
     * the entry order.
     */
    static HashMap<Integer, Boolean> statuses(String json) {
        return new Gson().fromJson(json, new TypeToken<HashMap<Integer, Boolean>>(){}.getType());
    }

    static View cell(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.rvBadges);
        return grid.getChildAt(position);
    }

    /**
     * Returns the resource id the cell's image was created from, which tells the lock apart from a
     * badge's own picture.
     */
    static int shownDrawable(MainActivity main, int position) {
        ImageView image = cell(main, position).findViewById(R.id.achivement_badge);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunLocksEveryBadgeAndSavesThemAsFalse() throws Exception {
        MainActivity main = Launch.launcher();

        assertEquals(R.drawable.lock, shownDrawable(main, 0));
        assertEquals(R.drawable.lock, shownDrawable(main, 1));
        // With nothing saved, every badge is stored as false, including the one with id -1.
        assertEquals(statuses("{\"1\":false,\"2\":false,\"-1\":false}"), storedStatuses());
    }

    @Test
    public void storedOpenBadgeShowsItsImageAndStaysOpen() throws Exception {
        storeStatuses("{\"1\":true}");
        MainActivity main = Launch.launcher();

        assertEquals(R.drawable.badge_truck, shownDrawable(main, 0));
        assertEquals(R.drawable.lock, shownDrawable(main, 1));
        // Ids missing from the saved JSON are added as false, and the stored true for badge 1 is
        // kept.
        assertEquals(statuses("{\"1\":true,\"2\":false,\"-1\":false}"), storedStatuses());
    }

    @Test
    public void tappingALockedBadgeOnlyShowsAToast() throws Exception {
        MainActivity main = Launch.launcher();
        cell(main, 1).performClick();

        assertEquals("Достижение еще не открыто!", ShadowToast.getTextOfLatestToast());
        // A locked badge only shows the toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void tappingAnOpenBadgeOpensItsScreen() throws Exception {
        storeStatuses("{\"1\":true}");
        MainActivity main = Launch.launcher();
        cell(main, 0).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BadgeInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("badge_truck", started.getStringExtra("image_name"));
        assertEquals("Дальнобойщик", started.getStringExtra("title"));
        assertEquals("Доехал до Казани на фуре и помог с разгрузкой.", started.getStringExtra("text"));
        assertEquals("Я доехал автостопом до Казани на фуре!", started.getStringExtra("share"));
        // The default of true makes the check fail if the extra is missing; from the grid it must
        // be false.
        assertFalse(started.getBooleanExtra("calledFromGame", true));
    }

    @Test
    public void startButtonStartsTheGameWithStatusesAndBadges() throws Exception {
        Intent started = Launch.game().getIntent();
        // The game gets the statuses exactly as saved, and all three badges including the one the
        // grid does not show.
        assertEquals(storedStatuses(), started.getSerializableExtra("hashmap"));
        assertEquals(3, ((ArrayList<?>) started.getSerializableExtra("badges")).size());
    }

    @Test
    public void restartShowsABadgeUnlockedMeanwhile() throws Exception {
        ActivityController<? extends Activity> controller = Launch.launcherController();
        MainActivity before = Launch.gridShown(controller.get());
        // The statuses change in storage while the launcher is still alive, so only a re-read
        // after the restart can show badge 2 as open.
        storeStatuses("{\"1\":false,\"2\":true,\"-1\":false}");
        controller.pause().stop().restart();

        // The restart leaves a different activity instance in the controller, so the test waits
        // for that new instance before it reads the grid.
        MainActivity after = Launch.gridShown(Launch.until(controller, () -> controller.get() != before).get());
        assertEquals(R.drawable.badge_sea, shownDrawable(after, 1));
    }

    @Test
    public void firstLaunchFlagHoldsUntilCommitted() {
        Context app = RuntimeEnvironment.getApplication();
        // A fresh install counts as a first launch until commitFirstLaunch records it.
        assertTrue(Utils.isFirstLaunch(app));
        Utils.commitFirstLaunch(app);
        assertFalse(Utils.isFirstLaunch(app));
    }
}
