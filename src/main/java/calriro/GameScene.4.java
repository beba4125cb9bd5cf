package calriro;

import app.sms.SmsPayCanvas;
import java.io.IOException;
import java.util.Vector;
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
	private static Bullet[] bullets;
	private int buildingCount;
	private Unit[] buildings;
	private Vector effects;
	private Animation[] animSetP;
	private Animation[] animSetS;
	private Animation[] animSetT;
	private Animation[] animSetU;
	private Animation[] animSetV;
	private Image[] bulletEffect1Images;
	private String[] bulletEffect1Paths = { "/cartoon/bulletEffet11.png",
			"/cartoon/bulletEffet12.png", "/cartoon/bulletEffet13.png",
			"/cartoon/bulletEffet14.png" };
	private Image[] bulletEffect2Images;
	private String[] bullet2Paths = { "/cartoon/bulletEffet21.png",
			"/cartoon/bulletEffet22.png", "/cartoon/bulletEffet23.png" };
	private String[] bulletEffect3Paths = { "/cartoon/bulletEffet31.png",
			"/cartoon/bulletEffet32.png", "/cartoon/bulletEffet33.png" };
	private String[] bulletEffect5Paths = { "/cartoon/bulletEffet51.png",
			"/cartoon/bulletEffet52.png", "/cartoon/bulletEffet53.png" };
	private Image[] gameOverImages;
	private String[] gameOverPaths = { "/ui/gameOver1.png",
			"/ui/gameOver2.png", "/ui/gameOver3.png", "/ui/gameOver4.png",
			"/ui/gameOver5.png" };
	private Image[] playerWinImages;
	private String[] playerWinPaths = { "/ui/playerWin1.png",
			"/ui/playerWin2.png", "/ui/playerWin3.png", "/ui/playerWin4.png",
			"/ui/playerWin5.png" };
	private Image alertIcon;
	private Image[] dialogFrames;
	private String[] digitPaths = { "/ui/number0.png", "/ui/number1.png",
			"/ui/number2.png", "/ui/number3.png", "/ui/number4.png",
			"/ui/number5.png", "/ui/number6.png", "/ui/number7.png",
			"/ui/number8.png", "/ui/number9.png" };
	private Image gameUiImage;
	private Image bulletNumTipImage;
	private Animation loseAnim;
	private Animation winAnim;
	private Image[] cannonTipImages;
	private String[] cannonTipPaths = { "/ui/cannonTip1.png",
			"/ui/cannonTip2.png" };
	private Image[] hpTipImages;
	private String[] hpTipPaths = { "/ui/hpTip1.png", "/ui/hpTip2.png" };
	private Image missileImage;
	private int animTimer;
	private int screenX;
	private int scale;
	private int mapOffsetX;
	private int mapOffsetY;
	private int mapWidth;
	private int mapHeight;
	private Image backgroundImage;
	private Image[] bannerImages;
	private Image[] dialogParts;
	private int animFrame;
	private int loadStep;
	private int loadProgress;
	private Tank[] tanks;
	private int blockCount;
	private int[] posX;
	private int[] posY;
	private boolean[] blockUsed;
	private Animation[] electricSwitches;
	private byte confirmStep;
	private int phaseTimer;
	private boolean debugMode;
	private int respawnTimer;
	private boolean respawnReady;
	private byte dialogIndex;
	private byte dialogCount;
	private int hitState = 0;
	private boolean confirmed;
	private byte confirmChoice;
	public static boolean[] flags = new boolean[3];
	private boolean drawBaseFirst;
	private boolean hitFlag;
	private byte introState;
	private long memTotal;
	private long lastTime;
	private long elapsedTime;
	private boolean noFunds = false;
	private boolean notEnoughPoints = false;
	private int blinkTimer;
	private int blinkFrame;
	private boolean assetsLoaded = false;

	/** Advances the current scene state by one frame. */
	public final void update() {
		switch (this.state) {
		case 20: {
			GameScene gs = this;
			Tank[] tanksArr = gs.tanks;
			Unit[] buildArr = gs.buildings;
			Vector effVec = gs.effects;
			// confirmStep drives the play phases. Step 1 lasts at most 40 frames, or ends early
			// once the player's y drops below 0x168 (360). It then moves to step 2 and gives the
			// player state (byte) 0xF6, which is -10. In step 2 the frame ends as soon as
			// dialogIndex reaches 0 or less. dialogIndex is decremented every time an enemy tank
			// slot is cleared below.
			switch (confirmStep) {
			case 1:
				phaseTimer++;
				if (phaseTimer > 40 || battle.y < 0x168) {
					confirmStep = 2;
					phaseTimer = 0;
					debugMode = true;
					byte finalBehavior = (byte) 0xF6;
					battle.setState(finalBehavior);
				}
				break;
			case 2:
				if (dialogIndex <= 0) {
					confirmStep = 4;
					debugMode = true;
					return;
				}
				break;
			}

			if (this.battle.isDead()) {
				if (!this.respawnReady) {
					this.respawnTimer--;
					if (this.respawnTimer <= 0) {
						this.respawnTimer = 0;
						this.respawnReady = true;
					}
				}
				// Respawn puts the player at world (0xBB, 0x1D8) and screen (0x82, 0x114), the
				// same figures state 28 uses for its start. The view is world minus screen, e.g.
				// 187 - 130 = 57 on x, so the tank reappears at that screen spot.
				if (this.respawnReady) {
					this.battle.pressUp();
					final Body player = gs.battle;
					final int y = 0x1D8;
					int x = 0xBB;
					final Body body = player;
					final PlayerTank playerCast = (PlayerTank) player;
					body.setPosition(x, y);
					this.battle.setScreenPos(0x82, 0x114);
					this.camera.setView(this.battle.x - this.battle.screenX,
							this.battle.y - this.battle.screenY);
					this.battle.setActive(true);
					this.respawnReady = false;
				}
			}
			for (int i = 0; i < effVec.size(); ++i) {
				final Effect eff = (Effect) effVec.elementAt(i);
				if (eff != null) {
					eff.update();
				}
			}
			// Collision size is refreshed before any test that uses width and height. Types 0x15,
			// 0x1F and 0x20 take fixed sizes chosen by direction -4 to -1. Any other direction
			// keeps the previous size, and type 0x0B computes its own.
			for (int i = 0; i < tanksArr.length; ++i) {
				if (tanksArr[i] != null) {
					switch (tanksArr[i].type) {
					case 0x0B:
						tanksArr[i].width = tanksArr[i].computeWidth();
						tanksArr[i].height = tanksArr[i].computeHeight();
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
					tanksArr[i].chooseRandomAction();
				}
			}
			this.battle.selfDamage();
			// The buildings and bullets arrays are walked without null checks, so every slot must
			// hold an object.
			for (int i = 0; i < this.buildings.length; ++i) {
				this.buildings[i].update();
			}
			for (int i = 0; i < GameScene.bullets.length; ++i) {
				GameScene.bullets[i].update();
			}
			for (int i = 0; i < tanksArr.length; ++i) {
				if (tanksArr[i] != null && !tanksArr[i].isDead()) {
					// Off-screen tanks are deactivated. Their box is converted to screen space by
					// subtracting the camera view. Buildings instead pass hitX/hitY as they stand,
					// with no camera offset.
					final boolean outside = this.isOutside(tanksArr[i].x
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
				final boolean outside = this.isOutside(buildArr[i].hitX,
						buildArr[i].hitY, buildArr[i].width, buildArr[i].height);
				if (outside) {
					buildArr[i].setActive(false);
				} else {
					buildArr[i].setActive(true);
				}
			}
			// Bullets are tested against tanks only during step 2. A tank's box is anchored at its
			// bottom centre: left = x - width/2, top = y - height.
			if (confirmStep == 2) {
				for (int i = 0; i < GameScene.bullets.length; ++i) {
					if (GameScene.bullets[i].active) {
						for (int k = 0; k < tanksArr.length; ++k) {
							if (tanksArr[k] != null
									&& GameScene.bullets[i].active
									&& tanksArr[k].targetable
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
									this.spawnShot(GameScene.bullets[i]);
									tanksArr[k]
											.takeDamage(this.battle.computeDamage());
									// The first hit on a type 0x15 tank moves to step 3, and
									// hitState makes this happen only once. After that,
									// bullet-against-tank tests stop, because they run only in
									// step 2.
									if (this.hitState != 1
											&& tanksArr[k].type == 0x15) {
										confirmStep = 0x03;
										this.hitState = 1;
										debugMode = true;
									}
									if (tanksArr[k].isDead()) {
										// With boostActive set, experience is doubled by the
										// shift, e.g. expValue 15 gives 30.
										if (this.battle.boostActive) {
											this.battle
													.addExp(tanksArr[k].expValue << 1);
										} else {
											this.battle
													.addExp(tanksArr[k].expValue);
										}
										if (tanksArr[k].lastX != 0) {
											this.spawnEffect(
													tanksArr[k].savedState,
													tanksArr[k].lastX,
													tanksArr[k].x,
													tanksArr[k].y
															- tanksArr[k].height
															/ 2);
										}
										if (tanksArr[k].type == 0x0B) {
											this.spawnEffect((byte) 1, 100,
													tanksArr[k].x,
													tanksArr[k].y
															- tanksArr[k].height
															/ 2);
										} else {
											this.onTankDestroyed(tanksArr[k]);
										}
										// A destroyed tank's slot is set to null, so every later
										// pass over tanks must check for null. The bullet is
										// deactivated after its hit. Because the inner loop
										// re-checks active, one bullet damages at most one tank.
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
			// Bullets are tested against buildings only in step 4. Only looping buildings take
			// damage, but any building that a bullet overlaps still absorbs it.
			if (confirmStep == 0x04) {
				for (int i = 0; i < buildArr.length; ++i) {
					if (buildArr[i].active && buildArr[i].state != 4) {
						boolean phaseCheck = confirmStep == 3
								|| !isSpecialBuilding(buildArr[i])
								&& !isProductionBuilding(buildArr[i])
								|| confirmStep == 0x04;
						if (phaseCheck) {
							int params = 0;
							if (confirmStep != 4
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
											this.spawnShot(GameScene.bullets[k]);
											if (buildArr[i].looping) {
												buildArr[i]
														.takeDamage(this.battle
																.computeDamage());
												if (buildArr[i].state == 4) {
													this.spawnDust(buildArr[i]);
													if (buildArr[i].marker != 0) {
														// The effect is placed at the centre of the
														// building's hit box. For x 100 and hitBox {10, 4,
														// 40, 20}, x is 100 + 10 + 20 = 130 and y is y + 4 +
														// 10.
														this.spawnEffect(
																buildArr[i].phase,
																buildArr[i].marker,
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
													if (isBaseBuilding(buildArr[i])) {
														this.destroyFactory(buildArr[i]);
														// Once every spawner is gone the phase becomes 5 and
														// the frame ends at once. The power-plant step and
														// the remaining collision work are then skipped.
														if (this
																.allSpawnersDestroyed()) {
															confirmStep = 5;
															debugMode = true;
															return;
														}
														this.destroyPowerPlant(buildArr[i]);
														confirmStep = 0x04;
														debugMode = true;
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
			if (this.battle.visible) {
				for (int i = 0; i < buildArr.length; ++i) {
					if (buildArr[i].active) {
						// Destroyed looping buildings (state 4) stop blocking the player.
						// Non-looping buildings always block.
						if (buildArr[i].looping) {
							if (buildArr[i].state != 4) {
								this.collidePlayerWithBuilding(this.battle,
										buildArr[i]);
							}
						} else {
							this.collidePlayerWithBuilding(this.battle,
									buildArr[i]);
						}
					}
				}
			}
			// The first pass collides the player into tanks and the second collides tanks into the
			// player. A type 0x0B tank is removed when its centre point lies inside the player's
			// box, and only the first pass grants experience for it.
			if (this.battle.visible) {
				for (int i = 0; i < tanksArr.length; ++i) {
					if (tanksArr[i] != null && tanksArr[i].targetable) {
						if (tanksArr[i].type == 0x0B) {
							final boolean intersects = DrawUtil.pointInRect(
									this.battle.x - this.camera.viewX
											- this.battle.width / 2,
									this.battle.y - this.camera.viewY
											- this.battle.height,
									this.battle.width, this.battle.height,
									tanksArr[i].x - this.camera.viewX,
									tanksArr[i].y - this.camera.viewY
											- tanksArr[i].height / 2, 0, 0);
							if (intersects) {
								this.spawnEffect((byte) 1, 100, tanksArr[i].x,
										tanksArr[i].y - tanksArr[i].height / 2);
								if (this.battle.boostActive) {
									this.battle.addExp(tanksArr[i].expValue << 1);
								} else {
									this.battle.addExp(tanksArr[i].expValue);
								}
								tanksArr[i] = null;
								--this.dialogIndex;
							}
						} else {
							this.collidePlayerWithTank(this.battle, tanksArr[i]);
						}
					}
				}
				for (int i = 0; i < tanksArr.length; ++i) {
					if (tanksArr[i] != null && tanksArr[i].targetable) {
						if (tanksArr[i].type == 0x0B) {
							final boolean intersects = DrawUtil.pointInRect(
									this.battle.x - this.camera.viewX
											- this.battle.width / 2,
									this.battle.y - this.camera.viewY
											- this.battle.height,
									this.battle.width, this.battle.height,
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
							this.collideTankWithPlayer(tanksArr[i], this.battle);
						}
					}
				}
			}
			// drawBaseFirst is recomputed every frame. It becomes true for the first live building
			// the player overlaps while the player's y is at or above that building's y + offsetX.
			// Later buildings are then not tested.
			this.drawBaseFirst = false;
			for (int i = 0; i < buildArr.length; ++i) {
				if (buildArr[i].active && buildArr[i].state != 4
						&& !this.drawBaseFirst) {
					if (this.battle.visible) {
						this.hitFlag = this.rectsIntersect(this.battle.x
								- this.battle.width / 2, this.battle.y
								- this.battle.height, this.battle.width,
								this.battle.height, buildArr[i].x,
								buildArr[i].y, buildArr[i].width,
								buildArr[i].height);
						if (this.hitFlag
								&& this.battle.y <= buildArr[i].y
										+ buildArr[i].offsetX) {
							this.drawBaseFirst = true;
						}
					}
				}
			}
			this.updateAnimations();
			if (this.battle.visible) {
				for (int i = 0; i < this.blockCount; ++i) {
					if (!this.blockUsed[i]) {
						// The switch's hit box sits 7 pixels below posY. Switches marked in
						// blockUsed are ignored.
						this.hitFlag = DrawUtil.rectsOverlap(this.posX[i],
								this.posY[i] + 7,
								this.electricSwitches[i].width,
								this.electricSwitches[i].height, this.battle.x
										- this.battle.width / 2, this.battle.y
										- this.battle.height, this.battle.width,
								this.battle.height);
						if (this.hitFlag) {
							this.battle.takeHit();
							this.onPlayerDestroyed(this.battle);
							// Touching a live switch starts a 20-frame countdown. The respawn
							// block at the top of this state counts it down and then moves the
							// player back to the start point.
							this.respawnTimer = 20;
							this.respawnReady = false;
						}
					}
				}
			}
			// The map viewport is refreshed last so it follows this frame's camera position.
			this.cursor2.updateViewport();
			return;
		}
		case 21: {
			if (loadProgress <= 100) {
				GameScene gs = this;
				// Loading is split into five chunks keyed by loadStep (0-19, 20-39, 40-59, 60-79,
				// 80-99). Only one chunk runs per update, so a stage load is spread over at least
				// five frames. State 22 is entered only once loadProgress reaches 100.
				if (loadStep < 20) {
					// These lines only log heap figures. They do not affect loading.
					gs.memTotal = Runtime.getRuntime().totalMemory();
					System.out.println("\u603b\u5185\u5b58\uff1a" + gs.memTotal);
					gs.lastTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u5f00\u59cb\u52a0\u8f7d\u524d\u53ef\u7528\u5185\u5b58\uff1a" + gs.lastTime);
					System.out.println("\u5f00\u59cb\u52a0\u8f7d\u524d\u4ee5\u8017\u8d39\u5185\u5b58\uff1a" + (gs.memTotal - gs.lastTime) / 1024L + " K");
					gs.releaseResources();
					gs.battle.pressUp();
					// Each load allocates fresh portrait slots. If one image fails, the catch only
					// logs, and that slot and any after it stay null.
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
					// loseAnim playing.
					int[] frames = new int[] { 0, 1, 2, 3, 4 };
					gs.loseAnim = new Animation(frames, 100);
					final Animation animation = gs.loseAnim;
					final boolean playing = false;
					final Animation anim = animation;
					animation.playing = playing;
					gs.winAnim = new Animation(frames, 100);
					final Animation animation2 = gs.winAnim;
					final boolean playing2 = false;
					final Animation anim2 = animation2;
					animation2.playing = playing2;
					gs.cannonTipImages = DrawUtil.loadImages(gs.cannonTipPaths);
					gs.paused = false;
					gs.subState = 0;
					gs.camera = Camera.getInstance();
					// The camera clip is 240 by 281 pixels.
					gs.camera.setClip(0, 0, 0xF0, 0x119);
					gs.loadStep = 40;
				} else if (gs.loadStep < 60) {
					// Each stage sets up in a fixed order. The map and its camera are set before
					// the tank pools and before the player gets the map. The screen position is
					// set before setView, because the view is the world position minus the screen
					// position. Enemies and buildings load last. Any stage outside 1 to 9 loads no
					// map.
					switch (gs.stage) {
					case 1: {
						gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp1.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p2 = gs.battle;
						TileMap tmpMap = gs.cursor2;
						final PlayerTank playerCast2 = (PlayerTank) p2;
						p2.map = tmpMap;
						final Body e2 = gs.battle;
						final int y2 = 0x450;
						int x2 = 0x2FF;
						final Body body2 = e2;
						final PlayerTank playerCast3 = (PlayerTank) e2;
						body2.setPosition(x2, y2);
						// The player is bounded from (0, 0) to the map's x and y fields.
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p3 = gs.battle;
						Bullet[] tmpBullets = GameScene.bullets;
						final PlayerTank playerCast4 = (PlayerTank) p3;
						// The player is handed the shared static bullet array.
						p3.frames = tmpBullets;
						gs.battle.setScreenPos(0x66, 0xC0);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk1.etk");
						gs.loadBuildings("/stage/csn1.csn");
						break;
					}
					case 2: {
						gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp2.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p4 = gs.battle;
						TileMap tmpMap1 = gs.cursor2;
						final PlayerTank playerCast40 = (PlayerTank) p4;
						p4.map = tmpMap1;
						final Body e3 = gs.battle;
						final int y3 = 0x378;
						int x3 = 0x3B8;
						final Body body3 = e3;
						final PlayerTank playerCast41 = (PlayerTank) e3;
						body3.setPosition(x3, y3);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p5 = gs.battle;
						Bullet[] tmpBullets1 = GameScene.bullets;
						final PlayerTank playerCast42 = (PlayerTank) p5;
						p5.frames = tmpBullets1;
						gs.battle.setScreenPos(0x87, 0xC0);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk2.etk");
						gs.loadBuildings("/stage/csn2.csn");
						break;
					}
					case 3: {
						gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp3.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p6 = gs.battle;
						TileMap tmpMap2 = gs.cursor2;
						final PlayerTank playerCast5 = (PlayerTank) p6;
						p6.map = tmpMap2;
						final Body e4 = gs.battle;
						final int y4 = 0x37E;
						int x4 = 0xA4;
						final Body body4 = e4;
						final PlayerTank playerCast6 = (PlayerTank) e4;
						body4.setPosition(x4, y4);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p4 = gs.battle;
						Bullet[] tmpBullets = GameScene.bullets;
						final PlayerTank playerCast7 = (PlayerTank) p4;
						p4.frames = tmpBullets;
						gs.battle.setScreenPos(0x75, 0xDA);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk3.etk");
						gs.loadBuildings("/stage/csn3.csn");
						break;
					}
					case 4: {
						gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp4.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p7 = gs.battle;
						TileMap tmpMap3 = gs.cursor2;
						final PlayerTank playerCast8 = (PlayerTank) p7;
						p7.map = tmpMap3;
						final Body e5 = gs.battle;
						final int y5 = 0x120;
						int x5 = 0x47E;
						final Body body5 = e5;
						final PlayerTank playerCast9 = (PlayerTank) e5;
						body5.setPosition(x5, y5);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p5 = gs.battle;
						Bullet[] tmpBullets2 = GameScene.bullets;
						final PlayerTank playerCast10 = (PlayerTank) p5;
						p5.frames = tmpBullets2;
						gs.battle.setScreenPos(0x99, 0xC0);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk4.etk");
						gs.loadBuildings("/stage/csn4.csn");
						break;
					}
					case 5: {
						gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
								"/stage/mp5.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p8 = gs.battle;
						TileMap tmpMap4 = gs.cursor2;
						final PlayerTank playerCast11 = (PlayerTank) p8;
						p8.map = tmpMap4;
						final Body e6 = gs.battle;
						final int y6 = 0x4B3;
						int x6 = 0x549;
						final Body body6 = e6;
						final PlayerTank playerCast12 = (PlayerTank) e6;
						body6.setPosition(x6, y6);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p6_2 = gs.battle;
						Bullet[] tmpBullets3 = GameScene.bullets;
						final PlayerTank playerCast13 = (PlayerTank) p6_2;
						p6_2.frames = tmpBullets3;
						gs.battle.setScreenPos(0x8C, 0xCF);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk5.etk");
						gs.loadBuildings("/stage/csn5.csn");
						break;
					}
					case 6: {
						gs.cursor2 = new TileMap("/stage/mp6.png", 0x20, 0x20,
								"/stage/mp6.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p12 = gs.battle;
						TileMap tmpMap6 = gs.cursor2;
						final PlayerTank playerCast16 = (PlayerTank) p12;
						p12.map = tmpMap6;
						final Body e8 = gs.battle;
						final int y8 = 0x2EC;
						int x8 = 0x230;
						final Body body8 = e8;
						final PlayerTank playerCast17 = (PlayerTank) e8;
						body8.setPosition(x8, y8);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p10 = gs.battle;
						Bullet[] tmpBullets5 = GameScene.bullets;
						final PlayerTank playerCast18 = (PlayerTank) p10;
						p10.frames = tmpBullets5;
						gs.battle.setScreenPos(0x78, 0x106);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk6.etk");
						gs.loadBuildings("/stage/csn6.csn");
						break;
					}
					case 7: {
						gs.cursor2 = new TileMap("/stage/mp7.png", 0x20, 0x20,
								"/stage/mp7.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p13 = gs.battle;
						TileMap localTileMap = gs.cursor2;
						final PlayerTank playerCast19 = (PlayerTank) p13;
						p13.map = localTileMap;
						final Body e9 = gs.battle;
						final int y9 = 0x60;
						int x9 = 0x60;
						final Body body9 = e9;
						final PlayerTank playerCast20 = (PlayerTank) e9;
						body9.setPosition(x9, y9);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p11 = gs.battle;
						Bullet[] tmpBullets6 = GameScene.bullets;
						final PlayerTank playerCast21 = (PlayerTank) p11;
						p11.frames = tmpBullets6;
						gs.battle.setScreenPos(0x60, 0x60);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk7.etk");
						gs.loadBuildings("/stage/csn7.csn");
						break;
					}
					case 8: {
						gs.cursor2 = new TileMap("/stage/mp8.png", 0x20, 0x20,
								"/stage/mp8.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p14 = gs.battle;
						TileMap localTileMap2 = gs.cursor2;
						final PlayerTank playerCast22 = (PlayerTank) p14;
						p14.map = localTileMap2;
						final Body e10 = gs.battle;
						final int y10 = 0x320;
						int x10 = 0x320;
						final Body body10 = e10;
						final PlayerTank playerCast23 = (PlayerTank) e10;
						body10.setPosition(x10, y10);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p12_2 = gs.battle;
						Bullet[] tmpBullets7 = GameScene.bullets;
						final PlayerTank playerCast24 = (PlayerTank) p12_2;
						p12_2.frames = tmpBullets7;
						gs.battle.setScreenPos(0x60, 0xA0);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk8.etk");
						gs.loadBuildings("/stage/csn8.csn");
						break;
					}
					case 9: {
						gs.cursor2 = new TileMap("/stage/mp9.png", 0x20, 0x20,
								"/stage/mp9.mp");
						final SpriteInfo spriteInfo = gs.cursor2;
						final Camera cam = gs.camera;
						final TileMap tileMap = (TileMap) spriteInfo;
						spriteInfo.map = cam;
						initTankPools(gs.cursor2);
						final Enemy p15 = gs.battle;
						TileMap localTileMap3 = gs.cursor2;
						final PlayerTank playerCast25 = (PlayerTank) p15;
						p15.map = localTileMap3;
						final Body e11 = gs.battle;
						final int y11 = 0x310;
						int x11 = 0x1E0;
						final Body body11 = e11;
						final PlayerTank playerCast26 = (PlayerTank) e11;
						body11.setPosition(x11, y11);
						gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
						gs.battle.setCamera(gs.camera);
						final Enemy p13_2 = gs.battle;
						Bullet[] tmpBullets8 = GameScene.bullets;
						final PlayerTank playerCast27 = (PlayerTank) p13_2;
						p13_2.frames = tmpBullets8;
						gs.battle.setScreenPos(0x60, 0xA2);
						gs.camera.setWorld(gs.cursor2);
						gs.camera.setView(gs.battle.x - gs.battle.screenX,
								gs.battle.y - gs.battle.screenY);
						gs.loadEnemies("/stage/etk9.etk");
						gs.loadBuildings("/stage/csn9.csn");
						break;
					}
					}
					gs.loadStep = 60;
				} else if (gs.loadStep < 80) {
					gs.battle.selfDamage();
					gs.cursor2.updateViewport();
					gs.camera.update();
					gs.loadResources();
					// A new effects vector is created, so effects from the previous stage are
					// dropped.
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
							final IOException e16 = ex3;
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
							final IOException e17 = ex4;
							ex4.printStackTrace();
						}
					}
					// State 22 checks assetsLoaded to decide whether to run updateGame.
					gs.assetsLoaded = true;
					gs.loadStep = 80;
				} else if (gs.loadStep < 100) {
					// The minimap scale is 160 divided by the map's rows (or columns) using
					// integer division. For 40 rows, scale is 4 and mapOffsetX is 160, so mapWidth
					// is (240 - 160) / 2 = 40. With 40 columns, mapHeight is (320 - 160) / 2 - 20
					// = 60. A zero divisor throws ArithmeticException, and more than 160 rows
					// gives scale 0.
					gs.screenX = 160;
					if (gs.cursor2.x >= gs.cursor2.y) {
						gs.scale = gs.screenX / gs.cursor2.rows;
					} else {
						gs.scale = gs.screenX / gs.cursor2.columns;
					}
					gs.mapOffsetX = gs.scale * gs.cursor2.rows;
					gs.mapOffsetY = gs.scale * gs.cursor2.columns;
					gs.mapWidth = (0xF0 - gs.mapOffsetX) / 2;
					gs.mapHeight = (0x140 - gs.mapOffsetY) / 2;
					gs.mapHeight -= 20;
					gs.elapsedTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u52a0\u8f7d\u5b8c\u6210\u65f6\u53ef\u7528\u5185\u5b58\uff1a" + gs.elapsedTime);
					// The collector runs before the post-load free memory is read, so the logged
					// stage cost reflects retained objects only.
					System.gc();
					long gcTime = Runtime.getRuntime().freeMemory();
					System.out.println("\u52a0\u8f7d\u5b8c\u6210\u540e\uff0c\u6e05\u7406\u5783\u573e\u540e\u53ef\u7528\u5185\u5b58\uff1a" + gcTime);
					System.out.println("\u672c\u5173\u5361\u8d44\u6e90\u8017\u8d39\u5185\u5b58\uff1a" + (gs.lastTime - gcTime) / 1024L + " K");
					gs.loadStep = 100;
				}
				// The progress bar grows by a random 0 to 19 each frame and is capped at loadStep,
				// so it never shows more than the work already loaded. Because a step can add 0,
				// reaching 100 may take more frames than there are loading chunks.
				if (loadProgress <= loadStep) {
					loadProgress += DrawUtil.nextNonNegative() % 20;
					if (loadProgress > loadStep) {
						loadProgress = loadStep;
					}
				}
			}
			// Only stages 1 to 5 set animFrame. Other stages keep whatever value it already had.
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
		case 22: {
			if (!this.assetsLoaded) {
				this.updateGame();
				return;
			}
			// blinkTimer changes every second frame and wraps after 1. It alternates 1, 0, giving
			// a four-frame cycle.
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
			// If payment is not confirmed, the flag is cleared so the request is not repeated.
			if (noFunds) {
				SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.display,
						"109", "004", "02", "000", "2");
				boolean flag = SmsPayCanvas.isPaid("02", "2");
				if (!flag) {
					noFunds = false;
				}
			}

			if (notEnoughPoints) {
				SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.display,
						"109", "004", "03", "000", "2");
				boolean flag = SmsPayCanvas.isPaid("03", "2");
				// Exp is credited only while expGained is under 2000. The stored record is then
				// deleted so the same payment is not credited again.
				if (flag) {
					if (this.battle.expGained < 2000) {
						this.battle.expGained += 2000;
						notEnoughPoints = false;
						SmsPayCanvas.deleteStore("03");
					}
				} else {
					notEnoughPoints = false;
				}
			}

			// A confirmed choice after a win (subState 2) advances the stage and reloads through
			// state 21. A choice that is not confirmed shuts down.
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
		case 26: {
			this.updateGame();
			GameScene gs = this;
			if (this.subState == 1) {
				gs.loseAnim.advance(gs.gameOverImages);
				++this.animTimer;
				// Each result animation runs 40 frames. A loss then shuts down. A win goes to
				// state 24 below stage 5, and to 0x1E otherwise.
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
		// Loads the fixed layout from mp0, etk0 and csn0 in the same five-chunk scheme. It then
		// enters state 20 directly, and it never sets assetsLoaded.
		case 28: {
			if (loadProgress <= 100) {
				GameScene gs = this;
				if (loadStep < 20) {
					gs.releaseResources();
					gs.loadStep = 20;
				} else if (gs.loadStep < 40) {
					gs.battle.pressUp();
					gs.loadStep = 40;
				} else if (gs.loadStep < 60) {
					gs.cannonTipImages = DrawUtil.loadImages(gs.cannonTipPaths);
					gs.paused = false;
					gs.subState = 0;
					gs.camera = Camera.getInstance();
					gs.camera.setClip(0, 0, 0xF0, 0x119);
					gs.cursor2 = new TileMap("/stage/mp0.png", 40, 40,
							"/stage/mp0.mp");
					final SpriteInfo spriteInfo = gs.cursor2;
					final Camera cam = gs.camera;
					final TileMap tileMap = (TileMap) spriteInfo;
					spriteInfo.map = cam;
					initTankPools(gs.cursor2);
					gs.loadStep = 60;
				} else if (gs.loadStep < 80) {
					final Enemy p = gs.battle;
					TileMap tmpMap = gs.cursor2;
					final PlayerTank playerCast = (PlayerTank) p;
					p.map = tmpMap;
					final Body p9 = gs.battle;
					final int y7 = 0x1D8;
					int x = 0xBB;
					final Body body = p9;
					final PlayerTank playerCast31 = (PlayerTank) p9;
					body.setPosition(x, y7);
					gs.battle.setBounds(0, 0, gs.cursor2.x, gs.cursor2.y);
					gs.battle.setCamera(gs.camera);
					final Enemy p2 = gs.battle;
					Bullet[] tmpBullets4 = GameScene.bullets;
					final PlayerTank playerCast2 = (PlayerTank) p2;
					p2.frames = tmpBullets4;
					gs.battle.setScreenPos(0x82, 0x114);
					// The player starts with behavior 10 here, which stage loads do not set.
					gs.battle.setBehavior((byte) 10);
					gs.camera.setWorld(gs.cursor2);
					gs.camera.setView(gs.battle.x - gs.battle.screenX,
							gs.battle.y - gs.battle.screenY);
					gs.loadEnemies("/stage/etk0.etk");
					gs.loadBuildings("/stage/csn0.csn");
					gs.battle.selfDamage();
					gs.cursor2.updateViewport();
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
					// The scale base here is 200 instead of 160. For 40 rows this gives scale 5,
					// mapOffsetX 200 and mapWidth 20.
					gs.screenX = 200;
					if (gs.cursor2.x >= gs.cursor2.y) {
						gs.scale = gs.screenX / gs.cursor2.rows;
					} else {
						gs.scale = gs.screenX / gs.cursor2.columns;
					}
					gs.mapOffsetX = gs.scale * gs.cursor2.rows;
					gs.mapOffsetY = gs.scale * gs.cursor2.columns;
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
		case 30: {
			// After 40 frames this state shuts down.
			this.introState++;
			if (this.introState >= 40) {
				this.shutdown();
			}
			break;
		}
		case 31: {
			SmsPayCanvas.startPayment(GameMIDlet.instance, GameMIDlet.display, "109",
					"004", "01", "000", "2");
			boolean isPay = SmsPayCanvas.isPaid("01", "2");
			System.out.println("isPay:   " + isPay);
			// The stored payment record is deleted so one payment restores the player only once.
			if (isPay) {
				SmsPayCanvas.deleteStore("01");
			}
			if (isPay) {
				this.battle.pressUp();
				final Body player = this.battle;
				// A paid restore puts the player back at the saved world and screen positions. It
				// then assigns state 22 directly rather than through setState.
				final int y = this.battle.prevY;
				int x = this.battle.prevX;
				final Body body = player;
				final PlayerTank playerCast = (PlayerTank) player;
				body.setPosition(x, y);
				this.battle.setScreenPos(this.battle.prevScreenX,
						this.battle.prevScreenY);
				this.camera.setView(this.battle.x - this.battle.screenX,
						this.battle.y - this.battle.screenY);
				this.battle.setActive(true);
				this.subState = 0;
				this.state = 22;
			} else {
				// If payment is not confirmed, the lose animation plays in state 26, which shuts
				// down after 40 frames.
				this.subState = 1;
				final Animation loseAnim = this.loseAnim;
				final boolean playing = true;
				final Animation anim = loseAnim;
				loseAnim.playing = playing;
				this.setState((byte) 26);
			}
			break;
		}
		}
	}
}
