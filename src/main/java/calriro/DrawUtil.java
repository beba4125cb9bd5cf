/*
 * Static drawing and loading helpers for a 240x320 MIDP screen: they cut images into tiles, draw
 * digit images, outlined, wrapped and bouncing text, and test rectangle overlap. Tile and image
 * loaders return Image arrays that callers pass back to drawNumber or drawImageAt. Bottom-line
 * text placement reads font metrics from GameScreen. drawWaveText and advanceBounce share
 * bounceIndex, so advancing it between draws moves a bump along the characters. The random helpers
 * all draw from one shared Random.
 */
package calriro;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class DrawUtil {
    private static Random rng = new Random();
    public static String prompt = new String("按任意键继续");
    /**
     * Vertical offsets subtracted from a base row of 160 by drawWaveText; the nonzero run in the
     * middle is the bump that travels across the text.
     */
    private static int[] bounceTable = {0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Starts at the prompt length so that bounceIndex - i stays at 0 or above for every character
     * index i of the prompt.
     */
    private static int bounceIndex = prompt.length();

    /**
     * Private constructor: the class is only used through its static members.
     */
    private DrawUtil() {
    }

    //Load a group of images, they are left-to-right and up-to-down
    public final static Image[] loadTiles(String string, int wordW, int wordH) {
        Image[] words = null;
        Image tmp = null;
        try {
            tmp = Image.createImage(string);
            // A size that is not a whole multiple of the tile size returns null before any tile is
            // cut.
            if (0 != tmp.getWidth() % wordW || 0 != tmp.getHeight() % wordH) {
                System.out.println("The width or height of image “" + string + "” is illegal!");
                return null;
            }
            int numW, numH;//numW,horizontal num; numH,vertical num
            numW = tmp.getWidth() / wordW;
            numH = tmp.getHeight() / wordH;
            // Tiles are stored row by row: a 64x32 image with 16x16 tiles gives numW 4 and numH 2,
            // so 8 tiles, and tile 5 (row 1, column 1) is cut at (16, 16).
            words = new Image[numW * numH];
            for (int i = 0; i < numH; i++) {
                int start = i * numW;
                for (int j = 0; j < numW; j++) {
                    words[start + j] = Image.createImage(tmp, j * wordW, i * wordH, wordW, wordH, 0);
                }

            }
        } catch (IOException e) {
            // A missing resource is only logged, so the method returns null, the same as for a bad
            // size.
            System.out.println("Image “" + string + "” is not exist, \n" + "please check up the image's name!");
        }
        return words;
    }


    public final static Image[] loadImages(String[] strings) {
        Image[] str = new Image[strings.length];
        try {
            for (int i = 0; i < strings.length; i++) {
                // The first failing load ends the loop, so that entry and every later one stay
                // null in the returned array.
                str[i] = Image.createImage(strings[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    public final static void drawImageAt(Graphics g, Image img, int x, int y, int transform) {
        // Draws the whole image through drawRegion so the transform is applied; anchor 0 places
        // the top-left corner at (x, y).
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
    }


    //Sleep a fixed 300 ms; the argument is not used
    public final static void pause(long second) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ie) {
        }
    }

    //Check whether two 矩形 overlap
    public final static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons mean rectangles whose edges only touch still overlap: x1 0, w1 10 and
        // x2 10 gives 10 < 10 false, so no early return.
        if ((x2 + w2 < x1) || (x1 + w1 < x2))
            return false;
        if ((y2 + h2 < y1) || (y1 + h1 < y2))
            return false;

        return true;
    }

    //Determine whether a point is within a rectangle area
    public final static boolean pointInRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Only the point (x2, y2) is tested against the first rectangle; edges count as inside.
        if (x1 <= x2 && x2 <= x1 + w1 && y1 <= y2 && y2 <= y1 + h1) {
            System.out.println("在内部");
            return true;
        }
        return false;
    }

    //Draw outline  characters
    public static void drawOutlinedText(Graphics g, String text, int y, int color, int outlineColor) {
        // The outline color is drawn first at four one-pixel offsets around x 120, the horizontal
        // middle of the 240-wide screen, and the main color is drawn last so it sits on top.
        g.setColor(outlineColor);
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    g.drawString(text, 119, y, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    g.drawString(text, 121, y, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.drawString(text, 120, y - 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    g.drawString(text, 120, y + 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(color);
        g.drawString(text, 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    //Draw the text to screen at the bottom
    public static void drawFooterText(Graphics g, String text, int color) {
        g.setColor(color);
        // The baseline sits fontHeight plus 2 pixels above the 320-pixel bottom edge.
        g.drawString(text, 1, 320 - GameScreen.fontHeight - 2, 0);
    }

    //Draw the text right-aligned at the bottom
    public static void drawCenteredText(Graphics g, String text, int color) {
        g.setColor(color);
        // x is the screen width minus charWidth per character: 5 characters at charWidth 12 start
        // at 180 and end at the right edge.
        g.drawString(text, 240 - GameScreen.charWidth * text.length(), 320 - GameScreen.fontHeight - 2, 0);
    }

    //Fill background color
    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    //Generate random numbers
    public static int nextRandom() {
        return rng.nextInt();
    }

    public static int nextNonNegative() {
        return Math.abs(rng.nextInt());
    }

    public static void drawNumber(Graphics g, Image[] digits, int value, int x, int y) {
        // digits must hold the images for 0 to 9 in order, all as wide as digits[0].
        int digWidth = digits[0].getWidth();
        int digit = 0;
        int digNum = 0;

        //Take the thousands place
        digit = (int) (value / 1000);
        // Leading zeros are skipped: digNum counts digits already drawn, and a zero place is drawn
        // only when a higher place was drawn before it. For 1005 the images 1, 0, 0, 5 go at x,
        // x+w, x+2w, x+3w; for 42 the tens digit 4 starts at x.
        if (digit != 0) {
            g.drawImage(digits[digit], x + 0, y, 0);//or Graphics.TOP | Graphics.LEFT
            value -= (digit * 1000);
            digNum = 1;
        }

        //Take the hundreds place
        digit = (int) (value / 100);
        if (digit != 0) {
            g.drawImage(digits[digit], x + digNum * digWidth, y, 0);
            value -= (digit * 100);
            digNum++;
        } else if (digNum > 0) {
            g.drawImage(digits[digit], x + digNum * digWidth, y, 0);
            digNum++;
        }

        //Take the tens place
        digit = (int) (value / 10);
        if (digit != 0) {
            g.drawImage(digits[digit], x + digNum * digWidth, y, 0);
            value -= (digit * 10);
            digNum++;
        } else if (digNum > 0) {
            g.drawImage(digits[digit], x + digNum * digWidth, y, 0);
            digNum++;
        }

        //Take the ones place
        g.drawImage(digits[value], x + digNum * digWidth, y, 0);
    }

    //Draw outlined text wrapped to rectWidth, moving down by lineHeight pixels per line
    public static void drawWrappedText(Graphics g, String strText, int rectWidth, int
            x, int y, int lineHeight, int lines, int totalLines, boolean isVertCenter) {
        // Each pass scans the remaining text, draws one line with a one-pixel outline, cuts it off
        // and moves down, until the remainder fits or no newline ends it.
        for (; ; ) {
            Font font = g.getFont();
            int lineWidth = 0;
            String text = strText;
            int draw = 0;
            // draw becomes the index after a newline, or the index of the character that pushes
            // the width past rectWidth. With 12-pixel characters and rectWidth 30, the third
            // character reaches 36, so draw is 2 and two characters go on this line.
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\n') {
                    draw = i + 1;
                    break;
                }
                lineWidth += (font.charWidth(c));
                if (lineWidth > rectWidth) {
                    draw = i;
                    break;
                }
            }
            // draw stays 0 when the whole remainder fits, so it is drawn as the last line and the
            // loop ends.
            if (draw == 0) {
                g.setColor(0x6D4C22);
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            g.drawString(strText, x - 1, y, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            g.drawString(strText, x + 1, y, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.drawString(strText, x, y - 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            g.drawString(strText, x, y + 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        default:
                            break;
                    }
                }
                g.setColor(0xEFD3AE);
                g.drawString(strText, x, y, 0);
                break;
            }
            else {
                // For "ab\ncd", draw is 3 and the character before it is the newline, so the line
                // drawn is "ab" and the remainder starts at "cd".
                if (text.charAt(draw - 1) == '\n') {
                    text = text.substring(0, draw - 1);
                }
                else {
                    text = text.substring(0, draw);
                }
                g.setColor(0x6D4C22);
                for (int i = 0; i < 4; i++) {
                    switch (i) {
                        case 0:
                            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 1:
                            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
                            break;
                        default:
                            break;
                    }
                }
                g.setColor(0xEFD3AE);
                g.drawString(text, x, y, 0);
                // The remainder starts at draw, so an overflowing character begins the next line.
                strText = strText.substring(draw, strText.length());
                // lineHeight is the vertical pixel step between wrapped lines.
                y += lineHeight;
            }
        }
    }


    public static void drawWaveText(Graphics g, String t, int x, int y, Font f, int interval) {

        g.setColor(0xffffff);
        for (int i = 0; i < t.length(); i++) {
            // Character i takes table entry bounceIndex - i, which lags i steps behind the others:
            // with bounceIndex 9, character 0 uses entry 9 (3) and is drawn at y 157, while
            // character 2 uses entry 7 (1) at y 159.
            g.drawString(t.substring(i, i + 1), x + i * f.charWidth('开'),
                    160 - bounceTable[bounceIndex - i], 0);
        }

    }

    public static void advanceBounce() {
        // Called between frames; after the last table entry the index wraps back to the prompt
        // length, so it runs from 6 to 19 with the 20-entry table.
        bounceIndex++;
        if (bounceIndex > bounceTable.length - 1) {
            bounceIndex = prompt.length();

        }
    }


}
