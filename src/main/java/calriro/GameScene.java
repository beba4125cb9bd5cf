package calriro;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameScene {

    private byte stage;
    private byte phase;
    private byte state;
    private boolean paused;

    private byte subState;

    private Camera camera;
    private TileMap cursor2;
    private PlayerTank battle;
    /**
     * Both bullet arrays are static, so a new GameScene shares them with any earlier one rather
     * than getting its own.
     */
    private static Bullet[] bullets;
    private static Bullet[] bulletPool;
    private int buildingCount;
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
    /**
     * Resource paths must match the packaged file names exactly, so the spelling here has to stay
     * as it is.
     */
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
    private Image[] bulletImages;
    private String[] constructionRuinPaths = {"/cartoon/constructionRuin1.png","/cartoon/constructionRuin2.png","/cartoon/constructionRuin3.png","/cartoon/constructionRuin4.png","/cartoon/constructionRuin5.png","/cartoon/constructionRuin6.png"};
    private Image[] gameOverImages;
    private String[] gameOverPaths = {"/ui/gameOver1.png","/ui/gameOver2.png","/ui/gameOver3.png","/ui/gameOver4.png","/ui/gameOver5.png"};
    private Image[] playerWinImages;
    private String[] playerWinPaths = {"/ui/playerWin1.png","/ui/playerWin2.png","/ui/playerWin3.png","/ui/playerWin4.png","/ui/playerWin5.png"};
    private Image alertIcon;
    private Image[] dialogFrames;
    private String[] digitPaths = {"/ui/number0.png","/ui/number1.png","/ui/number2.png","/ui/number3.png","/ui/number4.png","/ui/number5.png","/ui/number6.png","/ui/number7.png","/ui/number8.png","/ui/number9.png"};
    private Image gameUiImage;
    private Image bulletNumTipImage;
    private Animation gameOverAnim;
    private Animation winAnim;
    private Image[] cannonTipImages;
    private String[] cannonTipPaths = {"/ui/cannonTip1.png","/ui/cannonTip2.png"};
    private Image[] hpTipImages;
    private String[] hpTipPaths = {"/ui/hpTip1.png","/ui/hpTip2.png"};
    private Image missileImage;
    private Image[] menuImages;
    private String[] menuPaths = {"/ui/miniMenuContent3.png","/ui/miniMenuContent5.png","/ui/menuTips1.png","/ui/menuTips2.png","/ui/menuTips3.png","/ui/menuTips4.png","/ui/menuTips5.png","/ui/menuTips6.png"};
    private Image[] menuContentImages;
    private String[] saveBarPaths = {"/ui/showSaveBar1.png","/ui/showSaveBar2.png"};
    private byte cursor;
    private int animTimer;
    private Image[] enemyBaseTipImages;
    private String[] playerTankTipPaths = {"/ui/playerTankTip1.png","/ui/playerTankTip2.png"};
    private Image dotImage;

    private int screenX;

    private int scale;

    private int mapOffsetX;
    private int mapOffsetY;

    private int mapWidth;

    private int mapHeight;

    private Image miniMapImage;
    private Image[] miniMenuImages;
    private String[] miniMenuPaths = {"/ui/miniMenuContent1.png","/ui/miniMenuContent2.png","/ui/miniMenuContent3.png","/ui/miniMenuContent4.png","/ui/miniMenuContent5.png"};
    private byte miniMenuIndex;
    private Image backgroundImage;
    private Image[] bannerImages;
    private Image[] dialogParts;

    private int animFrame;
    /**
     * Face 0, style 0 and size 8 are the MIDP constants FACE_SYSTEM, STYLE_PLAIN and SIZE_SMALL.
     */
    Font font = Font.getFont(0, 0, 8);
    private Image loadingBg;
    private Image loadingBar;
    private int loadStep;
    private int loadProgress;
    private int dotCount;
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

    private int selectedIndex;

    private Tank[] tanks;

    private int currentTank;

    private int routeCount;

    private int[][] gridCells;
    private int blockCount;
    private int[] blockX;
    private int[] blockY;
    private int[] posX;
    private int[] posY;
    private boolean[] blockUsed;
    private byte[] blockType;
    private Animation[] electricSwitches;
    private Image cellImage;
    private Image[] cellImages;
    private String[] skillPaths = {"/ui/skillContent1.png","/ui/skillContent2.png","/ui/skillContent3.png","/ui/skillContent4.png"};
    private Image menuCursor;
    private byte menuIndex;

    private boolean skillPanelOpen;

    private byte confirmStep;
    private int phaseTimer;
    private boolean debugMode;
    private int respawnTimer;
    private boolean respawnReady;
    private Image dialogBg;

    private byte dialogIndex;

    private byte dialogCount;
    private int hitState = 0;

    private boolean confirmShown;

    private boolean confirmed;

    private byte confirmChoice;
    /**
     * Static and public, so the three entries are shared by every GameScene and keep their values
     * when a new GameScene is created.
     */
    public static boolean[] flags = new boolean[3];
    private static boolean debugMode2;
    private boolean[] enemyAlive;
    private boolean drawBaseFirst;
    private boolean hitFlag;
    private boolean levelTitleShown;
    private byte introState;
    private long memTotal;
    private long lastTime;

    private long elapsedTime;
    private boolean noFunds = false;
    private boolean notEnoughPoints = false;
    private int idleTimer;
    private int animStep;
    private int blinkTimer;
    private int blinkFrame;
    private boolean assetsLoaded = false;
    private boolean finished = false;
    /**
     * The groups hold 10, 10, 9, 14 and 13 lines, so any index into a group must be bounded by
     * that group's own length, not by a count shared across groups.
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

    private void destroyFactory(Unit building) {
        // dotXs, dotYs and enemyHit must each hold at least dotCount entries. The two prints run
        // once for every factory checked, so a level with many factories logs two lines for each
        // one before the match.
        for (int i = 0; i < this.dotCount; i++) {
            System.out.println("检测建筑是否是兵工厂， 建筑坐标为：" + building.gridX + ", " + building.gridY);
            System.out.println("兵工厂 " + i + "的坐标：" + this.dotXs[i] + ", " + this.dotYs[i]);

            // Only the first factory at this cell is flagged, because the method returns at once;
            // a later entry with the same coordinates stays untouched. With no match, nothing
            // changes.
            if (this.dotXs[i] == building.gridX && this.dotYs[i] == building.gridY) {
                this.enemyHit[i] = true;
                System.out.println("兵工厂：" + i + " 已被摧毁！");
                return;
            }
        }
    }

    /**
     * Types 11–14 and 21–24 count as base buildings. Production types 21–24 also pass here, so a
     * caller that tests this before isProductionBuilding will send production buildings down the
     * base path too.
     */
    private static boolean isBaseBuilding(Unit building) {
        if (building.type != 11 && building.type != 12 && building.type != 13 && building.type != 14 &&
            building.type != 21 && building.type != 22 && building.type != 23 && building.type != 24) {
            return false;
        }
        return true;
    }

    /**
     * Every type accepted here is also accepted by isBaseBuilding.
     */
    private static boolean isProductionBuilding(Unit building) {
        if (building.type != 21 && building.type != 22 && building.type != 23 && building.type != 24) {
            return false;
        }
        return true;
    }

    /**
     * Types 31–34 overlap neither other group, so a building is never both special and base.
     */
    private static boolean isSpecialBuilding(Unit building) {
        if (building.type != 31 && building.type != 32 && building.type != 33 && building.type != 34) {
            return false;
        }
        return true;
    }

    // Marks the power plant at the building's cell as destroyed and stops its electric gate animation.
    private void destroyPowerPlant(Unit building) {
        // Entries already marked used are skipped, so destroying the same cell twice flips the
        // next unused entry with those coordinates, or changes nothing. Only one entry changes per
        // call. electricSwitches must be non-null for every index below blockCount.
        int i = 0;
        while (true) {
            if (i < this.blockCount) {
                if (!this.blockUsed[i] && this.blockX[i] == building.gridX && this.blockY[i] == building.gridY) {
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

}
