package calriro;

/**
 * Position, size and visibility shared by everything placed on the map. x and y are world
 * coordinates; screenX and screenY are the same point less the map view.
 */
public class Sprite {
    int x;
    int y;
    int width;
    int height;
    int screenX;
    int screenY;
    int imageWidth;
    int imageHeight;
    boolean visible;
    boolean active;
    /**
     * The map the sprite lives on; its map field is the camera that gives the view.
     */
    SpriteInfo info;

    /**
     * A sprite in play is both updated and drawn, so visible follows active.
     */
    public void setActive(boolean active) {
        this.active = active;
        this.visible = active;
    }

    /**
     * Hiding takes the sprite out of play too, since update and draw test active.
     */
    public void setVisible(boolean visible) {
        setActive(visible);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
