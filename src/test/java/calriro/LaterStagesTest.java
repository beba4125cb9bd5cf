/*
 * For each stage from 2 to 5, writes a save store, loads it through the title's second entry and
 * plays until the stage is won. It checks for the skill menu after stages 2 to 4, and for the
 * ending after stage 5.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Stages 2 to 5 load from a save and are won; after stage 5 the ending leads to the title. */
public class LaterStagesTest {
    @Test
    public void stagesTwoToFiveAreWonAndTheEndingFollows() throws Exception {
        start();
        for (int stage = 2; stage <= 5; stage++) {
            // The first record holds the slot flags, with only slot 0 in use; the second record is
            // slot 0 at this stage.
            store("TANK_GAME_SAVE24", new byte[] {1, 0, 0}, save(stage, 0));
            title();
            press(RIGHT);
            press(FIRE);
            press(FIRE);
            toPlay();
            assertEquals(stage, GameDriver.<Byte>get(scene(), "stage").intValue());
            press('#');
            fireUntil("the win of stage " + stage, () -> sceneState() == 26);
            assertEquals(2, GameDriver.<Byte>get(scene(), "subState").intValue());
            if (stage < 5) {
                waitFor("the skill menu", () -> sceneState() == 24);
                press(SOFT2);
                press(SOFT2);
            } else {
                waitFor("the ending", () -> sceneState() == 30);
            }
            title();
            javax.microedition.rms.RecordStore.deleteRecordStore("TANK_GAME_SAVE24");
        }
    }
}
