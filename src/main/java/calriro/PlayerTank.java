/*
 * Player-controlled tank built on Enemy, with its own movement limits, camera scrolling, upgrades
 * and floating effect numbers. Each tick saves the previous world and screen positions, sizes the
 * bounding box for the facing, runs update, keeps the tank on screen and scrolls the shared camera
 * near the edges, then counts down the invincibility and boost timers. addExp caps experience at
 * 19600 and puts a floating number in a free effect slot; drawEffects then draws and ages it
 * relative to the camera. setCamera must be called before tick or drawEffects, since both read
 * camera.
 */
package calriro;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's tank. Stats come from upgradeLevels through applyUpgrades, and floating
 * experience numbers use a fixed pool of six effect slots.
 */
public final class PlayerTank extends Enemy {

    /**
     * One image per digit, loaded in the order of digitImagePaths, so index n draws digit n when
     * passed to DrawUtil.drawNumber.
     */
    private Image[] digitImages;
    private String[] digitImagePaths = {"/ui/number00.png", "/ui/number01.png", "/ui/number02.png", "/ui/number03.png",
            "/ui/number04.png", "/ui/number05.png", "/ui/number06.png", "/ui/number07.png", "/ui/number08.png",
            "/ui/number09.png"};
    private Image tipImage;
    private int tipTimer;
    /**
     * The five effect arrays are parallel: index i across all of them describes one floating
     * effect, and effectType[i] == 0 marks the slot free.
     */
    private int[] effectX;
    private int[] effectY;
    private byte[] effectType;
    private int[] effectLife;
    private int[] effectFrame;
    /**
     * Saved at the very start of every tick, before the dead check, so they always hold the
     * position from one tick earlier.
     */
    int prevX;
    int prevY;
    int prevScreenX;
    int prevScreenY;
    /**
     * World position minus the map view offset. It is written by tick before update runs, or by
     * setScreenPos, and drawTank draws at it.
     */
    int screenX;
    int screenY;
    /**
     * Never above 19600 after addExp. expGained grows only by the part of each gain that fit under
     * that cap.
     */
    int exp;
    int expGained;
    /**
     * Seven levels. applyUpgrades uses each one as an index into a five-entry table, so each must
     * stay in 0..4.
     */
    byte[] upgradeLevels;
    private Camera camera;
    private Animation tipAnimation;
    private Animation flashAnimation;
    private int attackBonus;
    private int armorBonus;
    /**
     * Counts down once per tick while effectActive is set. When it reaches 0 the flag clears, and
     * isInvincible reports that flag.
     */
    private int effectTimer;
    private int unusedCounter;
    private int boostTimer;
    private boolean wasHit;
    private boolean effectActive;
    boolean boostActive;
    public static final int[][] damageTable = {
        {0, 600, 1000, 1500, 2000, 0},
        {0, 300, 600, 900, 1200, 0},
        {0, 400, 600, 900, 1100, 0},
        {0, 500, 700, 900, 1200, 0},
        {0, 300, 650, 1100, 1650, 0},
        {0, 250, 500, 800, 1350, 0},
        {0, 200, 400, 650, 900, 0}
    };

    /**
     * Drawing and ageing happen in the same pass, so effects advance only when this is called. A
     * slot starts with life 13 and rises 6 pixels per call, so it climbs 78 pixels before it is
     * freed.
     */
    public final void drawEffects(Graphics graphics) {
        for (int index = 0; index < effectType.length; index++) {
            if (effectType[index] != 0) {
                byte type = effectType[index];
                int frame = effectFrame[index];
                int baseX = effectX[index] - camera.viewX;
                int baseY = effectY[index] - camera.viewY;
                // Type 1 draws only the number. Type 2 draws the tip image and the number 32
                // pixels to its right. addExp spawns only type 2.
                switch (type) {
                    case 1:
                        DrawUtil.drawNumber(graphics, digitImages, frame, baseX + 32, baseY);
                        break;
                    case 2:
                        graphics.drawImage(tipImage, baseX, baseY, 0);
                        DrawUtil.drawNumber(graphics, digitImages, frame, baseX + 32, baseY);
                        break;
                }
                // Movement and ageing apply to every occupied slot, whatever its type.
                effectY[index] -= 6;
                effectLife[index]--;
                if (effectLife[index] == 0) {
                    effectType[index] = 0;
                }
            }
        }
    }

    /**
     * Takes the first free slot. If all six are busy, the effect is dropped without notice. The
     * start point is the box's left edge and 8 pixels below its top; for example x 100 and width
     * 36 give effectX 82.
     */
    private void spawnEffect(byte type, int frame) {
        for (int i = 0; i < effectType.length; i++) {
            if (effectType[i] == 0) {
                effectType[i] = type;
                effectFrame[i] = frame;
                effectX[i] = x - width / 2;
                effectY[i] = this.y - height + 8;
                effectLife[i] = 13;
                return;
            }
        }
    }

    /**
     * Only flashAnimation starts playing; reset turns tipAnimation on. Both animations take 100 as
     * their second argument and a loop limit of -1.
     */
    private PlayerTank(String spritePath, String imagePath) {
        super(spritePath, imagePath);
        if (tipAnimation == null) {
            int[] frames = {0, 1, 2, 3};
            tipAnimation = new Animation(frames, 100);
            tipAnimation.setLoopLimit(-1);
        }
        if (flashAnimation == null) {
            int[] frames = {0, 1};
            flashAnimation = new Animation(frames, 100);
            flashAnimation.playing = true;
            flashAnimation.setLoopLimit(-1);
        }
        if (upgradeLevels == null) {
            upgradeLevels = new byte[7];
        }
        if (digitImages == null) {
            digitImages = DrawUtil.loadImages(digitImagePaths);
        }
        // If the tip image fails to load, only a message is printed and construction goes on.
        try {
            if (tipImage == null) {
                tipImage = Image.createImage("/ui/addExpStateTip.png");
            }
        } catch (IOException ex) {
            System.out.println("Player Tank Effect Image load failed!");
        }
        // Six slots each, so at most six floating numbers can exist at once.
        if (effectX == null) {
            effectX = new int[6];
        }
        if (effectY == null) {
            effectY = new int[6];
        }
        if (effectType == null) {
            effectType = new byte[6];
        }
        if (effectLife == null) {
            effectLife = new int[6];
        }
        if (effectFrame == null) {
            effectFrame = new int[6];
        }
    }

    public static PlayerTank create() {
        PlayerTank tank;
        tank = new PlayerTank("/tank/orangeTANK.sprite", "/tank/orangeTANK.png");
        return tank;
    }

    /**
     * Resets for a fresh run. applyUpgrades must come first because health, baseDamage and speed
     * are copied from the maxHealth, maxDamage and stepSize it recomputes.
     */
    public final void reset() {
        applyUpgrades();
        // A fresh run starts with no experience value on the tank itself.
        expValue = 0;
        baseDamage = maxDamage;
        speed = stepSize;
        health = maxHealth;
        effectTimer = 0;
        unusedCounter = 0;
        boostTimer = 0;
        effectActive = false;
        wasHit = false;
        boostActive = false;
        setLevel((byte) 3);
        setDirection((byte) -1);
        setBehavior((byte) 10);
        clearFlags();
        setState((byte) -10);
        // Leaves tipTimer at 0, so tick's tip countdown does not stop the animation that the next
        // line starts.
        tipTimer = 0;
        tipAnimation.playing = true;
        setActive(true);
    }

    /**
     * Clears upgrades and experience only; stats keep their old values until applyUpgrades runs
     * again.
     */
    public final void clearUpgrades() {
        for (int index = 0; index < upgradeLevels.length; index++) {
            upgradeLevels[index] = 0;
        }
        exp = 0;
        expGained = 0;
    }

    public final void tick() {
        // Saved even when the tank is dead, so the previous values stay current while it is dead.
        prevX = x;
        prevY = y;
        prevScreenX = screenX;
        prevScreenY = screenY;
        if (isDead()) {
            return;
        }
        if (tipTimer > 0) {
            tipTimer--;
            if (tipTimer <= 0) {
                tipAnimation.playing = false;
            }
        }
        // Computed before update, so the clamp and scroll tests below use the position from the
        // start of this tick.
        screenX = x - map.map.viewX;
        screenY = y - map.map.viewY;
        if (state == -11) {
            moving = true;
        }
        // Direction codes: -4 right, -3 left, -2 down, -1 up
        switch (direction) {
            case -4:
                width = 36;
                height = 21;
                break;
            case -3:
                width = 36;
                height = 21;
                break;
            case -2:
                width = 27;
                height = 30;
                break;
            case -1:
                width = 27;
                height = 35;
                break;
        }
        update();
        // Keep the tank inside the visible area
        switch (direction) {
            case -4:
                if (screenX + width / 2 - camera.clipW > 0) {
                    x = map.x - width / 2;
                }
                break;
            case -3:
                if (screenX - width / 2 < 0) {
                    x = width / 2;
                }
                break;
            case -2:
                if (screenY - camera.clipH > 0) {
                    y = map.y;
                }
                break;
            case -1:
                if (screenY - height < 0) {
                    y = height;
                }
                break;
        }
        // Scroll the camera when the tank gets near the screen edge
        switch (direction) {
            case -4:
                if (camera.clipW - screenX - width / 2 < 120) {
                    camera.scroll(speed, 0);
                }
                break;
            case -3:
                if (screenX - width / 2 < 120) {
                    camera.scroll(-speed, 0);
                }
                break;
            case -2:
                if (camera.clipH - screenY < 160) {
                    camera.scroll(0, speed);
                }
                break;
            case -1:
                if (screenY - height < 160) {
                    camera.scroll(0, -speed);
                }
                break;
        }
        // The tip animation stops together with invincibility.
        if (effectActive) {
            effectTimer--;
            if (effectTimer <= 0) {
                effectActive = false;
                tipAnimation.playing = false;
            }
        }
        if (boostActive) {
            boostTimer--;
            if (boostTimer <= 0) {
                boostActive = false;
            }
        }
    }

    /**
     * Uses screenX and screenY from the last tick or setScreenPos; nothing is recomputed
     * here.
     */
    public final void drawTank(Graphics graphics) {
        if (visible) {
            super.draw(graphics, screenX, screenY);
        }
    }

    public final void setCamera(Camera cam) {
        camera = cam;
    }

    /**
     * Overwritten at the next tick, when screenX and screenY are computed again.
     */
    public final void setScreenPos(int newScreenX, int newScreenY) {
        screenX = newScreenX;
        screenY = newScreenY;
    }

    public final boolean isInvincible() {
        return effectActive;
    }

    /**
     * Example: exp 19500 plus 300 reaches 19800, which is over the cap by 200. Only 100 is
     * credited and shown, and exp is set to 19600.
     */
    public final void addExp(int amount) {
        exp += amount;
        if (exp > 19600) {
            expGained += amount - (exp - 19600);
            spawnEffect((byte) 2, amount - (exp - 19600));
            exp = 19600;
        } else {
            expGained += amount;
            spawnEffect((byte) 2, amount);
        }
    }

    /**
     * Each stat is read from its table at the tank's current level. For example, upgradeLevels[1]
     * == 2 gives stepSize 5, and all levels at 0 give base stats 150, 3, 300, 1, 120 and 120. Slot
     * 5 has no case, so its level changes none of these stats. reset copies the results into the
     * live stats afterwards.
     */
    public final void applyUpgrades() {
        int[] maxHealthTable = {300, 375, 450, 525, 600};
        int[] stepSizeTable = {3, 4, 5, 6, 7};
        int[] maxDamageTable = {150, 180, 220, 260, 300};
        int[] healAmountTable = {1, 3, 5, 7, 9};
        int[] attackBonusTable = {120, 132, 144, 156, 168};
        int[] unusedTable = {120, 132, 144, 156, 168};
        int[] armorBonusTable = {120, 144, 168, 192, 216};
        for (int index = 0; index < upgradeLevels.length; index++) {
            switch (index) {
                case 0:
                    maxDamage = maxDamageTable[upgradeLevels[index]];
                    break;
                case 1:
                    stepSize = stepSizeTable[upgradeLevels[index]];
                    break;
                case 2:
                    maxHealth = maxHealthTable[upgradeLevels[index]];
                    break;
                case 3:
                    healAmount = healAmountTable[upgradeLevels[index]];
                    break;
                case 4:
                    attackBonus = attackBonusTable[upgradeLevels[index]];
                    break;
                case 6:
                    armorBonus = armorBonusTable[upgradeLevels[index]];
                    break;
            }
        }
        // Asks the VM to collect garbage once the local tables are no longer needed.
        System.gc();
    }

    // Spawns a shot at the barrel position for the current direction
    public final void fire() {
        // The offsets are measured from the box's vertical center, y - height / 2. Any direction
        // value other than -4 to -1 fires nothing.
        switch (direction) {
            case -4:
                weapon.spawn(bullets, this, (byte) -4, x + 30, y - height / 2 - 12);
                return;
            case -3:
                weapon.spawn(bullets, this, (byte) -3, x - 30, y - height / 2 - 12);
                return;
            case -2:
                weapon.spawn(bullets, this, (byte) -2, x, y - height / 2 + 12);
                return;
            case -1:
                weapon.spawn(bullets, this, (byte) -1, x, y - height / 2 - 37);
                return;
        }
    }
}
