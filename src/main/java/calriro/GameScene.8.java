package calriro;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScene {
    private static final byte OPEN_SCENE = 20;
    private static final byte LOADING1 = 21;
    private static final byte PAUSED = 22;
    private static final byte MINI_MENU = 23;
    private static final byte SKILL_STUDY_MENU = 24;
    private static final byte GAME_INTRO = 26;
    private static final byte MINI_MAP = 27;
    private static final byte LOADING2 = 28;
    private static final byte SAVE_CHOOSE = 29;
    private static final byte AFTER_INTRO_WALK = 30;

    private byte phase;
    private byte state;
    private boolean paused;
    private Camera camera;
    private TileMap cursor2;
    private PlayerTank battle;
    private static Bullet[] bullets;
    private static Bullet[] bulletPool;
    private Unit[] buildings;
    private Vector effects;
    private Animation[] animSetP;
    private Animation[] barriers;
    private Animation[] blastAnims;
    private Animation[] animSetS;
    private Animation[] animSetT;
    private Animation[] animSetU;
    private Animation[] animSetV;
    private Image[] bulletEffect1Images;
    private Image[] bulletEffect2Images;
    private Image[] bulletEffect3Images;
    private Image[] bulletEffect5Images;
    private Image[] playerDeadEffectImages;
    private Image[] bulletCollisionEffectImages;
    private Image[] playerGetBladeImg;
    private Image[] playerAttckBodyImg;
    private Image alertIcon;
    private Image[] dialogFrames;
    private Image gameUiImage;
    private Image bulletNumTipImage;
    private Animation victoryAnim;
    private Animation winAnim;
    private Image[]  cannonTipImages;
    private Image[] hpTipImages;

    private Image[] menuImages;
    private String[] menuPaths = {"/ui/miniMenuContent3.png", "/ui/miniMenuContent5.png", 
        "/ui/menuTips1.png", "/ui/menuTips2.png", "/ui/menuTips3.png",
        "/ui/menuTips4.png", "/ui/menuTips5.png", "/ui/menuTips6.png",
    };
    private Image[] menuContentImages;

    private String[] saveBarPaths = {
        "/ui/showSaveBar1.png", "/ui/showSaveBar2.png"
    };
    private byte cursor;
    private int animTimer;
    private Image[] enemyBaseTipImages;

    private String[] playerTankTipPaths = {"/ui/playerTankTip1.png", "/ui/playerTankTip2.png"};

    private Image dotImage;
    private Image miniMapImage;

    private Image[] miniMenuImages;
    private String[] miniMenuPaths = {
        "/ui/miniMenuContent1.png", "/ui/miniMenuContent2.png", "/ui/miniMenuContent3.png",
        "/ui/miniMenuContent4.png", "/ui/miniMenuContent5.png",};
    private byte miniMenuIndex;

    private Image loadingBg;
    private Image loadingBar;
    private int loadStep;
    private int process;

    private int[] dotXs;
    private int[] dotYs;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyFrames;
    private int[] enemyHp;
    private int[] enemyMaxHp;
    private int[] enemyShots;
    private int[] enemyDelays;
    private int[] enemyStates;
    private int[] enemyScores;
    private int[] enemyStarts;
    private boolean[] enemyDead;
    private boolean[] enemyHit;
    private Tank[] tanks;

    private int[] blockX;
    private int[] blockY;
    private int[] posX;
    private int[] posY;
    private boolean[] blockUsed;
    private byte[] blockType;

    private Animation[] electricSwitches;
    private Image cellImage;
    private Image[] cellImages;

    private String[] skillPaths = {
        "/ui/skillContent1.png", "/ui/skillContent2.png", "/ui/skillContent3.png", "/ui/skillContent4.png"
    };
    private Image menuCursor;

    private byte studyMenuIndex;
    private boolean confirmStudyMenu;
    private byte confirmStep;
    private int phaseTimer;
    private boolean debugMode;
    private int respawnTimer;
    private boolean respawnReady;
    private Image dialogBg;
    private byte dialogIndex;
    private byte dialogCount;
    private boolean confirmShown;
    private boolean confirmed;
    private byte confirmChoice;
    /**
     * This array is static and public, so its three flags are shared by every instance and can be
     * changed from outside this class.
     */
    public static boolean[] flags = new boolean[3];

    private boolean levelTitleShown;
    private byte introState;

    /**
     * Switches to newState in two passes: first it sets up the state being entered, then it frees
     * what the state being left had loaded. Asking for the current state returns at once, so
     * nothing is reset or reloaded.
     */
    private void setState(byte newState) {
        if (state == newState) {
            return;
        }
        // Keeps the state being left, so the release switch below can pick what to free.
        phase = state;
        state = newState;
        switch (state) {

            // Resets the intro counters each time the scene opens. The dialog values are set here
            // and are not derived.
            case OPEN_SCENE:

                respawnTimer = 0;
                respawnReady = false;
                debugMode = true;
                levelTitleShown = false;
                confirmStep = 0;
                phaseTimer = 0;
                dialogIndex = 5;
                dialogCount = 3;
                break;
            case LOADING1:
                loadStep = 0;
                process = 0;
                // A failed load is only logged. The state still changes, and any image that failed
                // stays null.
                try {
                    // Each image is loaded only when its field is null, so an image that is still
                    // held is reused on re-entry.
                    if (loadingBg == null) {
                        loadingBg = Image.createImage("/ui/loadingBg.png");
                    }
                    if (loadingBar == null) {
                        loadingBar = Image.createImage("/ui/loadingBar.png");
                    }
                } catch (IOException e) {
                    System.out.println("LOADIN Image load failed!");
                }
                levelTitleShown = false;
                break;

            // The camera must be non-null when this state is entered, since it is deactivated here
            // without a check.
            case PAUSED:
                paused = false;
                camera.setActive(false);
                break;
            case MINI_MENU:
                // This catches any Exception, not just IOException, so a missing resource never
                // stops the switch into the menu.
                try {
                    if (miniMapImage == null) {
                        miniMapImage = Image.createImage("/ui/miniMenuChooseBar.png");
                    }
                } catch (Exception e) {
                    System.out.println("MiniMenu image load failed!");
                }
                // Both images loaded here are set to null again when MINI_MENU is left.
                if (miniMenuImages == null) {
                    miniMenuImages = DrawUtil.loadImages(miniMenuPaths);
                }
                paused = true;
                levelTitleShown = false;
                miniMenuIndex = 0;
                break;
            case SKILL_STUDY_MENU:
                studyMenuIndex = 0;
                confirmStudyMenu = true;
                levelTitleShown = false;
                confirmShown = false;
                confirmed = true;
                confirmChoice = 0;
                try {
                    if (cellImage == null) {
                        // These skill images live only while SKILL_STUDY_MENU is the current
                        // state. Leaving it clears all three.
                        cellImage = Image.createImage("/ui/skillStudyBg.png");
                    }
                    if (menuCursor == null) {
                        menuCursor = Image.createImage("/ui/skillStudyBar.png");
                    }
                } catch (IOException e) {
                    System.out.println("Study Skill images load failed!");
                }
                if (cellImages == null) {
                    cellImages = DrawUtil.loadImages(skillPaths);
                }
                break;

            case GAME_INTRO:
                animTimer = 0;
                break;
            case MINI_MAP:
                try {
                    // The two image fields filled here are the same ones the MINI_MAP release case
                    // clears.
                    if (dotImage == null) {
                        dotImage = Image.createImage("/ui/enemyBaseTip.png");
                    }
                } catch (Exception e) {
                    System.out.println("MiniMap image load failed!");
                }
                if (enemyBaseTipImages == null) {
                    enemyBaseTipImages = DrawUtil.loadImages(playerTankTipPaths);
                }
                paused = true;
                levelTitleShown = false;
                break;

            case LOADING2:
                loadStep = 0;
                process = 0;
                try {
                    if (loadingBg == null) {
                        loadingBg = Image.createImage("/ui/loadingBg.png");
                    }
                    if (loadingBar == null) {
                        loadingBar = Image.createImage("/ui/loadingBar.png");
                    }
                    // Only LOADING2 loads the dialog background. The release below clears it only
                    // on leaving LOADING1.
                    if (dialogBg == null) {
                        dialogBg = Image.createImage("/ui/dialog.png");
                    }
                } catch (IOException e) {
                    System.out.println("LOADIN Image load failed!");
                }
                levelTitleShown = false;
                break;
            case SAVE_CHOOSE:
                // Leaving SAVE_CHOOSE frees neither array. menuImages is cleared when GAME_INTRO
                // is left, and menuContentImages only by releaseResources.
                if (menuImages == null) {
                    menuImages = DrawUtil.loadImages(menuPaths);
                }
                if (menuContentImages == null) {
                    menuContentImages = DrawUtil.loadImages(saveBarPaths);
                }
                cursor = 0;
                break;

            case AFTER_INTRO_WALK:
                introState = 0;
                break;
            default:
                break;

        }

        // 释放上一个状态的资源
        switch (phase) {
            // Falls through on purpose. Leaving LOADING1 drops dialogBg and then also the loading
            // images. Leaving LOADING2 drops only the loading images.
            case LOADING1:
                dialogBg = null;
            // This runs after the setup above. A field that the new state also uses is still
            // cleared here if the state being left owns it.
            case LOADING2:
                loadingBg = null;
                loadingBar = null;
                break;
            case MINI_MENU:
                miniMapImage = null;
                miniMenuImages = null;
                System.gc();
                System.out.println("\u5c0f\u83dc\u5355\u8d44\u6e90\u91ca\u653e\u5b8c\u6210\uff01");
                break;
            case SKILL_STUDY_MENU:
                cellImage = null;
                menuCursor = null;
                cellImages = null;
                System.gc();
                break;
            // Leaving GAME_INTRO drops the whole battle scene, including camera, map, bullets,
            // enemies, blocks and effects. Any later state that needs them has to load them again.
            case GAME_INTRO:
                camera = null;
                if (cursor2 != null) {
                    // The tile map is released before its reference is dropped. The null check
                    // skips this when it is already gone.
                    cursor2.release();
                    cursor2 = null;
                }
                bulletEffect1Images = null;
                bulletEffect2Images = null;
                bulletEffect3Images = null;
                bulletEffect5Images = null;
                playerDeadEffectImages = null;
                bulletCollisionEffectImages = null;
                playerGetBladeImg = null;
                playerAttckBodyImg = null;
                // These two arrays are static, so clearing them affects every GameScene instance.
                bullets = null;
                bulletPool = null;
                buildings = null;
                effects = null;
                animSetP = null;
                barriers = null;
                blastAnims = null;
                animSetS = null;
                animSetT = null;
                animSetU = null;
                animSetV = null;
                gameUiImage = null;
                bulletNumTipImage = null;
                hpTipImages = null;
                victoryAnim = null;
                winAnim = null;
                cannonTipImages = null;
                enemyBaseTipImages = null;
                dotImage = null;
                dotXs = null;
                dotYs = null;
                enemyX = null;
                enemyY = null;
                enemyWidth = null;
                enemyHeight = null;
                enemyFrames = null;
                enemyHp = null;
                enemyMaxHp = null;
                enemyShots = null;
                enemyDelays = null;
                enemyStates = null;
                enemyScores = null;
                enemyStarts = null;
                enemyDead = null;
                enemyHit = null;
                tanks = null;
                blockX = null;
                blockY = null;
                posX = null;
                posY = null;
                blockUsed = null;
                blockType = null;
                electricSwitches = null;
                enemyBaseTipImages = null;
                dotImage = null;
                miniMapImage = null;
                miniMenuImages = null;
                alertIcon = null;
                menuImages = null;
                // Unit.unload runs after all fields are cleared, and the garbage collector runs
                // right after it.
                Unit.unload();
                System.gc();
                break;
            case MINI_MAP:
                enemyBaseTipImages = null;
                dotImage = null;
                System.gc();
                System.out.println("\u5c0f\u5730\u56fe\u8d44\u6e90\u91ca\u653e\u5b8c\u6210\uff01");
                break;
            default:
                break;
        }
        // This collection runs on every real state change, even when the state being left has no
        // release case.
        System.gc();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        camera = null;
        if (cursor2 != null) {
            // The map is released before the reference is set to null. A second call finds null
            // and skips it.
            cursor2.release();
            cursor2 = null;
        }

        bulletEffect1Images = null;
        bulletEffect2Images = null;
        bulletEffect3Images = null;
        bulletEffect5Images = null;
        playerDeadEffectImages = null;
        bulletCollisionEffectImages = null;

        playerGetBladeImg = null;
        playerAttckBodyImg = null;

        // Unlike in setState, Unit.unload runs here before the bullet and unit arrays are cleared.
        Unit.unload();
        bullets = null;
        bulletPool = null;
        buildings = null;
        effects = null;
        animSetP = null;
        barriers = null;
        blastAnims = null;
        animSetS = null;
        animSetT = null;
        animSetU = null;
        animSetV = null;

        gameUiImage = null;
        bulletNumTipImage = null;
        hpTipImages = null;
        victoryAnim = null;
        winAnim = null;
        cannonTipImages = null;

        enemyBaseTipImages = null;
        dotImage = null;

        dotXs = null;
        dotYs = null;

        enemyX = null;
        enemyY = null;
        enemyWidth = null;
        enemyHeight = null;
        enemyFrames = null;
        enemyHp = null;
        enemyMaxHp = null;
        enemyShots = null;
        enemyDelays = null;
        enemyStates = null;
        enemyScores = null;
        enemyStarts = null;
        enemyDead = null;
        enemyHit = null;
        tanks = null;

        blockX = null;
        blockY = null;
        posX = null;
        posY = null;
        blockUsed = null;
        blockType = null;

        electricSwitches = null;

        enemyBaseTipImages = null;
        dotImage = null;

        cellImage = null;
        cellImages = null;

        menuCursor = null;
        miniMapImage = null;
        miniMenuImages = null;
        alertIcon = null;
        dialogFrames = null;

        menuImages = null;
        menuContentImages = null;

        System.gc();
    }

    /**
     * 切换画布状态并释放资源
     */
    private void shutdown() {
        // The code -12 is passed as given, cast to byte.
        GameMIDlet.canvas.changeState((byte) -12);

        if (battle != null) {
            battle = null;
        }
        releaseResources();
    }
}
