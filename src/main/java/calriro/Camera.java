/*
 * Holds one shared view offset and clip for drawing, plus a screen shake and 12 drifting
 * particles. getInstance creates the object on first call and fills every particle. setWorld must
 * be called before any positive scroll, because the right and bottom limits are read from the
 * world's x and y. update runs once per tick: it jitters the view while a shake lasts and then
 * restores the saved offset, and it moves the particles while active.
 */
package calriro;

import javax.microedition.lcdui.Graphics;

public final class Camera 
{	
	private static Camera instance;
	
	private SpriteInfo world;
	
	int viewX;
	int viewY;
	
	int clipX;
	int clipY;
	int clipW;
	int clipH;
	
	private boolean shaking;
	
	private int shakeTime;
	private int shakeRangeX;
	private int shakeRangeY;
	
	private int shakeOriginX;
	private int shakeOriginY;
	
	private boolean active;
	
	/**
	 * Parallel arrays of 12 entries, indexed together, that hold each particle's position and its
	 * per-tick step.
	 */
	private int[] particleX;
	private int[] particleY;
	private int[] particleDX;
	private int[] particleDY;
	
	private Camera()
	{
	}
	
	/**
	 * Filling each particle here means update never moves a particle that has not been given a
	 * start position.
	 */
	public static Camera getInstance()
	{
		if (instance == null)
		{
			instance = new Camera();
			instance.shaking = false;
			instance.shakeTime = 0;
			
			instance.active = false;
			
			if (instance.particleX == null)
			{
				instance.particleX = new int[12];
			}
			
			if (instance.particleY == null)
			{
				instance.particleY = new int[12];
			}
			
			if (instance.particleDX == null)
			{
				instance.particleDX = new int[12];
			}
			
			if (instance.particleDY == null)
			{
				instance.particleDY = new int[12];
			}
			
			
			for (int i = 0; i < 12; i++)
			{
				instance.resetParticle(i);
			}
		}
		
		return instance;
	}
		
	public final void setWorld(SpriteInfo world)
	{
		this.world = world;
	}
	
	public final void setView(int x, int y)
	{
		this.viewX = x;
		this.viewY = y;
	}
	
	// the arguments are ignored; the clip is always the fixed view area
	public final void setClip(int x, int y, int width, int height)
	{
		this.clipX = 0;
		this.clipY = 0;
		this.clipW = 240;
		this.clipH = 281;
	}
	
	public final void applyClip(Graphics g)
	{
		g.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
	}
	
	public final void scroll(int dX, int dY)
	{
		// A scroll during a shake would be overwritten when update restores the saved origin, so
		// scrolling is ignored until the shake ends.
		if (this.shaking)
		{
			return;
		}
		
		if (dX != 0)
		{
			this.viewX += dX;
			
			if (dX < 0)
			{
				if (this.viewX < 3)
				{
					this.viewX = 3;
				}
			}
			else
			{
				// This keeps a 3-pixel margin at the far edge: with world.x 600 and clipW 240, the
				// view stops at 357.
				int max = this.world.x - this.clipW - 3;
				if (this.viewX > max)
				{
					this.viewX = max;
				}
			}
		}
		
		if (dY != 0)
		{
			this.viewY += dY;
			
			if (dY < 0)
			{
				if (this.viewY < 3)
				{
					this.viewY = 3;
				}
			}
			else
			{
				int max = this.world.y - this.clipH - 3;
				if (this.viewY > max)
				{
					this.viewY = max;
				}
			}
		}
	}
	
	public final void update()
	{
		if (this.shaking)
		{
			// Each tick adds nextRandom() % shakeRangeX, whose magnitude is below the range, and
			// these offsets add up until the shake ends.
			this.viewX += DrawUtil.nextRandom() % this.shakeRangeX;
			this.viewY += DrawUtil.nextRandom() % this.shakeRangeY;
			
			this.shakeTime--;
			
			// Starting from 6, the view is jittered on seven updates, and on the last of them it
			// is put back at the saved origin.
			if (this.shakeTime < 0)
			{
				this.shaking = false;
				this.shakeTime = 0;
				
				this.viewX = this.shakeOriginX;
				this.viewY = this.shakeOriginY;
			}
		}
		
		if (this.active)
		{
			for (int i = 0; i < 12; i++)
			{
				this.particleX[i] -= this.particleDX[i] + DrawUtil.nextRandom() % 2;
				this.particleY[i] -= this.particleDY[i] + DrawUtil.nextRandom() % 2;
				
				// Particles drift up and to the left, and a particle is respawned as soon as
				// either coordinate reaches 0 or below.
				if (this.particleX[i] <= 0 || this.particleY[i] <= 0)
				{
					this.resetParticle(i);
				}
			}
		}
	}
	
	public final void shake(int time, int rangeX, int rangeY)
	{
		// The current offset is saved so that update can restore it when the shake ends.
		this.shakeOriginX = this.viewX;
		this.shakeOriginY = this.viewY;
		
		this.shaking = true;
		this.shakeTime = 6;
		
		this.shakeRangeX = 2;
		this.shakeRangeY = 2;
	}
	
	public final void setActive(boolean active)
	{
		this.active = active;
	}
	
	private void resetParticle(int i)
	{
		int r = DrawUtil.nextNonNegative() % 5;
		
		// Two of the five values of r start a particle on the bottom edge with x from 40 to 239;
		// the other three start it on the right edge with y from 40 to 319.
		if (r < 2)
		{
			this.particleX[i] = DrawUtil.nextNonNegative() % 200 + 40;
			this.particleY[i] = 320;
		}
		else
		{
			this.particleX[i] = 240;
			this.particleY[i] = DrawUtil.nextNonNegative() % 280 + 40;
		}
		
		// Steps range from 3 to 6 on x and from 4 to 9 on y.
		this.particleDX[i] = DrawUtil.nextNonNegative() % 4 + 3;
		this.particleDY[i] = DrawUtil.nextNonNegative() % 6 + 4;
	}
}
