/*
 * Enemy tanks built by id, each driven by its own AI. create sets per-id stats, sprite, weapon
 * level and range for 16 ids, and returns null for any other id. Each tick runs updateAI, resizes
 * the box for types 11, 21, 31 and 41, then calls update: state -13 fires, state -11 steps, pushes
 * out of solid tiles and clamps, and every live update refreshes, ticks the weapon and
 * regenerates. takeDamage shows a health bar that draw renders in proportion to the remaining
 * health.
 */
package calriro;

import javax.microedition.lcdui.Graphics;

public final class Tank extends Enemy {

    byte effectType;
    int effectChance;
    int factoryIndex;
    /**
     * Counts down once per tick call while the health bar is shown; takeDamage
     * restarts it at 3.
     */
    private byte healthBarTimer;
    /**
     * Set by takeDamage and cleared by tick when healthBarTimer runs out. draw paints the bar only
     * while it is set.
     */
    private boolean healthBarShown;
    /**
     * Holds the id passed to create. tick and fire both choose their per-type numbers from it.
     */
    public byte type;

    private Tank(String spritePath, String imagePath) {
        super(spritePath, imagePath);
    }

    /**
     * Ids ending in 2 reuse the sprite file of the matching id ending in 1 with a different image.
     * Most x1 ids get range 160, 96, 96 and most x2 ids get 192, 128, 128; 81 and 82 get larger
     * ranges. Example: create((byte) 21) gives health 400, speed 2 and baseDamage 75.
     */
    public static Tank create(byte id) {
        // Stays null for an id with no case, and the defaults below are then skipped.
        Tank tank = null;
        switch (id) {
            case 11:
                tank = new Tank("/tank/tank11.sprite", "/tank/tank11.png");
                tank.maxHealth = 10;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 2);
                tank.maxDamage = 10;
                tank.expValue = 10;
                tank.healAmount = 0;
                tank.setRange(160, 96, 96);
                break;
            case 12:
                tank = new Tank("/tank/tank11.sprite", "/tank/tank12.png");
                tank.maxHealth = 125;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 12;
                tank.expValue = 10;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 21:
                tank = new Tank("/tank/tank21.sprite", "/tank/tank21.png");
                tank.maxHealth = 400;
                tank.stepSize = 2;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 75;
                tank.expValue = 100;
                tank.healAmount = 0;
                tank.setRange(160, 96, 96);
                break;
            case 22:
                tank = new Tank("/tank/tank22.sprite", "/tank/tank22.png");
                tank.maxHealth = 225;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 2);
                tank.maxDamage = 45;
                tank.expValue = 10;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 31:
                tank = new Tank("/tank/tank31.sprite", "/tank/tank31.png");
                tank.maxHealth = 600;
                tank.stepSize = 1;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 125;
                tank.expValue = 200;
                tank.healAmount = 5;
                tank.setRange(160, 96, 96);
                break;
            case 32:
                tank = new Tank("/tank/tank31.sprite", "/tank/tank32.png");
                tank.maxHealth = 275;
                tank.stepSize = 5;
                tank.weapon.setLevel((byte) 3);
                tank.maxDamage = 35;
                tank.expValue = 15;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 41:
                tank = new Tank("/tank/tank41.sprite", "/tank/tank41.png");
                tank.maxHealth = 800;
                tank.stepSize = 1;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 150;
                tank.expValue = 300;
                tank.healAmount = 10;
                tank.setRange(160, 96, 96);
                break;
            case 42:
                tank = new Tank("/tank/tank41.sprite", "/tank/tank42.png");
                tank.maxHealth = 375;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 18;
                tank.expValue = 15;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 51:
                tank = new Tank("/tank/tank51.sprite", "/tank/tank51.png");
                tank.maxHealth = 400;
                tank.stepSize = 4;
                tank.weapon.setLevel((byte) 2);
                tank.maxDamage = 50;
                tank.expValue = 15;
                tank.healAmount = 0;
                tank.setRange(160, 96, 96);
                break;
            case 52:
                tank = new Tank("/tank/tank51.sprite", "/tank/tank52.png");
                tank.maxHealth = 450;
                tank.stepSize = 4;
                tank.weapon.setLevel((byte) 2);
                tank.maxDamage = 55;
                tank.expValue = 15;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 61:
                tank = new Tank("/tank/tank61.sprite", "/tank/tank61.png");
                tank.maxHealth = 525;
                tank.stepSize = 5;
                tank.weapon.setLevel((byte) 3);
                tank.maxDamage = 40;
                tank.expValue = 20;
                tank.healAmount = 0;
                tank.setRange(160, 96, 96);
                break;
            case 62:
                tank = new Tank("/tank/tank61.sprite", "/tank/tank62.png");
                tank.maxHealth = 560;
                tank.stepSize = 5;
                tank.weapon.setLevel((byte) 3);
                tank.maxDamage = 45;
                tank.expValue = 20;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 71:
                tank = new Tank("/tank/tank71.sprite", "/tank/tank71.png");
                tank.maxHealth = 600;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 20;
                tank.expValue = 20;
                tank.healAmount = 0;
                tank.setRange(160, 96, 96);
                break;
            case 72:
                tank = new Tank("/tank/tank71.sprite", "/tank/tank72.png");
                tank.maxHealth = 700;
                tank.stepSize = 3;
                tank.weapon.setLevel((byte) 1);
                tank.maxDamage = 22;
                tank.expValue = 20;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 81:
                tank = new Tank("/tank/tank81.sprite", "/tank/tank81.png");
                tank.maxHealth = 600;
                tank.stepSize = 4;
                tank.weapon.setLevel((byte) 4);
                tank.maxDamage = 40;
                tank.expValue = 25;
                tank.healAmount = 0;
                tank.setRange(192, 128, 128);
                break;
            case 82:
                tank = new Tank("/tank/tank81.sprite", "/tank/tank82.png");
                tank.maxHealth = 650;
                tank.stepSize = 4;
                tank.weapon.setLevel((byte) 4);
                tank.maxDamage = 45;
                tank.expValue = 25;
                tank.healAmount = 0;
                tank.setRange(224, 160, 160);
                break;
        }
        // These copies must come after the switch because they read the per-id values set there.
        // Health starts full, speed starts at stepSize and baseDamage starts at maxDamage.
        if (tank != null) {
            tank.type = id;
            tank.setDirection((byte) -1);
            tank.setState((byte) -10);
            tank.setActive(true);
            tank.health = tank.maxHealth;
            tank.speed = tank.stepSize;
            tank.baseDamage = tank.maxDamage;
        }
        return tank;
    }

    public final void tick() {
        // A dead tank does nothing here, so its health bar timer also stops counting.
        if (isDead()) {
            return;
        }
        // AI runs before the resize, so a facing change made there is reflected in this tick's
        // box.
        updateAI();
        // Direction codes: -4 right, -3 left, -2 down, -1 up
        switch (type) {
            // Type 11 takes its size from getWidth and getHeight. Types with no case here keep
            // whatever width and height they already have.
            case 11:
                width = getWidth();
                height = getHeight();
                break;
            case 21:
                switch (direction) {
                    case -4:
                        width = 43;
                        height = 24;
                        break;
                    case -3:
                        width = 43;
                        height = 24;
                        break;
                    case -2:
                        width = 33;
                        height = 35;
                        break;
                    case -1:
                        width = 29;
                        height = 30;
                        break;
                }
                break;
            case 31:
                switch (direction) {
                    case -4:
                        width = 47;
                        height = 24;
                        break;
                    case -3:
                        width = 47;
                        height = 24;
                        break;
                    case -2:
                        width = 32;
                        height = 29;
                        break;
                    case -1:
                        width = 32;
                        height = 31;
                        break;
                }
                break;
            case 41:
                switch (direction) {
                    case -4:
                        width = 46;
                        height = 23;
                        break;
                    case -3:
                        width = 47;
                        height = 24;
                        break;
                    case -2:
                        width = 32;
                        height = 30;
                        break;
                    case -1:
                        width = 30;
                        height = 31;
                        break;
                }
                break;
        }
        // Example: after takeDamage sets the timer to 3, the bar stays shown through two ticks and
        // hides on the third, when the timer reaches 0.
        update();
        if (healthBarShown) {
            healthBarTimer--;
            if (healthBarTimer <= 0) {
                healthBarShown = false;
                healthBarTimer = 0;
            }
        }
    }

    // Pushes the tank back out of a blocking tile in its moving direction
    public final void resolveTileCollision() {
        // The first index comes from y divided by map.height and is checked against map.rows.
        // The second comes from x divided by map.width and is checked against map.columns. Both
        // must be in range before isSolid is asked. Division truncates toward zero, so with a tile
        // size of 16 any coordinate from -15 to -1 still gives index 0. Two points on the leading
        // edge are tested, and both tests write the same value, so either one hitting is enough.
        int leftMapY;
        int rightMapY;
        int mapX;
        // For -4 and -3, leftMapY and mapX are the rows at the top edge and 2 pixels above the
        // bottom, and rightMapY is the column of the leading side. For -2 and -1, leftMapY is the
        // row of the leading edge, and rightMapY and mapX are the columns of the left and right
        // edges.
        switch (direction) {
            case -4:
                leftMapY = (y - height) / map.height;
                rightMapY = (x + width / 2) / map.width;
                mapX = (y - 2) / map.height;
                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, rightMapY)) {
                    // The tank is put flush against the blocking column's left boundary. With
                    // tiles 16 wide, x 100 and width 36, the edge 118 is in column 7, so x becomes
                    // 7 * 16 - 18 = 94.
                    x = rightMapY * map.width - width / 2;
                }
                if (mapX >= 0 && mapX <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(mapX, rightMapY)) {
                    x = rightMapY * map.width - width / 2;
                }
                break;
            case -3:
                leftMapY = (y - height) / map.height;
                rightMapY = (x - width / 2) / map.width;
                mapX = (y - 2) / map.height;
                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, rightMapY)) {
                    // The tank is put just right of the blocking column. Example: x 40 and width
                    // 36 give edge 22, which is column 1, so x becomes 2 * 16 + 18 = 50.
                    x = (rightMapY + 1) * map.width + width / 2;
                }
                if (mapX >= 0 && mapX <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(mapX, rightMapY)) {
                    x = (rightMapY + 1) * map.width + width / 2;
                }
                break;
            case -2:
                leftMapY = y / map.height;
                rightMapY = (x - width / 2) / map.width;
                mapX = (x + width / 2) / map.width;

                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, rightMapY)) {
                    // The bottom is set to the top of the blocking row. With tiles 16 high, y 70
                    // is row 4, so y becomes 64.
                    y = leftMapY * map.height;
                }
                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && mapX >= 0 && mapX <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, mapX)) {
                    y = leftMapY * map.height;
                }
                break;
            case -1:
                leftMapY = (y - height) / map.height;
                rightMapY = (x - width / 2) / map.width;
                mapX = (x + width / 2) / map.width;

                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && rightMapY >= 0 && rightMapY <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, rightMapY)) {
                    // The top is put just below the blocking row. Example: y 70 and height 30 give
                    // top 40, which is row 2, so y becomes 3 * 16 + 30 = 78.
                    y = (leftMapY + 1) * map.height + height;
                }
                if (leftMapY >= 0 && leftMapY <= map.rows - 1 && mapX >= 0 && mapX <= map.columns - 1 && ((TileMap) map).isSolid(leftMapY, mapX)) {
                    y = (leftMapY + 1) * map.height + height;
                }
                break;
        }
    }

    public final void draw(Graphics graphics) {
        if (visible) {
            // Enemy tanks compute their screen position here from the view offset, not in tick.
            super.draw(graphics, x - map.map.viewX, y - map.map.viewY);
            if (healthBarShown) {
                graphics.setColor(0xFF0000);
                // A red fill 1 pixel inside a 5-pixel outline. Its width is health * width /
                // maxHealth, multiplied before dividing so small ratios survive. Example: health
                // 200 of 400 with width 43 gives 21 pixels.
                graphics.fillRect(x - map.map.viewX - width / 2 + 1, y - map.map.viewY - height + 9, health * width / maxHealth, 4);
                graphics.setColor(0xFF);
                graphics.drawRect(x - map.map.viewX - width / 2, y - map.map.viewY - height + 8, width, 5);
            }
        }
    }

    public final void takeDamage(int amount) {
        // The bar is shown and its timer restarted after Enemy has applied the damage, on every
        // hit.
        super.takeDamage(amount);
        healthBarShown = true;
        healthBarTimer = 3;
    }

    public final void update() {
        if (isDead()) {
            return;
        }
        // State -13 calls fire on every update. State -11 moves first, then pushes out of tiles,
        // then applies both clamps, so the clamps see the position after the tile push.
        switch (state) {
            case -13:
                fire();
                break;
            case -11:
                stepDirection();
                resolveTileCollision();
                clampToBounds();
                clampToMap();
                break;
        }
        // These run on every live update, whatever the state.
        refresh();
        weapon.tick();
        regenerate();
    }

    // Spawns a shot at the barrel position for the current direction
    public final void fire() {
        // Only types 11, 21, 31 and 41 have muzzle offsets, and the offsets grow with the hull.
        // Example: type 41 facing right fires from x + 60, while type 11 fires from x + 18. Other
        // types spawn nothing here.
        switch (type) {
            case 11:
                switch (direction) {
                    case -4:
                        weapon.spawn(bullets, this, (byte) -4, x + 18, y - height / 2 - 4);
                        return;
                    case -3:
                        weapon.spawn(bullets, this, (byte) -3, x - 18, y - height / 2 - 4);
                        return;
                    case -2:
                        weapon.spawn(bullets, this, (byte) -2, x - 2, y - height / 2 + 12);
                        return;
                    case -1:
                        weapon.spawn(bullets, this, (byte) -1, x + 2, y - height / 2 - 18);
                        return;
                }
                break;
            case 21:
                switch (direction) {
                    case -4:
                        weapon.spawn(bullets, this, (byte) -4, x + 40, y - height / 2 - 10);
                        return;
                    case -3:
                        weapon.spawn(bullets, this, (byte) -3, x - 40, y - height / 2 - 10);
                        return;
                    case -2:
                        weapon.spawn(bullets, this, (byte) -2, x, y - height / 2 + 20);
                        return;
                    case -1:
                        weapon.spawn(bullets, this, (byte) -1, x, y - height / 2 - 30);
                        return;
                }
                break;
            case 31:
                switch (direction) {
                    case -4:
                        weapon.spawn(bullets, this, (byte) -4, x + 50, y - height / 2 - 10);
                        return;
                    case -3:
                        weapon.spawn(bullets, this, (byte) -3, x - 50, y - height / 2 - 10);
                        return;
                    case -2:
                        weapon.spawn(bullets, this, (byte) -2, x, y - height / 2 + 25);
                        return;
                    case -1:
                        weapon.spawn(bullets, this, (byte) -1, x, y - height / 2 - 35);
                        return;
                }
                break;
            case 41:
                switch (direction) {
                    case -4:
                        weapon.spawn(bullets, this, (byte) -4, x + 60, y - height / 2 - 8);
                        return;
                    case -3:
                        weapon.spawn(bullets, this, (byte) -3, x - 60, y - height / 2 - 8);
                        return;
                    case -2:
                        weapon.spawn(bullets, this, (byte) -2, x, y - height / 2 + 30);
                        return;
                    case -1:
                        weapon.spawn(bullets, this, (byte) -1, x, y - height / 2 - 30);
                        return;
                }
                break;
        }
    }
}
