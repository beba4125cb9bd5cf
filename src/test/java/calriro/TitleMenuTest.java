/*
 * The tests share one emulator started for the class. Each test first waits for the title menu,
 * and the menu test ends back on entry 0.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start, the title menu, help (its text scrolls) and about, and the pause overlay. */
public class TitleMenuTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void startShowsLogoThenLoadingThenTitle() {
        // Right after start the state is -10 and the corner pixel is white. Once state -12 reaches
        // the title menu, the corner shows the menu's background colour.
        assertEquals(-10, screenState());
        frames(3);
        assertEquals(0xFFFFFF, picture().getRGB(2, 2) & 0xFFFFFF);
        waitFor("the menu loader", () -> screenState() == -12);
        title();
        frames(2);
        assertEquals(0x284628, picture().getRGB(2, 2) & 0xFFFFFF);
    }

    @Test
    public void leftAndRightCycleTheEntriesAndSelectOpensEach() {
        title();
        // RIGHT visits only entries 1, 3, 5 and 6, then wraps back to 0. LEFT walks the same ring
        // backwards.
        int[] right = {1, 3, 5, 6, 0};
        for (int entry : right) {
            press(RIGHT);
            assertEquals(entry, GameDriver.<Byte>get(GameMIDlet.screen, "titleIndex").intValue());
        }
        int[] left = {6, 5, 3, 1, 0};
        for (int entry : left) {
            press(LEFT);
            assertEquals(entry, GameDriver.<Byte>get(GameMIDlet.screen, "titleIndex").intValue());
        }
        // Each pair is an entry and the subState it opens. Of these subStates, only 24 changes
        // helpScroll over three frames, and SOFT2 returns to the menu (23).
        int[][] opens = {{1, 28}, {3, 24}, {5, 25}};
        for (int[] open : opens) {
            while (GameDriver.<Byte>get(GameMIDlet.screen, "titleIndex") != open[0]) {
                press(RIGHT);
            }
            press(FIRE);
            assertEquals(open[1], screenSubState());
            int scroll = GameDriver.<Integer>get(GameMIDlet.screen, "helpScroll");
            frames(3);
            assertEquals("only the controls text scrolls", open[1] == 24,
                    GameDriver.<Integer>get(GameMIDlet.screen, "helpScroll") != scroll);
            press(SOFT2);
            assertEquals(23, screenSubState());
        }
        while (GameDriver.<Byte>get(GameMIDlet.screen, "titleIndex") != 0) {
            press(RIGHT);
        }
    }

    @Test
    public void hidingTheScreenPausesUntilAKey() {
        title();
        Display display = Display.getDisplay(GameMIDlet.instance);
        // Showing another screen and coming back sets paused. frameCounter then stays fixed for
        // 400 ms, until a key press clears the flag.
        display.setCurrent(new Form("other"));
        waitFor("the other screen", () -> current() != GameMIDlet.screen);
        display.setCurrent(GameMIDlet.screen);
        waitFor("the game screen", () -> current() == GameMIDlet.screen);
        assertTrue(GameMIDlet.paused);
        int frame = GameScreen.frameCounter;
        sleep(400);
        assertEquals(frame, GameScreen.frameCounter);
        press(DOWN);
        assertFalse(GameMIDlet.paused);
        frames(2);
        assertEquals(23, screenSubState());
    }
}
