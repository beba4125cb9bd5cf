package calriro;

/**
 * Paces enemy fire: a burst of shots with a pause after each, then a wait before the burst
 * refills.
 */
public final class Spawner 
{
	private int cooldownTime;
	int shots;

	private int readyTime;
	private int timer;
	boolean ready;
	
	private int pauseTime;
	private int pauseTimer;
	boolean paused;

	private byte waveType;
	int rate;
	
	public Spawner()
	{
	}
	
	/**
	 * Wave 1, for example, gives 10 shots 20 ticks apart, then 25 ticks before 10 more. Unlisted
	 * waves fire type 1 bullets with their own timing.
	 */
	public final void setWave(byte wave)
	{
		switch (wave)
		{
			case 1:
			{
				this.readyTime = 25;
				this.pauseTime = 20;
				this.cooldownTime = 10;
				this.rate = 100;
				this.waveType = 1;
				break;
			}
			
			case 2:
			{
				this.readyTime = 19;
				this.pauseTime = 6;
				this.cooldownTime = 25;
				this.rate = 100;
				this.waveType = 2;
				break;
			}
			
			case 3:
			{
				this.readyTime = 10;
				this.pauseTime = 10;
				this.cooldownTime = 20;
				this.rate = 10;
				this.waveType = 3;
				break;
			}
			
			case 4:
			{
				this.readyTime = 20;
				this.pauseTime = 25;
				this.cooldownTime = 6;
				this.rate = 100;
				this.waveType = 4;
				break;
			}
			
			default:
			{
				this.readyTime = 25;
				this.pauseTime = 19;
				this.cooldownTime = 6;
				this.rate = 300;
				this.waveType = 1;
			}
		}
		
		this.reset();
	}
	
	public final void tick()
	{
		if (this.ready)
		{
			this.timer--;
			
			if (this.timer <= 0)
			{
				this.reset();
			}
		}
		else
		{
			// Once the burst is spent, the refill waits readyTime ticks.
			if (this.shots <= 0)
			{
				this.timer = this.readyTime;
				this.ready = true;
			}
		}
		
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
		this.shots = this.cooldownTime;
		this.ready = false;
	}
	
	public final void spawn(Bullet[] bullets, Enemy owner, byte direction, int x, int y)
	{
		if (!this.paused && this.shots > 0)
		{
			// Uses the first invisible bullet. When none is free, the shot and the pause are still
			// spent.
			for (int i = 0; i < bullets.length; i++)
			{
				if (!bullets[i].visible)
				{
					bullets[i].setType(this.waveType);
					bullets[i].setDirection(direction);
					
					bullets[i].setPosition(x, y);
					bullets[i].setOwner(owner);
					
					bullets[i].setActive(true);
					
					break;
				}
			}
			
			this.shots--;
			
			this.pauseTimer = this.pauseTime;
			this.paused = true;
		}
	}
}
