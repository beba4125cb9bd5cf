package calriro;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScene {

	/**
	 * 场景物体：地图
	 */
	private TileMap cursor2;
	/** 玩家坦克 */
	private PlayerTank battle;
	private static Bullet[] bullets;
	private static Bullet[] bulletPool;

	/** 建筑数量 */
	private int buildingCount;
	private Unit[] buildings;

	private Animation[] animSetP;
	private Animation[] barriers;
	private Animation[] blastAnims;
	private Animation[] animSetS;
	private Animation[] animSetT;
	private Animation[] animSetU;
	private Animation[] animSetV;

	/** 子弹击中效果1 */
	private Image[] bulletEffect1Images;
	/** 子弹击中效果1：图片长度4 */
	private String[] bulletEffect1Paths = { "/cartoon/bulletEffet11.png",
			"/cartoon/bulletEffet12.png", "/cartoon/bulletEffet13.png",
			"/cartoon/bulletEffet14.png" };
	/** 子弹击中效果2 */
	private Image[] bulletEffect2Images;
	/** 子弹击中效果2:图片长度3 */
	private String[] bullet2Paths = new String[] { "/cartoon/bulletEffet21.png",
			"/cartoon/bulletEffet22.png", "/cartoon/bulletEffet23.png" };

	/** 子弹击中效果3 */
	private Image[] bulletEffect3Images;
	/** 子弹击中效果3:图片长度3 */
	private String[] bulletEffect3Paths = { "/cartoon/bulletEffet31.png",
			"/cartoon/bulletEffet32.png", "/cartoon/bulletEffet33.png" };

	/** 子弹击中效果5 */
	private Image[] bulletEffect5Images;
	/** 子弹击中效果5:图片长度3 */
	private String[] bulletEffect5Paths = new String[] { "/cartoon/bulletEffet51.png",
			"/cartoon/bulletEffet52.png", "/cartoon/bulletEffet53.png" };

	/** 坦克死亡效果的图像 */
	private Image[] tankDeadImages;
	/** 坦克死亡效果:图片长度5 */
	private String[] tankDeadPaths = new String[] { "/cartoon/tankDead1.png",
			"/cartoon/tankDead2.png", "/cartoon/tankDead3.png",
			"/cartoon/tankDead4.png", "/cartoon/tankDead5.png" };

	/** 建筑死亡效果的图像 */
	private Image[] bulletImages;
	/** 建筑死亡效果:图片长度6 */
	private String[] constructionRuinPaths = new String[] { "/cartoon/constructionRuin1.png",
			"/cartoon/constructionRuin2.png", "/cartoon/constructionRuin3.png",
			"/cartoon/constructionRuin4.png", "/cartoon/constructionRuin5.png",
			"/cartoon/constructionRuin6.png" };

	public static boolean[] flags = new boolean[3];
	private static boolean debugMode2;

	private boolean[] enemyAlive;

	/** 关卡阶段 */
	private byte phase;
	/** 关卡 */
	private byte stage;
	/** 游戏状态 */
	private byte state;

	private Camera camera;

	private int dotCount;
	private int[] dotXs;
	private int[] dotYs;

	private int[] enemyX;
	private int[] enemyY;
	private int[] enemyWidth;
	private int[] enemyHeight;
	private int[] enemyFrames;
	private boolean[] enemyDead;
	private boolean[] enemyHit;
	private int[] enemyDelays;
	private int[] enemyStates;

	private int[] enemyHp;
	private int[] enemyMaxHp;

	private int[] enemyScores;

	private int[] enemyShots;

	private int[] enemyStarts;

	/** 敌人坦克数量 */
	private int tankCount;
	private int routeCount;// 路线数量

	/**
	 * 路线格子信息，每行4个整数
	 */
	private int[][] gridCells;

	/** 敌人坦克 */
	private Tank[] tanks;
	private int currentTank;

	private int blockCount;
	private int[] blockX;
	private int[] blockY;

	private int[] posX, posY;

	private boolean[] blockUsed;
	private byte[] blockType;// 附加的类型信息

	private Animation[] electricSwitches;

	/**
	 * Reads the building file strictly in sequence: buildings, then dots, then blocks, then two
	 * trailing ints. Each section's count comes first, so moving or dropping any read shifts every
	 * value after it.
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
				// Each building takes five ints in this order: type, x, y, phase, marker. Type and
				// phase are cut to a byte.
				buildings[i] = Unit.create(((byte) dis.readInt()));
				buildings[i].attach(cursor2, dis.readInt(), dis.readInt());
				int tmpPhase = dis.readInt();

				buildings[i].phase = (byte) tmpPhase;

				int tmpMarker = dis.readInt();

				buildings[i].marker = tmpMarker;
				buildings[i].update();
			}

			dotCount = dis.readInt();
			dotXs = new int[dotCount];
			dotYs = new int[dotCount];
			enemyX = new int[dotCount];
			enemyY = new int[dotCount];
			enemyWidth = new int[dotCount];
			enemyHeight = new int[dotCount];
			enemyFrames = new int[dotCount];
			enemyHp = new int[dotCount];
			enemyMaxHp = new int[dotCount];
			enemyShots = new int[dotCount];
			enemyScores = new int[dotCount];
			enemyDead = new boolean[dotCount];
			enemyHit = new boolean[dotCount];
			enemyStates = new int[dotCount];
			enemyDelays = new int[dotCount];
			enemyStates = new int[dotCount];
			enemyStarts = new int[dotCount];
			for (i = 0; i < dotCount; i++) {
				dotXs[i] = dis.readInt();
				dotYs[i] = dis.readInt();

				// The file stores offsets that are shifted on load; a stored 100,200 becomes
				// 116,232.
				enemyX[i] = dis.readInt() + 16;
				enemyY[i] = dis.readInt() + 32;
				enemyWidth[i] = dis.readInt();
				enemyHeight[i] = dis.readInt();
				enemyFrames[i] = dis.readInt();
				// In the file, max HP comes after shots, which differs from the order of the field
				// declarations.
				enemyHp[i] = dis.readInt();
				enemyShots[i] = dis.readInt();
				enemyMaxHp[i] = dis.readInt();
				enemyScores[i] = dis.readInt();
				enemyDelays[i] = dis.readInt();
				enemyDead[i] = false;
				enemyHit[i] = false;
				enemyStates[i] = 0;

			}

			blockCount = dis.readInt();
			blockX = new int[blockCount];
			blockY = new int[blockCount];
			posX = new int[blockCount];
			posY = new int[blockCount];

			blockUsed = new boolean[blockCount];
			blockType = new byte[blockCount];
			// Block data is three passes, each blockCount long: all blockX/blockY pairs, then all
			// posX/posY pairs, then all types.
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
				dis.close();
				if (is != null) {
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
	 * lastActionTime, previousDirection and healDelay. bulletPool and battle must already be set
	 * before this runs, because every tank stores and targets them.
	 */
	private void loadEnemies(String tankFileName) {
		long begintime = System.currentTimeMillis();
		InputStream is = getClass().getResourceAsStream(tankFileName);
		DataInputStream dis = new DataInputStream(is);
		try {

			tankCount = dis.readInt();

			tanks = new Tank[tankCount];
			enemyAlive = new boolean[tankCount];

			for (int i = 0; i < tankCount; i++) {
				tanks[i] = Tank.create((byte) dis.readInt());
				tanks[i].setBehavior((byte) dis.readInt());
				tanks[i].map = cursor2;
				// Adds half the width to x and the full height to y. For a 32x24 tank at file
				// 100,200, the position becomes 116,224.
				tanks[i].setPosition(dis.readInt() + tanks[i].getWidth() / 2,
						dis.readInt() + tanks[i].getHeight());
				// 两个未使用的值
				dis.readInt();
				dis.readInt();

				tanks[i].setBounds(dis.readInt(), dis.readInt(), dis.readInt(),
						dis.readInt());

				tanks[i].lastActionTime = (byte) dis.readInt();

				tanks[i].previousDirection = dis.readInt();

				tanks[i].healDelay = dis.readInt();

				// All enemy tanks share one static pool rather than owning their bullets.
				tanks[i].frames = bulletPool;
				tanks[i].addTarget(battle);
			}

			// 路线格子，每行4个整数
			routeCount = dis.readInt();
			// A routeCount of 0 leaves an empty array, not null.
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
				dis.close();
				if (is != null) {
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
				animSetP[i].enabled = false;

			}

		}
		if (barriers == null) {

			barriers = new Animation[6];
			int[] aniCheck3 = { 0, 1, 2 };
			for (int i = 0; i < barriers.length; i++) {
				barriers[i] = new Animation(aniCheck3, 60);
				barriers[i].enabled = false;

			}
		}

		if (blastAnims == null) {

			blastAnims = new Animation[6];
			int[] bzCheck = { 0, 1, 2, };
			for (int i = 0; i < blastAnims.length; i++) {
				blastAnims[i] = new Animation(bzCheck, 60);
				blastAnims[i].enabled = false;
			}
		}

		if (animSetS == null) {

			animSetS = new Animation[6];
			int[] iAnichcek = { 0, 1, 2, 3 };
			for (int i = 0; i < animSetS.length; i++) {
				animSetS[i] = new Animation(iAnichcek, 60);
				animSetS[i].enabled = false;
			}
		}

		if (animSetT == null) {

			animSetT = new Animation[20];
			int[] iAnichcek = { 0, 1, 2, };
			for (int i = 0; i < animSetT.length; i++) {
				animSetT[i] = new Animation(iAnichcek, 80);
				animSetT[i].enabled = false;
			}
		}
		if (animSetU == null) {

			animSetU = new Animation[6];
			int[] aniCheck2 = { 0, 1, 2, 2, 3, 4 };
			for (int i = 0; i < animSetU.length; i++) {
				animSetU[i] = new Animation(aniCheck2, 80);
				animSetU[i].enabled = false;
			}
		}

		if (animSetV == null) {

			animSetV = new Animation[6];
			int[] aniCheck2 = { 0, 1, 2, 2, 3, 4,5 };
			for (int i = 0; i < animSetV.length; i++) {
				animSetV[i] = new Animation(aniCheck2, 80);
				animSetV[i].enabled = false;
			}

		}

		// Built only while null and sized from blockType, posX and posY, so loadBuildings must run
		// before this.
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
					// Types 2 and 3 shift by 32 on one axis. For example, type 2 at 64,96 is
					// placed at 96,112.
					electricSwitches[i].setPosition(posX[i] + 32, posY[i] + 16);
					break;
				case 3:
					electricSwitches[i] = new Animation(aniCheck2, 80);
					electricSwitches[i].setPosition(posX[i] + 16, posY[i] + 32);
					break;
				default:
					break;
				}
				electricSwitches[i].enabled = true;
			}
		}
	}

	public GameScene(Camera camera) {		
		this.camera = camera;
		debugMode2 = true;

	}
	
	/**
	 * The player tank is created once and kept across games; pressDown runs on every start.
	 */
	public final void startNewGame() {
		if (battle == null){
			battle = PlayerTank.create();
		}		
		
		battle.pressDown();
		stage = 0;		
		phase = 0;
		 setState((byte) 28);
	}

	public final void startEndless() {
		if (battle == null) {
			battle = PlayerTank.create();	
		}

		battle.pressDown();		
		phase = 0;
		stage = 1;
		
		setState((byte) 21);
	}

	/**
	 * Only records 2, 3 and 4 are read. Any other id, a missing store or a short store goes
	 * straight to state 21 and keeps the current stage.
	 */
	public final void loadGame(int recordId) {
		phase = 0;
		if (recordId == 2 || recordId == 3 || recordId == 4) {
			RecordStore rs = null;
			ByteArrayInputStream bais = null;
			DataInputStream dis = null;
			try {
				// Passing false means the store is not created when missing; a
				// RecordStoreNotFoundException is thrown instead.
				rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
				if (rs != null) {
					// Assumes record ids run from 1 to the record count.
					if (rs.getNumRecords() >= recordId) {
						bais = new ByteArrayInputStream(rs.getRecord(recordId));
						dis = new DataInputStream(bais);
						// 读取记录
						if (battle == null)
							battle = PlayerTank.create();
						// The record layout is: upgradeLevels bytes (as many as that array holds),
						// then exp, expGained and stage. It must match the writer's order.
						dis.read(battle.upgradeLevels);
						battle.exp = dis.readInt();
						battle.expGained= dis.readInt();
						stage = dis.readByte();
						System.out.println("读取记录：");
						for (int i = 0; i < battle.upgradeLevels.length; i++) {
							System.out.print(battle.upgradeLevels[i] + " ");
						}
						System.out.println();
						System.out.println(battle.exp);
						System.out.println(battle.expGained);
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
		// Runs whether or not the load succeeded.
		setState((byte) 21);
	}
}
