/*
 * Launches the app the way a user does, prints each laid-out badge cell as closed or open
 * depending on whether its image is the lock drawable, and checks that the grid lays out two cells
 * while its adapter holds a third badge.
 */
package calvalio.myapps.hitch;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calvalio.myapps.hitch.Adapters.BadgeRecyclerAdapter;

/**
 * The app's start: `mvn -q test -Dtest=AppStartTest` starts the launcher and prints the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsEveryBadgeButTheLast() throws Exception {
        MainActivity main = Launch.launcher();
        RecyclerView grid = main.findViewById(R.id.rvBadges);
        BadgeRecyclerAdapter adapter = (BadgeRecyclerAdapter) grid.getAdapter();

        System.out.println("Значки:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            boolean locked = BadgeGridTest.shownDrawable(main, i) == R.drawable.lock;
            System.out.println("  " + adapter.getItem(i).getTitle() + (locked ? ": закрыт" : ": открыт"));
        }
        // Only two cells are laid out although the adapter has a third item; that third badge,
        // checked next, is the one the game shows when the player gives up.
        assertEquals(2, grid.getChildCount());
        assertEquals("Домосед", adapter.getItem(2).getTitle());
    }
}
