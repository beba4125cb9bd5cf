package calriro;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// Game scene: per-frame update of tanks, buildings, bullets and effects,
// collision handling, and spawning of enemy tanks from the factories.
public final class GameScene {

    /** 全局状态 */
    private byte phase;
    private byte state;
    /** 暂停时不更新 */
    private boolean paused;

    /** 战斗子状态 */
    private byte subState;
    /**
     * The player bullet checks and the enemy bullet check against the player run only while the
     * sub-state is IDLE.
     */
    private static final byte IDLE = 0; // 战斗进行中
    private static final byte DEFEAT = 1; // 失败
    private static final byte WIN = 2; // 胜利

    /** 场景元素 */
    private Camera camera; // 镜头
    private TileMap cursor2; // 当前地图
    private PlayerTank battle; // 玩家 Tank
    /**
     * Both bullet arrays are static, so every GameScene shares them.
     */
    private static Bullet[] bullets; // 玩家子弹
    private static Bullet[] bulletPool; // 敌方子弹
    private int buildingCount; // 建筑物个数
    private Unit[] buildings; // 建筑物
    private Vector effects; // 特效列表
    private Animation[] animSetP;
    private Animation[] barriers;
    private Animation[] blastAnims;
    private Animation[] animSetS;
    private Animation[] animSetT;
    private Animation[] animSetU;
    private Animation[] animSetV;
    /** bulletEffet1 系列图片 */
    private Image[] bulletEffect1Images;
    /** bulletEffet1 系列图片的文件名称 */
    private String[] bulletEffect1Paths =
            {"/cartoon/bulletEffet11.png", "/cartoon/bulletEffet12.png", "/cartoon/bulletEffet13.png",
                    "/cartoon/bulletEffet14.png"};
    /** bulletEffet2 系列图片 */
    private Image[] bulletEffect2Images;
    /** bulletEffet2 系列图片的文件名称 */
    private String[] bullet2Paths =
            {"/cartoon/bulletEffet21.png", "/cartoon/bulletEffet22.png", "/cartoon/bulletEffet23.png"};
    private Image[] bulletEffect3Images;
    /** bulletEffet5 系列图片 */
    private Image[] bulletEffect5Images;
    /** bulletEffet5 系列图片的文件名称 */
    private String[] bulletEffect5Paths =
            {"/cartoon/bulletEffet51.png", "/cartoon/bulletEffet52.png", "/cartoon/bulletEffet53.png"};
    private Image[] tankDeadImages;
    private Image[] bulletImages;

    /** 战斗结束动画 */
    private Animation defeatAnim; // "失败"动画
    private Animation winAnim; // "胜利"动画

    /** 字体 */
    Font font = Font.getFont(0, 0, Font.SIZE_SMALL);

    /** 兵工厂 */
    private int dotCount; // 兵工厂个数
    private int[] enemyX; // 兵工厂 X 坐标
    private int[] enemyY; // 兵工厂 Y 坐标
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyFrames;
    private int[] enemyHp;
    private int[] enemyMaxHp; // 兵工厂同时存在的坦克上限
    private int[] enemyShots; // 兵工厂累计造兵上限
    private int[] enemyDelays; // 兵工厂当前存活的坦克数
    private int[] enemyStates; // 兵工厂累计造兵数
    private int[] enemyScores; // 兵工厂刷兵冷却时长
    private int[] enemyStarts; // 兵工厂刷兵冷却计时
    private boolean[] enemyDead; // 兵工厂是否在刷兵冷却中
    private boolean[] enemyHit; // 兵工厂是否已被摧毁
    private Tank[] tanks; // 敌方坦克
    private int currentTank; // 路线表中下一行
    private int routeCount; // 路线表的行数
    private int[][] gridCells; // 路线表
    /** 形状块的个数 */
    private int blockCount;
    /** 形状块对应在地图中 X 值数组 */
    private int[] posX;
    /** 形状块对应在地图中 Y 值数组 */
    private int[] posY;
    /** 形状块是否使用过的对应数组 */
    private boolean[] blockUsed;
    /** 形状块类型对应数组 */
    private byte[] blockType;

    /** 地图上的电路开关的动画对象 */
    private Animation[] electricSwitches;

    public static boolean[] flags = new boolean[3];
    private boolean[] enemyAlive; // 敌方坦克是否位于建筑后方
    private boolean drawBaseFirst; // 玩家坦克是否位于建筑后方
    private boolean hitFlag;
    private int idleTimer; // 玩家坦克死亡后的计时



    /**
     * 每帧更新战斗场景
     */
    private void updateGame() {

        // While paused nothing advances, including the death timer and spawn cooldowns.
        if (paused) { // 暂停状态不更新
            return;
        }

        if (subState == IDLE) {
            // This runs only while the battle is in progress. The state switch happens on the
            // eleventh frame after death, when the counter first exceeds 10, and the counter is
            // then reset.
            if (battle.isDead()) { // 主坦克死亡后稍等片刻再切换状态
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
                tanks[i].chooseRandomAction();
            }
        }

        battle.pressLeft();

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
                // Uses the same centre-bottom anchoring as the hit boxes, moved into screen space
                // by subtracting the camera view. Buildings below use their own screenX and
                // screenY instead.
                isOut = isOutside(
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
            isOut = isOutside(buildings[i].screenX, buildings[i].screenY,
                    buildings[i].width, buildings[i].height);
            if (isOut) { // 出界
                buildings[i].setVisible(false);
            } else { // 没出界
                buildings[i].setVisible(true);
            }
        }

        if (subState == IDLE) {
            // /////////////////////////////////
            // 玩家子弹是否打到地图上的建筑物上
            // /////////////////////////////////
            for (int i = 0; i < buildings.length; ++i) {
                if (!buildings[i].visible) {
                    continue;
                }
                if (buildings[i].state != 4) { // 建筑物不是废墟（注：废墟不会被击中）
                    // Types 52 and 53 are skipped for player bullets only; the enemy bullet loop
                    // further down still tests them.
                    if (buildings[i].type != 53 && buildings[i].type != 52) { // 类型 52、53 的建筑不参与子弹碰撞
                        for (int s = 0; s < bullets.length; ++s) {
                            if (bullets[s].visible) {
                                boolean isHit = false;
                                if (isHit = hitsBarrier(bullets[s], buildings[i])) {
                                    spawnImpact(bullets[s]);
                                    if (buildings[i].destructible) {
                                        buildings[i].takeDamage(battle.getAttack());
                                        // This is checked right after the damage, so the dust,
                                        // shake and explosions fire once. From the next frame on,
                                        // the state check above skips the ruin.
                                        if (buildings[i].state == 4) { // 建筑物被摧毁
                                            spawnDust(buildings[i]);
                                            camera.shake(6, 2, 2);
                                            // 产生一些爆炸效果
                                            if (buildings[i].deathEffectChance != 0) {
                                                spawnEffect(buildings[i].deathEffect,
                                                        buildings[i].deathEffectChance,
                                                        (buildings[i].x
                                                                + buildings[i].bounds[0] + (buildings[i].bounds[2] / 2)),
                                                        (buildings[i].y
                                                                + buildings[i].bounds[1] + (buildings[i].bounds[3] / 2)));
                                            }
                                            if (isBaseBuilding(buildings[i])) {
                                                destroyFactory(buildings[i]);
                                            } else if (isSpecialBuilding(buildings[i])) {
                                                destroyPowerPlant(buildings[i]);
                                            }
                                        }
                                    }
                                    // Hiding the bullet makes the visible check above skip it for
                                    // the remaining buildings in this pass.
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
                        // Visibility is rechecked for each tank because an earlier tank in this
                        // same pass may already have consumed the bullet, so one bullet damages at
                        // most one tank.
                        if (tanks[s] != null && bullets[i].visible && tanks[s].active) {
                            if (tanks[s].isDead()) { // 已死亡的敌人不继续进行碰撞检测
                                continue;
                            }
                            boolean isHit = false;
                            // Tank x is the horizontal centre and y the bottom edge, so the box
                            // starts at x - width/2 and y - height. A 32 by 24 tank at (100, 80)
                            // covers x 84 to 116 and y 56 to 80.
                            if (isHit = DrawUtil.rectsOverlap(bullets[i].x, bullets[i].y, bullets[i].width,
                                    bullets[i].height, (tanks[s].x - tanks[s].width / 2),
                                    (tanks[s].y - tanks[s].height),
                                    tanks[s].width, tanks[s].height)) {
                                spawnImpact(bullets[i]);
                                tanks[s].takeDamage(battle.getAttack());
                                if (tanks[s].isDead()) { // 敌人被打死了
                                    if (battle.boostActive) { // 经验双倍
                                        // The shift doubles the reward, so a tank worth 15 gives
                                        // 30.
                                        battle.addExp(tanks[s].exp << 1);
                                    } else {
                                        battle.addExp(tanks[s].exp);
                                    }
                                    // Type 11 plays effect 1 with chance 100 instead of the impact
                                    // effect.
                                    if (tanks[s].type == 11) {
                                        spawnEffect((byte) 1, 100,
                                                tanks[s].x, tanks[s].y - tanks[s].height / 2);
                                    } else {
                                        spawnImpact(tanks[s]);
                                    }
                                    // 兵工厂存活数减一并进入刷兵冷却
                                    enemyDelays[tanks[s].lastY]--;
                                    enemyDead[tanks[s].lastY] = true;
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
            if (battle.active) { // 玩家主坦克是有效的
                for (int i = 0; i < bullets.length; ++i) {
                    if (bullets[i].visible) { // 要处理的子弹还没被消除
                        // Unused blocks absorb player bullets without being marked used. Types 0
                        // and 2 are horizontal strips 19 high starting 7 below posY, 32 and 64
                        // wide; types 1 and 3 are the vertical versions, 19 wide and starting 7
                        // right of posX. Type 0 at (64, 96) covers x 64 to 96 and y 103 to 122.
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
                                            spawnImpact(bullets[i]);
                                        }
                                        break;
                                    case 1:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width, bullets[i].height,
                                                posX[s] + 7, posY[s],
                                                19, 32)) {
                                            bullets[i].setVisible(false);
                                            spawnImpact(bullets[i]);
                                        }
                                        break;
                                    case 2:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width,bullets[i].height,
                                                posX[s], posY[s] + 7, 64, 19)) {
                                            bullets[i].setVisible(false);
                                            spawnImpact(bullets[i]);
                                        }
                                        break;
                                    case 3:
                                        isHit = false;
                                        if (isHit = DrawUtil.rectsOverlap(
                                                bullets[i].x, bullets[i].y, bullets[i].width, bullets[i].height,
                                                posX[s] + 7, posY[s], 19, 64)) {
                                            bullets[i].setVisible(false);
                                            spawnImpact(bullets[i]);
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
            if (battle.active) {
                for (int i = 0; i < bulletPool.length; ++i) {
                    boolean isHit = false;
                    if (bulletPool[i].visible) {
                        if (isHit = DrawUtil.rectsOverlap(
                                bulletPool[i].x, bulletPool[i].y, bulletPool[i].width, bulletPool[i].height,
                                (battle.x - battle.width / 2), (battle.y - battle.height),
                                battle.width, battle.height)) {
                            if (!battle.isDead()) {
                                if (!battle.isInvincible()) {
                                    // Damage comes from the attack of the tank that fired this
                                    // bullet.
                                    battle.takeDamage(bulletPool[i].owner.getAttack());
                                    if (battle.isDead()) { // 玩家被打死了
                                        spawnImpact(battle);
                                    }
                                }
                            }
                            // The bullet is removed on any overlap, even when the player is
                            // already dead or invincible and takes no damage.
                            bulletPool[i].setVisible(false);
                            spawnImpact(bulletPool[i]);
                        }
                    }
                }
            }


        }

        // 敌方的子弹是否打到地图上的建筑物上
        for (int i = 0; i < bulletPool.length; ++i) {
            // This runs in every sub-state. Enemy bullets only vanish on buildings and never
            // damage them.
            if (bulletPool[i].visible) {
                for (int s = 0; s < buildings.length; ++s) {
                    if (!buildings[s].visible) {
                        continue;
                    }
                    if (buildings[s].state != 4) { // 建筑物不是废墟（注：废墟不会被击中）
                        boolean isHit = false;
                        if (isHit = hitsBarrier(bulletPool[i], buildings[s])) {
                            bulletPool[i].setVisible(false);
                            activateSlash(bulletPool[i]);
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
                if (bullets[i].outOfBounds) {
                    activateSlash(bullets[i]);
                    bullets[i].setVisible(false);
                }
            }
        }
        // /////////////////////////////////
        // 敌人子弹出界
        // /////////////////////////////////
        for (int i = 0; i < bulletPool.length; ++i) {
            if (bulletPool[i].visible) {
                if (bulletPool[i].outOfBounds) {
                    activateSlash(bulletPool[i]);
                    bulletPool[i].setVisible(false);
                }
            }
        }

        // /////////////////////////////////
        // 玩家主坦克与建筑物的碰撞
        // /////////////////////////////////
        if (battle.active) {
            for (int i = 0; i < buildings.length; ++i) {
                if (buildings[i].state != 4 && buildings[i].visible) {
                    resolvePlayerBarrierCollision(battle, buildings[i]);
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
                        resolveBarrierCollision(tanks[i],
                                buildings[s]);
                    }
                }
            }
        }

        // ////////////////////////////
        // 判断坦克是否位于建筑后方（决定绘制的先后）
        // ////////////////////////////
        drawBaseFirst = false;
        // Draw-order flags are rebuilt from scratch every frame. enemyAlive is indexed by tank
        // slot, so it needs at least as many entries as tanks.
        for (int i = 0; i < tanks.length; ++i) {
            enemyAlive[i] = false;
        }
        // A tank counts as behind a building when its box overlaps that live building and its
        // bottom y is at or above the building's y plus layerOffset.
        for (int i = 0; i < buildings.length; ++i) {
            if (buildings[i].state != 4) { // 没被摧毁才判断
                // 主坦克
                if (drawBaseFirst == false) {
                    if (battle.active) {
                        hitFlag = boxesOverlap((battle.x - battle.width / 2),
                                (battle.y - battle.height), battle.width,
                                battle.height, buildings[i].x, buildings[i].y,
                                buildings[i].width, buildings[i].height);
                        if (hitFlag) { // Tank进入区域就行
                            if (battle.y <= buildings[i].y + buildings[i].layerOffset) {
                                drawBaseFirst = true;
                                break;
                            }
                        }
                    }
                }
                for (int s = 0; s < tanks.length; ++s) {
                    if (tanks[s] != null) {
                        if (enemyAlive[s] == false) { // 还没被判定为位于建筑后方
                            hitFlag = boxesOverlap((tanks[s].x - tanks[s].width / 2),
                                    (tanks[s].y - tanks[s].height), tanks[s].width,
                                    tanks[s].height, buildings[i].x, buildings[i].y,
                                    buildings[i].width, buildings[i].height);
                            if (hitFlag) { // Tank进入区域
                                if (tanks[s].y <= buildings[i].y + buildings[i].layerOffset) {
                                    enemyAlive[s] = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // 形状开关
        if (battle.active) {
            // Touching any unused block with the player tank ends the battle in defeat. The touch
            // box uses the block offset with the switch animation's size, not the bullet hit sizes
            // above.
            for (int i = 0; i < blockCount; ++i) {
                if (!blockUsed[i]) {
                    switch (blockType[i]) {
                        case 0:
                        case 2:
                            hitFlag = DrawUtil.rectsOverlap(
                                    posX[i], posY[i] + 7,
                                    electricSwitches[i].width, electricSwitches[i].height,
                                    battle.x - battle.width / 2,
                                    battle.y - battle.height, battle.width, battle.height);
                            break;
                        case 1:
                        case 3:
                            hitFlag = DrawUtil.rectsOverlap(
                                    posX[i] + 7, posY[i],
                                    electricSwitches[i].width, electricSwitches[i].height,
                                    battle.x - battle.width / 2,
                                    battle.y - battle.height, battle.width, battle.height);
                            break;
                        default:
                            break;
                    }
                    if (hitFlag) {
                        battle.stop(); // 停下玩家主坦克
                        spawnImpact(battle);
                        subState = DEFEAT;
                        defeatAnim.playing = true;
                        setState((byte) 26);
                    }
                }
            }
        }

        // /////////////////////////////////
        // 敌方坦克之间的碰撞
        // /////////////////////////////////
        for (int i = 0; i < tanks.length; ++i) {
            // Every ordered pair is visited, so each pair of tanks is resolved twice per frame,
            // once from each side.
            if (tanks[i] != null) {
                for (int s = 0; s < tanks.length; ++s) {
                    if (i == s) {
                        continue;
                    }
                    if (tanks[s] != null) {
                        resolveBouncerCollision(tanks[i], tanks[s]);
                    }
                }
            }
        }

        // /////////////////////////////////
        // 处理玩家与敌人的碰撞
        // /////////////////////////////////
        if (!battle.isDead()) {

            for (int i = 0; i < tanks.length; ++i) {
                if (tanks[i] != null && tanks[i].active) {

                    // Type 11 entries are pickups. The player collects one when the pickup's
                    // centre point, in screen space, lies inside the player box. Unlike a kill, a
                    // pickup changes no factory counters.
                    if (tanks[i].type == 11) {
                        // 类型 11：玩家碰到即拾取
                        if (DrawUtil.pointInRect(
                                (battle.x - camera.viewX - battle.width / 2),
                                (battle.y - camera.viewY - battle.height),
                                battle.width, battle.height,
                                (tanks[i].x - camera.viewX),
                                (tanks[i].y - camera.viewY - tanks[i].height / 2), 0,
                                0)) {
                            spawnEffect((byte) 1, 100,
                                    tanks[i].x, tanks[i].y - tanks[i].height / 2);
                            if (battle.boostActive) { // 经验双倍
                                battle.addExp(tanks[i].exp << 1);
                            } else {
                                battle.addExp(tanks[i].exp);
                            }
                            tanks[i] = null;
                        }
                    } else {
                        playerMeetsTank(battle, tanks[i]);
                    }
                }
            }

            // The second pass lets each remaining tank react to the player after the player has
            // reacted to all of them.
            for (int i = 0; i < tanks.length; ++i) {
                if (tanks[i] != null && tanks[i].active) {
                    if (tanks[i].type == 11) {
                        // 类型 11：玩家碰到即拾取
                        if (DrawUtil.pointInRect(
                                (battle.x - camera.viewX - battle.width / 2),
                                (battle.y - camera.viewY - battle.height),
                                battle.width, battle.height,
                                (tanks[i].x - camera.viewX),
                                (tanks[i].y - camera.viewY - tanks[i].height / 2), 0,
                                0)) {
                            spawnEffect((byte) 1, 100,
                                    tanks[i].x, tanks[i].y - tanks[i].height / 2);
                            tanks[i] = null;
                        }
                    } else {
                        tankMeetsPlayer(tanks[i], battle);
                    }
                }
            }
        }

        // 更新所有的动画
        updateAnimations();

        // Factories spawn only while the player is alive and their exit is clear. The exit box is
        // 32 by 32 with the factory point at its bottom centre, and the player and tanks are
        // tested with the same fixed 32 by 32 box, not their own size. For a factory at (200, 300)
        // the box spans x 184 to 216 and y 268 to 300.
        if (!battle.isDead()) {
            // 兵工厂刷兵
            for (int i = 0; i < dotCount; ++i) {
                // 玩家和其他坦克都不在兵工厂出口处时才刷兵
                if (!(boxesOverlap( (enemyX[i] - 16), (enemyY[i] - 32),
                        32, 32, (battle.x - 16), (battle.y - 32),
                        32, 32))) {
                    int k = 0;
                    for (k = 0; k < tanks.length; ++k) {
                        if (tanks[k] != null) {
                            boolean isover = false;
                            isover = boxesOverlap(
                                    (enemyX[i] - 16), (enemyY[i] - 32),
                                    32, 32, (tanks[k].x - 16),
                                    (tanks[k].y - 32), 32, 32);
                            if (isover) { // 出口被坦克挡住
                                break;
                            }
                        }
                    }
                    // k reaches tanks.length only when no live tank overlaps the exit box, because
                    // the loop above breaks on the first blocker.
                    if (k == tanks.length) { // 出口空闲
                        if (!enemyHit[i]) { // 兵工厂未被摧毁
                            if (!enemyDead[i]) { // 兵工厂未在刷兵CD中
                                // Checks run in this order: live count below the simultaneous cap,
                                // then cumulative count below the total cap, then a row left in
                                // the route table. Each failure only logs and spawns nothing this
                                // frame.
                                if (enemyDelays[i] < enemyMaxHp[i]) { // 同时存在的坦克数上限
                                    if (enemyStates[i] < enemyShots[i]) { // 累计造兵数上限
                                        // The route table is shared by all factories and consumed
                                        // one row per spawn through currentTank. Its columns are
                                        // the tank type, behavior, route mode and route value.
                                        if (currentTank < routeCount) { // 路线表还有剩余
                                            Tank zidanche = Tank
                                                    .create(
                                                            (byte) gridCells[currentTank][0]);
                                            zidanche.setBehavior((byte) gridCells[currentTank][1]);
                                            zidanche.map = cursor2;
                                            zidanche.routeMode = (byte) gridCells[currentTank][2];
                                            zidanche.routeValue = gridCells[currentTank][3];
                                            // Every spawned tank gets the shared enemy bullet
                                            // array, the same array this method tests against the
                                            // player and buildings.
                                            zidanche.frames = bulletPool;
                                            zidanche.setTarget(battle);
                                            zidanche.setPosition(
                                                    enemyX[i], enemyY[i]);
                                            zidanche.setBounds(
                                                    enemyWidth[i], enemyHeight[i],
                                                    enemyFrames[i], enemyHp[i]);
                                            // Remembered so the kill handler can find this factory
                                            // again.
                                            zidanche.lastY = i;
                                            // 将生成的敌人存放到坦克数组
                                            for (int m = 0; m < tanks.length; ++m) {
                                                // Takes the first empty slot; slots are emptied when
                                                // kills and pickups set them to null.
                                                if (tanks[m] == null) {
                                                    tanks[m] = zidanche;
                                                    tanks[m].setVisible(true);
                                                    break;
                                                }
                                            }
                                            enemyDelays[i]++;
                                            enemyStates[i]++;
                                            currentTank++;
                                            // Reloads the cooldown timer; it only starts counting
                                            // down once a tank from this factory is killed.
                                            enemyStarts[i] = enemyScores[i];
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
        for (int i = 0; i < dotCount; ++i) {
            if (!enemyHit[i]) {
                if (enemyDead[i]) {
                    // The countdown only runs while the factory's cooldown flag is set, which a
                    // kill sets; the timer itself was reloaded at the last spawn. With a reload
                    // value of 30 it counts 30 frames down to zero, and the flag clears on the
                    // frame after, so 31 frames pass before this factory can spawn again.
                    if (enemyStarts[i] > 0) // 在冷却时间，否则冷却时间到了
                    {
                        enemyStarts[i]--;
                    } else {
                        enemyDead[i] = false;
                    }
                }
            }
        }

        // The viewport is updated after all movement and collision for the frame.
        cursor2.updateViewport();

        // Checked every frame; with no factories at all the check is true at once.
        if (allSpawnersDestroyed()) { // 所有刷兵厂都被摧毁
            subState = WIN;
            winAnim.playing = true;
            setState((byte) 26);
            battle.changePower((byte) -10);
        }
    }

    /**
     * 刷兵工厂是否全部被摧毁
     */
    private boolean allSpawnersDestroyed() {
        // Returns true for an empty array.
        for (int i = 0; i < enemyHit.length; ++i) {
            if (!enemyHit[i]) {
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
        // Types outside 1 to 10 are ignored without rolling.
        int random = 0;
        // 只处理有效的特效类型
        if (type > 0 && type <= 10) {
            random = DrawUtil.nextNonNegative() % 100;
            // The roll is taken modulo 100 and passes when it is at most chance. So chance 30
            // passes on 31 of the 100 possible rolls, and chance 100 always passes for a
            // non-negative roll.
            if (random <= chance) {
                Effect effect = new Effect(type);
                effect.map = cursor2;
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
        // Each animation set advances with its own image set.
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

}
