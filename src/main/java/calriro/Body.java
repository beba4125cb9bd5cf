package calriro;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite drawn from frames of one size cut from a PNG. x is the horizontal centre and y the
 * bottom edge. The ".sprite" file holds, as big-endian ints: the frame width and height, the number
 * of animations, then each animation as its frame count followed by that many frame indices.
 */
public class Body extends Sprite {
    private Image[] images;
    private int[][] animations;
    private int[] sequence;
    private int frameIndex;

    public Body(String spritePath, String imagePath) {
        InputStream input = getClass().getResourceAsStream(spritePath);
        if (input == null) {
            System.out.println("路径名字为：" + spritePath + "的文件不存在！精灵文件加载失败！");
            throw new NullPointerException();
        }
        DataInputStream stream = new DataInputStream(input);
        try {
            width = stream.readInt();
            height = stream.readInt();
            animations = new int[stream.readInt()][];
            for (int i = 0; i < animations.length; i++) {
                animations[i] = new int[stream.readInt()];
                for (int j = 0; j < animations[i].length; j++) {
                    animations[i][j] = stream.readInt();
                }
            }
            stream.close();
        } catch (IOException e) {
            System.out.println("读取数据异常，加载精灵失败！");
        }
        images = DrawUtil.loadTiles(imagePath, width, height);
        sequence = animations[0];
    }

    public final void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    /**
     * Starts the given animation from its first frame.
     */
    public final void setAnimation(int animation) {
        sequence = animations[animation];
        frameIndex = 0;
    }

    /**
     * Per-frame tick: steps to the next frame of the current animation, wrapping at its end.
     */
    public final void refresh() {
        frameIndex = (frameIndex + 1) % sequence.length;
    }

    public final int getWidth() {
        return images[sequence[frameIndex]].getWidth();
    }

    public final int getHeight() {
        return images[sequence[frameIndex]].getHeight();
    }

    /**
     * Draws the current frame with its bottom centre at the given screen point.
     */
    public void draw(Graphics graphics, int screenX, int screenY) {
        graphics.drawImage(images[sequence[frameIndex]], screenX, screenY, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
