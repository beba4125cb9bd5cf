/*
 * Rations an enemy's fire. setLevel chooses a burst size, a pause between shots, a reload time, a
 * damage rate and a bullet type, then refills the burst. spawn places one bullet in the first free
 * slot of a shared pool, uses up a shot and starts the pause. tick, called once per game tick,
 * counts the pause down and, once the burst is empty, runs the reload that refills it.
 */
package calriro;

public final class Spawner 
{
	private int burstSize;
	/**
	 * Shots left in the current burst; spawn does nothing while this is 0.
	 */
	int shots;

	private int reloadTime;
	private int reloadTimer;
	boolean reloading;
	
	private int pauseTime;
	private int pauseTimer;
	boolean paused;

	private byte bulletType;
	int damageRate;
	
	public Spawner()
	{
	}
	
	/**
	 * Level 1, for example, gives 10 shots 20 ticks apart, then 25 ticks before 10 more. Unlisted
	 * levels fire type 1 bullets with their own timing.
	 */
	public final void setLevel(byte level)
	{
		switch (level)
		{
			case 1:
			{
				this.reloadTime = 25;
				this.pauseTime = 20;
				this.burstSize = 10;
				this.damageRate = 100;
				this.bulletType = 1;
				break;
			}
			
			case 2:
			{
				this.reloadTime = 19;
				this.pauseTime = 6;
				this.burstSize = 25;
				this.damageRate = 100;
				this.bulletType = 2;
				break;
			}
			
			case 3:
			{
				this.reloadTime = 10;
				this.pauseTime = 10;
				this.burstSize = 20;
				this.damageRate = 10;
				this.bulletType = 3;
				break;
			}
			
			case 4:
			{
				this.reloadTime = 20;
				this.pauseTime = 25;
				this.burstSize = 6;
				this.damageRate = 100;
				this.bulletType = 4;
				break;
			}
			
			default:
			{
				this.reloadTime = 25;
				this.pauseTime = 19;
				this.burstSize = 6;
				this.damageRate = 300;
				this.bulletType = 1;
			}
		}
		
		this.reset();
	}
	
	public final void tick()
	{
		// Reloading starts only in the else branch below, so the tick that finds the burst empty
		// does not count down yet.
		if (this.reloading)
		{
			this.reloadTimer--;
			
			if (this.reloadTimer <= 0)
			{
				this.reset();
			}
		}
		else
		{
			// Once the burst is spent, the refill waits reloadTime ticks.
			if (this.shots <= 0)
			{
				this.reloadTimer = this.reloadTime;
				this.reloading = true;
			}
		}
		
		// The pause runs apart from the reload, so a pause started by the last shot can overlap
		// the reload.
		if (this.paused)
		{
			this.pauseTimer--;
			
			if (this.pauseTimer <= 0)
			{
				this.paused = false;
			}
		}
	}
	
	private void reset()
	{
		this.shots = this.burstSize;
		this.reloading = false;
	}
	
	public final void spawn(Bullet[] bullets, Enemy owner, byte direction, int x, int y)
	{
		if (!this.paused && this.shots > 0)
		{
			for (int i = 0; i < bullets.length; i++)
			{
				// A bullet whose visible flag is false counts as free, and only the first such
				// bullet is used on each call.
				if (!bullets[i].visible)
				{
					bullets[i].setType(this.bulletType);
					bullets[i].setDirection(direction);
					
					bullets[i].setPosition(x, y);
					bullets[i].setOwner(owner);
					
					bullets[i].setActive(true);
					
					break;
				}
			}
			
			// The shot is used and the pause starts whether or not a free bullet was found in the
			// pool.
			this.shots--;
			
			this.pauseTimer = this.pauseTime;
			this.paused = true;
		}
	}
}
