/*
 * Plays the story screen, whose list shows one step at a time: title, text, background and up to
 * three action buttons. Pressing an action moves to the step its ref names. A final step's reward
 * action, or the give-up button, finishes the game and opens the badge screen with the game's
 * statuses and badges. Saved statuses are checked afterwards, and back returns to the grid.
 */
package calvalio.myapps.hitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    static TextView view(View step, int id) {
        return step.findViewById(id);
    }

    /** Presses one of the step's buttons and returns the step shown next. */
    static View press(HitchActivity game, int button) throws Exception {
        // The list swaps in the next step, so the shown step is looked up again after the click
        // instead of reusing the old view.
        view(Launch.step(game), button).performClick();
        return Launch.step(game);
    }

    static void assertButtons(View step, String... texts) {
        // Only these three buttons carry actions; btn4 ends the game and is checked separately.
        int[] ids = {R.id.btn1, R.id.btn2, R.id.btn3};
        for (int i = 0; i < ids.length; i++) {
            TextView button = view(step, ids[i]);
            // Buttons beyond the number of actions must be GONE, not merely empty; with two texts,
            // btn3 is GONE.
            assertEquals(i < texts.length ? View.VISIBLE : View.GONE, button.getVisibility());
            if (i < texts.length) {
                assertEquals(texts[i], button.getText().toString());
            }
        }
    }

    static void assertBadgeScreen(HitchActivity game, String title) {
        assertTrue(game.isFinishing());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BadgeInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
        // The default of false makes a missing extra fail; the badge screen must know it was
        // called from the game.
        assertTrue(started.getBooleanExtra("calledFromGame", false));
        // The badge screen must receive the same statuses extra that the game was started with.
        assertEquals(game.getIntent().getSerializableExtra("hashmap"), started.getSerializableExtra("hashmap"));
        assertEquals(3, ((ArrayList<?>) started.getSerializableExtra("badges")).size());
    }

    @Test
    public void stepsShowTheirOwnContentAndActionsLeadToTheirRefs() throws Exception {
        HitchActivity game = Launch.game();
        View step = Launch.step(game);
        assertEquals("Трасса", view(step, R.id.tvTitle).getText().toString());
        assertEquals("Ты стоишь на обочине трассы с рюкзаком. Мимо проносятся машины.", view(step, R.id.tvText).getText().toString());
        ImageView background = step.findViewById(R.id.ivBackground);
        assertEquals(R.drawable.bg_road, shadowOf(background.getDrawable()).getCreatedFromResId());
        assertButtons(step, "Поднять руку", "Пойти на заправку");

        // The second action on the first step leads to a step with three actions.
        step = press(game, R.id.btn2);
        assertEquals("Заправка", view(step, R.id.tvTitle).getText().toString());
        assertButtons(step, "Попроситься к ним", "Выпить кофе", "Вернуться на трассу");

        // Its second action leads to a step with one action.
        step = press(game, R.id.btn2);
        assertEquals("Кофе", view(step, R.id.tvTitle).getText().toString());
        assertButtons(step, "Вернуться на трассу");
    }

    @Test
    public void finalStepUnlocksItsBadgeAndOpensItsScreen() throws Exception {
        HitchActivity game = Launch.game();
        // Two presses of the first action reach the final step, which offers only the reward.
        press(game, R.id.btn1);
        View step = press(game, R.id.btn1);
        assertEquals("Казань", view(step, R.id.tvTitle).getText().toString());
        assertButtons(step, "Получить награду");
        // The give-up button is hidden on a final step.
        assertEquals(View.GONE, view(step, R.id.btn4).getVisibility());

        view(step, R.id.btn1).performClick();
        assertBadgeScreen(game, "Дальнобойщик");
        // The save is not complete right after the click, so the test lets the looper and other
        // threads run until badge 1 reads true.
        Launch.until(null, () -> BadgeGridTest.storedStatuses().get(1));
        assertEquals(BadgeGridTest.statuses("{\"1\":true,\"2\":false,\"-1\":false}"), BadgeGridTest.storedStatuses());
    }

    @Test
    public void givingUpShowsTheHiddenBadgeAndUnlocksNothing() throws Exception {
        HitchActivity game = Launch.game();
        view(Launch.step(game), R.id.btn4).performClick();

        assertBadgeScreen(game, "Домосед");
        // Giving up leaves every status false, including the one for the hidden badge.
        assertEquals(BadgeGridTest.statuses("{\"1\":false,\"2\":false,\"-1\":false}"), BadgeGridTest.storedStatuses());
    }

    @Test
    public void backReturnsToTheGrid() throws Exception {
        HitchActivity game = Launch.game();
        // Back does more than pop the game: it starts the grid with clear-top and then finishes.
        game.onBackPressed();

        assertTrue(game.isFinishing());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
