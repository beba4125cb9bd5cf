/*
 * Runs one battle level on a fixed 240 by 320 screen as a state machine: the byte state picks what
 * update, render, onKeyDown and onKeyUp do. setState runs the setup of the state being entered and
 * frees the images of the state being left. Loading states 21 and 28 build a level over five
 * frames: the tile map and player, the shared bullet pools, enemies and buildings read from binary
 * resources, then effect animations and HUD images. During play, updateGame, or the tutorial
 * branch of update in state 20, ticks every unit, tests bullets and bodies against each other and
 * spawns enemy tanks from factories until all are destroyed. Result, skill-menu and save-choice
 * states then lead to the next level, the ending or shutdown, and progress is kept in a
 * RecordStore whose record 1 holds three slot-used flags and records 2 to 4 hold the slots.
 */
package calriro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import app.sms.SmsPayCanvas;

/**
 * 游戏场景类
 * Game scene: per-frame update of tanks, buildings, bullets and effects,
 * collision handling, and spawning of enemy tanks from the factories.
 * Draws every screen of a level on a fixed 240 by 320 canvas. The state field picks which screen
 * render draws.
 */
public final class GameScene {
    /**
     * Values of state. update, render and onKeyDown switch on the raw numbers rather than these
     * names. They also handle state 31, which has no constant and is entered from updateGame after
     * the player dies.
     */
    private static final byte OPEN_SCENE = 20;
    private static final byte LOADING1 = 21;
    private static final byte PLAYING = 22;
    private static final byte MINI_MENU = 23;
    private static final byte SKILL_STUDY_MENU = 24;
    private static final byte RESULT = 26;
    private static final byte MINI_MAP = 27;
    private static final byte LOADING2 = 28;
    private static final byte SAVE_CHOOSE = 29;
    private static final byte ENDING = 30;

    /**
     * Values of subState. RESULT (26) plays the game-over animation for DEFEAT and the win
     * animation for WIN, and the skill menu and save-choice screens advance the stage only after
     * WIN.
     */
    private static final byte IDLE = 0; // 战斗进行中
    private static final byte DEFEAT = 1; // 失败
    private static final byte WIN = 2; // 胜利

    /**
     * Level number. 0 is the tutorial loaded by state 28, and 1 to 9 pick the map, enemy and
     * building resources in state 21. dialogLines is indexed by stage - 1, so only stages 1 to 5
     * have intro dialog, and saveGame stores stage + 1.
     */
    private byte stage;
    /**
     * Written by setState with the state being left, so its second switch can free the images that
     * state loaded.
     */
    private byte previousState;
    private byte state;
    /**
     * When true, updateGame returns before doing anything. MINI_MENU and MINI_MAP set it on entry,
     * and PLAYING clears it.
     */
    private boolean paused;

    /**
     * IDLE, DEFEAT or WIN. updateGame runs its damage and kill checks only while this is IDLE, so
     * once a result is decided, bullets still fly but no longer hurt anything.
     */
    private byte subState;

    private Camera camera;
    private TileMap tileMap;
    /**
     * Created once by a start method or loadGame and kept across levels; only shutdown drops it.
     * Every loading path calls player.reset and re-binds its map, camera and bullets.
     */
    private PlayerTank player;
    /**
     * Player bullets (15) and enemy bullets (30), static and filled by initTankPools only when
     * null. They survive between levels until releaseResources or leaving RESULT nulls them.
     */
    private static Bullet[] bullets;
    private static Bullet[] bulletPool;
    private int buildingCount;
    private Unit[] buildings;

    /**
     * Effect objects added by spawnEffect. Nothing in this class removes entries; the vector is
     * replaced with a new one each time a level loads.
     */
    private Vector effects;

    /**
     * animSetP and the animation arrays below are fixed pools created stopped by loadResources:
     * six slots each, except twenty in animSetT. The spawn helpers take the first stopped slot, so
     * an effect is dropped when every slot is busy.
     */
    private Animation[] animSetP;

    private Animation[] barriers;

    private Animation[] blastAnims;

    private Animation[] animSetS;

    private Animation[] animSetT;

    private Animation[] animSetU;

    private Animation[] animSetV;
    /**
     * Frame images loaded by loadResources. Each Animation frame list indexes one of these arrays,
     * so its largest index must stay below the array's length: animSetP 0..3 with four images,
     * animSetU 0..4 with five tankDead images, animSetV 0..5 with six ruin images.
     */
    private Image[] bulletEffect1Images;
    private String[] bulletEffect1Paths = {
            "/cartoon/bulletEffet11.png",  "/cartoon/bulletEffet12.png",  "/cartoon/bulletEffet13.png",  "/cartoon/bulletEffet14.png"
    };
    private Image[] bulletEffect2Images;
    private String[] bullet2Paths = {"/cartoon/bulletEffet21.png","/cartoon/bulletEffet22.png","/cartoon/bulletEffet23.png"};
    private Image[] bulletEffect3Images;
    private String[] bulletEffect3Paths = {"/cartoon/bulletEffet31.png","/cartoon/bulletEffet32.png","/cartoon/bulletEffet33.png"};
    private Image[] bulletEffect5Images;
    private String[] bulletEffect5Paths = {"/cartoon/bulletEffet51.png","/cartoon/bulletEffet52.png","/cartoon/bulletEffet53.png"};
    private Image[] tankDeadImages;
    private String[] tankDeadPaths = {
            "/cartoon/tankDead1.png",  "/cartoon/tankDead2.png",  "/cartoon/tankDead3.png",
            "/cartoon/tankDead4.png",  "/cartoon/tankDead5.png"
    };
    /**
     * Holds the construction ruin frames, whatever the name says. animSetV plays them at the
     * centre of a destroyed building's hit box.
     */
    private Image[] bulletImages;
    private String[] constructionRuinPaths = {"/cartoon/constructionRuin1.png","/cartoon/constructionRuin2.png","/cartoon/constructionRuin3.png","/cartoon/constructionRuin4.png","/cartoon/constructionRuin5.png","/cartoon/constructionRuin6.png"};
    private Image[] gameOverImages;
    private String[] gameOverPaths = {"/ui/gameOver1.png","/ui/gameOver2.png","/ui/gameOver3.png","/ui/gameOver4.png","/ui/gameOver5.png"};
    private Image[] playerWinImages;
    private String[] playerWinPaths = {"/ui/playerWin1.png","/ui/playerWin2.png","/ui/playerWin3.png","/ui/playerWin4.png","/ui/playerWin5.png"};
    /**
     * Drawn blinking in the HUD while the player's weapon is reloading.
     */
    private Image alertIcon;
    /**
     * The ten digit images from digitPaths, passed to DrawUtil.drawNumber for exp, upgrade levels
     * and costs.
     */
    private Image[] dialogFrames;
    private String[] digitPaths = {"/ui/number0.png","/ui/number1.png","/ui/number2.png","/ui/number3.png","/ui/number4.png","/ui/number5.png","/ui/number6.png","/ui/number7.png","/ui/number8.png","/ui/number9.png"};
    /**
     * HUD strip drawn at y 281 by renderHud, under the shot ticks, weapon icon and health bar.
     */
    private Image gameUiImage;
    private Image bulletNumTipImage;
    private Animation gameOverAnim;
    private Animation winAnim;
    /**
     * Weapon icon. renderHud shows entry 0 for player levels 1 and 3 and entry 1 for levels 2 and
     * 4.
     */
    private Image[] cannonTipImages;
    private String[] cannonTipPaths = {"/ui/cannonTip1.png","/ui/cannonTip2.png"};
    /**
     * Health bar pair. Entry 1 is drawn in full as the background and entry 0 is clipped to the
     * remaining health.
     */
    private Image[] hpTipImages;
    private String[] hpTipPaths = {"/ui/hpTip1.png","/ui/hpTip2.png"};
    /**
     * Loaded from translucentBg.png and tiled in 16 pixel steps behind the mini menu and the
     * minimap.
     */
    private Image missileImage;
    /**
     * Only entries 3, 4 and 5 are drawn, as labels over the three save bars on the save-choice
     * screen.
     */
    private Image[] menuImages;
    private String[] menuPaths = {"/ui/miniMenuContent3.png","/ui/miniMenuContent5.png","/ui/menuTips1.png","/ui/menuTips2.png","/ui/menuTips3.png","/ui/menuTips4.png","/ui/menuTips5.png","/ui/menuTips6.png"};
    /**
     * Save bar images: entry 0 is drawn at each slot and entry 1 over the slot under cursor.
     */
    private Image[] menuContentImages;
    private String[] saveBarPaths = {"/ui/showSaveBar1.png","/ui/showSaveBar2.png"};
    /**
     * Save slot selected on the save-choice screen (state 29), kept in 0..2 by clamping rather
     * than wrapping.
     */
    private byte cursor;
    /**
     * Frames spent in RESULT, reset on entry. At 40 the result animation ends on its own, and from
     * 15 a key press may skip ahead after a win.
     */
    private int animTimer;
    /**
     * Loaded from the player tank tip paths. drawPanel alternates its two images each frame as the
     * player's blinking minimap marker.
     */
    private Image[] enemyBaseTipImages;
    private String[] playerTankTipPaths = {"/ui/playerTankTip1.png","/ui/playerTankTip2.png"};
    /**
     * Marker image drawn at each factory position on the minimap.
     */
    private Image dotImage;

    /**
     * Target minimap size in pixels (160 for levels, 200 for the tutorial) that scale is derived
     * from; it is not a screen coordinate.
     */
    private int screenX;

    /**
     * Minimap pixels per map cell: screenX divided by the larger of the map's column and row
     * counts.
     */
    private int scale;

    /**
     * Minimap width and height in pixels, scale times the column and row counts. drawPanel uses
     * them as the clip size and tile area.
     */
    private int mapOffsetX;
    private int mapOffsetY;

    /**
     * Left edge of the minimap, which centres it across the 240 pixel screen.
     */
    private int mapWidth;

    /**
     * Top edge of the minimap, centred in the 320 pixel screen and then moved up 20 pixels.
     */
    private int mapHeight;

    /**
     * Highlight bar drawn behind the selected mini menu entry; loaded on entering MINI_MENU and
     * dropped on leaving it.
     */
    private Image miniMapImage;
    private Image[] miniMenuImages;
    private String[] miniMenuPaths = {"/ui/miniMenuContent1.png","/ui/miniMenuContent2.png","/ui/miniMenuContent3.png","/ui/miniMenuContent4.png","/ui/miniMenuContent5.png"};
    /**
     * Selected mini menu entry. The arrow keys wrap it between 0 and 1.
     */
    private byte miniMenuIndex;
    /**
     * Panel behind the intro dialog in state 22. It is nulled once the victory notice is
     * dismissed.
     */
    private Image backgroundImage;
    /**
     * Two banner frames above the dialog panel, picked by blinkTimer, which must therefore stay 0
     * or 1.
     */
    private Image[] bannerImages;
    /**
     * Speaker portraits for the intro dialog, indexed by animFrame. A new array is made on each
     * LOADING1 run.
     */
    private Image[] dialogParts;

    /**
     * Index into dialogParts for the current speaker. It is set per stage when loading ends and
     * then by the parity of the dialog line.
     */
    private int animFrame;
    Font font = Font.getFont(0, 0, 8);
    private Image loadingBg;
    private Image loadingBar;
    /**
     * Position of the staged loader. Each update runs the branch for the next multiple of 20 and
     * then sets loadStep to it, so a level loads over five frames.
     */
    private int loadStep;
    /**
     * Width in pixels of the loading bar that render reveals. It rises by a random 0..19 per frame
     * but never past loadStep, and reaching 100 ends loading.
     */
    private int loadProgress;
    /**
     * Number of enemy factories. The per-factory arrays below are all sized to it and indexed by
     * the factory number that tanks store in factoryIndex.
     */
    private int factoryCount;
    private int[] factoryX;
    private int[] factoryY;

    /**
     * Spawn anchor of each factory: the bottom-centre point a new tank is placed at, and the
     * centre bottom of the 32 by 32 exit box that must be clear.
     */
    private int[] exitX;

    private int[] exitY;

    /**
     * Movement bounds handed to each tank this factory spawns through setBounds.
     */
    private int[] boundX;

    private int[] boundY;

    private int[] boundWidth;

    private int[] boundHeight;

    /**
     * How many tanks from this factory may be alive at once before spawning pauses.
     */
    private int[] maxAlive;

    /**
     * Total tanks this factory may ever spawn.
     */
    private int[] maxSpawned;

    /**
     * Living tanks charged to this factory. It starts from the value in the building file and
     * drops when a tank with this factoryIndex is killed in updateGame.
     */
    private int[] aliveCount;

    /**
     * Tanks spawned so far; reset to 0 at load, so the file's starting alive count does not count
     * toward maxSpawned.
     */
    private int[] spawnedCount;

    /**
     * Value copied into cooldownTimer at each spawn.
     */
    private int[] spawnDelay;

    /**
     * Counts down only while coolingDown is set. When it reaches 0 the flag clears and the factory
     * may spawn again.
     */
    private int[] cooldownTimer;

    /**
     * Set when one of this factory's tanks is killed, which blocks spawning until cooldownTimer
     * runs out.
     */
    private boolean[] coolingDown;

    /**
     * Set by destroyFactory. A destroyed factory never spawns, and the level is won when every
     * entry is true.
     */
    private boolean[] factoryDestroyed;

    /**
     * Length of tanks, fixed at load. Spawned tanks only go into slots that killed or picked-up
     * tanks have left null.
     */
    private int tankCount;

    /**
     * Enemy slots. null marks a free slot, and every loop over them checks for null first.
     */
    private Tank[] tanks;

    /**
     * Next gridCells row to spawn. A single counter is shared by all factories, so rows are handed
     * out in spawn order.
     */
    private int currentTank;

    /**
     * Number of rows in gridCells; spawning stops for good once currentTank reaches it.
     */
    private int routeCount;

    /**
     * Spawn table, one row per future tank: type, behavior, effectType, effectChance.
     */
    private int[][] gridCells;
    /**
     * Gate table from the building file. blockX and blockY are the cell of the building whose
     * destruction opens the gate, posX and posY place the gate, and blockType (0..3) gives its
     * orientation and length.
     */
    private int blockCount;
    private int[] blockX;
    private int[] blockY;
    private int[] posX;
    private int[] posY;
    /**
     * True once a gate is opened; an opened gate no longer blocks bullets or harms the player.
     */
    private boolean[] blockUsed;
    private byte[] blockType;
    /**
     * One animation per gate, playing while the gate is closed; destroyPowerPlant stops it.
     */
    private Animation[] electricSwitches;
    /**
     * Skill menu background, drawn only on the first frame after entering the menu.
     */
    private Image cellImage;
    private Image[] cellImages;
    private String[] skillPaths = {"/ui/skillContent1.png","/ui/skillContent2.png","/ui/skillContent3.png","/ui/skillContent4.png"};
    private Image menuCursor;
    /**
     * Selected skill row, wrapping through 0..3; it indexes upgradeLevels and damageTable.
     */
    private byte menuIndex;

    /**
     * True when an upgrade press may be handled. It is cleared while one purchase runs and set on
     * entering the skill menu.
     */
    private boolean skillPanelOpen;

    /**
     * Tutorial step 0 to 5. It decides which dialog render shows, which targets blink, and whether
     * update tests bullets against tanks (2) or buildings (4).
     */
    private byte tutorialStep;
    /**
     * Frames spent in tutorial step 1; after more than 40, step 2 begins even if the player has
     * not moved.
     */
    private int phaseTimer;
    /**
     * While true, render shows the current step's dialog and onKeyDown keeps key presses from the
     * player; -6 clears it.
     */
    private boolean stepDialogShown;
    /**
     * Frames left before a dead player is revived in the tutorial. Touching a gate there sets it
     * to 20.
     */
    private int respawnTimer;
    private boolean respawnReady;
    /**
     * Tutorial dialog panel, loaded on entering LOADING2; render centres it at y 100.
     */
    private Image dialogBg;

    /**
     * Tutorial tank targets left, set to 5 on entry. Each tank killed or picked up there
     * decrements it, and step 2 ends at 0 or below.
     */
    private byte dialogIndex;

    private byte dialogCount;
    /**
     * Latch that lets the first hit on a type 0x15 tank in the tutorial switch to step 3 only once
     * per game scene.
     */
    private int hitState = 0;

    /**
     * Whether the skill menu shows the save prompt box instead of its footer labels.
     */
    private boolean confirmShown;

    /**
     * Continue (true) or quit (false), chosen with -6 or -7 in the skill menu. It decides whether
     * the scene loads the next level or shuts down once saving is settled.
     */
    private boolean confirmed;

    /**
     * Save prompt phase: 0 is asking, 1 saving, 2 settled. saveGame ends with 2 on success and 0
     * on failure.
     */
    private byte confirmChoice;
    /**
     * Slot-used flags mirroring record 1 of the save store, one per slot, with slot i kept in
     * record i + 2.
     */
    public static boolean[] flags = new boolean[3];
    /**
     * Set by the constructor. A won level opens the save prompt in the skill menu only while it is
     * true.
     */
    private static boolean payEnabled;
    /**
     * Whatever the name says, true marks a tank that is behind a standing building this frame. It
     * is rebuilt in updateGame and read by renderWorld to draw that tank before buildings.
     */
    private boolean[] enemyAlive;
    /**
     * True when the player overlaps a standing building with its bottom at or above the building's
     * y plus offsetX; the player is then drawn before buildings so they cover it.
     */
    private boolean drawBaseFirst;
    private boolean hitFlag;
    /**
     * First-frame latch shared by several screens: loading, minimap and skill menu. Each draws its
     * full background once and then only the changing parts. States that use it clear it on entry.
     */
    private boolean levelTitleShown;
    /**
     * Frames spent on the ending screen; at 40 the scene shuts down.
     */
    private byte introState;
    /**
     * Memory figures in bytes, used only for logging during loading. lastTime and elapsedTime hold
     * free-memory readings, not times.
     */
    private long memTotal;
    private long lastTime;

    private long elapsedTime;
    /**
     * Payment flags set by key handling in the skill menu and acted on by update in state 24 on
     * the next frame.
     */
    private boolean noFunds = false;
    private boolean notEnoughPoints = false;
    /**
     * Frames since the player died in normal play. The eleventh frame moves to state 31.
     */
    private int idleTimer;
    /**
     * Current dialog line within dialogLines[stage - 1].
     */
    private int animStep;
    /**
     * Banner frame 0 or 1. blinkFrame counts intro frames, and every second one advances
     * blinkTimer, which wraps back to 0 past 1.
     */
    private int blinkTimer;
    private int blinkFrame;
    /**
     * In state 22, true means the intro dialog is showing and play is frozen. It is set by the end
     * of LOADING1 and cleared when the dialog ends or is skipped.
     */
    private boolean assetsLoaded = false;
    /**
     * True while the victory-condition notice is shown after the dialog. The next non-zero key
     * clears it and frees the dialog images.
     */
    private boolean finished = false;
    /**
     * Intro dialog lines, one array per stage 1 to 5, shown one line per key press. Speakers
     * alternate by line parity.
     */
    private String[][] dialogLines = {
        {"演习那么久，终于要冲上战场了，真让人迫不及待啊！",
            "瑞克少尉在吗？收到请回答",
            "瑞克收到，总部有何指示？",
            "步兵团在登陆的过程中遇到了德国守军的顽强抵抗！",
            "瑞克明白！",
            "现在需要占领敌人前方的基地。为步兵登陆扫清障碍",
            "瑞克收到命令，瑞克誓死完成任务！",
            "瑞克少尉，请保重你的生命！",
            "谢谢你的关心，我出发了！",
            "一定要消灭敌人所有兵营，活着回来！"} ,
        {"呼叫瑞克少尉！",
            "瑞克收到，请讲！",
            "这次任务是消灭敌人前来的支援部队，破坏敌人基地",
            "收到，我已经发现敌人的基地了！",
            "罗斯特中校指示这次任务必须完成！你可要千万小心！",
            "瑞克收到，有你的关心，我一定能顺利完成任务的！",
            "总部前方发现敌人装甲部队，现在我们正在组织防御！",
            "什么！敌人进攻到总部了！",
            "是的，瑞克！我也加入战斗了！",
            "安娜，请你多保重！我会尽快完成任务回到你身边"} ,
        {"瑞克呼叫总部，瑞克呼叫总部",
            "这里是总部，我是罗斯特中校，请讲！",
            "我们已经成功消灭敌人的先锋部队！任务顺利完成！",
            "干得漂亮，我们设立在河边的基地已经被德国占领！",
            "什么！",
            "我们现在的处境十分危险！请速来支援！",
            "明白，罗斯特中校，请问安娜现在情况怎么样！",
            "安娜现在也加入了战斗，请放心，我们会努力保护的。",
            "可恶！该死的纳粹鬼子！我一定要消灭你们！"} ,
        {"瑞克少尉，多亏了你及时的支援！我们才转化险为夷",
            "谢天谢地你们都平安无事！怎么没有看到安娜?",
            "很抱歉，瑞克少尉！我们也在努力寻找她的下落",
            "天啊！她不在这里了吗？",
            "敌人的进攻非常凶狠，我们的损失十分惨重！",
            "难道她已经牺牲了吗？",
            "不，我们没有收到她的死亡报告！也许她被敌人俘虏了!",
            "对不起，安娜，我没有及时赶到这里，我没能保护好你！",
            "我们也为安娜小姐的遭遇而难过．现在又有新的任务！",
            "我要去救她！马上，现在就去",
            "恩，发现敌人正将被俘虏的同伴带到前方山地里！",
            "我们现在立刻出发，消灭纳粹，救回我们的同伴！",
            "路上小心！敌人增援了不少虎式坦克",
            "安娜，希望在那里能再见到你"} ,
        {"瑞克少尉，你救出了我们被俘虏的同伴！",
            "有人看到过安娜吗？她现在那？我什么时候能见到她？",
            "很抱歉，获救的同伴中没有安娜，没人知道她的消息！",
            "我很担心她！我很害怕就这样失去她。",
            "瑞克少尉，请安心，如果她还活着，我们会尽快找到她！",
            "谢谢长官！请您尽快找到她的消息！",
            "瑞克少尉，我很清楚你的痛苦，但现在不是悲伤的时候！",
            "我明白！给我新的使命吧",
            "德军在前方建了一个临时机场，这对我们构成严重威胁！",
            "我已经发现敌人的机场！我这就出发！",
            "瑞克，敌人的守军十分强大，请小心！",
            "我要杀他们个片甲不留！",
            "请爱惜您自己的性命，也许安娜正在某个地方等待着你！"}
    };

    /**
     * Marks the factory whose recorded position equals the building's x and y as destroyed and
     * stops at the first match. A building at no factory position changes nothing, so factory
     * coordinates in the building file must equal the coordinates the base was attached at.
     */
    private void destroyFactory(Unit building) {
        // factoryX, factoryY and factoryDestroyed must each hold at least factoryCount entries. The two prints run
        // once for every factory checked, so a level with many factories logs two lines for each
        // one before the match.
        for (int i = 0; i < this.factoryCount; i++) {
            System.out.println("检测建筑是否是兵工厂， 建筑坐标为：" + building.x + ", " + building.y);
            System.out.println("兵工厂 " + i + "的坐标：" + this.factoryX[i] + ", " + this.factoryY[i]);

            if (this.factoryX[i] == building.x && this.factoryY[i] == building.y) {
                this.factoryDestroyed[i] = true;
                System.out.println("兵工厂：" + i + " 已被摧毁！");
                return;
            }
        }
    }

    /**
     * Types 11 to 14 and 21 to 24 count as bases; destroying one calls destroyFactory. Types 21 to
     * 24 also pass isProductionBuilding.
     */
    private static boolean isBaseBuilding(Unit building) {
        if (building.type != 11 && building.type != 12 && building.type != 13 && building.type != 14 &&
            building.type != 21 && building.type != 22 && building.type != 23 && building.type != 24) {
            return false;
        }
        return true;
    }

    /**
     * Types 21 to 24, a subset of the base types. In the tutorial branch of update it only matters
     * when tutorialStep is not 4.
     */
    private static boolean isProductionBuilding(Unit building) {
        if (building.type != 21 && building.type != 22 && building.type != 23 && building.type != 24) {
            return false;
        }
        return true;
    }

    /**
     * Types 31 to 34. updateGame opens the matching gate through destroyPowerPlant when one of
     * these is destroyed.
     */
    private static boolean isSpecialBuilding(Unit building) {
        if (building.type != 31 && building.type != 32 && building.type != 33 && building.type != 34) {
            return false;
        }
        return true;
    }

    // Marks the power plant at the building's cell as destroyed and stops its electric gate animation.
    private void destroyPowerPlant(Unit building) {
        // Gates are matched by the building's cell, and the scan stops at the first closed match,
        // so each call opens at most one gate.
        int i = 0;
        while (true) {
            if (i < this.blockCount) {
                if (!this.blockUsed[i] && this.blockX[i] == building.x && this.blockY[i] == building.y) {
                    this.blockUsed[i] = true;
                    this.electricSwitches[i].playing = false;
                    System.out.println("消灭电厂，对应电门开启！");
                    break;
                }
                i++;
            } else {
                break;
            }
        }
    }


	/**
	 * Reads one level's building resource: a count and five ints per building, then the factory
	 * table, then the gate table, then two spare ints. Every value is a DataInputStream int, so
	 * the read order must match the resource exactly. A missing resource gives a null stream; the
	 * first readInt then throws NullPointerException, which is caught and logged, and the tables
	 * that were not yet read stay unset.
	 */
	private void loadBuildings(String buildingFileName) {
		long begintime = System.currentTimeMillis();
		int i = 0;

		InputStream is = getClass().getResourceAsStream(buildingFileName);
		DataInputStream dis = new DataInputStream(is);

		try {

			buildingCount = dis.readInt();
			buildings = new Unit[buildingCount];
			for (i = 0; i < buildingCount; i++) {
				// Each building takes five ints in this order: type, x, y, effectType, effectChance.
				// Type and effectType are cut to a byte.
				buildings[i] = Unit.create(((byte) dis.readInt()));
				// Java evaluates arguments left to right, so the first int read here is x and the
				// second y. The same holds for setPosition and setBounds in loadEnemies.
				buildings[i].attach(tileMap, dis.readInt(), dis.readInt());
				buildings[i].effectType = (byte) dis.readInt();

				buildings[i].effectChance = dis.readInt();
				buildings[i].update();
			}

			// Factory table: twelve ints per factory, in the order read below.
			factoryCount = dis.readInt();
			factoryX = new int[factoryCount];
			factoryY = new int[factoryCount];
			exitX = new int[factoryCount];
			exitY = new int[factoryCount];
			boundX = new int[factoryCount];
			boundY = new int[factoryCount];
			boundWidth = new int[factoryCount];
			boundHeight = new int[factoryCount];
			maxAlive = new int[factoryCount];
			maxSpawned = new int[factoryCount];
			spawnDelay = new int[factoryCount];
			coolingDown = new boolean[factoryCount];
			factoryDestroyed = new boolean[factoryCount];
			spawnedCount = new int[factoryCount];
			aliveCount = new int[factoryCount];
			spawnedCount = new int[factoryCount];
			cooldownTimer = new int[factoryCount];
			for (i = 0; i < factoryCount; i++) {
				factoryX[i] = dis.readInt();
				factoryY[i] = dis.readInt();

				// The resource gives a corner. Adding 16 and 32 makes it the bottom-centre anchor
				// used for spawning: a corner at (64, 96) gives exit (80, 128), and the spawn
				// check then tests the 32 by 32 box starting at (64, 96).
				exitX[i] = dis.readInt() + 16;
				exitY[i] = dis.readInt() + 32;
				boundX[i] = dis.readInt();
				boundY[i] = dis.readInt();
				boundWidth[i] = dis.readInt();
				// In the file, maxSpawned comes before maxAlive, which differs from the order of the
				// field declarations.
				boundHeight[i] = dis.readInt();
				maxSpawned[i] = dis.readInt();
				maxAlive[i] = dis.readInt();
				spawnDelay[i] = dis.readInt();
				// The starting alive count comes from the resource rather than zero, so a factory
				// reaches maxAlive sooner by that many tanks. Each must later be killed with a
				// matching factoryIndex to free the place.
				aliveCount[i] = dis.readInt();
				coolingDown[i] = false;
				factoryDestroyed[i] = false;
				spawnedCount[i] = 0;

			}

			// Gate table, stored as three runs of blockCount entries (all cells, then all
			// positions, then all types) rather than one record per gate.
			blockCount = dis.readInt();
			blockX = new int[blockCount];
			blockY = new int[blockCount];
			posX = new int[blockCount];
			posY = new int[blockCount];

			blockUsed = new boolean[blockCount];
			blockType = new byte[blockCount];
			for (i = 0; i < blockCount; i++) {
				blockX[i] = dis.readInt();
				blockY[i] = dis.readInt();
				blockUsed[i] = false;
			}
			for (i = 0; i < blockCount; i++) {

				posX[i] = dis.readInt();
				posY[i] = dis.readInt();

			}
			for (i = 0; i < blockCount; i++) {
				blockType[i] = (byte) dis.readInt();
			}

			// 跳过文件末尾两个未使用的值
			dis.readInt();
			dis.readInt();

		} catch (NullPointerException npe) {
			System.out.println("建筑文件存在空数据，加载建筑失败！");
		} catch (IOException ioe) {
			System.out.println("读取数据异常，加载建筑失败！");
		} finally {
			try {
				if (is != null) {
					dis.close();
					is.close();
				}
			} catch (IOException ioe) {
				System.out.println("数据输入流流异常关闭！");
			}
		}

		long endtime = System.currentTimeMillis();
		System.out.println("加载建筑用时：" + (endtime - begintime));
	}

	/**
	 * Each tank record is 13 ints: type, behavior, x, y, two unused values, four bounds,
	 * effectType, effectChance and factoryIndex. bulletPool and player must already be set
	 * before this runs, because every tank stores and targets them.
	 */
	private void loadEnemies(String tankFileName) {
		long begintime = System.currentTimeMillis();
		InputStream is = getClass().getResourceAsStream(tankFileName);
		DataInputStream dis = new DataInputStream(is);
		try {

			// enemyAlive is sized to match tanks, so the two arrays stay parallel for the depth
			// test in updateGame and renderWorld.
			tankCount = dis.readInt();

			tanks = new Tank[tankCount];
			enemyAlive = new boolean[tankCount];

			for (int i = 0; i < tankCount; i++) {
				tanks[i] = Tank.create((byte) dis.readInt());
				tanks[i].setBehavior((byte) dis.readInt());
				tanks[i].map = tileMap;
				// The resource gives the top-left corner. Adding half the width and the full
				// height gives the bottom-centre anchor the collision code uses: a 32 by 32 tank
				// read at (100, 200) is placed at (116, 232).
				tanks[i].setPosition(dis.readInt() + tanks[i].getWidth() / 2,
						dis.readInt() + tanks[i].getHeight());
				// 两个未使用的值
				dis.readInt();
				dis.readInt();

				tanks[i].setBounds(dis.readInt(), dis.readInt(), dis.readInt(),
						dis.readInt());

				tanks[i].effectType = (byte) dis.readInt();

				tanks[i].effectChance = dis.readInt();

				tanks[i].factoryIndex = dis.readInt();

				// Every enemy fires from the shared enemy pool and targets the player, so
				// initTankPools and the player setup must run before this method.
				tanks[i].bullets = bulletPool;
				tanks[i].addTarget(player);
			}

			// 路线格子，每行4个整数
			routeCount = dis.readInt();
			gridCells = new int[routeCount][4];
			for (int i = 0; i < gridCells.length; i++) {
				for (int j = 0; j < gridCells[i].length; j++) {
					gridCells[i][j] = dis.readInt();
				}
			}

			currentTank = 0;

		} catch (NullPointerException npe) {
			System.out.println("敌人Tank文件不存在，加载敌人Tank失败！");
		} catch (IOException ioe) {
			System.out.println("读取数据异常，加载敌人Tank失败！");
		} finally {
			try {
				if (is != null) {
					dis.close();
					is.close();
				}
			} catch (IOException ioe) {
				System.out.println("数据输入流流异常关闭！");
			}
		}

		long endtime = System.currentTimeMillis();
		System.out.println("加载敌人用时：" + (endtime - begintime));
	}

	/**
	 * 玩家子弹和敌方子弹的初始化
	 */
	private static void initTankPools(SpriteInfo spriteInfo) {
		if (bullets == null) {
			bullets = new Bullet[15];
			for (int i = 0; i < bullets.length; i++) {
				bullets[i] = Bullet.create(spriteInfo);
			}
		}

		if (bulletPool == null) {
			bulletPool = new Bullet[30];
			for (int i = 0; i < bulletPool.length; i++) {
				bulletPool[i] = Bullet.create(spriteInfo);
			}
		}
	}

	/**
	 * 加载特效图片并创建各组动画
	 */
	private void loadResources() {

		if (this.bulletEffect1Images == null) {

			bulletEffect1Images = DrawUtil.loadImages(bulletEffect1Paths);

		}
		if (this.bulletEffect2Images == null) {

			bulletEffect2Images = DrawUtil.loadImages(bullet2Paths);

		}
		if (this.bulletEffect3Images == null) {

			bulletEffect3Images = DrawUtil.loadImages(bulletEffect3Paths);
		}
		if (this.bulletEffect5Images == null) {

			bulletEffect5Images = DrawUtil.loadImages(bulletEffect5Paths);
		}
		if (this.tankDeadImages == null) {

			tankDeadImages = DrawUtil.loadImages(tankDeadPaths);
		}
		if (this.bulletImages == null) {

			bulletImages = DrawUtil.loadImages(constructionRuinPaths);
		}

		if (animSetP == null) {

			animSetP = new Animation[6];
			int[] aniCheck4 = { 0, 1, 2, 3 };
			for (int i = 0; i < animSetP.length; i++) {
				animSetP[i] = new Animation(aniCheck4, 100);
				animSetP[i].playing = false;

			}

		}
		if (barriers == null) {

			barriers = new Animation[6];
			int[] aniCheck3 = { 0, 1, 2 };
			for (int i = 0; i < barriers.length; i++) {
				barriers[i] = new Animation(aniCheck3, 60);
				barriers[i].playing = false;

			}
		}

		if (blastAnims == null) {

			blastAnims = new Animation[6];
			int[] bzCheck = { 0, 1, 2, };
			for (int i = 0; i < blastAnims.length; i++) {
				blastAnims[i] = new Animation(bzCheck, 60);
				blastAnims[i].playing = false;
			}
		}

		if (animSetS == null) {

			animSetS = new Animation[6];
			int[] iAnichcek = { 0, 1, 2, 3 };
			for (int i = 0; i < animSetS.length; i++) {
				animSetS[i] = new Animation(iAnichcek, 60);
				animSetS[i].playing = false;
			}
		}

		if (animSetT == null) {

			animSetT = new Animation[20];
			int[] iAnichcek = { 0, 1, 2, };
			for (int i = 0; i < animSetT.length; i++) {
				animSetT[i] = new Animation(iAnichcek, 80);
				animSetT[i].playing = false;
			}
		}
		if (animSetU == null) {

			animSetU = new Animation[6];
			// Frame 2 is listed twice, so it stays on screen two steps. The largest index, 4, fits
			// the five tankDead images.
			int[] aniCheck2 = { 0, 1, 2, 2, 3, 4 };
			for (int i = 0; i < animSetU.length; i++) {
				animSetU[i] = new Animation(aniCheck2, 80);
				animSetU[i].playing = false;
			}
		}

		if (animSetV == null) {

			animSetV = new Animation[6];
			// Indices reach 5 to cover all six ruin images.
			int[] aniCheck2 = { 0, 1, 2, 2, 3, 4,5 };
			for (int i = 0; i < animSetV.length; i++) {
				animSetV[i] = new Animation(aniCheck2, 80);
				animSetV[i].playing = false;
			}

		}

		// Each gate is placed at roughly the centre of the box that updateGame tests it with. Type
		// 0 is 32 by 19 from (0, 7), giving (16, 16); type 2 is 64 long, giving (32, 16); type 3
		// is 64 tall, giving (16, 32). Any other type keeps the animation's default position.
		if (electricSwitches == null) {

			electricSwitches = new Animation[blockCount];
			int[] aniCheck2 = { 0, 1 };
			for (int i = 0; i < blockCount; i++) {
				switch (blockType[i]) {
				case 0:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					electricSwitches[i].setPosition(posX[i] + 16, posY[i] + 16);
					break;
				case 1:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					electricSwitches[i].setPosition(posX[i] + 16, posY[i]+16);
					break;
				case 2:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					electricSwitches[i].setPosition(posX[i] + 32, posY[i] + 16);
					break;
				case 3:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					electricSwitches[i].setPosition(posX[i] + 16, posY[i] + 32);
					break;
				default:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					break;
				}
				electricSwitches[i].playing = true;
			}
		}
	}

	/**
	 * Only keeps the camera and enables the save prompt. Nothing is loaded until a start method
	 * enters a loading state, which replaces the camera with Camera.getInstance.
	 */
	public GameScene(Camera camera) {		
		this.camera = camera;
		payEnabled = true;

	}
	
	/**
	 * The player tank is created once and kept across games; clearUpgrades runs on every start.
	 */
	public final void startNewGame() {
		if (player == null){
			player = PlayerTank.create();
		}		
		
		player.clearUpgrades();
		// Stage 0 with LOADING2 (28) loads the tutorial map. setState ignores a request for the
		// current state, so calling this while already in state 28 does not restart loading.
		stage = 0;		
		previousState = 0;
		 setState((byte) 28);
	}

	/**
	 * Skips the tutorial: it clears upgrades and loads stage 1 through LOADING1 (21), the same
	 * path the tutorial's closing -6 key takes once isPaid allows it.
	 */
	public final void startEndless() {
		if (player == null) {
			player = PlayerTank.create();	
		}

		player.clearUpgrades();		
		previousState = 0;
		stage = 1;
		
		setState((byte) 21);
	}

	/**
	 * recordId is a RecordStore record id: 2, 3 and 4 hold the three slots, and any other id skips
	 * reading and just loads the current stage. The reads mirror saveGame's writes: upgrade bytes,
	 * exp, expGained, then a stage byte that saveGame already set to the next level. If the store
	 * or record is missing, the player and stage stay as they were, and state 21 loads whatever
	 * stage then holds.
	 */
	public final void loadGame(int recordId) {
		previousState = 0;
		if (recordId == 2 || recordId == 3 || recordId == 4) {
			RecordStore rs = null;
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
				if (rs != null) {
					// saveGame only adds or overwrites records, so ids run from 1 to the record
					// count and recordId exists exactly when the count reaches it.
					if (rs.getNumRecords() >= recordId) {
						bais = new ByteArrayInputStream(rs.getRecord(recordId));
						dis = new DataInputStream(bais);
						// 读取记录
						if (player == null)
							player = PlayerTank.create();
						// Fills upgradeLevels with as many bytes as it holds, matching the
						// dos.write of the same array in saveGame.
						dis.read(player.upgradeLevels);
						player.exp = dis.readInt();
						player.expGained= dis.readInt();
						stage = dis.readByte();
						System.out.println("读取记录：");
						for (int i = 0; i < player.upgradeLevels.length; i++) {
							System.out.print(player.upgradeLevels[i] + " ");
						}
						System.out.println();
						System.out.println(player.exp);
						System.out.println(player.expGained);
						System.out.println(stage);
					}

				}
			} catch (RecordStoreFullException rsfe) {
				System.out.println("存储空间已满！");

			} catch (RecordStoreNotFoundException rsnve) {
				System.out.println("记录不存在！");

			} catch (RecordStoreException rse) {
				System.out.println("记录读取过程出错！");

			} catch (IOException ioe) {
				System.out.println("数据流读取出错ddddddddddd！");

			} finally {
				if (rs != null) {
					try {

						rs.closeRecordStore();

					} catch (RecordStoreNotOpenException rse) {
						System.out.println("记录不存在！");

					} catch (RecordStoreException rse) {
						System.out.println("记录关闭失败！");

					}
				}

				try {
					if (dis != null) {
						dis.close();
					}
					if (bais != null) {
						bais.close();
					}
				} catch (IOException ioe) {
					System.out.println("数据流关闭出错！");
				}
			}
		}
		setState((byte) 21);
	}

   /**
     * 从存储记录中加载三个存档的存档情况。
     */
    public static void loadSlots() {
        // Flags are cleared first, so a missing store or record leaves all three slots marked
        // unused. Being static, this can run before any level is loaded.
        flags[0]=false;
        flags[1]=false;
        flags[2]=false;
        RecordStore rs = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
            if (rs != null && rs.getNumRecords() > 0) {
                System.out.println("读取存档使用情况！");
                bis = new ByteArrayInputStream(rs.getRecord(1));
                dis = new DataInputStream(bis);
                flags[0]=dis.readBoolean();
                flags[1]=dis.readBoolean();
                flags[2]=dis.readBoolean();
                System.out.println("存档使用情况："+flags[0]+" "+flags[1]+" "+flags[2]);
            }
            
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流读取出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
    }
    /**
     * 删除指定存档。
     * @param slot
     * 存档编号取值范围为0～2。该存档对应的使用标记将设为false。
     * 注意：存档删除后三个存档还在但其中有一个没使用。
     */
    public static void deleteSlot(int slot){
        if(slot!=0 && slot!=1 && slot!=2)
            return;        
        RecordStore rs = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
            // Only record 1 is rewritten. The slot's data record stays in place, and saveGame
            // reuses it by overwriting once its flag is clear.
            if(rs.getNumRecords() > 0){
                bos= new ByteArrayOutputStream();
                dos=new DataOutputStream(bos);
                for(int i=0;i<3;i++){
                    if(i==slot)
                          flags[i]=false;
                    dos.writeBoolean(flags[i]);
                }
                dos.flush();
                byte result[]=bos.toByteArray();
                rs.setRecord(1, result, 0, result.length);
                System.out.println("“删除”记录！");
                System.out.println("成功删除存档："+slot);
            }
        } catch (RecordStoreFullException ex) {
            System.out.println("存储空间已满！");
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流读取出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dos != null) {
                    dos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
    }
    /**
     * 存档
     * 数据保存次序：
     * 0.所有存档情况：boolean[3]
     * 1.升级等级数组
     * 2.经验值exp
     * 3.已累计获得的经验expGained
     * 4.下一关序号(不是当前关)  stage+1
     */
    private void saveGame(){
        RecordStore rs = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        int count;
        boolean saved=false;
        try {
            // 尝试打开记录，如果不存在则创建
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", true);
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            if((count=rs.getNumRecords())==0){
                dos.writeBoolean(false);
                dos.writeBoolean(false);
                dos.writeBoolean(false);
                dos.flush();
                byte result[]=bos.toByteArray();
                rs.addRecord(result, 0, result.length);
                System.out.println("新创建第一条记录！");
            }
            int recordCount=rs.getNumRecords();
            System.out.println("当前记录条数："+recordCount);
            //重新初始化流对象
            bos= null;
            dos=null;
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            
            // Fewer than four records means some slot record does not exist yet. Existing slot
            // records 2..recordCount are searched for one whose flag is clear: with three records
            // and flags {true, false, ...}, record 3 is overwritten as slot 1.
            if(recordCount<4){
                boolean flag=false;
                for(int i=2;i<=recordCount;i++){
                    if(flags[i-2])
                        continue;
                    //flag是个标志，起阻断的作用，只使用一个存档：最先发现空存档的那个
                    dos.write(player.upgradeLevels);
                    dos.writeInt(player.exp);
                    dos.writeInt(player.expGained);
                    // The stored stage is stage + 1, so loading resumes at the level after the one
                    // just won.
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    rs.setRecord(i, result, 0, result.length);
                    flag=true;
                    flags[i-2]=true;//将此存档标记为使用过
                    System.out.println("记录条数小于4，重新使用存档："+(i-2));
                    break;
                }
                //这个语句必须放在for循环的外边
                if(!flag){//已有存档，没有空存档
                    // addRecord gives the new record the id recordCount + 1, which is slot
                    // recordCount - 1. With two records, record 3 is added and flags[1] is set.
                    dos.write(player.upgradeLevels);
                    dos.writeInt(player.exp);
                    dos.writeInt(player.expGained);
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    rs.addRecord(result, 0, result.length);
                    flags[recordCount+1-2]=true;//将此存档标记为使用过
                    System.out.println("记录条数小于4，创建存档："+(recordCount+1-2));
                }
            }else if(recordCount==4){//存档满了
                if(flags[0] && flags[1] && flags[2]){//都使用了才提示先删除存档
                    System.out.println("存档空间已全部使用，请先删除存档！");
                    // The return still runs the finally block, which closes the store.
                    // confirmChoice keeps the value the caller set, and the save-choice screen
                    // takes over.
                    setState((byte) 29);
                    return;
                }else{//有未使用的存档，将数据保存到第一个未使用的存档里
                    dos.write(player.upgradeLevels);
                    dos.writeInt(player.exp);
                    dos.writeInt(player.expGained);
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    for(int i=0;i<3;i++){
                        if(!flags[i]){
                            rs.setRecord(i+2, result, 0, result.length);
                            flags[i]=true;
                            System.out.println("记录条数等于4，重新使用存档："+i);
                            break;
                        }
                    }
                }
            }
            //写入是否使用存档的数据
            bos= null;
            dos=null;
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            dos.writeBoolean(flags[0]);
            dos.writeBoolean(flags[1]);
            dos.writeBoolean(flags[2]);
            System.out.println("存档使用情况："+flags[0]+" "+flags[1]+" "+flags[2]);
            dos.flush();
            byte result[]=bos.toByteArray();
            rs.setRecord(1, result, 0, result.length);
            
            System.out.println("写入记录的数据：");
            for(int i=0;i<player.upgradeLevels.length;i++){
                System.out.print(player.upgradeLevels[i]+" ");
            }
            System.out.println();
            System.out.println(player.exp);
            System.out.println(player.expGained);
            System.out.println(stage+1);
            saved=true;
            System.out.println("成功保存游戏！");
        } catch (RecordStoreFullException ex) {
            System.out.println("存储空间已满！");
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流写入出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dos != null) {
                    dos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
        // Not reached after the full-slots return. A caught exception sets 0, so the prompt asks
        // again; only a saved game moves on.
        confirmChoice = (byte) (saved ? 2 : 0);
    }

	/** Advances the current scene state by one frame. */
	public final void update() {
		switch (this.state) {
		// Tutorial play (OPEN_SCENE), with its own collision pass instead of updateGame. Bullets
		// hit tanks only in step 2 and buildings only in step 4, enemy bullets are neither moved
		// nor tested, and factories do not spawn.
		case 20: {
			GameScene gs = this;
			Tank[] tanksArr = gs.tanks;
			Unit[] buildArr = gs.buildings;
			Vector effVec = gs.effects;
			// tutorialStep drives the play phases. Step 1 lasts at most 40 frames, or ends early
			// once the player's y drops below 0x168 (360). It then moves to step 2 and gives the
			// player state (byte) 0xF6, which is -10. In step 2 the frame ends as soon as
			// dialogIndex reaches 0 or less. dialogIndex is decremented every time an enemy tank
			// slot is cleared below.
			switch (tutorialStep) {
			case 1:
				phaseTimer++;
				if (phaseTimer > 40 || player.y < 0x168) {
					tutorialStep = 2;
					phaseTimer = 0;
					stepDialogShown = true;
					byte finalBehavior = (byte) 0xF6;
					player.setState(finalBehavior);
				}
				break;
			case 2:
				if (dialogIndex <= 0) {
					tutorialStep = 4;
					stepDialogShown = true;
					return;
				}
				break;
			}

			// A dead player is revived at the fixed tutorial spawn that state 28 also uses. With
			// respawnTimer at 0 the timer drops to -1 and the revival happens in the same call;
			// after gate contact has set it to 20, revival takes twenty calls.
			if (this.player.isDead()) {
				if (!this.respawnReady) {
					this.respawnTimer--;
					if (this.respawnTimer <= 0) {
						this.respawnTimer = 0;
						this.respawnReady = true;
					}
				}
				if (this.respawnReady) {
					this.player.reset();
					this.player.setPosition(0xBB, 0x1D8);
					this.player.setScreenPos(0x82, 0x114);
					this.camera.setView(this.player.x - this.player.screenX,
							this.player.y - this.player.screenY);
					this.player.setActive(true);
					this.respawnReady = false;
				}
			}
			for (int i = 0; i < effVec.size(); ++i) {
				final Effect eff = (Effect) effVec.elementAt(i);
				if (eff != null) {
					eff.update();
				}
			}
			// Types 0x15, 0x1F and 0x20 get fixed box sizes per direction, e.g. 0x15 is 43 by 24
			// for -4 and -3 but 33 by 35 for -2. Type 0x0B takes its sprite size. These boxes feed
			// the off-screen and bullet tests below.
			for (int i = 0; i < tanksArr.length; ++i) {
				if (tanksArr[i] != null) {
					switch (tanksArr[i].type) {
					case 0x0B:
						tanksArr[i].width = tanksArr[i].getWidth();
						tanksArr[i].height = tanksArr[i].getHeight();
						break;
					case 0x15:
						switch (tanksArr[i].direction) {
						case -4:
							tanksArr[i].width = 0x2B;
							tanksArr[i].height = 0x18;
							break;
						case -3:
							tanksArr[i].width = 0x2B;
							tanksArr[i].height = 0x18;
							break;
						case -2:
							tanksArr[i].width = 0x21;
							tanksArr[i].height = 0x23;
							break;
						case -1:
							tanksArr[i].width = 0x1D;
							tanksArr[i].height = 0x1E;
							break;
						}
						break;
					case 0x1F:
						switch (tanksArr[i].direction) {
						case -4:
							tanksArr[i].width = 0x2F;
							tanksArr[i].height = 0x18;
							break;
						case -3:
							tanksArr[i].width = 0x2F;
							tanksArr[i].height = 0x18;
							break;
						case -2:
							tanksArr[i].width = 0x20;
							tanksArr[i].height = 0x1D;
							break;
						case -1:
							tanksArr[i].width = 0x20;
							tanksArr[i].height = 0x1F;
							break;
						}
						break;
					case 0x20:
						switch (tanksArr[i].direction) {
						case -4:
							tanksArr[i].width = 0x2E;
							tanksArr[i].height = 0x17;
							break;
						case -3:
							tanksArr[i].width = 0x2F;
							tanksArr[i].height = 0x18;
							break;
						case -2:
							tanksArr[i].width = 0x20;
							tanksArr[i].height = 0x1E;
							break;
						case -1:
							tanksArr[i].width = 0x1E;
							tanksArr[i].height = 0x1F;
							break;
						}
						break;
					}
					tanksArr[i].tick();
				}
			}
			this.player.tick();
			for (int i = 0; i < this.buildings.length; ++i) {
				this.buildings[i].update();
			}
			for (int i = 0; i < GameScene.bullets.length; ++i) {
				GameScene.bullets[i].update();
			}
			for (int i = 0; i < tanksArr.length; ++i) {
				if (tanksArr[i] != null && !tanksArr[i].isDead()) {
					// Off-screen tanks are deactivated. Their box is converted to screen space by
					// subtracting the camera view. Buildings instead pass screenX/screenY as they stand,
					// with no camera offset.
					final boolean outside = this.isOffScreen(tanksArr[i].x
							- this.camera.viewX - tanksArr[i].width / 2,
							tanksArr[i].y - this.camera.viewY
									- tanksArr[i].height, tanksArr[i].width,
							tanksArr[i].height);
					if (outside) {
						tanksArr[i].setActive(false);
					} else {
						tanksArr[i].setActive(true);
					}
				}
			}
			for (int i = 0; i < buildArr.length; ++i) {
				final boolean outside = this.isOffScreen(buildArr[i].screenX,
						buildArr[i].screenY, buildArr[i].width, buildArr[i].height);
				if (outside) {
					buildArr[i].setActive(false);
				} else {
					buildArr[i].setActive(true);
				}
			}
			// Step 2 is the tank lesson. A killed tank leaves a null slot and lowers dialogIndex
			// without touching factory counts. The first hit on a type 0x15 tank switches to step
			// 3, using hitState as a one-time latch.
			if (tutorialStep == 2) {
				for (int i = 0; i < GameScene.bullets.length; ++i) {
					if (GameScene.bullets[i].active) {
						for (int k = 0; k < tanksArr.length; ++k) {
							if (tanksArr[k] != null
									&& GameScene.bullets[i].active
									&& tanksArr[k].active
									&& !tanksArr[k].isDead()) {
								final boolean hit = DrawUtil.rectsOverlap(
										GameScene.bullets[i].x,
										GameScene.bullets[i].y,
										GameScene.bullets[i].width,
										GameScene.bullets[i].height,
										tanksArr[k].x - tanksArr[k].width / 2,
										tanksArr[k].y - tanksArr[k].height,
										tanksArr[k].width, tanksArr[k].height);
								if (hit) {
									this.spawnBulletEffect(GameScene.bullets[i]);
									tanksArr[k]
											.takeDamage(this.player.computeDamage());
									if (this.hitState != 1
											&& tanksArr[k].type == 0x15) {
										tutorialStep = 0x03;
										this.hitState = 1;
										stepDialogShown = true;
									}
									if (tanksArr[k].isDead()) {
										// With boostActive set, experience is doubled by the
										// shift, e.g. strength 15 gives 30.
										if (this.player.boostActive) {
											this.player
													.addExp(tanksArr[k].expValue << 1);
										} else {
											this.player
													.addExp(tanksArr[k].expValue);
										}
										if (tanksArr[k].effectChance != 0) {
											this.spawnEffect(
													tanksArr[k].effectType,
													tanksArr[k].effectChance,
													tanksArr[k].x,
													tanksArr[k].y
															- tanksArr[k].height
															/ 2);
										}
										// A killed type 0x0B unit always gets effect type 1 at
										// chance 100 instead of the tank death animation.
										if (tanksArr[k].type == 0x0B) {
											this.spawnEffect((byte) 1, 100,
													tanksArr[k].x,
													tanksArr[k].y
															- tanksArr[k].height
															/ 2);
										} else {
											this.spawnEnemyEffect(tanksArr[k]);
										}
										tanksArr[k] = null;
										--this.dialogIndex;
									}
									GameScene.bullets[i].setActive(false);
								}
							}
						}
					}
				}
			}
			// Bullets are tested against buildings only in step 4. Only destructible buildings take
			// damage, but any building that a bullet overlaps still absorbs it.
			if (tutorialStep == 0x04) {
				for (int i = 0; i < buildArr.length; ++i) {
					// With tutorialStep fixed at 4 inside this block, phaseCheck is true and
					// params stays 0 for every building, so each active building that is still
					// standing is tested against every bullet.
					if (buildArr[i].active && buildArr[i].state != 4) {
						boolean phaseCheck = tutorialStep == 3
								|| !isSpecialBuilding(buildArr[i])
								&& !isProductionBuilding(buildArr[i])
								|| tutorialStep == 0x04;
						if (phaseCheck) {
							int params = 0;
							if (tutorialStep != 4
									&& isProductionBuilding(buildArr[i])) {
								params = 1;
							}
							if (params == 0) {
								for (int k = 0; k < GameScene.bullets.length; ++k) {
									if (GameScene.bullets[k].active) {
										final boolean hit = DrawUtil
												.rectsOverlap(
														GameScene.bullets[k].x,
														GameScene.bullets[k].y,
														GameScene.bullets[k].width,
														GameScene.bullets[k].height,
														buildArr[i].x,
														buildArr[i].y,
														buildArr[i].width,
														buildArr[i].height);
										if (hit) {
											this.spawnBulletEffect(GameScene.bullets[k]);
											if (buildArr[i].destructible) {
												buildArr[i]
														.takeDamage(this.player
																.computeDamage());
												if (buildArr[i].state == 4) {
													this.spawnUnitEffect(buildArr[i]);
													if (buildArr[i].effectChance != 0) {
														this.spawnEffect(
																buildArr[i].effectType,
																buildArr[i].effectChance,
																buildArr[i].x
																		+ buildArr[i].hitBox[0]
																		+ buildArr[i].hitBox[2]
																		/ 2,
																buildArr[i].y
																		+ buildArr[i].hitBox[1]
																		+ buildArr[i].hitBox[3]
																		/ 2);
													}
													--this.dialogCount;
													// Destroying a base ends the tutorial at step 5 once
													// it was the last factory. Otherwise the gate tied
													// to that cell opens and the step 4 dialog shows
													// again.
													if (isBaseBuilding(buildArr[i])) {
														this.destroyFactory(buildArr[i]);
														if (this
																.allSpawnersDestroyed()) {
															tutorialStep = 5;
															stepDialogShown = true;
															return;
														}
														this.destroyPowerPlant(buildArr[i]);
														tutorialStep = 0x04;
														stepDialogShown = true;
													}
												}
											}
											GameScene.bullets[k]
													.setActive(false);
										}
									}
								}
							}
						}
					}
				}
			}
			if (this.player.visible) {
				for (int i = 0; i < buildArr.length; ++i) {
					if (buildArr[i].active) {
						// Destroyed destructible buildings (state 4) stop blocking the player.
						// Other buildings always block.
						if (buildArr[i].destructible) {
							if (buildArr[i].state != 4) {
								this.enemyHitsUnit(this.player,
										buildArr[i]);
							}
						} else {
							this.enemyHitsUnit(this.player,
									buildArr[i]);
						}
					}
				}
			}
			// Player and tanks are pushed apart in both directions: first the player against each
			// tank, then each tank against the player. A type 0x0B unit is collected instead when
			// its centre point, in screen space, lies inside the player's box; only the first pass
			// awards exp, and it has already nulled the slot.
			if (this.player.visible) {
				for (int i = 0; i < tanksArr.length; ++i) {
					if (tanksArr[i] != null && tanksArr[i].active) {
						if (tanksArr[i].type == 0x0B) {
							final boolean intersects = DrawUtil.pointInRect(
									this.player.x - this.camera.viewX
											- this.player.width / 2,
									this.player.y - this.camera.viewY
											- this.player.height,
									this.player.width, this.player.height,
									tanksArr[i].x - this.camera.viewX,
									tanksArr[i].y - this.camera.viewY
											- tanksArr[i].height / 2, 0, 0);
							if (intersects) {
								this.spawnEffect((byte) 1, 100, tanksArr[i].x,
										tanksArr[i].y - tanksArr[i].height / 2);
								if (this.player.boostActive) {
									this.player.addExp(tanksArr[i].expValue << 1);
								} else {
									this.player.addExp(tanksArr[i].expValue);
								}
								tanksArr[i] = null;
								--this.dialogIndex;
							}
						} else {
							this.enemyHitsEnemy(this.player, tanksArr[i]);
						}
					}
				}
				for (int i = 0; i < tanksArr.length; ++i) {
					if (tanksArr[i] != null && tanksArr[i].active) {
						if (tanksArr[i].type == 0x0B) {
							final boolean intersects = DrawUtil.pointInRect(
									this.player.x - this.camera.viewX
											- this.player.width / 2,
									this.player.y - this.camera.viewY
											- this.player.height,
									this.player.width, this.player.height,
									tanksArr[i].x - this.camera.viewX,
									tanksArr[i].y - this.camera.viewY
											- tanksArr[i].height / 2, 0, 0);
							if (intersects) {
								this.spawnEffect((byte) 1, 100, tanksArr[i].x,
										tanksArr[i].y - tanksArr[i].height / 2);
								tanksArr[i] = null;
								--this.dialogIndex;
							}
						} else {
							this.enemyHitsEnemy(tanksArr[i], this.player);
						}
					}
				}
			}
			// drawBaseFirst is recomputed each frame from the player's overlap with standing
			// buildings; render reads it to draw the player before or after buildings.
			this.drawBaseFirst = false;
			for (int i = 0; i < buildArr.length; ++i) {
				if (buildArr[i].active && buildArr[i].state != 4
						&& !this.drawBaseFirst) {
					if (this.player.visible) {
						this.hitFlag = rectsOverlap(this.player.x
								- this.player.width / 2, this.player.y
								- this.player.height, this.player.width,
								this.player.height, buildArr[i].x,
								buildArr[i].y, buildArr[i].width,
								buildArr[i].height);
						if (this.hitFlag
								&& this.player.y <= buildArr[i].y
										+ buildArr[i].offsetX) {
							this.drawBaseFirst = true;
						}
					}
				}
			}
			this.updateAnimations();
			if (this.player.visible) {
				// In the tutorial, touching a closed gate costs health through selfDamage instead
				// of ending the level. If that leaves the player dead, the respawn block above
				// revives it twenty frames later.
				for (int i = 0; i < this.blockCount; ++i) {
					if (!this.blockUsed[i]) {
						this.hitFlag = DrawUtil.rectsOverlap(this.posX[i],
								this.posY[i] + 7,
								this.electricSwitches[i].width,
								this.electricSwitches[i].height, this.player.x
										- this.player.width / 2, this.player.y
										- this.player.height, this.player.width,
								this.player.height);
						if (this.hitFlag) {
							this.player.selfDamage();
							this.spawnEnemyEffect(this.player);
							this.respawnTimer = 20;
							this.respawnReady = false;
						}
					}
				}
			}
			this.tileMap.updateViewport();
			return;
		}
		// LOADING1 splits a level load over five calls: release and portraits, result images and
		// camera, map and units, animations and HUD images, then minimap sizing. Each branch
		// raises loadStep to its multiple of 20 so the next call runs the next branch.
		case 21: {
			if (loadProgress <= 100) {
				GameScene gs = this;
				if (loadStep < 20) {
					gs.memTotal = Runtime.getRuntime().totalMemory();
					System.out.println("\u603b\u5185\u5b58\uff1a" + gs.memTotal);
					gs.lastTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u5f00\u59cb\u52a0\u8f7d\u524d\u53ef\u7528\u5185\u5b58\uff1a" + gs.lastTime);
					System.out.println("\u5f00\u59cb\u52a0\u8f7d\u524d\u4ee5\u8017\u8d39\u5185\u5b58\uff1a" + (gs.memTotal - gs.lastTime) / 1024L + " K");
					// releaseResources also nulls camera, so the next branch fetches
					// Camera.getInstance before anything uses it. player must already exist for
					// the reset that follows.
					gs.releaseResources();
					gs.player.reset();
					gs.dialogParts = new Image[3];
					try {
						if (gs.dialogParts[0] == null) {
							gs.dialogParts[0] = Image
									.createImage("/ui/renTou_boy1.png");
						}
						if (gs.dialogParts[1] == null) {
							gs.dialogParts[1] = Image
									.createImage("/ui/renTou_boy2.png");
						}
						if (gs.dialogParts[2] == null) {
							gs.dialogParts[2] = Image
									.createImage("/ui/renTou_girl.png");
						}
					} catch (IOException ex) {
						System.out.println("\u52a0\u8f7d\u5bf9\u8bdd\u4eba\u7269\u5934\u50cf\u51fa\u9519");
					}
					gs.loadStep = 20;
				} else if (gs.loadStep < 40) {
					gs.gameOverImages = DrawUtil.loadImages(gs.gameOverPaths);
					gs.playerWinImages = DrawUtil.loadImages(gs.playerWinPaths);
					// Both result animations share the five-entry frame list, which matches the
					// five game-over and five win images. They start stopped. State 31 starts
					// gameOverAnim playing.
					int[] frames = new int[] { 0, 1, 2, 3, 4 };
					gs.gameOverAnim = new Animation(frames, 100);
					gs.gameOverAnim.playing = false;
					gs.winAnim = new Animation(frames, 100);
					gs.winAnim.playing = false;
					gs.cannonTipImages = DrawUtil.loadImages(gs.cannonTipPaths);
					gs.paused = false;
					gs.subState = 0;
					gs.camera = Camera.getInstance();
					gs.camera.setClip(0, 0, 0xF0, 0x119);
					gs.loadStep = 40;
				} else if (gs.loadStep < 60) {
					// Stages 1 to 5 share mp0.png and pass 40, 40 to TileMap, while 6 to 9 have
					// their own images and pass 0x20, 0x20. A stage outside 1 to 9 matches no case
					// and loads no map or units.
					switch (gs.stage) {
					case 1: {
						// The order inside each case matters. The map links to the camera, the
						// pools are built from the map, and the player is bound before
						// loadEnemies, because each enemy stores bulletPool and targets player.
						// The view is the player's world position minus its screen position: level
						// 1 gives (767 - 102, 1104 - 192) = (665, 912).
						gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp1.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x2FF, 0x450);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x66, 0xC0);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk1.etk");
						gs.loadBuildings("/stage/csn1.csn");
						break;
					}
					case 2: {
						gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp2.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x3B8, 0x378);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x87, 0xC0);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk2.etk");
						gs.loadBuildings("/stage/csn2.csn");
						break;
					}
					case 3: {
						gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp3.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0xA4, 0x37E);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x75, 0xDA);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk3.etk");
						gs.loadBuildings("/stage/csn3.csn");
						break;
					}
					case 4: {
						gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp4.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x47E, 0x120);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x99, 0xC0);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk4.etk");
						gs.loadBuildings("/stage/csn4.csn");
						break;
					}
					case 5: {
						gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp5.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x549, 0x4B3);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x8C, 0xCF);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk5.etk");
						gs.loadBuildings("/stage/csn5.csn");
						break;
					}
					case 6: {
						gs.tileMap = new TileMap("/stage/mp6.png", 0x20, 0x20,
								"/stage/mp6.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x230, 0x2EC);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x78, 0x106);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk6.etk");
						gs.loadBuildings("/stage/csn6.csn");
						break;
					}
					case 7: {
						gs.tileMap = new TileMap("/stage/mp7.png", 0x20, 0x20,
								"/stage/mp7.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x60, 0x60);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x60, 0x60);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk7.etk");
						gs.loadBuildings("/stage/csn7.csn");
						break;
					}
					case 8: {
						gs.tileMap = new TileMap("/stage/mp8.png", 0x20, 0x20,
								"/stage/mp8.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x320, 0x320);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x60, 0xA0);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk8.etk");
						gs.loadBuildings("/stage/csn8.csn");
						break;
					}
					case 9: {
						gs.tileMap = new TileMap("/stage/mp9.png", 0x20, 0x20,
								"/stage/mp9.mp");
						gs.tileMap.map = gs.camera;
						initTankPools(gs.tileMap);
						gs.player.map = gs.tileMap;
						gs.player.setPosition(0x1E0, 0x310);
						gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
						gs.player.setCamera(gs.camera);
						gs.player.bullets = GameScene.bullets;
						gs.player.setScreenPos(0x60, 0xA2);
						gs.camera.setWorld(gs.tileMap);
						gs.camera.setView(gs.player.x - gs.player.screenX,
								gs.player.y - gs.player.screenY);
						gs.loadEnemies("/stage/etk9.etk");
						gs.loadBuildings("/stage/csn9.csn");
						break;
					}
					}
					gs.loadStep = 60;
				} else if (gs.loadStep < 80) {
					// One player tick and a viewport and camera update prepare the scene before
					// the first played frame. loadResources depends on the gate table read by
					// loadBuildings in the previous branch.
					gs.player.tick();
					gs.tileMap.updateViewport();
					gs.camera.update();
					gs.loadResources();
					gs.effects = new Vector();
					try {
						if (gs.gameUiImage == null) {
							gs.gameUiImage = Image
									.createImage("/ui/gameUI.png");
						}
						if (gs.bulletNumTipImage == null) {
							gs.bulletNumTipImage = Image
									.createImage("/ui/bulletNumTip.png");
						}
						if (gs.alertIcon == null) {
							gs.alertIcon = Image.createImage("/ui/resetBulletStateTip.png");
						}
						if (gs.missileImage == null) {
							gs.missileImage = Image.createImage("/ui/translucentBg.png");
						}
					} catch (IOException ex2) {
						System.out.println("GameUI image load failed!");
					}
					if (gs.hpTipImages == null) {
						gs.hpTipImages = DrawUtil.loadImages(gs.hpTipPaths);
					}
					if (gs.dialogFrames == null) {
						gs.dialogFrames = DrawUtil.loadImages(gs.digitPaths);
					}
					if (gs.backgroundImage == null) {
						try {
							gs.backgroundImage = Image
									.createImage("/ui/play_dialog.png");
						} catch (IOException ex3) {
							ex3.printStackTrace();
						}
					}
					if (gs.bannerImages == null) {
						gs.bannerImages = new Image[2];
						try {
							gs.bannerImages[0] = Image
									.createImage("/ui/key5_1.png");
							gs.bannerImages[1] = Image
									.createImage("/ui/key5_2.png");
						} catch (IOException ex4) {
							ex4.printStackTrace();
						}
					}
					// With assetsLoaded set, state 22 opens in intro-dialog mode and play waits
					// until the dialog is dismissed.
					gs.assetsLoaded = true;
					gs.loadStep = 80;
				} else if (gs.loadStep < 100) {
					// The minimap scale is 160 divided by the map's columns (or rows) using
					// integer division. For 40 columns, scale is 4 and mapOffsetX is 160, so mapWidth
					// is (240 - 160) / 2 = 40. With 40 rows, mapHeight is (320 - 160) / 2 - 20
					// = 60. A zero divisor throws ArithmeticException, and more than 160 columns
					// gives scale 0.
					gs.screenX = 160;
					if (gs.tileMap.x >= gs.tileMap.y) {
						gs.scale = gs.screenX / gs.tileMap.columns;
					} else {
						gs.scale = gs.screenX / gs.tileMap.rows;
					}
					gs.mapOffsetX = gs.scale * gs.tileMap.columns;
					gs.mapOffsetY = gs.scale * gs.tileMap.rows;
					gs.mapWidth = (0xF0 - gs.mapOffsetX) / 2;
					gs.mapHeight = (0x140 - gs.mapOffsetY) / 2;
					gs.mapHeight -= 20;
					gs.elapsedTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u52a0\u8f7d\u5b8c\u6210\u65f6\u53ef\u7528\u5185\u5b58\uff1a" + gs.elapsedTime);
					System.gc();
					long gcTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u52a0\u8f7d\u5b8c\u6210\u540e\uff0c\u6e05\u7406\u5783\u573e\u540e\u53ef\u7528\u5185\u5b58\uff1a" + gcTime);
					System.out.println("\u672c\u5173\u5361\u8d44\u6e90\u8017\u8d39\u5185\u5b58\uff1a" + (gs.lastTime - gcTime) / 1024L + " K");
					gs.loadStep = 100;
				}
				// The bar trails the finished work: it rises by 0..19 per call and is cut back to
				// loadStep. At loadStep 40 with progress 35, a roll of 12 gives 47, cut to 40.
				// After the last branch it keeps rising over further calls until it reaches 100.
				if (loadProgress <= loadStep) {
					loadProgress += DrawUtil.nextNonNegative() % 20;
					if (loadProgress > loadStep) {
						loadProgress = loadStep;
					}
				}
			}
			// Picks the first speaker's portrait for each stage, matching the even-line choice
			// that onKeyDown makes for the same stage.
			if (loadProgress >= 100) {
				switch (stage) {
				case 1:
					this.animFrame = 0;
					break;
				case 2:
					this.animFrame = 2;
					break;
				case 3:
					this.animFrame = 0;
					break;
				case 4:
					this.animFrame = 1;
					break;
				case 5:
					this.animFrame = 1;
					break;
				}
				this.setState((byte) 22);
				return;
			}
			break;
		}
		// While assetsLoaded is true the intro dialog is up and play is frozen. blinkFrame and
		// blinkTimer then flip the banner frame every second call. updateGame runs only once the
		// dialog has been dismissed.
		case 22: {
			if (!this.assetsLoaded) {
				this.updateGame();
				return;
			}
			++this.blinkFrame;
			if (this.blinkFrame % 2 == 0) {
				++this.blinkTimer;
				if (this.blinkTimer > 1) {
					this.blinkTimer = 0;
					return;
				}
			}
			break;
		}
		case 24: {
			// Each payment flag calls SmsPayCanvas.startPayment with its own code and then reads
			// isPaid for that code; noFunds is cleared when isPaid for "02" reports false.
			if (noFunds) {
				SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.screen,
						"109", "004", "02", "000", "2");
				boolean flag = SmsPayCanvas.isPaid("02", "2");
				if (!flag) {
					noFunds = false;
				}
			}

			if (notEnoughPoints) {
				SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.screen,
						"109", "004", "03", "000", "2");
				boolean flag = SmsPayCanvas.isPaid("03", "2");
				// With "03" paid and expGained below 2000, 2000 is added and the stored payment is
				// deleted: 500 becomes 2500.
				if (flag) {
					if (this.player.expGained < 2000) {
						this.player.expGained += 2000;
						notEnoughPoints = false;
						SmsPayCanvas.deleteStore("03");
					}
				} else {
					notEnoughPoints = false;
				}
			}

			// confirmChoice 2 means saving is settled. With continue chosen, a won level advances
			// stage and LOADING1 loads it; otherwise the scene shuts down.
			if (confirmChoice == 2) {
				if (confirmed) {
					if (subState == 2) {
						++stage;
					}
					setState((byte) 21);
				} else {
					shutdown();
				}
				return;
			}
			break;
		}
		// updateGame keeps running under the result animation, so effects and bullets finish
		// moving, but with subState no longer IDLE nothing takes damage. After 40 frames a defeat
		// shuts down; a win before stage 5 opens the skill menu (24), and from stage 5 on the
		// ending (30).
		case 26: {
			this.updateGame();
			GameScene gs = this;
			if (this.subState == 1) {
				gs.gameOverAnim.advance(gs.gameOverImages);
				++this.animTimer;
				if (this.animTimer >= 40) {
					this.shutdown();
				}
			} else if (this.subState == 2) {
				gs.winAnim.advance(gs.playerWinImages);
				++this.animTimer;
				if (this.animTimer >= 40) {
					byte backState;
					if (gs.stage < 5) {
						backState = 24;
						gs.setState(backState);
					} else {
						backState = 0x1E;
						gs.setState(backState);
					}
				}
			}
			return;
		}
		case 27: {
			return;
		}
		// LOADING2 loads the tutorial map in the same five-branch pattern, with minimap sizing in
		// its last branch, then enters state 20.
		case 28: {
			if (loadProgress <= 100) {
				GameScene gs = this;
				if (loadStep < 20) {
					gs.releaseResources();
					gs.loadStep = 20;
				} else if (gs.loadStep < 40) {
					gs.player.reset();
					gs.loadStep = 40;
				} else if (gs.loadStep < 60) {
					gs.cannonTipImages = DrawUtil.loadImages(gs.cannonTipPaths);
					gs.paused = false;
					gs.subState = 0;
					gs.camera = Camera.getInstance();
					gs.camera.setClip(0, 0, 0xF0, 0x119);
					gs.tileMap = new TileMap("/stage/mp0.png", 40, 40,
							"/stage/mp0.mp");
					gs.tileMap.map = gs.camera;
					initTankPools(gs.tileMap);
					gs.loadStep = 60;
				} else if (gs.loadStep < 80) {
					gs.player.map = gs.tileMap;
					gs.player.setPosition(0xBB, 0x1D8);
					gs.player.setBounds(0, 0, gs.tileMap.x, gs.tileMap.y);
					gs.player.setCamera(gs.camera);
					gs.player.bullets = GameScene.bullets;
					gs.player.setScreenPos(0x82, 0x114);
					// Everything here mirrors a numbered level except the fixed tutorial spawn and
					// this behavior value, which the other loading path does not set.
					gs.player.setBehavior((byte) 10);
					gs.camera.setWorld(gs.tileMap);
					gs.camera.setView(gs.player.x - gs.player.screenX,
							gs.player.y - gs.player.screenY);
					gs.loadEnemies("/stage/etk0.etk");
					gs.loadBuildings("/stage/csn0.csn");
					gs.player.tick();
					gs.tileMap.updateViewport();
					gs.camera.update();
					gs.loadResources();
					gs.loadStep = 80;
				} else if (gs.loadStep < 100) {
					gs.effects = new Vector();
					try {
						if (gs.gameUiImage == null) {
							gs.gameUiImage = Image
									.createImage("/ui/gameUI.png");
						}
						if (gs.bulletNumTipImage == null) {
							gs.bulletNumTipImage = Image
									.createImage("/ui/bulletNumTip.png");
						}
						if (gs.alertIcon == null) {
							gs.alertIcon = Image.createImage("/ui/resetBulletStateTip.png");
						}
					} catch (IOException ex5) {
						System.out.println("GameUI image load failed!");
					}
					if (gs.hpTipImages == null) {
						gs.hpTipImages = DrawUtil.loadImages(gs.hpTipPaths);
					}
					if (gs.dialogFrames == null) {
						gs.dialogFrames = DrawUtil.loadImages(gs.digitPaths);
					}
					System.gc();
					// The scale base here is 200 instead of 160. For 40 columns this gives scale 5,
					// mapOffsetX 200 and mapWidth 20.
					gs.screenX = 200;
					if (gs.tileMap.x >= gs.tileMap.y) {
						gs.scale = gs.screenX / gs.tileMap.columns;
					} else {
						gs.scale = gs.screenX / gs.tileMap.rows;
					}
					gs.mapOffsetX = gs.scale * gs.tileMap.columns;
					gs.mapOffsetY = gs.scale * gs.tileMap.rows;
					gs.mapWidth = (0xF0 - gs.mapOffsetX) / 2;
					gs.mapHeight = (0x140 - gs.mapOffsetY) / 2;
					gs.mapHeight -= 20;
					gs.loadStep = 100;
				}
				if (loadProgress <= loadStep) {
					loadProgress += DrawUtil.nextNonNegative() % 20;
					if (loadProgress > loadStep) {
						loadProgress = loadStep;
					}
				}
			}
			if (loadProgress >= 100) {
				this.setState((byte) 20);
				return;
			}
			break;
		}
		// introState counts ending frames; after 40 the scene shuts down. onKeyDown has no case
		// for this state, so keys do nothing here.
		case 30: {
			this.introState++;
			if (this.introState >= 40) {
				this.shutdown();
			}
			break;
		}
		// Entered from updateGame eleven frames after the player dies. If isPaid for "01" is true,
		// the player is revived at its saved previous position and play resumes; otherwise the
		// defeat animation starts in RESULT.
		case 31: {
			SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.screen, "109",
					"004", "01", "000", "2");
			boolean isPay = SmsPayCanvas.isPaid("01", "2");
			System.out.println("isPay:   " + isPay);
			if (isPay) {
				SmsPayCanvas.deleteStore("01");
			}
			if (isPay) {
				this.player.reset();
				this.player.setPosition(this.player.prevX, this.player.prevY);
				this.player.setScreenPos(this.player.prevScreenX,
						this.player.prevScreenY);
				this.camera.setView(this.player.x - this.player.screenX,
						this.player.y - this.player.screenY);
				this.player.setActive(true);
				this.subState = 0;
				// state is written directly rather than through setState, so previousState keeps
				// its value and neither PLAYING's entry setup nor any release step runs.
				this.state = 22;
			} else {
				this.subState = 1;
				this.gameOverAnim.playing = true;
				this.setState((byte) 26);
			}
			break;
		}
		}
	}

    /**
     * 每帧更新战斗场景
     */
    private void updateGame() {

        if (paused) { // 暂停状态不更新
            return;
        }

        if (subState == IDLE) {
            if (player.isDead()) { // 主坦克死亡后稍等片刻再切换状态
                idleTimer++;
                if (idleTimer > 10) {
                    idleTimer = 0;
                    setState((byte) 31);
                }
            }
        }

        // 更新特效
        for (int i = 0; i < effects.size(); ++i) {
            Effect effect = null;
            if ((effect = (Effect) effects.elementAt(i)) != null) {
                effect.update();
            }
        }

        // 敌方坦克 AI
        for (int i = 0; i < tanks.length; ++i) {
            if (tanks[i] != null) {
                tanks[i].tick();
            }
        }

        player.tick();

        // 建筑物
        for (int i = 0; i < buildings.length; ++i) {
            buildings[i].update();
        }
        // 玩家子弹
        for (int i = 0; i < bullets.length; ++i) {
            bullets[i].update();
        }
        // 敌方子弹
        for (int i = 0; i < bulletPool.length; ++i) {
            bulletPool[i].update();
        }
        // 敌方坦克是否在屏幕内
        for (int i = 0; i < tanks.length; ++i) {
            if (tanks[i] != null && !tanks[i].isDead()) {
                boolean isOut = false;
                isOut = isOffScreen(
                        tanks[i].x - camera.viewX - tanks[i].width / 2,
                        tanks[i].y - camera.viewY - tanks[i].height,
                        tanks[i].width, tanks[i].height);
                if (isOut) { // 出界
                    tanks[i].setVisible(false);
                } else { // 没出界
                    tanks[i].setVisible(true);
                }

            }
        }
        // 建筑物是否在屏幕内
        for (int i = 0; i < buildings.length; ++i) {
            boolean isOut = false;
            isOut = isOffScreen(buildings[i].screenX, buildings[i].screenY,
                    buildings[i].width, buildings[i].height);
            if (isOut) { // 出界
                buildings[i].setVisible(false);
            } else { // 没出界
                buildings[i].setVisible(true);
            }
        }

        // The damage checks below run only while IDLE. Enemy bullets against buildings, bullet
        // retirement, body pushes, gates and spawning run in every subState, as long as the scene
        // is not paused.
        if (subState == IDLE) {
            // /////////////////////////////////
            // 玩家子弹是否打到地图上的建筑物上
            // /////////////////////////////////
            for (int i = 0; i < buildings.length; ++i) {
                if (!buildings[i].visible) {
                    continue;
                }
                if (buildings[i].state != 4) { // 建筑物不是废墟（注：废墟不会被击中）
                    if (buildings[i].type != 53 && buildings[i].type != 52) { // 类型 52、53 的建筑不参与子弹碰撞
                        for (int s = 0; s < bullets.length; ++s) {
                            if (bullets[s].visible) {
                                boolean isHit = false;
                                if (isHit = bulletHitsUnit(bullets[s], buildings[i])) {
                                    spawnBulletEffect(bullets[s]);
                                    if (buildings[i].destructible) {
                                        buildings[i].takeDamage(player.computeDamage());
                                        if (buildings[i].state == 4) { // 建筑物被摧毁
                                            spawnUnitEffect(buildings[i]);
                                            camera.shake(6, 2, 2);
                                            // 产生一些爆炸效果
                                            if (buildings[i].effectChance != 0) {
                                                spawnEffect(buildings[i].effectType,
                                                        buildings[i].effectChance,
                                                        (buildings[i].x
                                                                + buildings[i].hitBox[0] + (buildings[i].hitBox[2] / 2)),
                                                        (buildings[i].y
                                                                + buildings[i].hitBox[1] + (buildings[i].hitBox[3] / 2)));
                                            }
                                            // A base closes its factory and a type 31 to 34
                                            // building opens its gate; the two type ranges do not
                                            // overlap, so at most one branch runs.
                                            if (isBaseBuilding(buildings[i])) {
                                                destroyFactory(buildings[i]);
                                            } else if (isSpecialBuilding(buildings[i])) {
                                                destroyPowerPlant(buildings[i]);
                                            }
                                        }
                                    }
                                    bullets[s].setVisible(false); // 子弹打到建筑物上了
                                }
                            }
                        }
                    }
                }
            }

            // ///////////////////////////////////////////////
            // 玩家子弹是否打到敌人（同时将打死的敌人清空）
            // ///////////////////////////////////////////////
            for (int i = 0; i < bullets.length; ++i) {
                if (bullets[i].visible) {
                    for (int s = 0; s < tanks.length; ++s) {
                        if (tanks[s] != null && bullets[i].visible && tanks[s].active) {
                            if (tanks[s].isDead()) { // 已死亡的敌人不继续进行碰撞检测
                                continue;
                            }
                            boolean isHit = false;
                            if (isHit = DrawUtil.rectsOverlap(bullets[i].x, bullets[i].y, bullets[i].width,
                                    bullets[i].height, (tanks[s].x - tanks[s].width / 2),
                                    (tanks[s].y - tanks[s].height),
                                    tanks[s].width, tanks[s].height)) {
                                spawnBulletEffect(bullets[i]);
                                // Damage comes from the player's computeDamage, so upgrades change
                                // it, and the hit bullet is hidden whether or not the tank dies.
                                tanks[s].takeDamage(player.computeDamage());
                                if (tanks[s].isDead()) { // 敌人被打死了
                                    if (player.boostActive) { // 经验双倍
                                        player.addExp(tanks[s].expValue << 1);
                                    } else {
                                        player.addExp(tanks[s].expValue);
                                    }
                                    if (tanks[s].type == 11) {
                                        spawnEffect((byte) 1, 100,
                                                tanks[s].x, tanks[s].y - tanks[s].height / 2);
                                    } else {
                                        spawnEnemyEffect(tanks[s]);
                                    }
                                    // 兵工厂存活数减一并进入刷兵冷却
                                    aliveCount[tanks[s].factoryIndex]--;
                                    // Tanks from the tank resource carry the factoryIndex read
                                    // there, so every tank that can be killed needs a valid
                                    // factory number or this indexing throws.
                                    coolingDown[tanks[s].factoryIndex] = true;
                                    tanks[s] = null;
                                }
                                bullets[i].setVisible(false); // 子弹打到敌人了
                            }
                        }
                    }
                }
            }

            // ///////////////////////////////
            // 玩家子弹是否打到形状块上
            // ///////////////////////////////
            if (player.active) { // 玩家主坦克是有效的
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].visible) { // 要处理的子弹还没被消除
                        // Closed gates stop player bullets of every type without taking damage.
                        // Boxes are 32 or 64 long and 19 thick, inset 7 pixels across the thin
                        // side from posX or posY.
                        for (int s = 0; s < blockCount; ++s) {
                            if (!blockUsed[s]) { // 形状块还没被用过
                                switch (blockType[s]) {
                                    case 0:
                                        boolean isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width, bullets[i].height,
                                                posX[s], posY[s] + 7,
                                                32, 19)) {
                                            bullets[i].setVisible(false);
                                            spawnBulletEffect(bullets[i]);
                                        }
                                        break;
                                    case 1:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width, bullets[i].height,
                                                posX[s] + 7, posY[s],
                                                19, 32)) {
                                            bullets[i].setVisible(false);
                                            spawnBulletEffect(bullets[i]);
                                        }
                                        break;
                                    case 2:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width,bullets[i].height,
                                                posX[s], posY[s] + 7, 64, 19)) {
                                            bullets[i].setVisible(false);
                                            spawnBulletEffect(bullets[i]);
                                        }
                                        break;
                                    case 3:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width, bullets[i].height,
                                                posX[s] + 7, posY[s], 19, 64)) {
                                            bullets[i].setVisible(false);
                                            spawnBulletEffect(bullets[i]);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }

            //////////////////////////////////////////////
            // 敌方发射的子弹是否打到了玩家
            //////////////////////////////////////////////
            if (player.active) {
                for (int i = 0; i < bulletPool.length; ++i) {
                    boolean isHit = false;
                    if (bulletPool[i].visible) {
                        if (isHit = DrawUtil.rectsOverlap(
                                bulletPool[i].x, bulletPool[i].y, bulletPool[i].width, bulletPool[i].height,
                                (player.x - player.width / 2), (player.y - player.height),
                                player.width, player.height)) {
                            // A hit on a dead or invincible player still hides the bullet and
                            // plays its hit effect. The damage comes from the bullet's owner, so
                            // each enemy's computeDamage sets what its shots do.
                            if (!player.isDead()) {
                                if (!player.isInvincible()) {
                                    player.takeDamage(bulletPool[i].owner.computeDamage());
                                    if (player.isDead()) { // 玩家被打死了
                                        spawnEnemyEffect(player);
                                    }
                                }
                            }
                            bulletPool[i].setVisible(false);
                            spawnBulletEffect(bulletPool[i]);
                        }
                    }
                }
            }


        }

        // 敌方的子弹是否打到地图上的建筑物上
        for (int i = 0; i < bulletPool.length; ++i) {
            if (bulletPool[i].visible) {
                for (int s = 0; s < buildings.length; ++s) {
                    if (!buildings[s].visible) {
                        continue;
                    }
                    if (buildings[s].state != 4) { // 建筑物不是废墟（注：废墟不会被击中）
                        boolean isHit = false;
                        if (isHit = bulletHitsUnit(bulletPool[i], buildings[s])) {
                            bulletPool[i].setVisible(false);
                            spawnBigBulletEffect(bulletPool[i]);
                        }
                    }
                }
            }
        }

        // /////////////////////////////////
        // 玩家子弹出界
        // /////////////////////////////////
        for (int i = 0; i < bullets.length; ++i) {
            if (bullets[i].visible) {
                if (bullets[i].hit) {
                    spawnBigBulletEffect(bullets[i]);
                    bullets[i].setVisible(false);
                }
            }
        }
        // /////////////////////////////////
        // 敌人子弹出界
        // /////////////////////////////////
        for (int i = 0; i < bulletPool.length; ++i) {
            if (bulletPool[i].visible) {
                if (bulletPool[i].hit) {
                    spawnBigBulletEffect(bulletPool[i]);
                    bulletPool[i].setVisible(false);
                }
            }
        }

        // /////////////////////////////////
        // 玩家主坦克与建筑物的碰撞
        // /////////////////////////////////
        if (player.active) {
            for (int i = 0; i < buildings.length; ++i) {
                if (buildings[i].state != 4 && buildings[i].visible) {
                    enemyHitsUnit(player, buildings[i]);
                }
            }
        }

        // /////////////////////////////////
        // 敌方坦克与建筑物的碰撞
        // /////////////////////////////////
        for (int i = 0; i < tanks.length; ++i) {
            if (tanks[i] != null) {
                for (int s = 0; s < buildings.length; ++s) {
                    if (buildings[s].state != 4) {
                        enemyHitsUnit(tanks[i],
                                buildings[s]);
                    }
                }
            }
        }

        // ////////////////////////////
        // 判断坦克是否位于建筑后方（决定绘制的先后）
        // ////////////////////////////
        drawBaseFirst = false;
        // enemyAlive is cleared for every slot and then set for tanks behind a standing building.
        // renderWorld draws marked tanks before buildings and the others after.
        for (int i = 0; i < tanks.length; ++i) {
            enemyAlive[i] = false;
        }
        // A tank counts as behind a building when its box overlaps that live building and its
        // bottom y is at or above the building's y plus offsetX.
        for (int i = 0; i < buildings.length; ++i) {
            if (buildings[i].state != 4) { // 没被摧毁才判断
                // 主坦克
                if (drawBaseFirst == false) {
                    if (player.active) {
                        hitFlag = rectsOverlap((player.x - player.width / 2),
                                (player.y - player.height), player.width,
                                player.height, buildings[i].x, buildings[i].y,
                                buildings[i].width, buildings[i].height);
                        if (hitFlag) { // Tank进入区域就行
                            if (player.y <= buildings[i].y + buildings[i].offsetX) {
                                drawBaseFirst = true;
                            }
                        }
                    }
                }
                for (int s = 0; s < tanks.length; ++s) {
                    if (tanks[s] != null) {
                        if (enemyAlive[s] == false) { // 还没被判定为位于建筑后方
                            hitFlag = rectsOverlap((tanks[s].x - tanks[s].width / 2),
                                    (tanks[s].y - tanks[s].height), tanks[s].width,
                                    tanks[s].height, buildings[i].x, buildings[i].y,
                                    buildings[i].width, buildings[i].height);
                            if (hitFlag) { // Tank进入区域
                                if (tanks[s].y <= buildings[i].y + buildings[i].offsetX) {
                                    enemyAlive[s] = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 形状开关
        if (player.active) {
            for (int i = 0; i < blockCount; ++i) {
                if (!blockUsed[i]) {
                    switch (blockType[i]) {
                        case 0:
                        case 2:
                            hitFlag = DrawUtil.rectsOverlap(
                                    posX[i], posY[i] + 7,
                                    electricSwitches[i].width, electricSwitches[i].height,
                                    player.x - player.width / 2,
                                    player.y - player.height, player.width, player.height);
                            break;
                        case 1:
                        case 3:
                            hitFlag = DrawUtil.rectsOverlap(
                                    posX[i] + 7, posY[i],
                                    electricSwitches[i].width, electricSwitches[i].height,
                                    player.x - player.width / 2,
                                    player.y - player.height, player.width, player.height);
                            break;
                        default:
                            break;
                    }
                    if (hitFlag) {
                        player.setState((byte) -10); // 停下玩家主坦克
                        spawnEnemyEffect(player);
                        subState = DEFEAT;
                        gameOverAnim.playing = true;
                        setState((byte) 26);
                    }
                }
            }
        }

        // /////////////////////////////////
        // 敌方坦克之间的碰撞
        // /////////////////////////////////
        for (int i = 0; i < tanks.length; ++i) {
            if (tanks[i] != null) {
                for (int s = 0; s < tanks.length; ++s) {
                    if (i == s) {
                        continue;
                    }
                    if (tanks[s] != null) {
                        enemyHitsEnemy(tanks[i], tanks[s]);
                    }
                }
            }
        }

        // /////////////////////////////////
        // 处理玩家与敌人的碰撞
        // /////////////////////////////////
        if (!player.isDead()) {

            for (int i = 0; i < tanks.length; ++i) {
                if (tanks[i] != null && tanks[i].active) {

                    if (tanks[i].type == 11) {
                        // 类型 11：玩家碰到即拾取
                        if (DrawUtil.pointInRect(
                                (player.x - camera.viewX - player.width / 2),
                                (player.y - camera.viewY - player.height),
                                player.width, player.height,
                                (tanks[i].x - camera.viewX),
                                (tanks[i].y - camera.viewY - tanks[i].height / 2), 0,
                                0)) {
                            spawnEffect((byte) 1, 100,
                                    tanks[i].x, tanks[i].y - tanks[i].height / 2);
                            if (player.boostActive) { // 经验双倍
                                player.addExp(tanks[i].expValue << 1);
                            } else {
                                player.addExp(tanks[i].expValue);
                            }
                            tanks[i] = null;
                        }
                    } else {
                        enemyHitsEnemy(player, tanks[i]);
                    }
                }
            }

            for (int i = 0; i < tanks.length; ++i) {
                if (tanks[i] != null && tanks[i].active) {
                    if (tanks[i].type == 11) {
                        // 类型 11：玩家碰到即拾取
                        if (DrawUtil.pointInRect(
                                (player.x - camera.viewX - player.width / 2),
                                (player.y - camera.viewY - player.height),
                                player.width, player.height,
                                (tanks[i].x - camera.viewX),
                                (tanks[i].y - camera.viewY - tanks[i].height / 2), 0,
                                0)) {
                            spawnEffect((byte) 1, 100,
                                    tanks[i].x, tanks[i].y - tanks[i].height / 2);
                            tanks[i] = null;
                        }
                    } else {
                        enemyHitsEnemy(tanks[i], player);
                    }
                }
            }
        }

        // 更新所有的动画
        updateAnimations();

        if (!player.isDead()) {
            // 兵工厂刷兵
            for (int i = 0; i < factoryCount; ++i) {
                // 玩家和其他坦克都不在兵工厂出口处时才刷兵
                if (!(rectsOverlap( (exitX[i] - 16), (exitY[i] - 32),
                        32, 32, (player.x - 16), (player.y - 32),
                        32, 32))) {
                    // k reaches tanks.length only when no live tank's 32 by 32 box overlaps the
                    // exit box; the first blocker stops the scan.
                    int k = 0;
                    for (k = 0; k < tanks.length; ++k) {
                        if (tanks[k] != null) {
                            boolean isover = false;
                            isover = rectsOverlap(
                                    (exitX[i] - 16), (exitY[i] - 32),
                                    32, 32, (tanks[k].x - 16),
                                    (tanks[k].y - 32), 32, 32);
                            if (isover) { // 出口被坦克挡住
                                break;
                            }
                        }
                    }
                    if (k == tanks.length) { // 出口空闲
                        if (!factoryDestroyed[i]) { // 兵工厂未被摧毁
                            if (!coolingDown[i]) { // 兵工厂未在刷兵CD中
                                if (aliveCount[i] < maxAlive[i]) { // 同时存在的坦克数上限
                                    if (spawnedCount[i] < maxSpawned[i]) { // 累计造兵数上限
                                        // currentTank is shared, so factories take gridCells rows
                                        // in the order they spawn, not per factory. Once rows run
                                        // out, no factory spawns again.
                                        if (currentTank < routeCount) { // 路线表还有剩余
                                            Tank spawnedTank = Tank
                                                    .create(
                                                            (byte) gridCells[currentTank][0]);
                                            spawnedTank.setBehavior((byte) gridCells[currentTank][1]);
                                            spawnedTank.map = tileMap;
                                            spawnedTank.effectType = (byte) gridCells[currentTank][2];
                                            spawnedTank.effectChance = gridCells[currentTank][3];
                                            spawnedTank.bullets = bulletPool;
                                            spawnedTank.addTarget(player);
                                            spawnedTank.setPosition(
                                                    exitX[i], exitY[i]);
                                            spawnedTank.setBounds(
                                                    boundX[i], boundY[i],
                                                    boundWidth[i], boundHeight[i]);
                                            spawnedTank.factoryIndex = i;
                                            // 将生成的敌人存放到坦克数组
                                            for (int m = 0; m < tanks.length; ++m) {
                                                if (tanks[m] == null) {
                                                    tanks[m] = spawnedTank;
                                                    tanks[m].setVisible(true);
                                                    break;
                                                }
                                            }
                                            aliveCount[i]++;
                                            spawnedCount[i]++;
                                            currentTank++;
                                            // The countdown starts only when a kill sets
                                            // coolingDown, and it counts from the delay stored
                                            // here at the last spawn.
                                            cooldownTimer[i] = spawnDelay[i];
                                            System.out.println("兵工厂:"
                                                    + i + " 刷出一个新Tank！");
                                        } else {
                                            System.out.println("已没有等待刷新的敌人Tank！");
                                        }
                                    } else {
                                        System.out.println("兵工厂："
                                                + i + " 已到了刷兵上限！");
                                    }
                                } else {
                                    System.out.println("兵工厂："
                                            + i + " 不缺少Tank！");
                                }
                            } else {
                                System.out.println("兵工厂："
                                        + i + " 在刷兵CD中！");
                            }
                        } else {
                            System.out.println("兵工厂："
                                    + i + " 已被摧毁，不能再刷兵！");
                        }
                    }
                }
            }
        }

        // /////////////////////////////////
        // 刷兵冷却计时
        // /////////////////////////////////
        for (int i = 0; i < factoryCount; ++i) {
            if (!factoryDestroyed[i]) {
                if (coolingDown[i]) {
                    if (cooldownTimer[i] > 0) // 在冷却时间，否则冷却时间到了
                    {
                        cooldownTimer[i]--;
                    } else {
                        coolingDown[i] = false;
                    }
                }
            }
        }

        tileMap.updateViewport();

        // Winning needs every factory destroyed. The check over an empty array returns true, so a
        // level whose resource lists no factories is won on its first played frame.
        if (allSpawnersDestroyed()) { // 所有刷兵厂都被摧毁
            subState = WIN;
            winAnim.playing = true;
            setState((byte) 26);
            player.setState((byte) -10);
        }
    }

    /**
     * 刷兵工厂是否全部被摧毁
     */
    private boolean allSpawnersDestroyed() {
        for (int i = 0; i < factoryDestroyed.length; ++i) {
            if (!factoryDestroyed[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按概率产生一个特效
     *
     * @param type   特效类型（1~10 有效）
     * @param chance 出现概率（百分比）
     * @param x      特效出现横坐标值
     * @param y      特效出现纵坐标值
     */
    private void spawnEffect(byte type, int chance, int x, int y) {
        int random = 0;
        // 只处理有效的特效类型
        if (type > 0 && type <= 10) {
            // The roll is 0 to 99 and the test is <=, so chance 100 always fires and chance 0
            // still fires one time in a hundred. Chance 30 fires for rolls 0 to 30, which is 31 of
            // 100.
            random = DrawUtil.nextNonNegative() % 100;
            if (random <= chance) {
                Effect effect = new Effect(type);
                effect.map = tileMap;
                effect.setPosition(x, y);
                effect.start();
                effects.addElement(effect);
            }
        }
    }

    /**
     * 更新所有正在播放的动画
     */
    private void updateAnimations() {
        for (int i = 0; i < animSetP.length; ++i) {
            if (animSetP[i].playing) {
                animSetP[i].advance(bulletEffect1Images);
            }
        }
        for (int i = 0; i < barriers.length; ++i) {
            if (barriers[i].playing) {
                barriers[i].advance(bulletEffect2Images);
            }
        }
        for (int i = 0; i < barriers.length; ++i) {
            if (blastAnims[i].playing) {
                blastAnims[i].advance(bulletEffect3Images);
            }
        }
        for (int i = 0; i < animSetT.length; ++i) {
            if (animSetT[i].playing) {
                animSetT[i].advance(bulletEffect5Images);
            }
        }
        for (int i = 0; i < animSetU.length; ++i) {
            if (animSetU[i].playing) {
                animSetU[i].advance(tankDeadImages);
            }
        }
        for (int i = 0; i < animSetV.length; ++i) {
            if (animSetV[i].playing) {
                animSetV[i].advance(bulletImages);
            }
        }
    }


   /**
    * Only draws, apart from latching levelTitleShown. Screens with a first-frame background draw
    * it once and repaint only the changing parts afterwards, so they rely on earlier pixels
    * staying on screen.
    */
   protected final void render(Graphics graphics) {
      switch(this.state) {
      // Tutorial drawing. Unlike renderWorld it ignores enemyAlive: all tanks go before standing
      // buildings, ruins after tanks, and drawBaseFirst decides whether the player is drawn before
      // or after buildings.
      case 20:
         Graphics gfx = graphics;
         GameScene scene = this;
         this.camera.applyClip(graphics);
         this.tileMap.draw(graphics);
         this.renderBullets(graphics);

         int index;
         for(index = 0; index < bulletPool.length; ++index) {
            bulletPool[index].draw(graphics);
         }

         for(index = 0; index < bullets.length; ++index) {
            bullets[index].draw(graphics);
         }

         for(index = 0; index < this.tanks.length; ++index) {
            if(this.tanks[index] != null && this.tanks[index].active) {
               this.tanks[index].draw(graphics);
               // blink a red frame around the current tutorial target
               if(this.tutorialStep == 2 && !this.stepDialogShown && GameScreen.frameCounter % 4 == 0) {
                  this.tanks[index].width = this.tanks[index].getWidth();
                  this.tanks[index].height = this.tanks[index].getHeight();
                  graphics.setColor(16711680);
                  graphics.drawRect(this.tanks[index].x - this.tanks[index].width / 2 - this.camera.viewX, this.tanks[index].y - this.tanks[index].height - this.camera.viewY, this.tanks[index].width, this.tanks[index].height);
               }
            }
         }

         for(index = 0; index < this.buildings.length; ++index) {
            if(this.buildings[index].state == 4) {
               this.buildings[index].render(graphics);
            }
         }

         if(this.drawBaseFirst) {
            this.player.drawTank(graphics);
         }

         for(index = 0; index < this.buildings.length; ++index) {
            if(this.buildings[index].state != 4) {
               this.buildings[index].render(graphics);
               if(this.buildings[index].state != 4) {
                  if(this.tutorialStep == 2) {
                     // Tutorial steps 2, 3 and 4 each outline one building type, blinking one
                     // frame in four, and only while no step dialog is shown.
                     if(this.buildings[index].type == 42 && !this.stepDialogShown && GameScreen.frameCounter % 4 == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect(this.buildings[index].x - this.camera.viewX, this.buildings[index].y - this.camera.viewY, this.buildings[index].width, this.buildings[index].height);
                     }
                  } else if(this.tutorialStep == 3) {
                     if(this.buildings[index].type == 31 && !this.stepDialogShown && GameScreen.frameCounter % 4 == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect(this.buildings[index].x - this.camera.viewX, this.buildings[index].y - this.camera.viewY, this.buildings[index].width, this.buildings[index].height);
                     }
                  } else if(this.tutorialStep == 4 && this.buildings[index].type == 11 && !this.stepDialogShown && GameScreen.frameCounter % 4 == 0) {
                     graphics.setColor(16711680);
                     graphics.drawRect(this.buildings[index].x - this.camera.viewX, this.buildings[index].y - this.camera.viewY, this.buildings[index].width, this.buildings[index].height);
                  }
               }
            }
         }

         for(index = 0; index < bulletPool.length; ++index) {
            bulletPool[index].draw(graphics);
         }

         for(index = 0; index < bullets.length; ++index) {
            bullets[index].draw(graphics);
         }

         this.renderUnits(graphics);
         if(!this.drawBaseFirst) {
            this.player.drawTank(graphics);
         }

         if(!this.player.isDead()) {
            this.player.drawEffects(graphics);
         }

         this.renderHud(graphics);
         if(this.stepDialogShown) {
            // index now holds the dialog's left edge, centring dialogBg across 240 pixels; text
            // lines start 12 pixels inside it.
            index = (240 - this.dialogBg.getWidth()) / 2;
            switch(this.tutorialStep) {
            case 0:
               graphics.drawImage(this.dialogBg, index, 100, 0);
               graphics.setColor(15717294);
               graphics.drawString("操作指令提示：", index + 12, 115, 0);
               graphics.drawString("移动指令按键：", index + 12, 135, 0);
               graphics.drawString("2:上,8:下,4:左,6:右.", index + 12, 155, 0);
               graphics.drawString("攻击指令按键:5", index + 12, 175, 0);
               graphics.setColor(65280);
               graphics.drawString("继续", index + 12, 200, 0);
               return;
            case 1:
            default:
               return;
            case 2:
               graphics.drawImage(this.dialogBg, index, 100, 0);
               graphics.setColor(15717294);
               graphics.drawString("教学任务：", index + 12, 115, 0);
               graphics.drawString("消灭敌人所有闪烁目标！", index + 12, 135, 0);
               graphics.drawString("注意弹药数量和冷却时间！", index + 12, 155, 0);
               graphics.drawString("#键:切换火炮类型.", index + 12, 175, 0);
               graphics.setColor(65280);
               graphics.drawString("继续", index + 12, 200, 0);
               return;
            case 3:
               graphics.drawImage(this.dialogBg, index, 100, 0);
               graphics.setColor(15717294);
               graphics.drawString("切换火炮类型：", index + 12, 115, 0);
               graphics.drawString("消灭敌人装甲坦克，", index + 12, 135, 0);
               graphics.drawString("需用#键切换成重型炮！", index + 12, 155, 0);
               graphics.setColor(65280);
               graphics.drawString("继续", index + 12, 200, 0);
               return;
            case 4:
               graphics.drawImage(this.dialogBg, index, 100, 0);
               graphics.setColor(15717294);
               graphics.drawString("胜利条件：", index + 12, 115, 0);
               graphics.drawString("消灭敌人基地！", index + 12, 135, 0);
               graphics.setColor(65280);
               graphics.drawString("继续", index + 12, 200, 0);
               return;
            case 5:
               graphics.drawImage(this.dialogBg, index, 100, 0);
               graphics.setColor(15717294);
               graphics.drawString("教学结束！", index + 12, 115, 0);
               graphics.drawString("赶快开始游戏吧！", index + 12, 135, 0);
               graphics.setColor(15717294);
               graphics.drawString("开始游戏", index + 12, 200, 0);
               // The second label ends near x 215, leaving room for four characters of charWidth.
               graphics.drawString("返回菜单", 215 - (GameScreen.charWidth << 2), 200, 0);
            }

            return;
         } else {
            return;
         }
      case 21:
      case 28:
         gfx = graphics;
         scene = this;
         // The full background and title are drawn until levelTitleShown latches. Stage 0 never
         // sets it, so the tutorial loading screen redraws completely each frame, while levels
         // afterwards repaint only a small patch and the bar.
         if(!this.levelTitleShown) {
            gfx.setClip(0, 0, 240, 320);
            gfx.drawImage(this.loadingBg, 0, 0, 0);
            if(this.stage == 0) {
               gfx.setColor(16750848);
               // Shift binds looser than minus, so x is (240 - 3 * charWidth) / 2, which centres
               // three characters: width 12 gives 102.
               gfx.drawString("教学关", 240 - this.font.charWidth('教') * 3 >> 1, 39, 0);
            } else {
               gfx.setColor(16750848);
               gfx.drawString("第" + this.stage + "关", 240 - this.font.charWidth('教') * 3 >> 1, 39, 0);
               this.levelTitleShown = true;
            }
         }

         if(this.levelTitleShown) {
            gfx.setClip(40, 157, 100, 15);
            gfx.drawImage(this.loadingBg, 0, 0, 0);
         }

         // loading bar revealed up to the current progress
         gfx.setClip(69, 243, this.loadProgress, 15);
         gfx.drawImage(this.loadingBar, 69, 243, 0);
         return;
      // Intro dialog over the frozen world: the panel sits on the bottom edge, the banner above
      // its right end, and the portrait at the left. The line wraps in the width left of the
      // portrait, from dialogLines[stage - 1].
      case 22:
         this.renderWorld(graphics);
         if(this.assetsLoaded) {
            graphics.drawImage(this.backgroundImage, 0, 320 - this.backgroundImage.getHeight(), 20);
            graphics.drawImage(this.bannerImages[this.blinkTimer], 240 - this.bannerImages[0].getWidth(), 320 - this.backgroundImage.getHeight() - this.bannerImages[0].getHeight(), 20);
            graphics.drawImage(this.dialogParts[this.animFrame], 11, 320 - this.backgroundImage.getHeight() + 10, 20);
            DrawUtil.drawWrappedText(graphics, this.dialogLines[this.stage - 1][this.animStep], 240 - (this.dialogParts[0].getWidth() + 20), this.dialogParts[0].getWidth() + 14, 320 - this.backgroundImage.getHeight() + 12, this.font.getHeight(), 15717294, 7162914, true);
         }

         // Victory-condition notice: a black band three font lines tall at y 150 with two wrapped
         // lines, shown until the next key clears finished.
         if(this.finished) {
            graphics.setColor(0);
            graphics.fillRect(0, 150, 240, this.font.getHeight() * 3);
            DrawUtil.drawWrappedText(graphics, "胜利条件：", 150, 25, 160, this.font.getHeight(), 15717294, 7162914, true);
            DrawUtil.drawWrappedText(graphics, "消灭敌人所有基地", 150, 80, 160 + this.font.getHeight(), this.font.getHeight(), 15717294, 7162914, true);
         }

         return;
      case 23:
         this.renderSaveSlots(graphics);
         return;
      case 24:
         this.renderMenu(graphics);
         return;
      case 25:
      default:
         break;
      case 26:
         this.renderWorld(graphics);
         gfx = graphics;
         scene = this;
         if(this.subState == 1) {
            scene.gameOverAnim.draw(gfx, scene.gameOverImages, 120, 140, false);
            return;
         }

         if(scene.subState == 2) {
            scene.winAnim.draw(gfx, scene.playerWinImages, 120, 140, false);
            return;
         }

         return;
      case 27:
         this.drawPanel(graphics);
         return;
      // Save-choice screen. The slot bars sit 30 pixels apart at y 122, 152 and 182, and the
      // highlight follows cursor: cursor 2 draws it at 182.
      case 29:
         gfx = graphics;
         scene = this;
         DrawUtil.fillScreen(gfx, 11592447);
         gfx.setClip(40, 66, 161, 171);
         gfx.setColor(0);
         gfx.fillRoundRect(40, 66, 160, 170, 5, 5);
         gfx.setColor(16776960);
         gfx.drawRoundRect(40, 66, 160, 170, 5, 5);
         DrawUtil.drawOutlinedText(gfx, "存档空间已全部使用!", 80, 15717294, 7162914);
         DrawUtil.drawOutlinedText(gfx, "请选择要覆盖的存档!", 100, 15717294, 7162914);
         int centeredX = (240 - scene.menuContentImages[0].getWidth()) / 2;
         gfx.drawImage(scene.menuContentImages[0], centeredX, 122, 0);
         gfx.drawImage(scene.menuContentImages[0], centeredX, 152, 0);
         gfx.drawImage(scene.menuContentImages[0], centeredX, 182, 0);
         gfx.drawImage(scene.menuContentImages[1], centeredX, 122 + 30 * scene.cursor, 0);
         centeredX = (240 - scene.menuImages[5].getWidth()) / 2;
         gfx.drawImage(scene.menuImages[3], centeredX, 130, 0);
         gfx.drawImage(scene.menuImages[4], centeredX, 160, 0);
         gfx.drawImage(scene.menuImages[5], centeredX, 190, 0);
         int y = 236 - GameScreen.fontHeight;
         gfx.setColor(16750848);
         gfx.drawString("覆盖存档", 45, y, 0);
         gfx.setColor(16750848);
         gfx.drawString("跳过", 200 - (GameScreen.charWidth << 1), y, 0);
         return;
      case 30:
         DrawUtil.drawWrappedText(graphics, "瑞克的任务已经全部完成，但战争还在继续。。。为了纪念在战争中牺牲的烈士们，我们珍爱和平", 160, 40, 160 - this.font.getHeight(), this.font.getHeight(), 15717294, 7162914, true);
      }

   }

   /**
    * Draw order gives depth: ruins, effects, bullets, tanks behind a building, the player when
    * behind one, standing buildings, the remaining tanks, the player otherwise, pooled animations,
    * and last the HUD.
    */
   private void renderWorld(Graphics graphics) {
      this.camera.applyClip(graphics);
      this.tileMap.draw(graphics);

      int index;
      for(index = 0; index < this.buildings.length; ++index) {
         if(this.buildings[index].state == 4) {
            this.buildings[index].render(graphics);
         }
      }

      this.renderBullets(graphics);

      for(index = 0; index < bulletPool.length; ++index) {
         bulletPool[index].draw(graphics);
      }

      for(index = 0; index < bullets.length; ++index) {
         bullets[index].draw(graphics);
      }

      for(index = 0; index < this.tanks.length; ++index) {
         if(this.tanks[index] != null && this.enemyAlive[index]) {
            this.tanks[index].draw(graphics);
         }
      }

      if(this.drawBaseFirst) {
         this.player.drawTank(graphics);
      }

      for(index = 0; index < this.buildings.length; ++index) {
         if(this.buildings[index].state != 4) {
            this.buildings[index].render(graphics);
         }
      }

      for(index = 0; index < this.tanks.length; ++index) {
         if(this.tanks[index] != null && !this.enemyAlive[index]) {
            this.tanks[index].draw(graphics);
         }
      }

      if(!this.drawBaseFirst) {
         this.player.drawTank(graphics);
      }

      this.renderUnits(graphics);
      if(!this.player.isDead()) {
         this.player.drawEffects(graphics);
      }

      this.renderHud(graphics);
   }

   /**
    * Draws the Effect objects added by spawnEffect, despite the name, skipping null entries.
    */
   private void renderBullets(Graphics graphics) {
      for(int index = 0; index < this.effects.size(); ++index) {
         Effect effect;
         if((effect = (Effect)this.effects.elementAt(index)) != null) {
            effect.draw(graphics);
         }
      }

   }

   /**
    * Called after units in both the tutorial and the normal render path, so hit flashes, death and
    * ruin animations appear over tanks and buildings.
    */
   private void renderUnits(Graphics graphics) {
      int index;
      for(index = 0; index < this.animSetP.length; ++index) {
         // Each animation set is paired with its own image array. Only playing animations are
         // drawn, placed relative to tileMap.
         if(this.animSetP[index].playing) {
            this.animSetP[index].drawRelative(graphics, this.bulletEffect1Images, false, this.tileMap);
         }
      }

      for(index = 0; index < this.barriers.length; ++index) {
         if(this.barriers[index].playing) {
            this.barriers[index].drawRelative(graphics, this.bulletEffect2Images, false, this.tileMap);
         }
      }

      for(index = 0; index < this.blastAnims.length; ++index) {
         if(this.blastAnims[index].playing) {
            this.blastAnims[index].drawRelative(graphics, this.bulletEffect3Images, false, this.tileMap);
         }
      }

      for(index = 0; index < this.animSetT.length; ++index) {
         if(this.animSetT[index].playing) {
            this.animSetT[index].drawRelative(graphics, this.bulletEffect5Images, false, this.tileMap);
         }
      }

      for(index = 0; index < this.animSetU.length; ++index) {
         if(this.animSetU[index].playing) {
            this.animSetU[index].drawRelative(graphics, this.tankDeadImages, false, this.tileMap);
         }
      }

      for(index = 0; index < this.animSetV.length; ++index) {
         if(this.animSetV[index].playing) {
            this.animSetV[index].drawRelative(graphics, this.bulletImages, false, this.tileMap);
         }
      }

   }

   /**
    * Resets the clip first because the camera clip set at the start of rendering is still active.
    */
   private void renderHud(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(this.gameUiImage, 0, 281, 0);
      if(this.player != null && this.player.active) {
         int index;
         // one tick per remaining shot
         for(index = 0; index < this.player.weapon.shots; ++index) {
            // Ticks are 4 pixels apart from x 143. The check after drawing stops at index 21, so
            // at most 22 ticks show: 30 shots still draws 22.
            graphics.drawImage(this.bulletNumTipImage, 143 + (index << 2), 288, 0);
            if(index > 20) {
               break;
            }
         }

         // While reloading the alert icon blinks one frame in four. While paused between shots the
         // weapon icon blinks instead. Otherwise the weapon icon stays lit.
         if(this.player.weapon.reloading) {
            if(GameScreen.frameCounter % 4 == 0) {
               graphics.drawImage(this.alertIcon, 102, 295, 0);
            }
         } else if(this.player.weapon.paused) {
            if(GameScreen.frameCounter % 4 == 0) {
               // Levels 1 and 3 show icon 0 and levels 2 and 4 icon 1; level 1 sits one pixel
               // further right. Other levels draw no icon.
               switch(this.player.level) {
               case 1:
                  graphics.drawImage(this.cannonTipImages[0], 107, 283, 0);
                  break;
               case 2:
                  graphics.drawImage(this.cannonTipImages[1], 106, 283, 0);
                  break;
               case 3:
                  graphics.drawImage(this.cannonTipImages[0], 106, 283, 0);
                  break;
               case 4:
                  graphics.drawImage(this.cannonTipImages[1], 106, 283, 0);
               }
            }
         } else {
            switch(this.player.level) {
            case 1:
               graphics.drawImage(this.cannonTipImages[0], 107, 283, 0);
               break;
            case 2:
               graphics.drawImage(this.cannonTipImages[1], 106, 283, 0);
               break;
            case 3:
               graphics.drawImage(this.cannonTipImages[0], 106, 283, 0);
               break;
            case 4:
               graphics.drawImage(this.cannonTipImages[1], 106, 283, 0);
            }
         }
      }

      // health bar clipped to the remaining health fraction
      graphics.setClip(31, 291, 67, 16);
      graphics.drawImage(this.hpTipImages[1], 31, 291, 0);
      // The clip width scales health onto 67 pixels, e.g. 30 of 120 health gives 30 * 67 / 120 =
      // 16 pixels. Integer division rounds down. player must be non-null and maxHealth non-zero
      // here.
      graphics.setClip(31, 291, this.player.health * 67 / this.player.maxHealth, 16);
      graphics.drawImage(this.hpTipImages[0], 31, 291, 0);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(65280);
      // Exp still available for upgrades is drawn in digits at (40, 302) with the dialogFrames
      // images.
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.player.expGained, 40, 302);
   }

   /**
    * Draws the in-game mini menu (state 23) over the world. A 6 by 4 grid of 16 pixel translucent
    * tiles fills the 96 by 64 panel, then the unselected entries, then the highlight bar and
    * selected entry. Entries sit 20 pixels apart from y 100, each clipped from 4 pixels above.
    */
   private void renderSaveSlots(Graphics graphics) {
      this.renderWorld(graphics);
      graphics.setClip(72, 86, 97, 106);

      int slotY;
      int slotX;
      for(slotY = 0; slotY < 6; ++slotY) {
         for(slotX = 0; slotX < 4; ++slotX) {
            graphics.drawImage(this.missileImage, 72 + (slotY << 4), 86 + (slotX << 4), 0);
         }
      }

      graphics.setColor(16776960);
      graphics.drawRoundRect(72, 86, 96, 64, 5, 5);

      for(slotY = 0; slotY < 2; ++slotY) {
         if(slotY != this.miniMenuIndex) {
            if(slotY == 2) {
               graphics.setClip(84, 136, 72, 23);
            } else {
               slotX = 100 + slotY * 20;
               graphics.setClip(84, slotX - 4, 72, 23);
               graphics.drawImage(this.miniMenuImages[slotY], 89, slotX, 0);
            }
         }
      }

      if(this.miniMenuIndex == 2) {
         graphics.setClip(84, 136, 72, 23);
         graphics.drawImage(this.miniMapImage, 84, 136, 0);
      } else {
         slotX = 100 + this.miniMenuIndex * 20;
         graphics.setClip(84, slotX - 4, 72, 23);
         graphics.drawImage(this.miniMapImage, 84, slotX - 4, 0);
         graphics.drawImage(this.miniMenuImages[this.miniMenuIndex], 89, slotX, 0);
      }
   }

   /**
    * Skill menu (state 24). Rows are 25 pixels apart from y 90; each shows the next level,
    * upgradeLevels + 1, and the damageTable value at that index, which the key handler charges as
    * the cost. The selected row is redrawn over the others in red beside the cursor, and available
    * exp is shown at the bottom.
    */
   private void renderMenu(Graphics graphics) {
      if(!this.levelTitleShown) {
         graphics.drawImage(this.cellImage, 0, 0, 0);
      }

      int i;
      int textY;
      for(i = 0; i < this.cellImages.length; ++i) {
         if(i != this.menuIndex) {
            graphics.drawImage(this.cellImages[i], 30, 90 + i * 25, 0);
            textY = 92 + i * 25;
            DrawUtil.drawNumber(graphics, this.dialogFrames, this.player.upgradeLevels[i] + 1, 100, textY);
            DrawUtil.drawNumber(graphics, this.dialogFrames, PlayerTank.damageTable[i][this.player.upgradeLevels[i] + 1], 160, textY);
         }
      }

      i = 85 + this.menuIndex * 25;
      graphics.drawImage(this.menuCursor, 21, i, 0);
      i = 90 + this.menuIndex * 25;
      graphics.drawImage(this.cellImages[this.menuIndex], 30, i, 0);
      graphics.setColor(16711680);
      i = 92 + this.menuIndex * 25;
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.player.upgradeLevels[this.menuIndex] + 1, 100, i);
      DrawUtil.drawNumber(graphics, this.dialogFrames, PlayerTank.damageTable[this.menuIndex][this.player.upgradeLevels[this.menuIndex] + 1], 160, i);
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.player.expGained, 160, 284);
      if(!this.confirmShown) {
         DrawUtil.drawFooterText(graphics, "继续", 16750848);
         DrawUtil.drawCenteredText(graphics, "菜单", 16750848);
      }

      if(this.confirmShown) {
         graphics.setClip(60, 86, 120, 80);
         graphics.setColor(0);
         graphics.fillRoundRect(60, 86, 119, 79, 5, 5);
         graphics.setColor(16776960);
         graphics.drawRoundRect(60, 86, 119, 79, 5, 5);
         // Phase 0 asks whether to save with yes and no labels; phases 1 and 2 show the saving
         // message until update moves on.
         if(this.confirmChoice == 0) {
            graphics.setColor(16750848);
            graphics.drawString("是否保存游戏?", (240 - GameScreen.charWidth * 6) / 2, 110, 0);
            textY = 164 - GameScreen.fontHeight;
            graphics.drawString("是", 63, textY, 0);
            graphics.drawString("否", 178 - GameScreen.charWidth, textY, 0);
         } else {
            DrawUtil.drawOutlinedText(graphics, "正在保存游戏!", 120, 15717294, 7162914);
         }
      }

   }

	/**
	 * Minimap (state 27). The background, frame and factory markers are drawn once, latched by
	 * levelTitleShown, which MINI_MAP entry clears. Later frames redraw only the blinking player
	 * marker. Positions become minimap pixels by integer division by the cell size, then
	 * multiplication by scale.
	 */
	private void drawPanel(Graphics g) {
		// 判断小地图是否已经渲染
		if (!levelTitleShown) {
			renderWorld(g);

			// 设置裁剪框
			g.setClip(mapWidth, mapHeight, mapOffsetX, mapOffsetY);
			// The +1 covers a partial last tile: a 160 pixel width needs 11 columns of 16 pixel
			// tiles.
			int nc = mapOffsetX / 16 + 1;
			int nr = mapOffsetY / 16 + 1;

			// 平铺小地图背景
			for (int col = 0; col < nc; col++) {
				for (int row = 0; row < nr; row++) {
					g.drawImage(missileImage, mapWidth + (col << 4), mapHeight + (row << 4), 0);
				}
			}

			// 画一个鲜艳的矩形
			g.setColor(16776960);
			g.drawRoundRect(mapWidth, mapHeight, mapOffsetX - 1, mapOffsetY - 1, 5, 5);

			// 添加敌方坦克标记
			for (int n = 0; n < factoryCount; n++) {
				// Integer division by the tile size comes before scaling, so markers snap to whole
				// tiles. Enemy x 100, tile width 16, scale 3 gives 6 * 3 = 18 px.
				int markerX = factoryX[n] / tileMap.width * scale;
				int markerY = factoryY[n] / tileMap.height * scale;
				g.setClip(mapWidth + markerX, mapHeight + markerY, 16, 16);
				g.drawImage(dotImage, mapWidth + markerX, mapHeight + markerY, 0);
			}

			levelTitleShown = true;
		}

		// 玩家在小地图上的位置
		int playerX = (player.x - player.width / 2) / tileMap.width * scale;
		int playerY = (player.y - player.height) / tileMap.height * scale;
		g.setClip(mapWidth + playerX, mapHeight + playerY, 9, 8);

		// 玩家标记按帧的奇偶交替显示
		if (GameScreen.frameCounter % 2 == 0) {
			g.drawImage(enemyBaseTipImages[1], mapWidth + playerX, mapHeight + playerY, 0);
			return;
		}
		g.drawImage(enemyBaseTipImages[0], mapWidth + playerX, mapHeight + playerY, 0);

	}


	/**
	 * Key codes are compared raw. 50, 53 and 56 are the codes of the characters '2', '5' and '8',
	 * which act like -1, -5 and -2 in the skill menu. -6 and -7 are the two choice keys each
	 * screen labels.
	 */
	public final void onKeyDown(int keyCode) {
		switch (state) {
	    case 20:
	      // While a step dialog is shown, presses do not reach the player; -6 closes it and may
	      // change the step.
	      if (!this.stepDialogShown)
	        this.player.handleKey(keyCode);
	      if (keyCode == -6) {
	        switch (tutorialStep) {
	          case 0:
	            tutorialStep = 1;
	            this.stepDialogShown = false;
	            return;
	          case 2:
	            this.stepDialogShown = false;
	            return;
	          case 3:
	            this.stepDialogShown = false;
	            tutorialStep = 2;
	            return;
	          case 4:
	          	this.stepDialogShown = false;
	          	return;
	          // The closing tutorial choice. If isPaid for "00" with "4" is true, upgrades are
	          // cleared and stage 1 loads through LOADING1; otherwise the scene shuts down.
	          case 5:
	        	  SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.screen, "109", "004", "00", "000", "4");
					if (SmsPayCanvas.isPaid("00", "4")) {
						player.clearUpgrades();
	            this.stage = 1;
	            setState((byte)21);
	            return;
					}
	            shutdown();
	            break;
	          default:
	            break;
	        }
	        return;
	      }
	      if (keyCode == -7 && tutorialStep == 5) {
	          this.stepDialogShown = false;
	          DrawUtil.pause(300L);
	          break;
	      }
	      return;
		// Three modes, decided by assetsLoaded and finished: intro dialog, normal play, and the
		// victory-condition notice between them.
		case 22:
			if (this.assetsLoaded) {
								// Any key other than 0 and -7 shows the next line; -7 skips the
								// rest of the dialog at once.
								if (keyCode != 0 && keyCode != -7) {
									// dialogLines is indexed by stage - 1, so stage must be at
									// least 1 here. Going past the last line resets the index to 0
									// and moves to the closing step.
									if (++this.animStep > dialogLines[this.stage - 1].length - 1) {
										this.animStep = 0;
										this.assetsLoaded = false;
										this.finished = true;
									}

									// 按对话行的奇偶切换说话者画面
									switch (this.stage) {
									case 1:
										if (this.animStep % 2 == 0) {
											this.animFrame = 0;
										}

										if (this.animStep % 2 == 1) {
											this.animFrame = 2;
										}
										break;
									case 2:
										if (this.animStep % 2 == 0) {
											this.animFrame = 2;
										}

										if (this.animStep % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									case 3:
										if (this.animStep % 2 == 0) {
											this.animFrame = 0;
										}

										if (this.animStep % 2 == 1) {
											this.animFrame = 1;
										}
										break;
									case 4:
										if (this.animStep % 2 == 0) {
											this.animFrame = 1;
										}

										if (this.animStep % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									case 5:
										if (this.animStep % 2 == 0) {
											this.animFrame = 1;
										}

										if (this.animStep % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									default:
										break;
									}
								}
								if (keyCode == -7) {
									this.assetsLoaded = false;
									this.finished = true;
									return;
								}
								return;

						} else if (!this.finished) {
							// Presses reach the player only while IDLE and not paused. -7 opens
							// the minimap and -6 the mini menu.
							if (this.subState == 0 && !this.paused)
								this.player.handleKey(keyCode);
							if (this.subState == 0) {
								if (keyCode == -7) {
									setState((byte) 27);
									return;
								} else if (keyCode == -6) {
									setState((byte) 23);
									return;
								}
							}
							return;
						} else {
							// 对话结束后释放图片
							if (keyCode != 0) {
								this.finished = false;
								backgroundImage = null;
								bannerImages = null;
								dialogParts = null;
								return;
							}
							return;
						}
		// Mini menu: -6 or -5 acts on the selected entry, where 0 resumes play and 1 shuts the
		// scene down. -1 and -2 wrap the selection between 0 and 1.
		case 23:
	      if (keyCode == -6 || keyCode == -5) {
	        switch (this.miniMenuIndex) {
	          case 0:
	            this.paused = false;
	            setState((byte)22);
	            return;
	          case 1:
	            shutdown();
	          case 2:
	            return;
	          case 3:
	            SoundPlayer.stopSound(GameMIDlet.screen.bgmPlayer);
	            GameMIDlet.screen.bgmPlayer = null;
	          	GameMIDlet.instance.exitGame();
	            break;
	        }
	        return;
	      }
	      if (keyCode == -1) {
	        miniMenuIndex--;
	        if (miniMenuIndex < 0)
	          miniMenuIndex = 1;
	        return;
	      }
	      if (keyCode == -2) {
	        miniMenuIndex++;
	        if (miniMenuIndex > 1)
	          miniMenuIndex = 0;
	      }
	      return;
	    case 24:
	      // With the save prompt open, -6 saves only when isPaid for "02" is true; otherwise
	      // noFunds makes the next update call startPayment. -7 skips saving and lets update move
	      // on.
	      if (this.confirmShown) {
	        if (this.confirmChoice == 0) {
	          if (keyCode == -6) {
	            if (SmsPayCanvas.isPaid("02", "2")) {
	              this.confirmChoice = 1;
	              saveGame();
	              return;
	            }
	            this.noFunds = true;
	            return;
	          }
	          if (keyCode == -7) {
	            this.confirmChoice = 2;
	            return;
	          }
	          return;
	        }
	        return;
	      }
	      // The choice is kept in confirmed. After a win with payEnabled the save prompt opens;
	      // otherwise confirmChoice 2 lets the next update continue or shut down at once.
	      if (keyCode == -6) {
	        this.confirmed = true;
	        if (this.subState == 2 && payEnabled) {
	          this.confirmShown = true;
	          return;
	        }
	        this.confirmShown = false;
	        this.confirmChoice = 2;
	        return;
	      }
	      if (keyCode == -7) {
	        this.confirmed = false;
	        if (this.subState == 2 && payEnabled) {
	          this.confirmShown = true;
	          return;
	        }
	        this.confirmShown = false;
	        this.confirmChoice = 2;
	        return;
	      }
	      if (keyCode != -5 && keyCode != 53) {
	        if (keyCode == -1 || keyCode == 50) {
	          // The selection wraps around 0..3. cursor in state 29 clamps to 0..2 instead.
	          this.menuIndex--;
	          if (this.menuIndex < 0)
	            this.menuIndex = 3;
	          return;
	        }
	        if (keyCode == -2 || keyCode == 56) {
	          this.menuIndex++;
	          if (this.menuIndex > 3)
	            this.menuIndex = 0;
	        }
	        return;
	      }
	      // skillPanelOpen is cleared while the purchase runs and set back afterwards, so a second
	      // press handled mid-upgrade cannot spend exp twice.
	      if (this.skillPanelOpen) {
	        this.skillPanelOpen = false;
	        // The cost is read at upgradeLevels + 1 before the cap check, so each damageTable row
	        // needs an entry one past level 4. At level 4 with enough exp nothing happens and
	        // notEnoughPoints stays false.
	        if (this.player.expGained >= PlayerTank.damageTable[this.menuIndex][this.player.upgradeLevels[this.menuIndex] + 1]) {
	          if (this.player.upgradeLevels[this.menuIndex] < 4) {
	            this.player.expGained -= PlayerTank.damageTable[this.menuIndex][this.player.upgradeLevels[this.menuIndex] + 1];
	            this.player.upgradeLevels[this.menuIndex]++;
	        		player.applyUpgrades();
	            System.out.println("升级了");
	          }
	        } else {
	          this.notEnoughPoints = true;
	        }
	        this.skillPanelOpen = true;
	      }
	      return;
	    case 26:
	      // Any key works here, but only once subState is 2 and animTimer has reached 15. Phases
	      // below 5 go to state 24 and later ones to state 30.
	      if (this.subState == 2 && this.animTimer >= 15) {
	        if (this.stage < 5) {
	          setState((byte)24);
	          return;
	        }
	        setState((byte)30);
	        return;
	      }
	      return;
	    // The minimap leaves only on -7; the player's tick is paused while it is open.
	    case 27:
	      if (keyCode == -7) {
	        setState((byte)22);
	        this.paused = false;
	        return;
	      }
	      return;
	    // The cursor clamps to 0..2 so it always names an existing slot.
	    case 29:
	      if (keyCode == -1) {
	        this.cursor--;
	        if (this.cursor < 0)
	          this.cursor = 0;
	        return;
	      }
	      if (keyCode == -2) {
	        this.cursor++;
	        if (this.cursor > 2)
	          this.cursor = 2;
	        return;
	      }
	      if (keyCode == -6) {
	        // The slot is deleted before saving. A failed save stays on this screen. With continue
	        // chosen, the phase advances only when subState is 2.
	        deleteSlot(this.cursor);
	        saveGame();
	        if (this.confirmChoice != 2)
	          return;
	        if (this.confirmed) {
	          if (this.subState == 2)
	            this.stage++;
	          setState((byte)21);
	          return;
	        }
	        shutdown();
	        return;
	      }
	      if (keyCode == -7) {
	        if (this.confirmed) {
	          if (this.subState == 2)
	            this.stage++;
	          setState((byte)21);
	          return;
	        }
	        break;
	      }
	      return;
	    default:
	      return;
	  }
	  // Any case that ends with break instead of return falls through to this shutdown(). These
	  // are the tutorialStep 5 cancel in state 20 and key -7 in state 29 when continue was not
	  // chosen.
	  shutdown();
	}


	/**
	 * In the tutorial, releases always reach the player, even while a step dialog keeps presses
	 * from it. In play they reach it only while IDLE and not paused.
	 */
	public final void onKeyUp(int keyCode) {
		switch (state) {
		case 20:
			player.releaseKey(keyCode);
			return;
		case 22:
			if (subState == 0 && !paused) {
				player.releaseKey(keyCode);
			}
			break;
		default:
			break;
		}
	}


	// 判断矩形是否完全在镜头之外
	private boolean isOffScreen(int x, int y, int width, int height) {
		if (x + width >= 0 && x <= camera.clipW && y + height >= 0 && y <= camera.clipH) {
			return false;
		}
		return true;
	}


	/**
	 * Compares the distance between centres with half the summed sizes, all by integer division;
	 * touching boxes count as overlapping. Boxes (0, 0, 10, 10) and (10, 0, 10, 10) have centres 5
	 * and 15, distance 10, limit 10, so they overlap.
	 */
	private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
	    if (Math.abs(x1 + w1 / 2 - x2 - w2 / 2) > (w1 + w2) / 2)
	      return false;
	    if (Math.abs(y1 + h1 / 2 - y2 - h2 / 2) > (h1 + h2) / 2)
	      return false;
	    return true;
	  }


	  // 敌人撞到单位时把敌人推回到单位边缘
	  private static boolean enemyHitsUnit(Enemy enemy, Unit unit) {
	    switch (enemy.direction) {
	      case -4:
	        if (enemy.x + enemy.width / 2 > unit.x + unit.hitBox[0] && enemy.x + enemy.width / 2 < unit.x + unit.hitBox[0] + unit.hitBox[2] && enemy.y > unit.y + unit.offsetX && enemy.y - enemy.height < unit.y + unit.offsetY) {
	          enemy.x = unit.x + unit.hitBox[0] - enemy.width / 2;
	          return true;
	        }
	        break;
	      case -3:
	        if (enemy.x - enemy.width / 2 < unit.x + unit.hitBox[0] + unit.hitBox[2] && enemy.x - enemy.width / 2 > unit.x + unit.hitBox[0] && enemy.y > unit.y + unit.offsetX && enemy.y - enemy.height < unit.y + unit.offsetY) {
	          enemy.x = unit.x + unit.hitBox[0] + unit.hitBox[2] + enemy.width / 2;
	          return true;
	        }
	        break;
	      case -2:
	        if (enemy.y > unit.y + unit.offsetX && enemy.y < unit.y + unit.offsetY && enemy.x + enemy.width / 2 > unit.x + unit.hitBox[0] && enemy.x - enemy.width / 2 < unit.x + unit.hitBox[0] + unit.hitBox[2]) {
	          enemy.y = unit.y + unit.offsetX;
	          return true;
	        }
	        break;
	      case -1:
	        if (enemy.y - enemy.height < unit.y + unit.offsetY && enemy.y - enemy.height > unit.y + unit.offsetX && enemy.x + enemy.width / 2 > unit.x + unit.hitBox[0] && enemy.x - enemy.width / 2 < unit.x + unit.hitBox[0] + unit.hitBox[2]) {
	          enemy.y = unit.y + unit.offsetY + enemy.height;
	          return true;
	        }
	        break;
	      default:
	        break;
	    }
	    return false;
	  }


	/**
	 * Uses the same leading-edge tests as enemyHitsUnit without moving anything, so a bullet
	 * counts as hitting only when its front edge lies inside the unit's hit span and band.
	 */
	private static boolean bulletHitsUnit(Bullet bullet, Unit unit) {
		switch (bullet.direction) {
		case -4:
			if (bullet.x + bullet.width / 2 > unit.x
					+ unit.hitBox[0]
					&& bullet.x + bullet.width / 2 < unit.x
							+ unit.hitBox[0] + unit.hitBox[2]
					&& bullet.y > unit.y + unit.offsetX
					&& bullet.y - bullet.height < unit.y
							+ unit.offsetY)
				return true;

			break;
		case -3:
			if (bullet.x - bullet.width / 2 < unit.x
					+ unit.hitBox[0] + unit.hitBox[2]
					&& bullet.x - bullet.width / 2 > unit.x
							+ unit.hitBox[0]
					&& bullet.y > unit.y + unit.offsetX
					&& bullet.y - bullet.height < unit.y
							+ unit.offsetY)
				return true;

			break;
		case -2:
			if (bullet.y > unit.y + unit.offsetX
					&& bullet.y < unit.y + unit.offsetY
					&& bullet.x + bullet.width / 2 > unit.x
							+ unit.hitBox[0]
					&& bullet.x - bullet.width / 2 < unit.x
							+ unit.hitBox[0] + unit.hitBox[2])
				return true;

			break;
		case -1:
			if (bullet.y + bullet.height < unit.y + unit.offsetY
					&& bullet.y + bullet.height > unit.y
							+ unit.offsetX
					&& bullet.x + bullet.width / 2 > unit.x
							+ unit.hitBox[0]
					&& bullet.x - bullet.width / 2 < unit.x
							+ unit.hitBox[0] + unit.hitBox[2]) {
				return true;
			}

			break;
		default:
			break;
		}

		return false;
	}


	// 两个敌人相撞时停下；若对方正迎面而来，对方也停下
	private boolean enemyHitsEnemy(Enemy mover, Enemy other) {
	    boolean bool;
	    int hit = 0;
	    switch (mover.direction) {
	      case -4:
	        if (mover.x + mover.width / 2 >= other.x - other.width / 2 && mover.x < other.x && mover.y > other.y - other.height && mover.y - mover.height < other.y) {
	          mover.x = other.x - other.width / 2 - mover.width / 2;
	          hit = 1;
	        }
	        break;
	      case -3:
	        if (mover.x - mover.width / 2 <= other.x + other.width / 2 && mover.x > other.x && mover.y > other.y - other.height && mover.y - mover.height < other.y) {
	          mover.x = other.x + other.width / 2 + mover.width / 2;
	          hit = 1;
	        }
	        break;
	      case -2:
	        if (mover.y >= other.y - other.height && mover.y < other.y && mover.x + mover.width / 2 > other.x - other.width / 2 && mover.x - mover.width / 2 < other.x + other.width / 2) {
	          mover.y = other.y - other.height;
	          hit = 1;
	        }
	        break;
	      case -1:
	        if (mover.y - mover.height <= other.y && mover.y > other.y && mover.x + mover.width / 2 > other.x - other.width / 2 && mover.x - mover.width / 2 < other.x + other.width / 2) {
	          mover.y = other.y + mover.height;
	          hit = 1;
	        }
	        break;
	      default:
	        break;
	    }
	    if (hit != 0) {
	      boolean headOn = false;
	      mover.moving = false;
	      switch (mover.direction) {
	        case -4:
	          headOn = (other.direction == -3 && other.x > mover.x);
	          break;
	        case -3:
	          headOn = (other.direction == -4 && other.x < mover.x);
	          break;
	        case -2:
	          headOn = (other.direction == -1 && other.y > mover.y);
	          break;
	        case -1:
	          headOn = (other.direction == -2 && other.y < mover.y);
	          break;
	        default:
	          break;
	      }
	      if (headOn)
	        other.moving = false;
	      bool = true;
	    } else {
	      bool = false;
	    }
	    return bool;
	  }


	/**
	 * Types 1 and 4 use animSetP, types 2 and 3 share barriers, and any other type shows nothing.
	 */
	private void spawnBulletEffect(Bullet bullet) {
	    if (bullet.type == 1) {
	      startEffect(bullet, animSetP);
	    } else if (bullet.type == 2) {
	      startEffect(bullet, barriers);
	    } else if (bullet.type == 3) {
	      startEffect(bullet, barriers);
	    } else if (bullet.type == 4) {
	      startEffect(bullet, animSetP);
	    }
	  }

	  // 在子弹前方启动第一个空闲的特效
	  private static void startEffect(Bullet bullet, Animation[] effects) {
	    for (int i = 0; i < effects.length; i++) {
	      if (!effects[i].playing) {
	    	effects[i].setLoopLimit(1);
	        // The effect is placed 2 pixels along the bullet's travel: +y for -2, -y for -1, -x
	        // for -3, +x for -4. Other directions keep the slot's previous position.
	        switch (bullet.direction) {
	          case -2:
	            effects[i].setPosition(bullet.x, bullet.y + 2);
	            break;
	          case -1:
	            effects[i].setPosition(bullet.x, bullet.y - 2);
	            break;
	          case -3:
	            effects[i].setPosition(bullet.x - 2, bullet.y);
	            break;
	          case -4:
	            effects[i].setPosition(bullet.x + 2, bullet.y);
	            break;
	          default:
	            break;
	        }
	        effects[i].playing = true;
	        // Setting i to the length ends the loop, so only the first stopped slot is started.
	        i = effects.length;
	      }
	    }
	  }


	private void spawnBigBulletEffect(Bullet bullet) {
	    startEffect(bullet, blastAnims);
	  }


	/**
	 * Death animation at the vertical middle of the body, used for enemy tanks and for the player
	 * alike.
	 */
	private void spawnEnemyEffect(Enemy enemy) {
	    for (int i = 0; i < animSetU.length; i++) {
	      if (!animSetU[i].playing) {
	    	  animSetU[i].setLoopLimit(1);
	    	  animSetU[i].setPosition(enemy.x, enemy.y - enemy.height / 2);
	    	  animSetU[i].playing = true;
	        return;
	      }
	    }
	  }


	  /**
	   * Ruin animation at the centre of the building's hit box, the same point updateGame uses for
	   * building drop effects.
	   */
	  private void spawnUnitEffect(Unit unit) {
	    for (int i = 0; i < animSetV.length; i++) {
	      if (!animSetV[i].playing) {
	    	  animSetV[i].setLoopLimit(1);
	    	  animSetV[i].setPosition(unit.x + unit.hitBox[0] + unit.hitBox[2] / 2, unit.y + unit.hitBox[1] + unit.hitBox[3] / 2);
	    	  animSetV[i].playing = true;
	        return;
	      }
	    }
	  }


    /**
     * Runs the entry setup of the new state, then frees what the old state loaded. A request for
     * the current state returns at once, so repeated calls neither reload nor clear anything.
     */
    private void setState(byte newState) {
        if (state == newState) {
            return;
        }
        previousState = state;
        state = newState;
        switch (state) {

            case OPEN_SCENE:

                // Resets the tutorial: step 0 with the controls dialog up, five tank targets,
                // three building targets and no pending respawn.
                respawnTimer = 0;
                respawnReady = false;
                stepDialogShown = true;
                levelTitleShown = false;
                tutorialStep = 0;
                phaseTimer = 0;
                dialogIndex = 5;
                dialogCount = 3;
                break;
            // loadStep and loadProgress are reset here, so each entry into a loading state starts
            // the staged load from its first branch.
            case LOADING1:
                loadStep = 0;
                loadProgress = 0;
                try {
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

            case PLAYING:
                paused = false;
                camera.setActive(false);
                break;
            case MINI_MENU:
                try {
                    if (miniMapImage == null) {
                        miniMapImage = Image.createImage("/ui/miniMenuChooseBar.png");
                    }
                } catch (Exception e) {
                    System.out.println("MiniMenu image load failed!");
                }
                if (miniMenuImages == null) {
                    miniMenuImages = DrawUtil.loadImages(miniMenuPaths);
                }
                paused = true;
                levelTitleShown = false;
                miniMenuIndex = 0;
                break;
            // confirmed starts true and confirmChoice at 0, so a save prompt opened later begins
            // in its asking phase.
            case SKILL_STUDY_MENU:
                menuIndex = 0;
                skillPanelOpen = true;
                levelTitleShown = false;
                confirmShown = false;
                confirmed = true;
                confirmChoice = 0;
                try {
                    if (cellImage == null) {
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

            case RESULT:
                animTimer = 0;
                break;
            case MINI_MAP:
                try {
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
                loadProgress = 0;
                try {
                    if (loadingBg == null) {
                        loadingBg = Image.createImage("/ui/loadingBg.png");
                    }
                    if (loadingBar == null) {
                        loadingBar = Image.createImage("/ui/loadingBar.png");
                    }
                    if (dialogBg == null) {
                        dialogBg = Image.createImage("/ui/dialog.png");
                    }
                } catch (IOException e) {
                    System.out.println("LOADIN Image load failed!");
                }
                levelTitleShown = false;
                break;
            case SAVE_CHOOSE:
                // Leaving SAVE_CHOOSE frees neither array. menuImages is cleared when RESULT
                // is left, and menuContentImages only by releaseResources.
                if (menuImages == null) {
                    menuImages = DrawUtil.loadImages(menuPaths);
                }
                if (menuContentImages == null) {
                    menuContentImages = DrawUtil.loadImages(saveBarPaths);
                }
                cursor = 0;
                break;

            case ENDING:
                introState = 0;
                break;
            default:
                break;

        }

        // 释放上一个状态的资源
        switch (previousState) {
            // LOADING1 falls through to LOADING2, so leaving either frees the loading images. Only
            // leaving LOADING1 also drops dialogBg, which the tutorial entered from LOADING2 still
            // draws.
            case LOADING1:
                dialogBg = null;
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
            // Leaving RESULT drops the whole battle scene, including camera, map, bullets,
            // enemies, blocks and effects. Any later state that needs them has to load them again.
            case RESULT:
                camera = null;
                if (tileMap != null) {
                    tileMap.release();
                    tileMap = null;
                }
                bulletEffect1Images = null;
                bulletEffect2Images = null;
                bulletEffect3Images = null;
                bulletEffect5Images = null;
                tankDeadImages = null;
                bulletImages = null;
                gameOverImages = null;
                playerWinImages = null;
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
                gameOverAnim = null;
                winAnim = null;
                cannonTipImages = null;
                enemyBaseTipImages = null;
                dotImage = null;
                factoryX = null;
                factoryY = null;
                exitX = null;
                exitY = null;
                boundX = null;
                boundY = null;
                boundWidth = null;
                boundHeight = null;
                maxAlive = null;
                maxSpawned = null;
                aliveCount = null;
                spawnedCount = null;
                spawnDelay = null;
                cooldownTimer = null;
                coolingDown = null;
                factoryDestroyed = null;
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
        System.gc();
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        camera = null;
        if (tileMap != null) {
            tileMap.release();
            tileMap = null;
        }

        bulletEffect1Images = null;
        bulletEffect2Images = null;
        bulletEffect3Images = null;
        bulletEffect5Images = null;
        tankDeadImages = null;
        bulletImages = null;

        gameOverImages = null;
        playerWinImages = null;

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
        gameOverAnim = null;
        winAnim = null;
        cannonTipImages = null;

        enemyBaseTipImages = null;
        dotImage = null;

        factoryX = null;
        factoryY = null;

        exitX = null;
        exitY = null;
        boundX = null;
        boundY = null;
        boundWidth = null;
        boundHeight = null;
        maxAlive = null;
        maxSpawned = null;
        aliveCount = null;
        spawnedCount = null;
        spawnDelay = null;
        cooldownTimer = null;
        coolingDown = null;
        factoryDestroyed = null;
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
        GameMIDlet.screen.setState((byte) -12);

        if (player != null) {
            player = null;
        }
        releaseResources();
    }
}
