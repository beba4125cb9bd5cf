/*
 * Plays stage 1 through keys and asserts scene fields after each step. It watches fixed slots of
 * the scene's tank, building and effect containers as they change. At the end it calls updateGame
 * by hand once on stage 2.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import app.sms.SmsPayCanvas;

/**
 * Stage 1 as a paid player meets it: story, banner, mini menu, mini map, a pickup, a factory, the
 * power plant and its gate, a building that falls with its effect, the win, skills and saving
 * (a failed save asks again), and the draw order behind buildings.
 */
public class StageOneTest {
    @Test
    public void stageOneIsPlayedWonAndSaved() throws Exception {
        start();
        title();
        paid("00");
        toTutorialPrompt();
        press(SOFT2);
        waitFor("the stage load", () -> sceneState() == 21);
        waitFor("the story", () -> sceneState() == 22);
        assertTrue(GameDriver.<Boolean>get(scene(), "assetsLoaded"));
        // The first fire moves the story animation one step, SOFT2 finishes it, and the next fire
        // leaves it.
        press(FIRE);
        assertEquals(1, GameDriver.<Integer>get(scene(), "animStep").intValue());
        press(SOFT2);
        assertTrue(GameDriver.<Boolean>get(scene(), "finished"));
        press(FIRE);
        assertFalse(GameDriver.<Boolean>get(scene(), "finished"));

        // SOFT1 opens scene state 23, where DOWN moves the cursor and SOFT1 closes it again. SOFT2
        // enters state 27 and a second SOFT2 leaves it.
        press(SOFT1);
        assertEquals(23, sceneState());
        press(DOWN);
        assertEquals(1, GameDriver.<Byte>get(scene(), "miniMenuIndex").intValue());
        press(UP);
        press(SOFT1);
        assertEquals(22, sceneState());
        press(SOFT2);
        assertEquals(27, sceneState());
        press(SOFT2);
        assertEquals(22, sceneState());

        Tank[] tanks = get(scene(), "tanks");
        // Holding UP until experience rises reaches the pickup. Holding DOWN until y reaches 1100
        // returns to the start row.
        hold(UP);
        waitFor("the pickup", () -> player().expGained > 0);
        release(UP);
        assertNull(tanks[1]);
        hold(DOWN);
        waitFor("the start row", () -> player().y >= 1100);
        release(DOWN);

        press(RIGHT);
        press('#');
        boolean[] gateOpen = get(scene(), "blockUsed");
        // The power plant counts as hit once blockUsed[0] turns true.
        fireUntil("the power plant", () -> gateOpen[0]);
        press(LEFT);
        fireUntil("the enemy tank", () -> tanks[0] == null);
        assertTrue(player().expGained > 10);
        Unit[] buildings = get(scene(), "buildings");
        Vector effects = get(scene(), "effects");
        // Counting the effects first shows that the falling building adds exactly one effect.
        // State 4 is checked again for building 0 after the win.
        int effectCount = effects.size();
        fireUntil("the destructible building", () -> buildings[2].state == 4);
        assertEquals(effectCount + 1, effects.size());
        // The factory refills slot 0, and the new tank's spawn point is compared with later
        // positions to see that it moves.
        waitFor("the factory to fill the freed slot", () -> tanks[0] != null);
        Tank spawned = tanks[0];
        int x = spawned.x;
        int y = spawned.y;
        waitFor("the new tank to move", () -> spawned.x != x || spawned.y != y);

        press(UP);
        fireUntil("the win", () -> sceneState() == 26);
        assertEquals(4, buildings[0].state);
        assertEquals(2, GameDriver.<Byte>get(scene(), "subState").intValue());
        waitFor("the skill menu", () -> sceneState() == 24);

        // Declining the experience payment must leave expGained and the first upgrade level
        // unchanged.
        int exp = player().expGained;
        press(FIRE);
        waitFor("the experience payment", () -> current() instanceof SmsPayCanvas);
        press(SOFT2);
        waitFor("the game screen", () -> current() == GameMIDlet.screen);
        press(FIRE);
        assertEquals(exp, player().expGained);
        assertEquals(0, player().upgradeLevels[0]);

        paid("02");
        press(SOFT1);
        assertTrue(GameDriver.<Boolean>get(scene(), "confirmShown"));
        // Deleting record 2 makes the first save fail. The scene resets the choice to 0, stays in
        // state 24 and leaves flag 0 clear.
        store("TANK_GAME_SAVE24", new byte[] {0, 0, 0}, save(1, 0), save(1, 0));
        RecordStore saves = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
        saves.deleteRecord(2);
        saves.closeRecordStore();
        press(SOFT1);
        assertEquals("a failed save asks again", 0, GameDriver.<Byte>get(scene(), "confirmChoice").intValue());
        frames(2);
        assertEquals(24, sceneState());
        assertFalse(GameScene.flags[0]);
        RecordStore.deleteRecordStore("TANK_GAME_SAVE24");
        // With the store gone, the save succeeds: flag 0 is set, record 2 ends with stage 2, and
        // stage 2 loads.
        press(SOFT1);
        assertTrue(GameScene.flags[0]);
        saves = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
        byte[] slot = saves.getRecord(2);
        saves.closeRecordStore();
        assertEquals(2, slot[slot.length - 1]);
        waitFor("stage 2", () -> sceneState() == 22);
        assertEquals(2, GameDriver.<Byte>get(scene(), "stage").intValue());

        // The world stands still behind the story; one frame is stepped here by hand. An enemy
        // behind a building is drawn first even when the player stands behind another one.
        Unit[] stageTwo = get(scene(), "buildings");
        Tank enemy = GameDriver.<Tank[]>get(scene(), "tanks")[0];
        // Each tank is centred on its building, 4 px above y plus offsetX.
        player().setPosition(stageTwo[0].x + stageTwo[0].width / 2, stageTwo[0].y + stageTwo[0].offsetX - 4);
        enemy.setPosition(stageTwo[1].x + stageTwo[1].width / 2, stageTwo[1].y + stageTwo[1].offsetX - 4);
        // updateGame is private, so reflection opens it to run that single frame.
        Method step = GameScene.class.getDeclaredMethod("updateGame");
        step.setAccessible(true);
        step.invoke(scene());
        assertTrue(GameDriver.<Boolean>get(scene(), "drawBaseFirst"));
        assertTrue(GameDriver.<boolean[]>get(scene(), "enemyAlive")[0]);
    }
}
