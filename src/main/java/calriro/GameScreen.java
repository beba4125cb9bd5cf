/*
 * Runs a fixed 240x320 MIDP game canvas: a logo splash, a staged loading bar, a title menu with
 * help, info, save-slot and story screens, and then play, which it hands to GameScene. A dedicated
 * thread, paced to about 80 ms per frame, repaints synchronously and then advances whichever
 * screen the byte fields state and subState select. paint draws that same screen into an
 * off-screen buffer and copies it to the display, and key events go through the same state switch,
 * so the loop, paint and input all share the state fields and image references. state is assigned
 * only in setState and subState only in setSubState, and those two methods do each screen's entry
 * work. Images are loaded on entering their screen or during the loading screen, and are released
 * once play begins, to keep memory low.
 */
package calriro;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import app.sms.SmsPayCanvas;

/**
 * Canvas that is also its own Runnable; startThread and stopThread control the loop in run, and
 * GameMIDlet's static paused flag, set by hideNotify and cleared by a key press, suspends the
 * logic.
 */
public final class GameScreen extends Canvas
    implements Runnable
{
	//----------------------------Fields-----------------------------
	public Player bgmPlayer;
	/**
	 * Shared instance from Camera.getInstance(); setState and setSubState make it active for the
	 * menus and inactive for the logo and play, and run updates it on every unpaused tick.
	 */
	private Camera camera;
	/**
	 * Off-screen 240x320 image that every screen draws into through bufferGraphics; paint then
	 * copies it to the display in one drawImage. Its Graphics keeps clip and colour from frame to
	 * frame, which is why most screens reset the clip to full size before drawing.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
    private Thread gameThread;
    private boolean running;
    private Runtime runtime;
    /**
     * Counts unpaused ticks and wraps to 0 once it passes 10000.
     */
    public static int frameCounter = 0;
    /**
     * The font and its two measurements are static and set only once, by the first instance's
     * constructor.
     */
    private static Font font;
    public static int charWidth = 0;
    public static int fontHeight = 0;
    /**
     * -10 logo, -12 front-end menus driven by subState, -13 play handled by scene.
     */
    private byte state;//游戏总状态控制
    private GameScene scene;//游戏主场景
    
    private Image loadingBg;
    private Image loadingBar;
    /**
     * Highest value the loading bar may reach so far; loadMenuResources raises it to 40, 80, 120
     * and then 160, one step per successful call.
     */
    private int loadTarget;//资源加载目标
    /**
     * Shown percentage, kept between 0 and loadTarget; the title menu opens once it reaches 100.
     */
    private int loadProgress;//当前资源加载进度
    
    private boolean loadFinished;
    private Image logoImages[];
    /**
     * Logo ticks; image 0 shows below 20, image 1 from 20 on, and the menu starts once it passes
     * 40.
     */
    private int logoTimer;
    private boolean logoAnimating;
    /**
     * Three counters started out of phase at 0, 1 and 2, each cycling 0 to 2 on every logo tick.
     */
    private int logoFrames[];
    private Image yesTip;
    private Image noTip;
    /**
     * Front-end screen within state -12: 22 loading, 23 title menu, 24 scrolling key help, 25 info
     * text, 26 a single prompt, 27 a yes/no question before play, 28 save-slot list, 29 delete
     * confirmation, 30 story.
     */
    private byte subState;
    /**
     * Index into menuContents for the title menu; forward and backward navigation visit only 0, 1,
     * 3, 5 and 6, wrapping at both ends.
     */
    private byte titleIndex;
    private Image titleImage;
    private Image otherBg;
    private Image menuContents[];
    private String menuContentPaths[] = {
        "/ui/menuContent0.png", "/ui/menuContent1.png", "/ui/menuContent2.png", "/ui/menuContent3.png", "/ui/menuContent4.png", "/ui/menuContent5.png", "/ui/menuContent6.png"
    };														//标题菜单选项图像
    
    /**
     * Four arrow frames: the right arrow rests on frame 0 and shows 1 after a forward key, the
     * left rests on 2 and shows 3 after a backward key, and the next menu tick puts both back.
     */
    private Image arrowImages[];
    private int leftArrowFrame = 2;
    private int rightArrowFrame;
    private Image dialogImages[];//对话框按键图像{确认键、返回键}
    private String sureBackPaths[] = {
        "/ui/sureback1.png", "/ui/sureback2.png"
    };
    private Image miniMenuImages[];
    private String miniMenuPaths[] = {
        "/ui/miniMenuContent3.png", "/ui/miniMenuContent5.png", "/ui/menuTips1.png", "/ui/menuTips2.png", "/ui/menuTips3.png", "/ui/menuTips4.png", "/ui/menuTips5.png", "/ui/menuTips6.png"
    };
    
    private Image saveBarImages[];//读取界面的存档条及选中框图像
    private String saveBarPaths[] = {
        "/ui/showSaveBar1.png", "/ui/showSaveBar2.png"
    };
    
    /**
     * Selected save slot, clamped to 0..2; its highlight bar sits at y 112 + 30 * saveSlot.
     */
    private byte saveSlot;
    /**
     * Decreased by 4 each tick on screens 25, 26, 28 and 29 and wrapped to 0 past -134 and -95;
     * setSubState zeroes both.
     */
    private int scrollX;
    private int scrollY;
    private boolean confirmExit;//确认退出的标记
    private boolean confirmFinal;//最终确认键中间变量
    /**
     * Decremented each tick on the help screen and wrapped from below -200 to 180, so the eight
     * lines drawn at helpScroll+100 through +240 scroll up through the clip band y 100..250 and
     * come back in from below.
     */
    private int helpScroll;//帮助界面文字滚动
    private int storyIndex;//故事图像索引标记
    private Image storyImages[];//故事过场的图像
    private Image storyDialog;//故事过场的对话图像
    private Image storyBg;//故事过场的背景图像
    private String storyTexts[] = {
        "1944年6月6日，代号霸王行动的诺曼底登陆战役打响。", "这场战役是得美英军队重返欧洲大陆，使第二次世界大战的战略态势发生了根本性变化。", "瑞克，一名优秀的少尉。战争的使命把他和他心爱的恋人安娜带到了这个残酷的战场。", "为了坚持到最后的胜利，为了保护心爱的人，他战斗着。"
    };
    /**
     * Mode 0 covers the story picture with white vertical stripes every scrollSpanX/20 pixels
     * whose width scrollStepX shrinks by one per tick from 10 to 0, uncovering the picture in ten
     * ticks; mode 1 does the same with horizontal stripes of height scrollStepY, from 7 to 0.
     */
    private int scrollSpanX;//故事图像状态X轴变化参数
    private int scrollStepX;
    private int scrollSpanY;//故事图像状态Y轴变化参数
    private int scrollStepY;
    /**
     * 0 or 1, rolled in the constructor and again on each key press in the story.
     */
    private int scrollMode;//故事图像变化类型


    /**
     * Builds the buffer and font, creates the GameScene, starts menu music and enters the logo
     * state. state still holds its default 0 here, so setState's same-state check does not skip
     * the closing setState(-10).
     */
    public GameScreen()
    {
    	scrollSpanX = 200;
        // 200 / 20 gives 10 px stripe width and 140 / 20 gives 7 px stripe height, matching the
        // spacing paint uses.
        scrollStepX = scrollSpanX / 20;
    	scrollSpanY = 140;
        scrollStepY = scrollSpanY / 20;
    	
        helpScroll = 0;
        scrollMode = DrawUtil.nextNonNegative() % 2;
        // Memory figures are printed for diagnostics only; total minus free is bytes in use, shown
        // divided by 1024.
        long totalMemory = Runtime.getRuntime().totalMemory();
        System.out.println("总内存：" + totalMemory);
        long freeAtStart = Runtime.getRuntime().freeMemory();
        System.out.println("游戏最开始时可用内存：" + freeAtStart);
        System.out.println("游戏最开始前以耗费内存：" + (totalMemory - freeAtStart) / 1024L + "K");
        setFullScreenMode(true);
        buffer = Image.createImage(240, 320);
        bufferGraphics = buffer.getGraphics();
        if(font == null)
        {
            // Font.getFont(0, 1, 8) asks for the system face, bold style, small size; charWidth is
            // measured on a full-width CJK character so layout can size Chinese text.
            font = Font.getFont(0, 1, 8);
            charWidth = font.charWidth('\u597D');
            fontHeight = font.getHeight();
        }
        bufferGraphics.setFont(font);
        camera = Camera.getInstance();
        runtime = Runtime.getRuntime();
        scene = new GameScene(camera);
        long freeAfterLoad = Runtime.getRuntime().freeMemory();
        System.out.println("游戏开始时可用内存：" + freeAfterLoad);
        System.out.println("游戏开始前以耗费内存：" + (totalMemory - freeAfterLoad) / 1024L + " K");
        SoundPlayer.enabled = true;
        if(bgmPlayer == null)
            try
            {
                // A MediaException or IOException here only logs, leaving bgmPlayer null.
                bgmPlayer = SoundPlayer.INSTANCE.loadMidi("/sound/menuBg.mid");
            }
            catch(MediaException mediaexception)
            {
                System.out.println("MenuBg sound load failed!");
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        SoundPlayer.loop(bgmPlayer, -1);
        setState((byte)-10);//初始是闪现logo状态（-10）
    }

    /**
     * Each pass repaints and waits for paint to finish, advances the current screen unless paused,
     * then sleeps to fill an 80 ms frame and forces garbage collection when free memory runs low.
     */
    public final void run()
    {
        // A thread left over from a stop followed at once by a start ends here.
        while(running && gameThread == Thread.currentThread()) 
        {
            long frameStart = System.currentTimeMillis();
            // serviceRepaints blocks until paint has run, so the frame is drawn before the logic
            // below changes the fields it reads.
            repaint();
            serviceRepaints();
            // Paused frames still repaint so the pause overlay shows, but game logic and the
            // camera do not advance.
            if(!GameMIDlet.paused)
            {
                if(++frameCounter > 10000)
                    frameCounter = 0;
                switch(state)
                {
                default:
                    break;

                case -12:
                    switch(subState)
                    {
                    default:
                        break;

                    case 22:
                        // Each loading tick loads one batch and grows loadProgress by a random
                        // step capped at loadTarget. Example: the first tick sets the target to 40
                        // and a roll of 25 gives 25; a roll of 30 on the next tick, after the
                        // arrows batch sets 80, gives 55. Because progress never passes
                        // loadTarget, it can only reach 100 after the third batch has set 120, so
                        // every menu image is in place before the title menu shows.
                        if(loadProgress <= 100)
                        {
                            loadMenuResources();
                            if(loadProgress <= loadTarget)
                            {
                                loadProgress += DrawUtil.nextNonNegative() % 40;
                                if(loadProgress > loadTarget)
                                    loadProgress = loadTarget;
                            }
                        }
                        if(loadProgress >= 100)
                            setSubState((byte)23);
                        break;

                    case 23:
                        // Clears the arrow highlight set by keyPressed, so a highlighted arrow
                        // lasts only until the next tick.
                        if(rightArrowFrame > 0)
                            rightArrowFrame = 0;
                        if(leftArrowFrame > 2)
                            leftArrowFrame = 2;
                        break;

                    case 30:
                        switch(scrollMode)
                        {
                        default:
                            break;

                        case 0:
                        	if(scrollStepX > 0)
                                scrollStepX--;
                            break;

                        case 1:
                            if(scrollStepY > 0)
                                --scrollStepY;
                            break;
                        }
                        DrawUtil.advanceBounce();
                        break;

                    case 24:
                        if(--helpScroll < -200)
                            helpScroll = 180;
                        break;

                    case 25:
                    case 26:
                    case 28:
                    case 29:
                        scrollX -= 4;
                        scrollY -= 4;
                        if(scrollX < -134)
                            scrollX = 0;
                        if(scrollY < -95)
                            scrollY = 0;
                        break;
                    }
                    break;

                case -10:
                    // Logo timing: leaving needs 41 unpaused ticks, about 3.3 seconds at 80 ms
                    // each; paused ticks do not count.
                    if(logoAnimating)
                    {
                        logoTimer++;
                        for(int i = 0; i < logoFrames.length; i++)
                        {
                            logoFrames[i]++;
                            if(logoFrames[i] > 2)
                                logoFrames[i] = 0;
                        }

                    }
                    if(logoTimer > 40)
                        setState((byte)-12);
                    break;

                case -13:
                    // During play GameScene runs its own logic; keys reach it through keyPressed
                    // and keyReleased.
                    scene.update();
                    break;
                }
                // Runs on every unpaused tick in every state, after that state's logic.
                camera.update();
            }
            long elapsed = System.currentTimeMillis() - frameStart;
            // A frame that already took 80 ms or more skips the sleep, so slow frames lower the
            // rate rather than build up delay.
            if(elapsed < 80L)
                try
                {
                    Thread.sleep(80L - elapsed);
                }
                catch(InterruptedException interruptedexception) { }
            // Below 1,600,000 free bytes, System.gc runs at the end of every frame until memory
            // recovers.
            if(runtime.freeMemory() < 1600000L)
                System.gc();
        }
    }

    /**
     * Draws the current screen into the buffer and copies the buffer to the display; only the
     * pause overlay goes straight onto the display graphics, over the copied frame, leaving the
     * buffer untouched.
     */
    protected final void paint(Graphics graphics)
    {
        System.currentTimeMillis();
        DrawUtil.fillScreen(bufferGraphics, 0);
        switch(state)
        {
        default:
            break;

        case -10:
            DrawUtil.fillScreen(bufferGraphics, 0xffffff);
            // Shift binds looser than minus, so 320 - h >> 1 is (320 - h) >> 1 and centres
            // vertically like the x term; a 100 px tall logo lands at y 110.
            if(logoTimer < 20)
            	bufferGraphics.drawImage(logoImages[0], (240 - logoImages[0].getWidth()) / 2, 320 - logoImages[0].getHeight() >> 1, 0);
            else
            	bufferGraphics.drawImage(logoImages[1], (240 - logoImages[1].getWidth()) / 2, 320 - logoImages[1].getHeight() >> 1, 0);
            break;

        case -12:
        	Graphics g = bufferGraphics;
            switch(subState)
            {
            default:
                break;

            case 22:
            	g.setClip(0, 0, 240, 320);
            	g.drawImage(loadingBg, 0, 0, 0);
            	g.setClip(100, 120, 60, 20);
                // The bar is revealed by clipping its width to loadProgress pixels from x 69; at
                // 55 percent the first 55 px of the bar image show.
                g.setClip(69, 243, loadProgress, 21);
                g.drawImage(loadingBar, 69, 243, 0);
                g.setClip(69, 243, 160, 21);
                g.setColor(255);
                if(loadProgress < 100)
                	g.drawString(String.valueOf(loadProgress * 100 / 100), 110, 162, 0);
                else
                	g.drawString(String.valueOf(100), 110, 162, 0);
                g.drawString("%", 130, 162, 0);
                break;

            case 23:
                // Exit takes two screens: confirmExit alone shows the yes/no question, and
                // confirmFinal shows the second screen with its two choices; title entry 2 sets
                // both at once and goes straight to the second.
                if(confirmExit)
                    if(!confirmFinal)
                    {
                        DrawUtil.fillScreen(g, 0);
                        DrawUtil.drawOutlinedText(g, "确认退出？", 150, 15717294, 7162914);
                        g.drawImage(noTip, 0, 320 - noTip.getHeight(), 0);
                        g.drawImage(yesTip, 240 - yesTip.getWidth(), 320 - yesTip.getHeight(), 0);
                    }
                    else
                    {
                    	DrawUtil.fillScreen(g, 0);
                        DrawUtil.drawOutlinedText(g, "更多精彩游戏", 110, 15717294, 7162914);
                        DrawUtil.drawOutlinedText(g, "尽在游戏频道", 140, 15717294, 7162914);
                        DrawUtil.drawOutlinedText(g, "wap.games.example", 170, 15717294, 7162914);
                        DrawUtil.drawFooterText(g, "确认", 0xff0000);
                        DrawUtil.drawCenteredText(g, "退出", 0xff00);
                    }
                else
                {
                	g.setClip(0, 0, 240, 320);
                	g.drawImage(titleImage, 0, 0, 0);
                	// Only the selected label is drawn, clipped to its own size at (93, 246).
                	g.setClip(93, 246, menuContents[titleIndex].getWidth(), menuContents[titleIndex].getHeight());
                	g.drawImage(menuContents[titleIndex], 93, 246, 0);
                	g.drawImage(arrowImages[rightArrowFrame], 188, 240, 0);
                	g.drawImage(arrowImages[leftArrowFrame], 35, 240, 0);
                }
                break;

            case 28:
            case 29:
                g.setClip(0, 0, 240, 320);
                g.drawImage(otherBg, (240 - otherBg.getWidth()) / 2, (320 - otherBg.getHeight()) / 2, 0);
                g.drawImage(menuContents[titleIndex], 93, 42, 0);
                // Three slot bars at y 112, 142 and 172, with the highlight bar drawn over the one
                // at saveSlot.
                int barX = (240 - saveBarImages[0].getWidth()) / 2;
                g.drawImage(saveBarImages[0], barX, 112, 0);
                g.drawImage(saveBarImages[0], barX, 142, 0);
                g.drawImage(saveBarImages[0], barX, 172, 0);
                g.drawImage(saveBarImages[1], barX, 112 + 30 * saveSlot, 0);
                int labelX = (240 - miniMenuImages[5].getWidth()) / 2;
                // Each filled slot in GameScene.flags shows its own label, image 3, 4 or 5; an
                // empty slot shows image 6 shifted 15 px left. On the list screen (28) any filled
                // slot also adds images 7 and 2 at fixed positions, so repeats land on the same
                // spot.
                if(GameScene.flags[0])
                {
                    g.drawImage(miniMenuImages[3], labelX, 120, 0);
                    if(subState == 28)
                    {
                        g.drawImage(miniMenuImages[7], labelX - 15, 220, 0);
                        g.drawImage(miniMenuImages[2], 0, 320 - miniMenuImages[2].getHeight(), 0);
                    }
                } else
                {
                    g.drawImage(miniMenuImages[6], labelX - 15, 120, 0);
                }
                if(GameScene.flags[1])
                {
                    g.drawImage(miniMenuImages[4], labelX, 150, 0);
                    if(subState == 28)
                    {
                        g.drawImage(miniMenuImages[7], labelX - 15, 220, 0);
                        g.drawImage(miniMenuImages[2], 0, 320 - miniMenuImages[2].getHeight(), 0);
                    }
                } else
                {
                    g.drawImage(miniMenuImages[6], labelX - 15, 150, 0);
                }
                if(GameScene.flags[2])
                {
                    g.drawImage(miniMenuImages[5], labelX, 180, 0);
                    if(subState == 28)
                    {
                        g.drawImage(miniMenuImages[7], labelX - 15, 220, 0);
                        g.drawImage(miniMenuImages[2], 0, 320 - miniMenuImages[2].getHeight(), 0);
                    }
                } else
                {
                    g.drawImage(miniMenuImages[6], labelX - 15, 180, 0);
                }
                // Screen 28 shows only the back button; screen 29 draws the delete question in a
                // yellow-framed black box over the list, with both buttons.
                if(subState == 28)
                    g.drawImage(dialogImages[1], 240 - dialogImages[0].getWidth(), 320 - dialogImages[0].getHeight(), 0);
                else
                if(subState == 29)
                {
                    g.setColor(0);
                    g.fillRoundRect(41, 112, 156, 87, 5, 5);
                    g.setColor(0xffff00);
                    g.drawRoundRect(41, 112, 156, 87, 5, 5);
                    DrawUtil.drawOutlinedText(g, "确认删除存档？", 146, 15717294, 7162914);
                    g.drawImage(dialogImages[0], 43, 185, 0);
                    g.drawImage(dialogImages[1], 171, 185, 0);
                }
                break;

            case 26:
            	g.setClip(0, 0, 240, 320);
            	g.drawImage(otherBg, (240 - otherBg.getWidth()) / 2, (320 - otherBg.getHeight()) / 2, 0);
            	g.drawImage(menuContents[titleIndex], 93, 42, 0);
            	DrawUtil.drawOutlinedText(g, "<按中键更改>", 150, 15717294, 7162914);
            	g.drawImage(dialogImages[1], 240 - dialogImages[0].getWidth(), 320 - dialogImages[0].getHeight(), 0);
            	break;

            case 24:
            	g.setClip(0, 0, 240, 320);
            	g.drawImage(otherBg, (240 - otherBg.getWidth()) / 2, (320 - otherBg.getHeight()) / 2, 0);
            	g.drawImage(menuContents[titleIndex], 93, 42, 0);
            	g.setClip(0, 100, 240, 150);
            	DrawUtil.drawOutlinedText(g, "上：2键或上键：", helpScroll + 100, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "下：8键或下键", helpScroll + 120, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "左：4键或左键", helpScroll + 140, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "右：6键或右键", helpScroll + 160, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "开炮：5键或中键", helpScroll + 180, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "游戏菜单：左软键", helpScroll + 200, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "小地图：右软键", helpScroll + 220, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "切换武器：#键", helpScroll + 240, 15717294, 7162914);
            	g.setClip(0, 0, 240, 320);
                g.drawImage(dialogImages[1], 240 - dialogImages[0].getWidth(), 320 - dialogImages[0].getHeight(), 0);
                break;

            case 25:
            	g.setClip(0, 0, 240, 320);
            	g.drawImage(otherBg, (240 - otherBg.getWidth()) / 2, (320 - otherBg.getHeight()) / 2, 0);
            	g.drawImage(menuContents[titleIndex], 93, 42, 0);
            	DrawUtil.drawOutlinedText(g, "游戏名称：", 80, 15717294, 7162914);
            	DrawUtil.drawOutlinedText(g, "诺曼底登陆", 100, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "版本：v1.0.0", 120, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "开发商：", 140, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "示例开发商", 160, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "示例工作室", 180, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "客服电话：", 200, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "000-00000000", 220, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "客服邮箱：", 240, 15717294, 7162914);
                DrawUtil.drawOutlinedText(g, "support@studio.example", 260, 15717294, 7162914);
                g.drawImage(dialogImages[1], 240 - dialogImages[0].getWidth(), 320 - dialogImages[0].getHeight(), 0);
                break;

            case 27:
            	g.setClip(0, 0, 240, 320);
                DrawUtil.drawOutlinedText(g, "是否进入教学?", 130, 15717294, 7162914);
            	bufferGraphics.drawImage(yesTip, 2, 295, 0);
            	bufferGraphics.drawImage(noTip, 212, 295, 0);
                break;

            case 30:
                g.setClip(0, 0, 240, 320);
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(storyBg, 0, 0, 20);
                g.drawImage(storyDialog, 12, 190, 20);
                // Picture centred horizontally and placed a fifth of the leftover height down; it
                // and the stripes below are positioned by storyImages[0]'s size for all four
                // pictures.
                g.drawImage(storyImages[storyIndex], 240 - storyImages[0].getWidth() >> 1, (320 - storyImages[0].getHeight()) / 5, 20);
                switch(scrollMode)
                {
                default:
                    break;

                case 0:
                    g.setColor(0xffffff);
                    // Vertical stripes start at the picture's left edge and repeat every 10 px
                    // while x stays below 200, each scrollStepX wide and 98 tall.
                    for(int k = 240 - storyImages[0].getWidth() >> 1; k < scrollSpanX; k += scrollSpanX / 20)
                        g.fillRect(k, (320 - storyImages[0].getHeight()) / 5, scrollStepX, 98);

                    break;

                case 1:
                    g.setColor(0xffffff);
                    // Horizontal stripes start at the picture's top and repeat every 7 px while y
                    // stays below 140, each as wide as the picture and scrollStepY tall.
                    for(int i1 = (320 - storyImages[0].getHeight()) / 5; i1 < scrollSpanY; i1 += scrollSpanY / 20)
                        g.fillRect(240 - storyImages[0].getWidth() >> 1, i1, storyImages[0].getWidth(), scrollStepY);

                    break;
                }
                // Caption for storyIndex, wrapped by DrawUtil using the scene font's line height.
                DrawUtil.drawWrappedText(g, storyTexts[storyIndex], 186, 27, 204, scene.font.getHeight(), 15717294, 7162914, true);
                DrawUtil.drawWaveText(g, DrawUtil.prompt, 240 - scene.font.getHeight() * 5 >> 1, 160, scene.font, 0xffffff);
                break;
            }
            break;

        case -13:
            scene.render(bufferGraphics);
            break;
        }
        graphics.drawImage(buffer, 0, 0, 0);
        // run keeps repainting while paused, so this band and message stay on screen until a key
        // clears the pause.
        if(GameMIDlet.paused)
        {
            graphics.setColor(0);
            graphics.fillRect(0, 160, 240, 30);
            DrawUtil.drawOutlinedText(graphics, "按任意键继续！", 165, 15717294, 7162914);
        }
    }

    /**
     * Switches the top-level state and does its entry work; a call with the current state does
     * nothing, so entry work never repeats. Entering -12 frees the logo images and the yes/no
     * tips, which the third loading batch reloads, then restarts the loading screen.
     */
    public final void setState(byte byte0)
    {
        if(state == byte0)
            return;
        state = byte0;
        switch(state)
        {
        case -12:
            logoImages = null;
            logoFrames = null;
            yesTip = null;
            noTip = null;
            // Collecting right after dropping the logo images frees memory before the menu batches
            // load.
            System.gc();
            setSubState((byte)22);
            camera.setActive(true);
            return;

        case -10:
            // Loaded only when absent, so entering the logo state again after -12 freed them loads
            // them anew.
            if(logoImages == null)
                try
                {
                    logoImages = new Image[2];
                    logoImages[0] = Image.createImage("/logo3.png");
                    logoImages[1] = Image.createImage("/logo2.png");
                }
                catch(IOException ioexception)
                {
                    System.out.println("Logo image is loading failed!");
                }
            if(logoFrames == null)
            {
                logoFrames = new int[3];
                logoFrames[0] = 0;
                logoFrames[1] = 1;
                logoFrames[2] = 2;
            }
            // Every fresh entry into -10 restarts the 40-tick logo sequence. The case then falls
            // through, so the camera is also inactive during the logo.
            logoTimer = 0;
            logoAnimating = true;
            // 继续执行 -13 的处理

        case -13:
            camera.setActive(false);
            break;
        }
    }

    /**
     * Routes a key to the current screen. While paused, the first key only clears the pause and is
     * consumed. The logo ignores keys, play forwards them to GameScene, and in the menus an exit
     * confirmation in progress takes every key before subState is looked at.
     */
    public final void keyPressed(int keyCode)
    {
        if(GameMIDlet.paused)
        {
            GameMIDlet.paused = false;
            return;
        }
        switch(state)
        {
        default:
            break;

        case -10:
            break;

        case -13: 
            scene.onKeyDown(keyCode);
            break;

        case -12: 
            if(confirmExit)
            {
                // First question: -6 cancels and -7 moves to the second screen. On the second
                // screen both keys stop the music and exit, and -6 first asks the platform to open
                // a page through openUrl.
                if(!confirmFinal)
                {
                    if(keyCode == -6)
                        confirmExit = false;
                    else
                    if(keyCode == -7)
                        confirmFinal = true;
                } else
                if(keyCode == -6)
                {
                    openUrl("http://games.example/go");
                    SoundPlayer.stopSound(bgmPlayer);
                    bgmPlayer = null;
                    GameMIDlet.instance.exitGame();
                } else
                if(keyCode == -7)
                {
                    SoundPlayer.stopSound(bgmPlayer);
                    bgmPlayer = null;
                    GameMIDlet.instance.exitGame();
                }
            } else
            {
                switch(subState)
                {
                default:
                    break;

                case 30:
                    // Any nonzero key advances one picture; past the fourth, storyIndex resets to
                    // 0 and the screen moves to the question at 27.
                    if(keyCode != 0 && ++storyIndex > storyImages.length - 1)
                    {
                        setSubState((byte)27);
                        storyIndex = 0;
                    }
                    // Every press rerolls the transition mode and restarts only that mode's
                    // stripes at full size.
                    scrollMode = DrawUtil.nextNonNegative() % 2;
                    switch(scrollMode)
                    {
                    case 0:
                    	scrollSpanX = 200;
                        scrollStepX = scrollSpanX / 20;
                        break;
                    case 1:
                        scrollSpanY = 140;
                        scrollStepY = scrollSpanY / 20;
                        break;
                    default:
                    	break;
                    }
                    break;

                case 27: 
                    // -6 starts a new game; -7 requests payment through SmsPayCanvas, and endless
                    // mode starts only if isPaid reports payment as soon as startPayment returns.
                    if(keyCode == -6)
                    {
                        scene.startNewGame();
                        // In state -13, paint only calls scene.render, so none of the images
                        // released next are drawn there.
                        GameMIDlet.screen.setState((byte)-13);
                        // Called after the switch to -13, so the next paint renders the scene.
                        releaseMenuImages();
                    } else
                    if(keyCode == -7)
                    {
                        SmsPayCanvas.startPayment(GameMIDlet.instance, this, "109", "004", "00", "000", "4");
                        boolean flag = SmsPayCanvas.isPaid("00", "4");
                        if(flag)
                        {
                            scene.startEndless();
                            GameMIDlet.screen.setState((byte)-13);
                            releaseMenuImages();
                        }
                    }
                    break;

                case 29: 
                    if(keyCode == -6)
                    {
                        // -6 deletes only a filled slot; returning to 28 resets saveSlot to 0 and
                        // reloads the slot flags.
                        if(GameScene.flags[saveSlot])
                        {
                            GameScene.deleteSlot(saveSlot);
                            setSubState((byte)28);
                        }
                    } else
                    if(keyCode == -7)
                        setSubState((byte)28);
                    break;

                case 28: 
                    // Select loads only a filled slot. Up and down move the selection within 0..2,
                    // and keyCode 48, Canvas.KEY_NUM0, opens the delete question only for a filled
                    // slot.
                    if(keyCode == -6 || keyCode == -5)
                    {
                        if(GameScene.flags[saveSlot])
                        {
                            // Slots 0..2 in this list are passed to GameScene.loadGame as 2..4.
                            scene.loadGame(saveSlot + 2);
                            GameMIDlet.screen.setState((byte)-13);
                            releaseMenuImages();
                        }
                    } else
                    if(keyCode == -7)
                        setSubState((byte)23);
                    else
                    if(keyCode == -1)
                    {
                        saveSlot--;
                        if(saveSlot < 0)
                            saveSlot = 0;
                    } else
                    if(keyCode == -2)
                    {
                        saveSlot++;
                        if(saveSlot > 2)
                            saveSlot = 2;
                    } else
                    if(keyCode == 48)
                        if(GameScene.flags[saveSlot])
                            setSubState((byte)29);
                    break;

                case 26:
                    if(keyCode == -7)
                    {
                        setSubState((byte)23);
                        return;
                    }
                    if(keyCode == -5)
                    {
                        return;
                    }
                    break;

                case 24:
                case 25:
                    if(keyCode == -7)
                    {
                        setSubState((byte)23);
                        return;
                    }
                    break;

                case 23:
                    // -6, -5 or 53, Canvas.KEY_NUM5, choose the entry at titleIndex.
                    if(keyCode == -6 || keyCode == -5 || keyCode == 53)
                    {
                        switch(titleIndex)
                        {
                        case 0:
                            setSubState((byte)30);
                            break;

                        case 1:
                            setSubState((byte)28);
                            break;

                        case 3:
                            setSubState((byte)24);
                            break;

                        case 4:
                            setSubState((byte)26);
                            break;

                        case 5:
                            setSubState((byte)25);
                            break;

                        case 2:
                            confirmExit = true;
                            confirmFinal = true;
                            break;

                        case 6:
                            SoundPlayer.stopSound(bgmPlayer);
                            bgmPlayer = null;
                            GameMIDlet.instance.exitGame();
                            break;
                        }
                        break;
                    }
                    // Forward keys are -2, -4, KEY_NUM8 (56) and KEY_NUM6 (54). Entries 2 and 4
                    // are stepped over and 7 wraps to 0, so from 1 the index goes to 3 and from 6
                    // to 0.
                    if(keyCode == -2 || keyCode == -4 || keyCode == 56 || keyCode == 54)
                    {
                        rightArrowFrame = 1;
                        titleIndex++;
                        if(titleIndex == 4 || titleIndex == 2)
                            titleIndex++;
                        if(titleIndex > 6)
                            titleIndex = 0;
                        break;
                    }
                    // Backward keys are -1, -3, KEY_NUM2 (50) and KEY_NUM4 (52), skipping 2 and 4
                    // the same way and wrapping -1 to 6; from 3 the index goes to 1 and from 5 to
                    // 3.
                    if(keyCode == -1 || keyCode == -3 || keyCode == 50 || keyCode == 52)
                    {
                        leftArrowFrame = 3;
                        titleIndex--;
                        if(titleIndex == 4 || titleIndex == 2)
                            titleIndex--;
                        if(titleIndex < 0)
                            titleIndex = 6;
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Forwards key releases only during play; the menus react to presses alone.
     */
    public final void keyReleased(int keyCode)
    {
        switch(state)
        {
        default:
            break;

        case -13: 
            scene.onKeyUp(keyCode);
            break;
        }
    }

    /**
     * Sets running and starts the loop if no thread is alive; a call while the thread runs just
     * keeps it running. After stopThread has nulled gameThread, a fresh Thread is built, since a
     * finished Thread cannot be restarted.
     */
    public final void startThread()
    {
        running = true;
        if(gameThread == null)
            gameThread = new Thread(this);
        if(!gameThread.isAlive())
            gameThread.start();
    }

    /**
     * Clearing running and gameThread makes run's loop test fail on its next pass, so the thread
     * ends after at most one more frame; it is not joined.
     */
    public final void stopThread()
    {
        running = false;
        gameThread = null;
        System.gc();
    }

    public final void showNotify()
    {
    }

    /**
     * Losing the display sets the shared paused flag; run then stops advancing logic until
     * keyPressed clears it.
     */
    public final void hideNotify()
    {
        GameMIDlet.paused = true;
    }

    /**
     * Hands the address to MIDlet.platformRequest; if the platform reports no way to open it, the
     * MIDlet is told it is destroyed.
     */
    private static void openUrl(String s)
    {
        try
        {
            ((MIDlet)GameMIDlet.instance).platformRequest(s);
        }
        catch(ConnectionNotFoundException connectionnotfoundexception)
        {
            ((MIDlet)GameMIDlet.instance).notifyDestroyed();
        }
    }

    /**
     * Loads menu images in three batches, one per call, chosen by loadTarget; a fourth call only
     * raises the target to 160, and later calls load nothing. Each call also clears both exit
     * flags. An IOException skips the rest of the batch and leaves loadTarget unchanged, so the
     * next call retries it, and the null checks keep images already loaded.
     */
    private void loadMenuResources()
    {
        confirmExit = false;
        confirmFinal = false;
        try
        {
            if(loadTarget < 40)
            {
                if(titleImage == null)
                    titleImage = Image.createImage("/ui/title.png");
                if(otherBg == null)
                    otherBg = Image.createImage("/ui/otherBg.png");
                loadTarget = 40;
                return;
            }
            if(loadTarget < 80)
            {
                if(menuContents == null)
                    menuContents = DrawUtil.loadImages(menuContentPaths);
                // The four arrow frames are rebuilt on every pass through this batch, including a
                // retry.
                arrowImages = new Image[4];
                for(int i = 0; i < arrowImages.length; i++)
                    arrowImages[i] = Image.createImage("/ui/jiantou" + (i + 1) + ".png");

                loadTarget = 80;
                return;
            }
            if(loadTarget < 120)
            {
                if(dialogImages == null)
                    dialogImages = DrawUtil.loadImages(sureBackPaths);
                if(miniMenuImages == null)
                    miniMenuImages = DrawUtil.loadImages(miniMenuPaths);
                if(saveBarImages == null)
                    saveBarImages = DrawUtil.loadImages(saveBarPaths);
                if(yesTip == null)
                    yesTip = Image.createImage("/yesTip.png");
                if(noTip == null)
                    noTip = Image.createImage("/noTip.png");
                loadTarget = 120;
                return;
            }
            if(loadTarget < 160)
            {
                loadTarget = 160;
                return;
            }
        }
        catch(IOException ioexception)
        {
            System.out.println("Menu res load failed!");
        }
    }

    /**
     * Sets the front-end screen, does its entry work and always zeroes scrollX and scrollY. Unlike
     * setState it has no same-value check, so entering a screen again repeats its setup.
     */
    private void setSubState(byte byte0)
    {
    	
        subState = byte0;
        switch(subState)
        {
        // Zeroing target and progress makes loadMenuResources start again from the first batch.
        case 22:
            loadTarget = 0;
            loadProgress = 0;
            try
            {
                if(loadingBg == null)
                    loadingBg = Image.createImage("/ui/loadingBg.png");
                if(loadingBar == null)
                    loadingBar = Image.createImage("/ui/loadingBar.png");
            }
            catch(IOException ioexception)
            {
                System.out.println("LOADIN Image load failed!");
            }
            loadFinished = false;
            camera.setActive(true);
            break;

        case 30:
            // A new array is made on each entry, so the story pictures, dialog and background load
            // again every time the story starts.
            storyImages = new Image[4];
            try
            {
                storyImages[0] = Image.createImage("/ui/gushi01.png");
                storyImages[1] = Image.createImage("/ui/gushi02.png");
                storyImages[2] = Image.createImage("/ui/gushi03.png");
                storyImages[3] = Image.createImage("/ui/gushi04.png");
                storyDialog = Image.createImage("/ui/dialog.png");
                storyBg = Image.createImage("/ui/loadingBg.png");
            }
            catch(IOException ioexception1)
            {
                ioexception1.printStackTrace();
            }
            break;

        case 28:
            saveSlot = 0;
            // Selection returns to the first slot, and GameScene reloads the flags that the list
            // and key handling read.
            GameScene.loadSlots();
            break;

        case 23:
            // The loading images are not needed once the menu shows; titleIndex returns to the
            // first entry, also when coming back from help, info or the save list.
            loadingBg = null;
            loadingBar = null;
            titleIndex = 0;
            break;
        }
        scrollX = 0;
        scrollY = 0;
    }

    /**
     * Drops the menu, story, loading, tip and save-bar images once play begins so the garbage
     * collector can reclaim them; entering state -12 again reloads them through the loading
     * screen.
     */
    private void releaseMenuImages()
    {
        titleImage = null;
        menuContents = null;
        otherBg = null;
        dialogImages = null;
        miniMenuImages = null;
        storyImages = null;
        storyDialog = null;
        storyBg = null;
        loadingBg = null;
        loadingBar = null;
        yesTip = null;
        noTip = null;
        saveBarImages = null;
    }
}
