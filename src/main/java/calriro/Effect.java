package calriro;

import javax.microedition.lcdui.Graphics;

/**
 * A short one-shot animation at a world point, drawn through the map's camera. It has no art: a
 * ring grows for a few frames, larger for higher types, then the effect stops.
 */
public final class Effect {
    SpriteInfo map;
    private byte type;
    private int x;
    private int y;
    private int frame;
    private boolean playing;

    public Effect(byte type) {
        this.type = type;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void start() {
        frame = 0;
        playing = true;
    }

    public final void update() {
        if (playing && ++frame > 8) {
            playing = false;
        }
    }

    public final void draw(Graphics graphics) {
        if (playing) {
            int radius = frame * (type + 2);
            graphics.setColor(0xFFCC00);
            graphics.drawArc(x - radius - map.map.viewX, y - radius - map.map.viewY, radius * 2, radius * 2, 0, 360);
        }
    }
}
