/*
 * Starts the emulator once for the whole class. Each test then calls the game's classes directly
 * instead of playing through keys.
 */
package calriro;

import static calriro.GameDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.sms.SmsPayCanvas;
import app.sms.TextWrapper;

/** Rules the jobs rest on: text wrapping, the paid rule, giving up a chase, sprite animation. */
public class RulesTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Test
    public void wrapBreaksAtNewlinesAndBeforeTheWidth() {
        Font font = Font.getDefaultFont();
        // With three characters per line, the first run splits 3 + 2. The newline after the single
        // character is trailing, so it adds no empty line.
        int width = font.charWidth('好') * 3;
        String[] lines = TextWrapper.wrap("好好好好好\n好\n", font, width);
        assertArrayEquals(new String[] {"好好好", "好好", "好"}, lines);
    }

    @Test
    public void wrappedTextStepsDownByTheLineHeight() {
        Image image = Image.createImage(240, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 240, 100);
        DrawUtil.drawWrappedText(g, "好好好好好好", 40, 10, 10, 30, 15717294, 7162914, true);
        int[] row = new int[240];
        image.getRGB(row, 0, 240, 0, 40 + g.getFont().getHeight() / 2, 240, 1);
        boolean drawn = false;
        for (int pixel : row) {
            drawn |= (pixel & 0xFFFFFF) != 0;
        }
        assertTrue("the second line is drawn 30 px below the first", drawn);
    }

    @Test
    public void paidNeedsTheChargeInMessagesPlusTheFreeOne() throws Exception {
        // For charge "4", a record with a free code counts as paid from 5 sent messages, and one
        // without a free code from 2. Each store is deleted before its second record is written.
        payRecord("10", "free", 4);
        assertFalse(SmsPayCanvas.isPaid("10", "4"));
        SmsPayCanvas.deleteStore("10");
        payRecord("10", "free", 5);
        assertTrue(SmsPayCanvas.isPaid("10", "4"));
        payRecord("11", "", 1);
        assertFalse(SmsPayCanvas.isPaid("11", "4"));
        SmsPayCanvas.deleteStore("11");
        payRecord("11", "", 2);
        assertTrue(SmsPayCanvas.isPaid("11", "4"));
    }

    @Test
    public void aChasingTankDropsATargetFarRightAndBelow() {
        // The chaser at (100,100) has behavior 12 and direction -4. updateAI drops a target 200 px
        // to the right and 200 px below.
        Tank chaser = Tank.create((byte) 21);
        chaser.setBehavior((byte) 12);
        chaser.setDirection((byte) -4);
        chaser.setPosition(100, 100);
        Tank far = Tank.create((byte) 21);
        far.setPosition(300, 300);
        set(chaser, "target", far);
        chaser.updateAI();
        assertNull(GameDriver.get(chaser, "target"));
    }

    @Test
    public void aTankTakesItsSizeFromItsSpriteAndWalksThroughItsFrames() {
        Tank tank = Tank.create((byte) 21);
        assertEquals(44, tank.getWidth());
        assertEquals(36, tank.getHeight());
        // Direction -4 with state -11 gives a sequence that refresh walks as frames 1, 0, 1.
        tank.setDirection((byte) -4);
        tank.setState((byte) -11);
        int[] frames = new int[3];
        for (int i = 0; i < frames.length; i++) {
            tank.refresh();
            frames[i] = GameDriver.<int[]>get(tank, "sequence")[GameDriver.<Integer>get(tank, "frameIndex")];
        }
        assertArrayEquals(new int[] {1, 0, 1}, frames);
    }
}
