/*
 * Steps a frame sequence over a caller-supplied image array and draws the current frame centred on
 * a point. advance moves playback one game tick forward and records the current frame's size,
 * which draw and drawRelative then use to centre it, so the same sources array should go to every
 * call. Nothing advances or draws unless playing is true, and with a loop limit set, playback
 * stops itself and rewinds to frame 0.
 */
package calriro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation 
{
	boolean playing;

	private int posX;
	private int posY;
	
	int width;
	int height;

	/**
	 * Indices into the sources array passed to advance and the draw methods, not images
	 * themselves.
	 */
	private int frames[];

	private int frameDelay;
	private int frameTick;
	private int frameIndex;
	private int frameCount;

	private int loopLimit;
	private int loops;
	
	public Animation(int[] frames, int delay)
	{
		this.frames = frames;
		this.frameCount = frames.length;
		// The delay becomes a tick count: 400 gives 5 ticks per frame, and any delay under 80
		// gives 0, so advance moves to the next frame on every tick.
		this.frameDelay = delay / 80;
		
		this.reset();
	}
	
	public final void advance(Image[] sources)
	{
		if (this.playing)
		{
			this.frameTick++;
			
			if (this.frameTick >= this.frameDelay)
			{
				this.frameTick = 0;
				
				this.frameIndex++;
				
				if (this.frameIndex >= this.frameCount)
				{
					this.loops++;
					this.frameIndex = 0;
				}
			}
			
			// A limit of 0 or less never stops playback; with limit 2, playback stops when the
			// index wraps past the last frame for the second time.
			if (this.loopLimit > 0 && this.loops >= this.loopLimit)
			{
				this.playing = false;
				this.reset();
			}
			
			// Size is read after any rewind, so it always matches the frame that draw will use.
			this.width = sources[this.frames[this.frameIndex]].getWidth();
			this.height = sources[this.frames[this.frameIndex]].getHeight();
		}
	}
	
	public final void draw(Graphics g, Image[] sources, int centerX, int centerY, boolean mirror)
	{			
		if (this.playing)
		{
			// Width and height are still 0 until advance has run while playing, so the frame is
			// not centred before then.
			DrawUtil.drawImageAt(g, sources[this.frames[this.frameIndex]], 
					centerX - this.width / 2, 
					centerY - this.height / 2, 0);
		}
	}
	
	public final void drawRelative(Graphics g, Image[] sources, boolean mirror, SpriteInfo world)
	{
		if (this.playing)
		{
			DrawUtil.drawImageAt(g, sources[this.frames[this.frameIndex]], 
					this.posX - this.width / 2 - world.map.viewX, 
					this.posY - this.height / 2 - world.map.viewY, 0);
		}
	}
	
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
	public final void setLoopLimit(int limit)
	{
		this.loopLimit = limit;
	}
	
	private void reset()
	{
		this.frameIndex = 0;
		this.loops = 0;
	}

}
