package calriro;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

		private byte m_phase;
		private byte m_countdown;
		private byte m_state;
		private boolean m_pauseflag;
		private byte m_state2;
		private Camera m_camera;
		private TileMap m_map;
		private PlayerTank m_player;
		private int buildingCount;
		private Animation[] turretProjectiles;
		private Animation[] barriers;
		private Animation[] bulletEffect2List;
		private Animation[] bulletEffect3List;
		private Animation[] aoeEffects;
		private Animation[] playerHitEffects;

		private String[] bullet2Paths = new String[]{
				"/cartoon/bulletEffet21.png",
				"/cartoon/bulletEffet22.png",
				"/cartoon/bulletEffet23.png"
		};


		private String[] bulletEffect3Paths = new String[]{
				"/cartoon/bulletEffet31.png",
				"/cartoon/bulletEffet32.png",
				"/cartoon/bulletEffet33.png"
		};

		private Image[] icons;
		private Image[] tankDeadImages;
		private Image missileImage;
		private byte m_menucounter;
		private int m_timer;
		private Image[] upperIcons;
		private Image tankMarkerImg;
		private int m_mapviewscale;
		private int mapViewX;
		private int mapViewY;
		private int mapViewWidth;
		private int mapViewHeight;
		private byte pauseMenuIndex;
		private Image backgroundImage;
		private Image[] bannerImages;
		private Image[] dialogParts;
		private int animFrame;
		Font font = Font.getFont(0, 0, 8);
		private int markerCount;
		private int[] markerXs;
		private int[] markerYs;
		private byte makerFaceX;
		private boolean upgradeEnabled;
		private byte promptStep;
		private boolean promptVisible;
		private boolean m_flag;
		private boolean continueSelected;
		private byte shopState;
		public static boolean[] flags = new boolean[3];
		private static boolean payEnabled;
		private boolean levelTitleShown;
		private boolean payFailed = false;
		private boolean notEnoughExp = false;
		private int dialogIndex;
		private boolean dialogActive = false;
		private boolean dialogClosing = false;

	private void drawPanel(Graphics g) {
		// 判断小地图是否已经渲染
		if (!levelTitleShown) {
			renderWorld(g);

			// 设置裁剪框
			g.setClip(mapViewWidth, mapViewHeight, mapViewX, mapViewY);
			// Tiles are 16 px wide (col << 4). The + 1 covers a partial last tile. A width of 70
			// gives 5 columns (80 px), trimmed by the clip.
			int nc = mapViewX / 16 + 1;
			int nr = mapViewY / 16 + 1;

			// 平铺小地图背景
			for (int col = 0; col < nc; col++) {
				for (int row = 0; row < nr; row++) {
					g.drawImage(missileImage, mapViewWidth + (col << 4), mapViewHeight + (row << 4), 0);
				}
			}

			// 画一个鲜艳的矩形
			g.setColor(16776960);
			g.drawRoundRect(mapViewWidth, mapViewHeight, mapViewX - 1, mapViewY - 1, 5, 5);

			// 添加敌方坦克标记
			for (int n = 0; n < markerCount; n++) {
				// Integer division by the tile size comes before scaling, so markers snap to whole
				// tiles. Enemy x 100, tileWidth 16, scale 3 gives 6 * 3 = 18 px.
				int markerX = markerXs[n] / m_map.tileWidth * m_mapviewscale;
				int markerY = markerYs[n] / m_map.tileHeight * m_mapviewscale;
				g.setClip(mapViewWidth + markerX, mapViewHeight + markerY, 16, 16);
				g.drawImage(tankMarkerImg, mapViewWidth + markerX, mapViewHeight + markerY, 0);
			}

			// The background, frame and enemy markers are drawn once and kept. Only the player
			// marker below is redrawn on later calls.
			levelTitleShown = true;
		}

		// 玩家在小地图上的位置
		int playerX = (m_player.x - m_player.width / 2) / m_map.tileWidth * m_mapviewscale;
		int playerY = (m_player.y - m_player.height) / m_map.tileHeight * m_mapviewscale;
		// The clip is left set to this 9×8 box when the method returns.
		g.setClip(mapViewWidth + playerX, mapViewHeight + playerY, 9, 8);

		// 玩家标记按帧的奇偶交替显示
		if (GameScreen.frameCounter % 2 == 0) {
			g.drawImage(upperIcons[1], mapViewWidth + playerX, mapViewHeight + playerY, 0);
			return;
		}
		g.drawImage(upperIcons[0], mapViewWidth + playerX, mapViewHeight + playerY, 0);

	}


	public final void onKeyDown(int keyCode) {
		switch (m_state) {
	    case 20:
	      if (!this.promptVisible)
	        this.m_player.handleKey(keyCode);
	      if (keyCode == -6) {
	        switch (promptStep) {
	          case 0:
	            promptStep = 1;
	            this.promptVisible = false;
	            return;
	          case 2:
	            this.promptVisible = false;
	            return;
	          case 3:
	            this.promptVisible = false;
	            promptStep = 2;
	            return;
	          case 4:
	          	this.promptVisible = false;
	          	return;
	          case 5:
	        	  SmsPayCanvas.instance.startPayment(GameMIDlet.midlet, GameMIDlet.canvas, "109", "004", "00", "000", "4");
					if (SmsPayCanvas.instance.isPaid("00", "4")) {
						m_player.pressDown();
	            this.m_phase = 1;
	            setState((byte)21);
	            return;
					}
	            // shutdown() runs only when the payment check fails. The inner break then reaches
	            // the return below, so it runs once.
	            shutdown();
	            break;
	          default:
	            break;
	        }
	        return;
	      }
	      if (keyCode == -7 && promptStep == 5) {
	          this.promptVisible = false;
	          DrawUtil.delay(300L);
	          break;
	      }
	      return;
		case 22:
			if (this.dialogActive) {
								if (keyCode != 0 && keyCode != -7) {
									// dialogLines is indexed by m_phase - 1, so m_phase must be at
									// least 1 here. Going past the last line resets the index to 0
									// and moves to the closing step.
									if (++this.dialogIndex > dialogLines[this.m_phase - 1].length - 1) {
										this.dialogIndex = 0;
										this.dialogActive = false;
										this.dialogClosing = true;
									}

									// 按对话行的奇偶切换说话者画面
									switch (this.m_phase) {
									case 1:
										if (this.dialogIndex % 2 == 0) {
											this.animFrame = 0;
										}

										if (this.dialogIndex % 2 == 1) {
											this.animFrame = 2;
										}
										break;
									case 2:
										if (this.dialogIndex % 2 == 0) {
											this.animFrame = 2;
										}

										if (this.dialogIndex % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									case 3:
										if (this.dialogIndex % 2 == 0) {
											this.animFrame = 0;
										}

										if (this.dialogIndex % 2 == 1) {
											this.animFrame = 1;
										}
										break;
									case 4:
										if (this.dialogIndex % 2 == 0) {
											this.animFrame = 1;
										}

										if (this.dialogIndex % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									case 5:
										if (this.dialogIndex % 2 == 0) {
											this.animFrame = 1;
										}

										if (this.dialogIndex % 2 == 1) {
											this.animFrame = 0;
										}
										break;
									default:
										break;
									}
								}
								// Key -7 skips the rest of the dialog at once. Key 0 is ignored by
								// both branches.
								if (keyCode == -7) {
									this.dialogActive = false;
									this.dialogClosing = true;
									return;
								}
								return;

						} else if (!this.dialogClosing) {
							if (this.m_state2 == 0 && !this.m_pauseflag)
								this.m_player.handleKey(keyCode);
							if (this.m_state2 == 0) {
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
								this.dialogClosing = false;
								backgroundImage = null;
								bannerImages = null;
								dialogParts = null;
								return;
							}
							return;
						}
		case 23:
	      if (keyCode == -6 || keyCode == -5) {
	        switch (this.pauseMenuIndex) {
	          case 0:
	            this.m_pauseflag = false;
	            setState((byte)22);
	            return;
	          case 1:
	            // Case 1 falls into case 2 and returns after shutdown().
	            shutdown();
	          case 2:
	            return;
	          case 3:
	            SoundPlayer.stopSound(GameMIDlet.canvas.bgmPlayer);
	            GameMIDlet.canvas.bgmPlayer = null;
	          	GameMIDlet.midlet.exit();
	            break;
	        }
	        return;
	      }
	      if (keyCode == -1) {
	        // Up and down wrap the index between 0 and 1 only.
	        pauseMenuIndex--;
	        if (pauseMenuIndex < 0)
	          pauseMenuIndex = 1;
	        return;
	      }
	      if (keyCode == -2) {
	        pauseMenuIndex++;
	        if (pauseMenuIndex > 1)
	          pauseMenuIndex = 0;
	      }
	      return;
	    case 24:
	      if (this.m_flag) {
	        if (this.shopState == 0) {
	          if (keyCode == -6) {
	            if (SmsPayCanvas.instance.isPaid("02", "2")) {
	              this.shopState = 1;
	              saveGame();
	              return;
	            }
	            this.payFailed = true;
	            return;
	          }
	          if (keyCode == -7) {
	            this.shopState = 2;
	            return;
	          }
	          return;
	        }
	        return;
	      }
	      if (keyCode == -6) {
	        this.continueSelected = true;
	        if (this.m_state2 == 2 && payEnabled) {
	          this.m_flag = true;
	          return;
	        }
	        this.m_flag = false;
	        this.shopState = 2;
	        return;
	      }
	      if (keyCode == -7) {
	        this.continueSelected = false;
	        if (this.m_state2 == 2 && payEnabled) {
	          this.m_flag = true;
	          return;
	        }
	        this.m_flag = false;
	        this.shopState = 2;
	        return;
	      }
	      if (keyCode != -5 && keyCode != 53) {
	        if (keyCode == -1 || keyCode == 50) {
	          // The selection wraps around 0..3. m_menucounter in state 29 clamps to 0..2 instead.
	          this.makerFaceX--;
	          if (this.makerFaceX < 0)
	            this.makerFaceX = 3;
	          return;
	        }
	        if (keyCode == -2 || keyCode == 56) {
	          this.makerFaceX++;
	          if (this.makerFaceX > 3)
	            this.makerFaceX = 0;
	        }
	        return;
	      }
	      // upgradeEnabled is cleared while the purchase runs and set back afterwards, so a second
	      // press handled mid-upgrade cannot spend exp twice.
	      if (this.upgradeEnabled) {
	        this.upgradeEnabled = false;
	        // The cost is read at upgradeLevels + 1 before the cap check, so each damageTable row
	        // needs an entry one past level 4. At level 4 with enough exp nothing happens and
	        // notEnoughExp stays false.
	        if (this.m_player.expGained >= PlayerTank.damageTable[this.makerFaceX][this.m_player.upgradeLevels[this.makerFaceX] + 1]) {
	          if (this.m_player.upgradeLevels[this.makerFaceX] < 4) {
	            this.m_player.expGained -= PlayerTank.damageTable[this.makerFaceX][this.m_player.upgradeLevels[this.makerFaceX] + 1];
	            this.m_player.upgradeLevels[this.makerFaceX]++;
	        		m_player.pressFire();
	            System.out.println("升级了");
	          }
	        } else {
	          this.notEnoughExp = true;
	        }
	        this.upgradeEnabled = true;
	      }
	      return;
	    case 26:
	      // Any key works here, but only once m_state2 is 2 and m_timer has reached 15. Phases
	      // below 5 go to state 24 and later ones to state 30.
	      if (this.m_state2 == 2 && this.m_timer >= 15) {
	        if (this.m_phase < 5) {
	          setState((byte)24);
	          return;
	        }
	        setState((byte)30);
	        return;
	      }
	      return;
	    case 27:
	      if (keyCode == -7) {
	        setState((byte)22);
	        this.m_pauseflag = false;
	        return;
	      }
	      return;
	    case 29:
	      if (keyCode == -1) {
	        this.m_menucounter--;
	        if (this.m_menucounter < 0)
	          this.m_menucounter = 0;
	        return;
	      }
	      if (keyCode == -2) {
	        this.m_menucounter++;
	        if (this.m_menucounter > 2)
	          this.m_menucounter = 2;
	        return;
	      }
	      if (keyCode == -6) {
	        // The slot is deleted before saving. With continue chosen, the phase advances only
	        // when m_state2 is 2.
	        deleteSlot(this.m_menucounter);
	        saveGame();
	        if (this.continueSelected) {
	          if (this.m_state2 == 2)
	            this.m_phase++;
	          setState((byte)21);
	          return;
	        }
	        shutdown();
	        return;
	      }
	      if (keyCode == -7) {
	        if (this.continueSelected) {
	          if (this.m_state2 == 2)
	            this.m_phase++;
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
	  // are the promptStep 5 cancel in state 20 and key -7 in state 29 when continue was not
	  // chosen.
	  shutdown();
	}


	/**
	 * Releases reach the player under the same conditions as presses in onKeyDown, so a key
	 * pressed in play is also released.
	 */
	public final void onKeyUp(int keyCode) {
		switch (m_state) {
		case 20:
			m_player.handleKeyRelease(keyCode);
			return;
		case 22:
			if (m_state2 == 0 && !m_pauseflag) {
				m_player.handleKeyRelease(keyCode);
			}
			break;
		default:
			break;
		}
	}


	// 判断矩形是否完全在镜头之外
	private boolean isOffScreen(int x, int y, int width, int height) {
		// Edges are inclusive. A rectangle just touching the view border counts as on screen.
		if (x + width >= 0 && x <= m_camera.viewWidth && y + height >= 0 && y <= m_camera.viewHeight) {
			return false;
		}
		return true;
	}


	private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
	    // Compares centre distance with half the summed sizes. Touching counts as overlap. x1 = 0
	    // and x2 = 10, both 10 wide, gives a distance of 10, not above 10, so true.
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
	          // Pushes the enemy back so its leading edge sits flush with the unit. The caller
	          // does not need to undo the move.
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
	 * Same edge tests as enemyHitsUnit, but the bullet is not moved.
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
	          // Places the mover's top edge on the other enemy's bottom edge.
	          mover.y = other.y + mover.height;
	          hit = 1;
	        }
	        break;
	      default:
	        break;
	    }
	    // The mover always stops. The other enemy stops too only when it is heading straight back
	    // at the mover.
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


	private void spawnBulletEffect(Bullet bullet) {
	    // Types 1 and 4 share one pool, and 2 and 3 share another. Other types start no effect.
	    if (bullet.type == 1) {
	      startEffect(bullet, turretProjectiles);
	    } else if (bullet.type == 2) {
	      startEffect(bullet, barriers);
	    } else if (bullet.type == 3) {
	      startEffect(bullet, barriers);
	    } else if (bullet.type == 4) {
	      startEffect(bullet, turretProjectiles);
	    }
	  }

	  // 在子弹前方启动第一个空闲的特效
	  private static void startEffect(Bullet bullet, Animation[] effects) {
	    // Only the first idle slot is used. Setting i to effects.length ends the loop. When every
	    // slot is busy, no effect starts.
	    for (int i = 0; i < effects.length; i++) {
	      if (!effects[i].playing) {
	    	effects[i].setLoopLimit(1);
	        // The effect starts 2 px ahead in the bullet's travel direction. An unknown direction
	        // keeps the slot's previous position.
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
	        i = effects.length;
	      }
	    }
	  }


	private void spawnBigBulletEffect(Bullet bullet) {
	    startEffect(bullet, bulletEffect3List);
	  }


	private void spawnEnemyEffect(Enemy enemy) {
	    for (int i = 0; i < aoeEffects.length; i++) {
	      if (!aoeEffects[i].playing) {
	    	  aoeEffects[i].setLoopLimit(1);
	    	  // Centred vertically on the enemy, since the enemy's y is its bottom edge.
	    	  aoeEffects[i].setPosition(enemy.x, enemy.y - enemy.height / 2);
	    	  aoeEffects[i].playing = true;
	        return;
	      }
	    }
	  }


	  private void spawnUnitEffect(Unit unit) {
	    for (int i = 0; i < playerHitEffects.length; i++) {
	      if (!playerHitEffects[i].playing) {
	    	  playerHitEffects[i].setLoopLimit(1);
	    	  // Centred on the unit's hitBox, read as x, y, width, height offsets.
	    	  playerHitEffects[i].setPosition(unit.x + unit.hitBox[0] + unit.hitBox[2] / 2, unit.y + unit.hitBox[1] + unit.hitBox[3] / 2);
	    	  playerHitEffects[i].playing = true;
	        return;
	      }
	    }
	  }

}
