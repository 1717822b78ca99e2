/*
 * Tests the badge screen in its two roles. Opened from the grid, it hides the continue button and
 * closing only finishes it. Opened after a game, closing brings back the existing grid and
 * continue starts another game with the same statuses and badges. openBadge is also the entry
 * point for the sharing tests.
 */
package calvalio.myapps.hitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BadgeInfoTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The first badge, open, tapped in the launcher's grid. */
    static BadgeInfoActivity openBadge() throws Exception {
        // Badge 1 is saved as open, so tapping the first cell opens its screen instead of showing
        // the locked toast.
        BadgeGridTest.storeStatuses("{\"1\":true}");
        MainActivity main = Launch.launcher();
        BadgeGridTest.cell(main, 0).performClick();
        return Launch.next(main, BadgeInfoActivity.class);
    }

    @Test
    public void fromTheGridItShowsTheBadgeWithoutContinueAndCloseOnlyFinishes() throws Exception {
        BadgeInfoActivity info = openBadge();

        assertEquals("Дальнобойщик", text(info, R.id.tvBadgeInfoTitle));
        assertEquals("Доехал до Казани на фуре и помог с разгрузкой.", text(info, R.id.tvBadgeInfoText));
        int width = info.getResources().getDisplayMetrics().widthPixels;
        // The image's height is set from the screen width: a 320-pixel-wide screen gives 320 ×
        // 0.75 = 240.
        assertEquals((int) (width * 0.75), info.findViewById(R.id.ivBadgeInfoBadge).getLayoutParams().height);
        assertEquals(View.GONE, info.findViewById(R.id.btn3BadgeInfo).getVisibility());

        info.findViewById(R.id.btn2BadgeInfo).performClick();
        assertTrue(info.isFinishing());
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void fromTheGameCloseBringsBackTheGridAndContinuePlaysAgain() throws Exception {
        ActivityController<? extends Activity> grid = Launch.launcherController();
        HitchActivity game = Launch.game();
        // btn4 on the first step ends the game without a reward and leads to the badge that the
        // grid does not show.
        GameTest.view(Launch.step(game), R.id.btn4).performClick();
        // The Intent is only peeked, so next() below can still take it, and it is reused later to
        // build a second badge screen.
        Intent fromGame = shadowOf(game).peekNextStartedActivity();
        BadgeInfoActivity info = Launch.next(game, BadgeInfoActivity.class);
        assertEquals("Домосед", text(info, R.id.tvBadgeInfoTitle));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn3BadgeInfo).getVisibility());

        info.findViewById(R.id.btn2BadgeInfo).performClick();
        assertTrue(info.isFinishing());
        Intent back = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Clear-top brings back the grid instance that already exists instead of stacking a new
        // one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        grid.newIntent(back);
        assertSame(back, grid.get().getIntent());
        // The grid keeps the Intent that came back from the badge screen; a plain Intent to
        // MainActivity does not replace it.
        grid.newIntent(new Intent(info, MainActivity.class));
        assertSame(back, grid.get().getIntent());

        // The first screen has already finished, so a fresh one is built from the game's Intent to
        // test continue.
        info = Robolectric.buildActivity(BadgeInfoActivity.class, fromGame).setup().get();
        info.findViewById(R.id.btn3BadgeInfo).performClick();
        assertTrue(info.isFinishing());
        Intent again = shadowOf(info).getNextStartedActivity();
        assertEquals(HitchActivity.class.getName(), again.getComponent().getClassName());
        // Continue passes on the same statuses and badges that the game was started with.
        assertEquals(fromGame.getSerializableExtra("hashmap"), again.getSerializableExtra("hashmap"));
        assertEquals(fromGame.getSerializableExtra("badges"), again.getSerializableExtra("badges"));
    }
}
