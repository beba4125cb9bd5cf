/*
 * Drives a new game from the title through the story pages and the whole tutorial, firing and
 * walking until each tutorial step is reached and checking scene state, player position and level
 * along the way. It ends at the payment screen, checks that the "00" charge is unpaid, leaves with
 * SOFT2, and comes back to the title.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

import app.sms.SmsPayCanvas;

/** New game: the story, the tutorial prompt, the tutorial to its end, and its unpaid "00". */
public class TutorialTest {
    /**
     * The later waits compare this byte to the steps 2 through 5.
     */
    private static byte step() {
        return get(scene(), "tutorialStep");
    }

    private static boolean dialogShown() {
        return get(scene(), "stepDialogShown");
    }

    @Test
    public void newGameRunsTheStoryAndTheTutorialToItsEnd() {
        start();
        title();
        press(FIRE);
        assertEquals(30, screenSubState());
        for (int page = 1; page < 4; page++) {
            press(FIRE);
            assertEquals(page, GameDriver.<Integer>get(GameMIDlet.screen, "storyIndex").intValue());
        }
        press(FIRE);
        assertEquals(27, screenSubState());

        press(SOFT1);
        assertEquals(-13, screenState());
        waitFor("the tutorial", () -> sceneState() == 20);
        assertTrue(dialogShown());
        assertEquals(0, step());
        press(SOFT1);
        hold(UP);
        waitFor("the walk up", () -> step() == 2);
        release(UP);
        // Holding UP must have moved the player above y 472 by the time step 2 is reached.
        assertTrue(player().y < 472);
        press(SOFT1);
        fireUntil("the armour hit", () -> step() == 3);
        press(SOFT1);
        press('#');
        assertEquals(4, player().level);
        // Fires until the scene's dialog index falls to 2 or below.
        fireUntil("the armour destroyed", () -> GameDriver.<Byte>get(scene(), "dialogIndex") <= 2);
        hold(UP);
        frames(25);
        release(UP);
        fireUntil("every target cleared", () -> step() == 4);
        press(SOFT1);
        hold(UP);
        frames(25);
        release(UP);
        fireUntil("the base destroyed", () -> step() == 5);
        assertTrue(dialogShown());

        press(SOFT1);
        waitFor("the payment screen", () -> current() instanceof SmsPayCanvas);
        // At the payment screen the "00" charge must still read as unpaid.
        assertFalse(SmsPayCanvas.isPaid("00", "4"));
        press(SOFT2);
        waitFor("the game screen", () -> current() == GameMIDlet.screen);
        press(FIRE);
        title();
    }
}
