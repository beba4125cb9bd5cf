/*
 * Fills slots 0 and 1 of the save store and opens the load screen. It checks that the empty slot 2
 * does not load, that 0 with SOFT1 deletes slot 1, and that slot 0 restores its stage, experience
 * and upgrades.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The load screen: slot cursor, loading an occupied slot, deleting one with 0. */
public class LoadGameTest {
    @Test
    public void anOccupiedSlotLoadsAndZeroDeletesOne() throws Exception {
        start();
        store("TANK_GAME_SAVE24", new byte[] {1, 1, 0}, save(3, 700), save(4, 0));
        title();
        press(RIGHT);
        press(FIRE);
        assertEquals(28, screenSubState());
        assertTrue(GameScene.flags[0] && GameScene.flags[1] && !GameScene.flags[2]);
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(2, GameDriver.<Byte>get(GameMIDlet.screen, "saveSlot").intValue());
        // Slot 2 is empty, so fire leaves the screen in state -12.
        press(FIRE);
        assertEquals(-12, screenState());
        // Back on slot 1, the 0 key opens the delete prompt (subState 29), and SOFT1 confirms it
        // and clears that slot's flag.
        press(UP);
        press('0');
        assertEquals(29, screenSubState());
        press(SOFT1);
        assertEquals(28, screenSubState());
        assertFalse(GameScene.flags[1]);
        press(FIRE);
        assertEquals(-13, screenState());
        assertEquals(3, GameDriver.<Byte>get(scene(), "stage").intValue());
        assertEquals(700, player().exp);
        assertEquals(2, player().upgradeLevels[2]);
        waitFor("stage 3", () -> sceneState() == 22);
        assertEquals(450, player().maxHealth);
    }
}
