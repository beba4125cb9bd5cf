/*
 * Runs one game character. Key presses set pressed-key flags, a facing direction and a state code.
 * Each update() call then fires the weapon or takes a step, pushes the sprite out of solid tiles,
 * clamps it to its activity box and to the map, and finally ticks the weapon and regenerates
 * health. Computer-controlled characters take the same path through key presses that updateAI
 * makes up: random moves, or, once scanTargets finds an Enemy from the targets list inside a
 * rectangle in front of it, locking on and, in chase mode, turning toward it and firing. Health
 * that takeDamage drives to 0 leads to the dead state, after which update, handleKey and
 * releaseKey do nothing.
 */
package calriro;

import java.util.Vector;

/*
 * 本类封装了游戏中所有类型角色的通用行为，例如移动，改变朝向，移动限制，受攻击，死亡等
 */
public class Enemy extends Body {
    /**
     * setLevel keeps this value in step with the weapon's level.
     */
    byte level;//级别,
    /**
     * Pixels moved by each stepDirection call along the facing axis.
     */
    int speed;//速度
    int stepSize;//移动一次的步骤；
    /**
     * Lowered by takeDamage with a floor of 0, and raised toward maxHealth by regenerate.
     */
    protected int health;//当前的生命值
    int maxHealth;//最大的生命值
    int expValue;//被消灭时给予的经验值
    int maxDamage;//满额的攻击力
    /**
     * computeDamage scales this by the weapon's damageRate percentage.
     */
    int baseDamage;
    /**
     * Only -1..-4 are ever stored. handleKey, fire, setState and the clamps all switch on these
     * values.
     */
    byte direction;//当前方向:-1=上,-2=下,-3=左,-4=右
    /**
     * The direction held before the last real change of direction. setState compares it with
     * direction to decide whether entering the move state again must refresh the animation.
     */
    private byte previousDirection;
    /**
     * Added to health once every 20 regenerate calls, and never beyond maxHealth.
     */
    int healAmount;//自我恢复的数量
    private int healTimer;//恢复生命的定时器，生命恢复周期
    /**
     * fire uses it to spawn into the bullets array, and update ticks it on every live frame.
     */
    Spawner weapon;
    public Bullet[] bullets;
    /**
     * The field starts at 0, which matches none of these codes, so update neither fires nor moves
     * until handleKey sets a state.
     */
    byte state;//当前状态:-13=攻击状态,-12=死亡状态,-11=移动状态,-10=静止状态
    private boolean[] flags;//该数据用于记录是否按下此按钮,0=上,1=下,2=左,3=右,4=攻击
    /**
     * Set only when the move state is entered, and cleared only in releaseKey once every flag is
     * off. stepDirection does nothing while it is false.
     */
    boolean moving;//移动标志位
    /**
     * Cast to TileMap for the solidity checks. Its width and height serve as the tile size, rows
     * and columns as the grid size, and x and y as the right and bottom pixel limits in
     * clampToMap.
     */
    SpriteInfo map;

    /**
     * These three values shape the scan rectangle in scanTargets: attackRange reaches ahead of the
     * sprite's middle, sideRange reaches behind it, and halfSpan reaches to each side across the
     * facing axis.
     */
    private int attackRange;
    private int sideRange;
    private int halfSpan;
    /**
     * Activity box filled by setBounds. minX and minY are its top-left corner, while maxX and maxY
     * hold its width and height rather than far coordinates.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    /**
     * Candidates for scanTargets. Null entries are dropped during a scan, and updateAI removes a
     * target once it is dead.
     */
    private Vector targets;
    /**
     * The Enemy this one is locked on to. It is cleared when it dies or, in chase mode, when it
     * gets 110 pixels or more away along the facing axis.
     */
    private Enemy target;
    private byte behavior;//AI行为:10=不动,11=随机移动,12=追击目标,13/14=监视目标
    /**
     * Counts updateAI calls while waiting. When it reaches 6 it resets and the next decision is
     * allowed.
     */
    private byte idleCounter;
    private boolean actionReady;
    /**
     * The last key code the AI pressed, kept so releaseCurrentKey can release it before the next
     * press.
     */
    private int pendingKey;
    private Enemy candidate;

    //***************************************************************
    //对象构造器
    //***************************************************************
    public Enemy(String name, String imagePath) {
        super(name, imagePath);
        // The constructor allocates flags, weapon and targets, then faces the sprite up. Because
        // direction starts at 0, setDirection(-1) takes effect and records 0 as previousDirection.
        if (flags == null) {
            flags = new boolean[5];
            clearFlags();
        }
        if (weapon == null)
            weapon = new Spawner();
        if (targets == null) {
            targets = new Vector();
        }
        moving = false;
        setDirection((byte) -1);
    }


    //***************************************************************
    //状态标志重置方法:用于重置状态标志数组元素
    //***************************************************************
    public final void clearFlags() {
        for (int idx = 0; idx < flags.length; idx++) {
            flags[idx] = false;
        }
    }

    //***************************************************************
    //等级设置方法:根据参数level来调整对象的等级
    //***************************************************************
    public final void setLevel(byte level) {
        this.level = level;
        // Passing the level on keeps the weapon's level matched to the character's.
        weapon.setLevel(level);
    }

    //***************************************************************
    //设置行为：设置AI行为类型，并允许立即行动
    //***************************************************************
    public final void setBehavior(byte behavior) {
        this.behavior = behavior;
        // Setting actionReady lets the next updateAI call act at once instead of waiting out the
        // idle counter.
        actionReady = true;
    }

    //***************************************************************
    //移动：按当前方向移动一步
    //***************************************************************
    public final void stepDirection() {
        // Up subtracts from y, so y grows downward. Each step moves speed pixels along the facing
        // axis.
        if (moving) {
            switch (direction) {
                case -1: //上
                    move(0, -speed);
                    break;
                case -2: //下
                    move(0, speed);
                    break;
                case -3: //左
                    move(-speed, 0);
                    break;
                case -4: //右
                    move(speed, 0);
                    break;
            }
        }
    }

    //***************************************************************
    //攻击：按不同朝向在对应位置调用weapon.spawn
    //***************************************************************
    public void fire() {
        // Bullets start relative to (x, y - height/2), the sprite's middle, since the code treats
        // x as the horizontal centre and y as the bottom edge. Up and down spawn on the centre
        // line; left and right spawn 16 pixels to that side and 8 pixels higher.
        switch (direction) {
            case -1: //上
                weapon.spawn(bullets, this, (byte) -1, x, (y - height / 2) - 18);
                break;
            case -2: //下
                weapon.spawn(bullets, this, (byte) -2, x, (y - height / 2) + 12);
                break;
            case -3: //左
                weapon.spawn(bullets, this, (byte) -3, x - 16, (y - height / 2) - 8);
                break;
            case -4: //右
                weapon.spawn(bullets, this, (byte) -4, x + 16, (y - height / 2) - 8);
                break;
        }
    }

    //***************************************************************
    //刷新：根据当前状态攻击或移动，并处理移动限制与生命恢复
    //***************************************************************
    public void update() {
        // A dead sprite skips movement, weapon ticks and regeneration.
        if (isDead()) {
            return;
        }
        // The move branch steps first, then resolves tile collisions, then clamps to the activity
        // box and finally to the map, so the map clamp has the last word on position. Still and
        // dead states skip this switch entirely.
        switch (state) {
            case -13: //攻击

                fire();
                break;
            case -11: //移动
                stepDirection();
                resolveTileCollision();
                clampToBounds();
                clampToMap();
                break;
            default:
                break;
        }
        // refresh and the weapon tick run on every live frame, whatever the state.
        refresh();
        weapon.tick();
        //生命恢复
        regenerate();
    }

    //***************************************************************
    //控制移动：对键盘响应并根据键盘按键种类对该对象调整移动的方向等信息；
    //***************************************************************
    public final void handleKey(int keyCode) {
        if (this.isDead()) {
            return;
        }
        // Each direction accepts either a negative code or a digit character. A set flag makes a
        // held key act only on its first press until releaseKey clears it. Direction keys set the
        // direction before the move state, so setState already sees the new facing; the fire key
        // changes only the state and keeps the current facing.
        switch (keyCode) {
            case -1:
            case '2':
                if (!flags[0]) {
                    flags[0] = true;
                    this.setDirection((byte) -1);
                    this.setState((byte) -11);
                }
                break;
            case -2:
            case '8':
                if (!flags[1]) {
                    flags[1] = true;
                    this.setDirection((byte) -2);
                    this.setState((byte) -11);
                }
                break;
            case -3:
            case '4':
                if (!flags[2]) {
                    flags[2] = true;
                    this.setDirection((byte) -3);
                    this.setState((byte) -11);
                }
                break;
            case -4:
            case '6':
                if (!flags[3]) {
                    flags[3] = true;
                    this.setDirection((byte) -4);
                    this.setState((byte) -11);
                }
                break;
            case -5:
            case '5':
                if (!flags[4]) {
                    flags[4] = true;
                    this.setState((byte) -13);
                }
                break;
        }

        // ========== #键切换等级 ==========
        long currentTime = System.currentTimeMillis();
        // 是否是'#'键？并且距离上次切换等级是否已经超过6秒
        if (keyCode == '#' && (currentTime - lastActionTime) / 1000 >= 6) {
            // 1. 等级 +1
            level++;
            // 2. 等级超过 4，回到 3。
            if (level > 4) {
                // Presses of '#' spaced at least 6000 ms apart therefore step the level 1, 2, 3,
                // 4, 3, 4 and so on. Because lastActionTime starts at 0, the first press always
                // passes the time check. '#' matches no case above, so it leaves the flags alone.
                level = 3;
            }
            // 3. 应用新等级
            setLevel(level);
            // 4. 更新时间，防止连按
            lastActionTime = currentTime;
        }
    }
    // 用来记录上一次切换的时间
    private long lastActionTime = 0;

    //***************************************************************
    //控制移动：对键盘释放响应，全部按键释放后进入静止状态；
    //***************************************************************
    public final void releaseKey(int keyCode) {
        if (this.isDead()) {
            return;
        }
        switch (keyCode) {
            case -1:
            case '2':
                flags[0] = false;
                break;
            case -2:
            case '8':
                flags[1] = false;
                break;
            case -3:
            case '4':
                flags[2] = false;
                break;
            case -4:
            case '6':
                flags[3] = false;
                break;
            case -5:
            case '5':
                flags[4] = false;
                break;
        }
        // The sprite stops and goes to the still state only once all five flags are clear, so
        // releasing one of two held keys keeps it in its current state.
        if (!flags[4] && !flags[0] && !flags[1] && !flags[2] && !flags[3]) {
            moving = false;
            this.setState((byte) -10);
        }
    }

    //***************************************************************
    //状态设置：根据当前类的状态类型来处理状态机制!
    //***************************************************************
    public final void setState(byte newState) {
        // A repeat of the current state is ignored, except the move state when direction differs
        // from previousDirection. That exception lets a turn while walking switch to the matching
        // walk animation.
        if (this.state == newState) {
            if (this.state != -11)
                return;
            if (this.direction == this.previousDirection)
                return;
        }
        this.state = newState;
        switch (this.state) {
            case -10: //静止
                switch (this.direction) {
                    case -1:
                        this.setAnimation(10);
                        break;
                    case -2:
                        this.setAnimation(11);
                        break;
                    case -3:
                        this.setAnimation(8);
                        break;
                    case -4:
                        this.setAnimation(9);
                        break;
                }
                break;
            case -11: //移动
                // Only this branch sets moving; clearing it is left to releaseKey.
                moving = true;
                switch (direction) {
                    case -1:
                        this.setAnimation(4);
                        break;
                    case -2:
                        this.setAnimation(6);
                        break;
                    case -3:
                        this.setAnimation(0);
                        break;
                    case -4:
                        this.setAnimation(2);
                        break;
                }
                break;
            case -13: //攻击
                switch (this.direction) {
                    case -1:
                        this.setAnimation(5);
                        break;
                    case -2:
                        this.setAnimation(7);
                        break;
                    case -3:
                        this.setAnimation(1);
                        break;
                    case -4:
                        this.setAnimation(3);
                        break;
                }
                break;
            case -12: //死亡
                // Dying hides the sprite and clears every key flag, so a press still held at death
                // does not carry over.
                this.setVisible(false);
                //清除所有按键标志
                for (int idx = 0; idx < this.flags.length; ++idx) {
                    this.flags[idx] = false;
                }
                break;
        }
    }

    //***************************************************************
    //恢复手段：此方法当怪兽被攻击后的恢复手段！
    //***************************************************************
    public final void regenerate() {
        // At full health the timer stops counting, so healing only starts 20 calls after the first
        // loss. With health 95, maxHealth 100 and healAmount 10, the 20th call caps health at 100
        // rather than 105.
        if (this.health >= this.maxHealth) {
            return;
        }

        ++this.healTimer;
        if (this.healTimer >= 20) {
            this.health += this.healAmount;
            if (this.health > this.maxHealth) {
                this.health = this.maxHealth;
            }
            this.healTimer = 0;
        }

    }

    //***************************************************************
    //子弹伤害计算：计算子弹攻击伤害！
    //***************************************************************
    public final int computeDamage() {
        // Multiplying before dividing keeps precision. baseDamage 30 with damageRate 150 gives 45,
        // and baseDamage 10 with damageRate 33 gives 330/100 = 3 after truncation.
        return this.baseDamage * this.weapon.damageRate / 100;
    }

    //***************************************************************
    //方向设置：设置当前的方向朝向！
    //***************************************************************
    public final void setDirection(byte newDirection) {
        // Returning early on an unchanged direction keeps previousDirection at the older value,
        // which setState relies on.
        if (this.direction == newDirection) {
            return;
        }
        this.previousDirection = this.direction;
        switch (newDirection) {
            case -1:
                this.direction = -1;
                break;
            case -2:
                this.direction = -2;
                break;
            case -3:
                this.direction = -3;
                break;
            case -4:
                this.direction = -4;
                break;
        }
    }

    //***************************************************************
    //伤害计算：计算角色的生命值!及对状态机制的处理
    //***************************************************************
    public void takeDamage(int damage) {
        this.health -= damage;
        // Damage beyond the remaining health is floored at 0. Reaching 0 enters the dead state,
        // which hides the sprite and stops update and key handling.
        if (this.health <= 0) {
            this.health = 0;
            this.setState((byte) -12);
        }
    }

    //***************************************************************
    //状态监管：监管对象的生命是否结束！
    //***************************************************************
    public final boolean isDead() {
        if (this.state == -12) {
            return true;
        }
        return false;
    }

    //***************************************************************
    //生命设置：设置这个角色的生命为0
    //***************************************************************
    public final void selfDamage() {
        // Subtracting the whole current health always lands on 0, so this triggers death even when
        // health is already 0.
        this.takeDamage(this.health);
    }

    //***************************************************************
    //区域设置：设置扫描目标的区域大小
    //***************************************************************
    public final void setRange(int attackRange, int sideRange, int halfSpan) {
        this.attackRange = attackRange;
        this.sideRange = sideRange;
        this.halfSpan = halfSpan;
    }

    //***************************************************************
    //边界设置：设置这个角色的活动边界
    //***************************************************************
    public final void setBounds(int x, int y, int width, int height) {
        // maxX and maxY receive the width and height; clampToBounds adds them to minX and minY.
        minX = x;
        minY = y;
        maxX = width;
        maxY = height;
    }

    //***************************************************************
    //边界锁定：防止怪物越界
    //***************************************************************
    public final void clampToBounds() {
        int limit;
        // Only the edge in the facing direction is checked, which works because stepDirection
        // moves only along direction. Up keeps the top edge (y - height) at or below minY, and
        // down keeps y at or above minY + maxY. Left and right keep the centre half a width
        // inside: with minX 0, maxX 240 and width 20, x stays within 10..230.
        switch (direction) {
            case -1:
                limit = minY + height;
                if (y < limit) {
                    y = limit;
                }
                break;
            case -2:
                limit = this.minY + this.maxY;
                if (this.y > limit) {
                    this.y = limit;
                }
                break;
            case -3:
                limit = this.minX + width / 2;
                if (this.x < limit) {
                    this.x = limit;
                }
                break;
            case -4:
                limit = this.minX + this.maxX - width / 2;
                if (this.x > limit) {
                    this.x = limit;
                }
                break;
        }
    }

    /**
     * 用处：将角色限制在地图范围内。
     * */
    public final void clampToMap() {

        int limit;
        // Same one-edge check as clampToBounds, with the map's origin at 0 and map.x and map.y as
        // its far edges. With height 24 the bottom edge y cannot go above 24, so the top stays at
        // or below 0.
        switch (direction) {
            case -1:
                limit = height;
                if (y < limit) {
                    y = limit;
                }
                break;
            case -2:
                limit = map.y;
                if (y > limit) {
                    y = limit;
                }
                break;
            case -3:
                limit = width / 2;
                if (x < limit) {
                    x = limit;
                }
                break;
            case -4:
                limit = map.x - width / 2;
                if (x > limit) {
                    x = limit;
                }
                break;
        }
    }

    //***************************************************************
    //与地图的碰撞检测：检测当前怪兽是否与地图产生碰撞!
    //***************************************************************
    public void resolveTileCollision() {
        // Tile indices come from pixel position divided by tile size, and Java integer division
        // truncates toward zero. So a coordinate from -15 to -1 with 16-pixel tiles still gives
        // index 0. h is checked against map.rows and w and o against map.columns. Whenever
        // isSolid returns true for a tested tile, the sprite is pushed flush against that
        // tile's edge. Moving up with 16-pixel tiles, height 24 and y 50 gives h = 1, so y becomes
        // 2*16+24 = 56, putting the sprite's top at 32, just under tile row 1.
        int w, h;
        int o;
        switch (direction) {
            case -1: {
                h = ((y - height) / map.height);
                w = ((x - width / 2) / map.width);
                o = ((x + width / 2) / map.width);

                // The index range check comes first so that no out-of-range tile is ever passed to
                // isSolid. Up and down test the tiles under both the left and right edges of
                // the sprite.
                if (h >= 0 && h <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, w)) {
                        y = (h + 1) * map.height + height;
                    }
                }

                if (h >= 0 && h <= map.rows - 1 && o >= 0 && o <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, o)) {
                        y = (h + 1) * map.height + height;
                    }
                }
            }
            break;
            case -2: {
                // Moving down tests the row holding the bottom edge. When a tile there is solid,
                // the bottom is set flush with that row's top: with 16-pixel tiles and y 70, h is
                // 4 and y becomes 64.
                h = (y / map.height);
                w = ((x - width / 2) / map.width);
                o = ((x + width / 2) / map.width);

                if (h >= 0 && h <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, w)) {
                        y = h * map.height;
                    }
                }
                if (h >= 0 && h <= map.rows - 1 && o >= 0 && o <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, o)) {
                        y = h * map.height;
                    }
                }
            }
            break;
            case -3: {
                // Moving left tests the column under the left edge in two rows: h at the top edge
                // and o just above the bottom edge (y - 2). A solid tile pushes the left edge to
                // that column's right side: with 16-pixel tiles, width 20 and x 45, w is 2 and x
                // becomes 48 + 10 = 58.
                h = ((y - height) / map.height);
                w = ((x - width / 2) / map.width);
                o = ((y - 2) / map.height);

                if (h >= 0 && h <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, w)) {
                        x = (w + 1) * map.width + width / 2;
                    }
                }
                if (o >= 0 && o <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(o, w)) {
                        x = (w + 1) * map.width + width / 2;
                    }
                }
            }
            break;
            case -4: {
                // Moving right mirrors the left case using the column under the right edge. With
                // 16-pixel tiles, width 20 and x 45, w is 55/16 = 3, so x becomes 48 - 10 = 38 and
                // the right edge sits on that column's left side.
                h = ((y - height) / map.height);
                w = ((x + width / 2) / map.width);
                o = ((y - 2) / map.height);

                if (h >= 0 && h <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(h, w)) {
                        x = w * map.width - width / 2;
                    }
                }
                if (o >= 0 && o <= map.rows - 1 && w >= 0 && w <= map.columns - 1) {
                    if (((TileMap) map).isSolid(o, w)) {
                        x = w * map.width - width / 2;
                    }
                }
            }
            break;

        }

    }

    private void chooseRandomAction() {

        // nextNonNegative() % 5 gives 0..4. A result of 4 presses nothing, so the previous key
        // stays in effect.
        switch (DrawUtil.nextNonNegative() % 5) {
            case 0:
                pressUp();
                break;
            case 1:
                pressDown();
                break;
            case 2:
                pressLeft();
                break;
            case 3:
                pressRight();
                break;

        }
    }

    private void pressUp() {
        releaseCurrentKey();
        // 50 is the character code of '2', so handleKey treats it as the up key. The other press
        // methods use 56, 52, 54 and 53, which are '8', '4', '6' and '5'.
        pendingKey = 50;
        handleKey(pendingKey);
    }

    private void pressDown() {
        releaseCurrentKey();
        pendingKey = 56;
        handleKey(pendingKey);
    }

    private void pressLeft() {
        releaseCurrentKey();
        pendingKey = 52;
        handleKey(pendingKey);
    }

    private void pressRight() {
        releaseCurrentKey();
        pendingKey = 54;
        handleKey(pendingKey);
    }

    private void pressFire() {
        releaseCurrentKey();
        pendingKey = 53;
        handleKey(pendingKey);
    }

    private void releaseCurrentKey() {
        // Releasing the previous key can drop the sprite into the still state. Clearing every flag
        // afterwards ensures that a flag left set cannot block the next handleKey.
        releaseKey(pendingKey);
        this.clearFlags();
    }

    //***************************************************************
    //添加目标：加入一个参与扫描检测的对象
    //***************************************************************
    public final void addTarget(Enemy target) {
        // Null entries are accepted here; scanTargets later drops them.
        if (targets != null) {
            targets.addElement(target);
        }
    }

    //***************************************************************
    //扫描：该方法为监控自己周围的其他单位进行碰撞侦测
    //***************************************************************
    private void scanTargets() {
        //开始挑选目标！！
        boolean contact = false;
        // Each scan also makes a random move, so a character without a target keeps wandering
        // while it looks for one.
        this.chooseRandomAction();

        int idx = 0;

        // Scanning happens only when no target is locked and the list is not empty.
        if (target == null && targets.size() > 0) {
            while (idx < targets.size()) {
                // After a removal idx is not advanced, because the next entry has shifted into the
                // same slot.
                if (targets.elementAt(idx) == null) {
                    targets.removeElementAt(idx);
                    System.out.println("消除一个NULL敌人！");
                    continue;
                } else {
                    candidate = (Enemy) targets.elementAt(idx);
                    // The scan box is halfSpan*2 wide across the facing axis and
                    // attackRange+sideRange long along it. It starts attackRange ahead of the
                    // middle (y - height/2 or x) when facing up or left, and sideRange behind it
                    // when facing down or right. Each candidate's box is built with x as its
                    // centre and y as its bottom.
                    switch (direction) {
                        case -2:
                            contact = DrawUtil.rectsOverlap(x - halfSpan, y - height / 2 - sideRange, (halfSpan << 1), (attackRange + sideRange),
                                    candidate.x - candidate.width / 2, candidate.y - candidate.height, candidate.width, candidate.height);
                            break;
                        case -1:
                            contact = DrawUtil.rectsOverlap(x - halfSpan, y - height / 2 - attackRange, (halfSpan << 1), (attackRange + sideRange),
                                    candidate.x - candidate.width / 2, candidate.y - candidate.height, candidate.width, candidate.height);
                            break;
                        case -3:
                            contact = DrawUtil.rectsOverlap(x - attackRange, y - height / 2 - halfSpan, (attackRange + sideRange), (halfSpan << 1),
                                    candidate.x - candidate.width / 2, candidate.y - candidate.height, candidate.width, candidate.height);
                            break;
                        case -4:
                            contact = DrawUtil.rectsOverlap(x - sideRange, y - height / 2 - halfSpan, (attackRange + sideRange), (halfSpan << 1),
                                    candidate.x - candidate.width / 2, candidate.y - candidate.height, candidate.width, candidate.height);
                            break;
                    }
                    if (contact) {
                        if (behavior == 12) {
                            target = candidate;
                        } else if (behavior == 13) {
                            target = candidate;
                        } else if (behavior == 14) {
                            // Watch mode 14 also resets the found candidate's activity box to the
                            // whole map.
                            candidate.setBounds(0, 0, map.x, map.y);
                            target = candidate;
                        }
                        // Setting idx to the size, followed by idx++, ends the loop, so the first
                        // overlapping candidate in list order wins.
                        idx = targets.size();
                    }
                }
                idx++;
            }
            // Clearing candidate leaves no reference to the last Enemy examined.
            candidate = null;
        }
    }

    public final void updateAI() {
        // Behavior 10 never acts, so such a character only moves through direct handleKey calls.
        if (behavior == 10)
            return;
        // Width and height are refreshed first because collision, clamping and scanning all depend
        // on them.
        width = getWidth();
        height = getHeight();


        //每次取得目标最后一次瞬间看看，目标还存在否？
        if (target != null && target.isDead()) {
            targets.removeElement(target);
            target = null;
            System.out.println("当前敌人死亡，从扫描列表中除去一个敌人");
        }
        // After each decision, actionReady stays false until 6 more calls have been counted. On
        // that 6th call the held key is released and a new decision is made in the same call, so a
        // character acts once every 6 updateAI calls.
        if (!actionReady) {
            idleCounter++;
            if (idleCounter >= 6) {
                idleCounter = 0;
                actionReady = true;
                releaseCurrentKey();
            }
        }
        if (!actionReady) {
            return;
        }
        actionReady = false;

        int choice;

        switch (behavior) {
            case 11: //随机移动

                // Results 0..3 move, 4 and 5 fire, and 6 presses nothing. After the idle-cycle
                // release, a 6 therefore leaves the character standing still.
                switch (choice = DrawUtil.nextNonNegative() % 7) {
                    case 0:
                        pressUp();
                        break;
                    case 1:
                        pressDown();
                        break;
                    case 2:
                        pressLeft();
                        break;
                    case 3:
                        pressRight();
                        break;
                    case 4:
                    case 5:
                        pressFire();
                        break;
                }
                break;
            case 12: //追击目标
                if (target == null) {
                    //没有目标，则游荡并扫描
                    this.scanTargets();
                    return;
                }
                // Within 10 pixels horizontally counts as the same column. Then 7 of 10 outcomes
                // (0..6) turn toward the target, where a larger own y means the target is above.
                // The rest do nothing this round.
                if (Math.abs(x - target.x) < 10) {
                    //与目标同列：朝目标方向攻击
                    choice = DrawUtil.nextNonNegative() % 10;
                    if (choice <= 6) {
                        if (y - target.y > 0) {
                            pressUp();
                        } else {
                            pressDown();
                        }
                        // pressFire releases the turn key but keeps the direction it set, so the
                        // shot goes toward the target.
                        pressFire();
                    }
                } else if (Math.abs(y - target.y) < 10) {
                    //与目标同行：朝目标方向攻击
                    choice = DrawUtil.nextNonNegative() % 10;
                    if (choice <= 6) {
                        if (x - target.x > 0) {
                            pressLeft();
                        } else {
                            pressRight();
                        }
                        pressFire();
                    }
                } else {
                    this.chooseRandomAction();
                }
                //与目标距离过远时放弃目标
                switch (direction) {
                    case -4:
                    case -3:
                        if (Math.abs(x - target.x) >= 110) {
                            target = null;
                        }
                        break;
                    case -2:
                    case -1:
                        if (Math.abs(y - target.y) >= 110) {
                            target = null;
                        }
                        break;
                }
                break;

            // Watch modes only lock on to a target and take no action against it. Once locked, the
            // character stops scanning and therefore makes no random moves either.
            case 13:
                //监视自己的敌人！
                if (target == null) {
                    this.scanTargets();
                }
                break;

            case 14:
                //监视自己的敌人！
                if (target == null) {
                    this.scanTargets();
                }
                break;

            default:
                break;
        }
    }
}
