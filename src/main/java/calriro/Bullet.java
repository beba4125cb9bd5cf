/*
 * Moves a projectile along one of four axis directions by a fixed speed each update, stopping it
 * once it leaves the clip area or passes its range. It also sets hit when the grid cell at its
 * leading edge holds a blocking tile id of the TileMap in info. create makes a bullet of type 1
 * bound to the caller's map info, and setType picks image, speed and range. update must run before
 * draw each frame, because draw only paints at the screenX and screenY that update computed; the
 * four images are static and shared by every bullet.
 */
package calriro;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bullet extends Sprite {
    private static Image[] bulletImages;
    /**
     * Starts at 0, so the first setType call with any nonzero type always applies its settings.
     */
    byte type;
    /**
     * Collision box size, set by update from the image size and swapped for directions -4 and -3.
     */
    int width, height;
    
    private int maxRange;
    /**
     * Distance covered since the last deactivation; only the counter for the current direction's
     * axis grows.
     */
    private int travelledX, travelledY;
    
    byte direction;
    private int speed;
    private byte imageIndex;
    Enemy owner;
    boolean hit;

    static {
        if (bulletImages == null) {
            bulletImages = new Image[4];

            // If one load throws, the slots loaded before it stay set and the slots from the
            // failing one onward stay null.
            try {
                bulletImages[0] = Image.createImage("/bullet/bullet0.png");
                bulletImages[1] = Image.createImage("/bullet/bullet1.png");
                bulletImages[2] = Image.createImage("/bullet/bullet2.png");
                bulletImages[3] = Image.createImage("/bullet/bullet3.png");
            } catch (IOException e) {
                System.out.println("Bullet images loading failed!");
            }

        }
    }

    private Bullet() {
    }

    public static Bullet create(SpriteInfo mapInfo) {
        Bullet bullet = new Bullet();
        // The field default 0 differs from 1, so setType takes its default branch: image 0, speed
        // 12, range 120.
        bullet.setType((byte) 1);
        bullet.info = mapInfo;
        return bullet;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setDirection(byte direction) {
        this.direction = direction;
    }

    public final void setType(byte type) {
        // Passing the current type changes nothing, and in particular does not deactivate the
        // bullet.
        if (this.type != type) {
            this.type = type;
            // Types 2 and 3 share image 1 while 4 and any other value use image 0; every branch
            // reads its image's size, so the static images must have loaded.
            switch (type) {
                case 2:
                    this.imageIndex = 1;
                    this.speed = 14;
                    this.imageWidth = bulletImages[this.imageIndex].getWidth();
                    this.imageHeight = bulletImages[this.imageIndex].getHeight();
                    this.maxRange = 140;
                    break;
                case 3:
                    this.imageIndex = 1;
                    this.speed = 16;
                    this.imageWidth = bulletImages[this.imageIndex].getWidth();
                    this.imageHeight = bulletImages[this.imageIndex].getHeight();
                    this.maxRange = 160;
                    break;
                case 4:
                    this.imageIndex = 0;
                    this.speed = 16;
                    this.imageWidth = bulletImages[this.imageIndex].getWidth();
                    this.imageHeight = bulletImages[this.imageIndex].getHeight();
                    this.maxRange = 150;
                    break;
                default:
                    this.imageIndex = 0;
                    this.speed = 12;
                    this.imageWidth = bulletImages[this.imageIndex].getWidth();
                    this.imageHeight = bulletImages[this.imageIndex].getHeight();
                    this.maxRange = 120;
            }

            // Goes through the override below, so a bullet given a new type also starts its range
            // from zero.
            this.setActive(false);
        }
    }

    public final void setActive(boolean active) {
        super.setActive(active);
        // Only deactivation clears the counters, so a reused bullet gets its full range again
        // after each stop.
        if (!active) {
            this.travelledX = 0;
            this.travelledY = 0;
        }
    }

    public final void update() {
        if (this.active) {
            // -10 marks no cell: if the direction is none of the four or the bullet went
            // off-screen, the bounds test below fails and no tile is checked.
            int tileRow = -10;
            int tileCol = -10;
            switch (this.direction) {
                case -4:
                    this.width = this.imageHeight;
                    this.height = this.imageWidth;
                    // Screen position is taken before the move, so draw shows where the bullet was
                    // at the start of this step.
                    this.screenX = this.x - this.width / 2 - this.info.map.viewX;
                    this.screenY = this.y - this.height / 2 - this.info.map.viewY;
                    this.x += this.speed;
                    this.travelledX += this.speed;
                    // Leaves past the right of the clip area: with clipW 176 and imageWidth 8 the
                    // bullet stops once screenX exceeds 180.
                    if (this.screenX - this.info.map.clipW - this.imageWidth / 2 > 0) {
                        this.setActive(false);
                    }

                    if (this.active) {
                        tileRow = (this.y + this.height / 2) / this.info.height;
                        // Cell at the advanced leading edge less 8 px: x 100, width 6 and 16-px
                        // tiles give (100 + 6 - 8) / 16 = 6.
                        tileCol = (this.x + this.width - 8) / this.info.width;
                    }
                    break;
                case -3:
                    this.width = this.imageHeight;
                    this.height = this.imageWidth;
                    this.screenX = this.x - this.width / 2 - this.info.map.viewX;
                    this.screenY = this.y - this.height / 2 - this.info.map.viewY;
                    this.x -= this.speed;
                    this.travelledX += this.speed;
                    if (this.screenX - this.imageWidth / 2 < 0) {
                        this.setActive(false);
                    }

                    if (this.active) {
                        tileRow = (this.y + this.height / 2) / this.info.height;
                        tileCol = (this.x + 8) / this.info.width;
                    }
                    break;
                case -2:
                    this.width = this.imageWidth;
                    this.height = this.imageHeight;
                    this.screenX = this.x - this.width / 2 - this.info.map.viewX;
                    this.screenY = this.y - this.height / 2 - this.info.map.viewY;
                    this.y += this.speed;
                    this.travelledY += this.speed;
                    // Same test as direction -4 on the vertical axis, against clipH and
                    // imageHeight.
                    if (this.screenY - this.info.map.clipH - this.imageHeight / 2 > 0) {
                        this.setActive(false);
                    }

                    if (this.active) {
                        tileRow = (this.y + this.height + 8) / this.info.height;
                        tileCol = (this.x + this.width / 2) / this.info.width;
                    }
                    break;
                case -1:
                    this.width = this.imageWidth;
                    this.height = this.imageHeight;
                    this.screenX = this.x - this.width / 2 - this.info.map.viewX;
                    this.screenY = this.y - this.height / 2 - this.info.map.viewY;
                    this.y -= this.speed;
                    this.travelledY += this.speed;
                    if (this.screenY - this.imageHeight / 2 < 0) {
                        this.setActive(false);
                    }

                    if (this.active) {
                        // Row of the top edge shifted down 8 px: y 50, height 6 and 16-px tiles
                        // give (50 - 6 + 8) / 16 = 3.
                        tileRow = (this.y - this.height + 8) / this.info.height;
                        tileCol = (this.x + this.width / 2) / this.info.width;
                    }
            }

            // Deactivate once the bullet has travelled past its range.
            // travelled grows by speed each update. With speed 12 and range 120 the bullet stops
            // on the 11th update, since 132 > 120.
            switch (this.direction) {
                case -4:
                case -3:
                    if (this.travelledX > this.maxRange) {
                        this.setActive(false);
                    }
                    break;
                case -2:
                case -1:
                    if (this.travelledY > this.maxRange) {
                        this.setActive(false);
                    }
            }

            // Cleared on every active update, so hit reports only this step, while an inactive
            // bullet keeps its last value; the cell was chosen before the range check, so a bullet
            // stopped by range this step can still set hit.
            this.hit = false;
            // These bounds mirror the grid, tileRow below rows and tileCol below columns, because
            // isBlocking does not check them.
            if (tileRow >= 0 && tileRow <= this.info.rows - 1 && tileCol >= 0 && tileCol <= this.info.columns - 1) {
                // info is cast to TileMap, so a bullet whose info is another SpriteInfo type
                // throws ClassCastException here.
                if (((TileMap) this.info).isBlocking(tileRow, tileCol)) {
                    this.hit = true;
                }
            }

        }
    }

    public final void draw(Graphics graphics) {
        if (this.active) {
            // Each of the four directions passes its own final argument to DrawUtil.drawImageAt;
            // -2 falls into the default break after drawing, and any other direction draws
            // nothing.
            switch (this.direction) {
                case -4:
                    DrawUtil.drawImageAt(graphics, bulletImages[this.imageIndex], this.screenX, this.screenY, 7);
                    return;
                case -3:
                    DrawUtil.drawImageAt(graphics, bulletImages[this.imageIndex], this.screenX, this.screenY, 4);
                    return;
                case -2:
                    DrawUtil.drawImageAt(graphics, bulletImages[this.imageIndex], this.screenX, this.screenY, 1);
                default:
                    break;
                case -1:
                    DrawUtil.drawImageAt(graphics, bulletImages[this.imageIndex], this.screenX, this.screenY, 0);
            }
        }

    }

    public final void setOwner(Enemy owner) {
        this.owner = owner;
    }
}
