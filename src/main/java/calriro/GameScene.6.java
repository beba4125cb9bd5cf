package calriro;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen of a level on a fixed 240 by 320 canvas. The state field picks which screen
 * render draws.
 */
public final class GameScene {
   private byte stage;
   private byte phase;
   private byte state;
   private byte subState;
   private Camera camera;
   private TileMap cursor2;
   private PlayerTank battle;
   /**
    * Static, so every scene shares the same bullet arrays.
    */
   private static Bullet[] bullets;
   private static Bullet[] bulletPool;
   private Unit[] buildings;
   private Vector effects;
   private Animation[] animSetP;
   private Animation[] barriers;
   private Animation[] blastAnims;
   private Animation[] animSetT;
   private Animation[] animSetU;
   private Animation[] animSetV;
   private Image[] bulletEffect1Images;
   private Image[] bulletEffect2Images;
   private Image[] bulletEffect3Images;
   private Image[] bulletEffect5Images;
   private Image[] tankDeadImages;
   private Image[] bulletImages;
   private Image[] gameOverImages;
   private Image[] playerWinImages;
   private Image alertIcon;
   private Image[] dialogFrames;
   private Image gameUiImage;
   private Image bulletNumTipImage;
   private Animation gameOverAnim;
   private Animation winAnim;
   private Image[] cannonTipImages;
   private Image[] hpTipImages;
   private Image missileImage;
   private Image[] menuImages;
   private Image[] menuContentImages;
   private byte cursor;
   private Image miniMapImage;
   private Image[] miniMenuImages;
   private byte miniMenuIndex;
   private Image backgroundImage;
   private Image[] bannerImages;
   private Image[] dialogParts;
   private int animFrame;
   /**
    * The arguments 0, 0, 8 select the system face, plain style and small size.
    */
   Font font = Font.getFont(0, 0, 8);
   private Image loadingBg;
   private Image loadingBar;
   private int loadProgress;
   private Tank[] tanks;
   private Image cellImage;
   private Image[] cellImages;
   private Image menuCursor;
   private byte menuIndex;
   private byte confirmStep;
   private boolean debugMode;
   private Image dialogBg;
   private boolean confirmShown;
   private byte confirmChoice;
   /**
    * Static, so the flags are shared by all scenes.
    */
   public static boolean[] flags = new boolean[3];
   private boolean[] enemyAlive;
   private boolean drawBaseFirst;
   private boolean levelTitleShown;
   private int animStep;
   private int blinkTimer;
   private boolean assetsLoaded = false;
   private boolean finished = false;

   protected final void render(Graphics graphics) {
      switch(this.state) {
      case 20:
         Graphics gfx = graphics;
         GameScene scene = this;
         this.camera.applyClip(graphics);
         this.cursor2.draw(graphics);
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
               if(this.confirmStep == 2 && !this.debugMode && GameScreen.frameCounter % 4 == 0) {
                  this.tanks[index].width = this.tanks[index].getWidth();
                  this.tanks[index].height = this.tanks[index].getHeight();
                  graphics.setColor(16711680);
                  graphics.drawRect(this.tanks[index].x - this.tanks[index].width / 2 - this.camera.viewX, this.tanks[index].y - this.tanks[index].height - this.camera.viewY, this.tanks[index].width, this.tanks[index].height);
               }
            }
         }

         for(index = 0; index < this.buildings.length; ++index) {
            // Buildings in state 4 are drawn before tanks and the player, so those appear on top
            // of them. The other buildings are drawn later and can cover units.
            if(this.buildings[index].state == 4) {
               this.buildings[index].render(graphics);
            }
         }

         // drawBaseFirst decides whether the player tank is layered under the remaining buildings
         // (true) or above them and the bullets (false).
         if(this.drawBaseFirst) {
            this.battle.draw(graphics);
         }

         for(index = 0; index < this.buildings.length; ++index) {
            if(this.buildings[index].state != 4) {
               this.buildings[index].render(graphics);
               if(this.buildings[index].state != 4) {
                  if(this.confirmStep == 2) {
                     // Tutorial steps 2, 3 and 4 each outline one building type, blinking one
                     // frame in four, and only while debugMode is off and no step dialog is drawn.
                     if(this.buildings[index].type == 42 && !this.debugMode && GameScreen.frameCounter % 4 == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect(this.buildings[index].x - this.camera.viewX, this.buildings[index].y - this.camera.viewY, this.buildings[index].width, this.buildings[index].height);
                     }
                  } else if(this.confirmStep == 3) {
                     if(this.buildings[index].type == 31 && !this.debugMode && GameScreen.frameCounter % 4 == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect(this.buildings[index].x - this.camera.viewX, this.buildings[index].y - this.camera.viewY, this.buildings[index].width, this.buildings[index].height);
                     }
                  } else if(this.confirmStep == 4 && this.buildings[index].type == 11 && !this.debugMode && GameScreen.frameCounter % 4 == 0) {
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
            this.battle.draw(graphics);
         }

         if(!this.battle.isDead()) {
            this.battle.drawEffects(graphics);
         }

         this.renderHud(graphics);
         if(this.debugMode) {
            // Centres the dialog on the 240-pixel width, e.g. a 200-pixel image starts at x 20.
            // Every step returns, so nothing is drawn over the dialog. Step 1 and unknown steps
            // show none.
            index = (240 - this.dialogBg.getWidth()) / 2;
            switch(this.confirmStep) {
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
               // Right-aligns the four-character label to end at x 215, e.g. x 167 with 12-pixel
               // characters.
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
         if(!this.levelTitleShown) {
            gfx.setClip(0, 0, 240, 320);
            gfx.drawImage(this.loadingBg, 0, 0, 0);
            if(this.stage == 0) {
               gfx.setColor(16750848);
               // The shift binds after the subtraction, so this is (240 - three char widths) / 2.
               // The title is centred as if three characters wide, measured with one glyph.
               gfx.drawString("教学关", 240 - this.font.charWidth('教') * 3 >> 1, 39, 0);
            } else {
               gfx.setColor(16750848);
               gfx.drawString(new StringBuffer().append("第").append(this.stage).append("关").toString(), 240 - this.font.charWidth('教') * 3 >> 1, 39, 0);
               // Only numbered stages set this flag. The tutorial title and full background are
               // redrawn every frame, while other stages repaint only the strip below after the
               // first frame.
               this.levelTitleShown = true;
            }
         }

         if(this.levelTitleShown) {
            // Once the title is up, only this 100 by 15 strip of the background is repainted each
            // frame.
            gfx.setClip(40, 157, 100, 15);
            gfx.drawImage(this.loadingBg, 0, 0, 0);
         }

         // loading bar revealed up to the current progress
         gfx.setClip(69, 243, this.loadProgress, 15);
         // A loadProgress of 0 gives an empty clip, so the bar grows from x 69 as progress rises.
         gfx.drawImage(this.loadingBar, 69, 243, 0);
         return;
      case 22:
         this.renderWorld(graphics);
         if(this.assetsLoaded) {
            // Anchor 20 is TOP|LEFT. The strip rests on the bottom of the 320-pixel screen, and
            // the banner sits right-aligned just above it.
            graphics.drawImage(this.backgroundImage, 0, 320 - this.backgroundImage.getHeight(), 20);
            graphics.drawImage(this.bannerImages[this.blinkTimer], 240 - this.bannerImages[0].getWidth(), 320 - this.backgroundImage.getHeight() - this.bannerImages[0].getHeight(), 20);
            graphics.drawImage(this.dialogParts[this.animFrame], 11, 320 - this.backgroundImage.getHeight() + 10, 20);
            // stage must be at least 1 here, since the dialog table is indexed by stage - 1. The y
            // values stack the text box against the bottom edge.
            DrawUtil.drawWrappedText(graphics, this.dialogLines[this.stage - 1][this.animStep], 240 - (this.dialogParts[0].getWidth() + 20), this.dialogParts[0].getWidth() + 14, 320 - this.backgroundImage.getHeight() + 12, this.font.getHeight(), 15717294, 7162914, true);
         }

         if(this.finished) {
            graphics.setColor(0);
            // Blacks out a band three text lines tall behind the victory text.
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
         // subState 1 overlays the game-over animation and 2 the win animation. Other values show
         // the world only.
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
      case 29:
         gfx = graphics;
         scene = this;
         DrawUtil.fillScreen(gfx, 11592447);
         // The clip is one pixel wider and taller than the panel because drawRoundRect covers
         // width + 1 by height + 1 pixels.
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
         // cursor selects one of the three slot frames 30 pixels apart, e.g. cursor 2 highlights
         // the frame at y 182.
         gfx.drawImage(scene.menuContentImages[1], centeredX, 122 + 30 * scene.cursor, 0);
         centeredX = (240 - scene.menuImages[5].getWidth()) / 2;
         gfx.drawImage(scene.menuImages[3], centeredX, 130, 0);
         gfx.drawImage(scene.menuImages[4], centeredX, 160, 0);
         gfx.drawImage(scene.menuImages[5], centeredX, 190, 0);
         // Puts the label baseline area so the text ends on the panel's lower edge at 66 + 170 =
         // 236.
         int y = 236 - GameScreen.fontHeight;
         gfx.setColor(16750848);
         gfx.drawString("覆盖存档", 45, y, 0);
         gfx.setColor(16750848);
         // Right-aligns the two-character label to end at the panel's right edge, x 200.
         gfx.drawString("跳过", 200 - (GameScreen.charWidth << 1), y, 0);
         return;
      case 30:
         DrawUtil.drawWrappedText(graphics, "瑞克的任务已经全部完成，但战争还在继续。。。为了纪念在战争中牺牲的烈士们，我们珍爱和平", 160, 40, 160 - this.font.getHeight(), this.font.getHeight(), 15717294, 7162914, true);
      }

   }

   private void renderWorld(Graphics graphics) {
      this.camera.applyClip(graphics);
      this.cursor2.draw(graphics);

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

      // Tanks flagged in enemyAlive are drawn under the player and buildings, and the rest after
      // the buildings. This view uses enemyAlive, not each tank's active flag.
      for(index = 0; index < this.tanks.length; ++index) {
         if(this.tanks[index] != null && this.enemyAlive[index]) {
            this.tanks[index].draw(graphics);
         }
      }

      if(this.drawBaseFirst) {
         this.battle.draw(graphics);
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
         this.battle.draw(graphics);
      }

      this.renderUnits(graphics);
      if(!this.battle.isDead()) {
         this.battle.drawEffects(graphics);
      }

      this.renderHud(graphics);
   }

   private void renderBullets(Graphics graphics) {
      for(int index = 0; index < this.effects.size(); ++index) {
         Effect effect;
         // Null entries in effects are skipped.
         if((effect = (Effect)this.effects.elementAt(index)) != null) {
            effect.draw(graphics);
         }
      }

   }

   private void renderUnits(Graphics graphics) {
      int index;
      for(index = 0; index < this.animSetP.length; ++index) {
         // Each animation set is paired with its own image array. Only playing animations are
         // drawn, placed relative to cursor2.
         if(this.animSetP[index].playing) {
            this.animSetP[index].drawRelative(graphics, this.bulletEffect1Images, false, this.cursor2);
         }
      }

      for(index = 0; index < this.barriers.length; ++index) {
         if(this.barriers[index].playing) {
            this.barriers[index].drawRelative(graphics, this.bulletEffect2Images, false, this.cursor2);
         }
      }

      for(index = 0; index < this.blastAnims.length; ++index) {
         if(this.blastAnims[index].playing) {
            this.blastAnims[index].drawRelative(graphics, this.bulletEffect3Images, false, this.cursor2);
         }
      }

      for(index = 0; index < this.animSetT.length; ++index) {
         if(this.animSetT[index].playing) {
            this.animSetT[index].drawRelative(graphics, this.bulletEffect5Images, false, this.cursor2);
         }
      }

      for(index = 0; index < this.animSetU.length; ++index) {
         if(this.animSetU[index].playing) {
            this.animSetU[index].drawRelative(graphics, this.tankDeadImages, false, this.cursor2);
         }
      }

      for(index = 0; index < this.animSetV.length; ++index) {
         if(this.animSetV[index].playing) {
            this.animSetV[index].drawRelative(graphics, this.bulletImages, false, this.cursor2);
         }
      }

   }

   private void renderHud(Graphics graphics) {
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(this.gameUiImage, 0, 281, 0);
      if(this.battle != null && this.battle.active) {
         int index;
         // one tick per remaining shot
         for(index = 0; index < this.battle.status.count; ++index) {
            graphics.drawImage(this.bulletNumTipImage, 143 + (index << 2), 288, 0);
            if(index > 20) {
               break;
            }
         }

         // While boosted the alert icon blinks one frame in four. While charging the weapon icon
         // blinks instead. Otherwise the weapon icon stays lit.
         if(this.battle.status.boosted) {
            if(GameScreen.frameCounter % 4 == 0) {
               graphics.drawImage(this.alertIcon, 102, 295, 0);
            }
         } else if(this.battle.status.charging) {
            if(GameScreen.frameCounter % 4 == 0) {
               // Weapon types 1 and 3 share the first icon, and 2 and 4 the second. Any other type
               // draws no icon.
               switch(this.battle.weaponType) {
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
            switch(this.battle.weaponType) {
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
      // 16 pixels. Integer division rounds down. battle must be non-null and maxHealth non-zero
      // here.
      graphics.setClip(31, 291, this.battle.health * 67 / this.battle.maxHealth, 16);
      graphics.drawImage(this.hpTipImages[0], 31, 291, 0);
      // Restores the full-screen clip so the experience number is not cut to the bar's width.
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(65280);
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.battle.expGained, 40, 302);
   }

   private void renderSaveSlots(Graphics graphics) {
      this.renderWorld(graphics);
      graphics.setClip(72, 86, 97, 106);

      int slotY;
      int slotX;
      for(slotY = 0; slotY < 6; ++slotY) {
         for(slotX = 0; slotX < 4; ++slotX) {
            // Tiles a 6 by 4 grid of 16-pixel images into a 96 by 64 panel.
            graphics.drawImage(this.missileImage, 72 + (slotY << 4), 86 + (slotX << 4), 0);
         }
      }

      graphics.setColor(16776960);
      graphics.drawRoundRect(72, 86, 96, 64, 5, 5);

      // Unselected options are drawn first at y 100 + 20 per index. The selected one is redrawn
      // below with the highlight behind it.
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
         // e.g. index 1 puts the option at y 120, with its highlight clipped from y 116.
         slotX = 100 + this.miniMenuIndex * 20;
         graphics.setClip(84, slotX - 4, 72, 23);
         graphics.drawImage(this.miniMapImage, 84, slotX - 4, 0);
         graphics.drawImage(this.miniMenuImages[this.miniMenuIndex], 89, slotX, 0);
      }
   }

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
            // The level shown is upgradeLevels + 1, and damageTable is read at that same index.
            // Each damageTable row needs an entry at upgradeLevels[i] + 1.
            DrawUtil.drawNumber(graphics, this.dialogFrames, this.battle.upgradeLevels[i] + 1, 100, textY);
            DrawUtil.drawNumber(graphics, this.dialogFrames, PlayerTank.damageTable[i][this.battle.upgradeLevels[i] + 1], 160, textY);
         }
      }

      // The selected row is drawn last, in red, with its cursor 5 pixels above the row.
      i = 85 + this.menuIndex * 25;
      graphics.drawImage(this.menuCursor, 21, i, 0);
      i = 90 + this.menuIndex * 25;
      graphics.drawImage(this.cellImages[this.menuIndex], 30, i, 0);
      graphics.setColor(16711680);
      i = 92 + this.menuIndex * 25;
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.battle.upgradeLevels[this.menuIndex] + 1, 100, i);
      DrawUtil.drawNumber(graphics, this.dialogFrames, PlayerTank.damageTable[this.menuIndex][this.battle.upgradeLevels[this.menuIndex] + 1], 160, i);
      DrawUtil.drawNumber(graphics, this.dialogFrames, this.battle.expGained, 160, 284);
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
         // confirmChoice 0 asks yes or no. Any other value shows the saving message instead.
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
}
