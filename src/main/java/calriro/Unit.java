/*
 * Builds and runs fixed map objects chosen by a type code, each with hit points, a draw offset and
 * a hit box. create picks the images, hp and boxes for a code and loads that code's images into a
 * static cache on first use, so every unit of the code shares them; unload drops the whole cache,
 * and the next create reloads it. After attach gives a unit its world and position, update, called
 * every tick, turns world coordinates into screen coordinates and moves the damage state on.
 * render draws the frame for that state, and takeDamage lowers hp and starts a short health-bar
 * display.
 */
package calriro;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Unit extends Sprite
{
	/**
	 * Image caches, one per type code or group of codes, filled lazily by create and shared by
	 * every unit built from them; null means the cache is not loaded yet.
	 */
	private static Image[] frames11;
	private static Image[] frames12;
	private static Image[] frames13;
	private static Image[] frames14;
	private static Image[] frames21;
	private static Image[] frames31;
	private static Image[] frames32;
	private static Image[] frames33;
	private static Image[] frames34;
	private static Image[] frames41;
	private static Image[] frames42;
	private static Image[] frames43;
	private static Image[] frames44;
	private static Image[] frames51;
	private static Image[] frames52;
	private static Image[] frames53;
	private static Image[] frames54;
	private static Image[] frames55;
	private static Image[] frames56;
	private static Image[] frames57;
	private static Image[] frames58;
	private static Image[] frames59;
	private static Image[] frames61;
	private static Image[] frames62;
	private static Image[] frames63;
	private static Image[] frames64;
	
	/**
	 * Paths for types whose frames are separate files; in these three-entry lists, entries 0, 1
	 * and 2 are drawn for states 1, 2 and 4.
	 */
	private static String[] paths11 = 
	{
		"/construction/cs11_1.png", 
		"/construction/cs11_2.png",
		"/construction/cs11_3.png"
	};
	
	private static String[] paths12 = 
	{
		"/construction/cs12_1.png", 
		"/construction/cs12_2.png",
		"/construction/cs12_3.png"
	};
	
	private static String[] paths41 = 
	{
		"/construction/cs41_1.png", 
		"/construction/cs41_2.png",
		"/construction/cs41_3.png"
	};
	
	/**
	 * Single-image lists for types 51 to 59, which are not destructible and only ever draw frame
	 * 0.
	 */
	private static String[] paths51 = 
	{
		"/construction/cs51.png"
	};
	
	private static String[] paths52 = 
	{
		"/construction/cs52.png"
	};
	
	private static String[] paths53 = 
	{
		"/construction/cs53.png"
	};
	
	private static String[] paths54 = 
	{
		"/construction/cs54.png"
	};
	
	private static String[] paths55 = 
	{
		"/construction/cs55.png"
	};
	
	private static String[] paths56 = 
	{
		"/construction/cs56.png"
	};
	
	private static String[] paths57 = 
	{
		"/construction/cs57.png"
	};
	
	private static String[] paths58 = 
	{
		"/construction/cs58.png"
	};
	
	private static String[] paths59 = 
	{
		"/construction/cs59.png"
	};
	
	/**
	 * The code passed to create, kept even when the default case built the unit.
	 */
	byte type;
	/**
	 * Starting hp, also used as the divisor for the damaged threshold and for the health-bar
	 * width; every case in create sets it above 0.
	 */
	private int maxHp;
	private int hp;
	byte state;
	
	/**
	 * This unit's own reference to a shared cache array, so the unit keeps its images after unload
	 * clears the static fields.
	 */
	private Image[] frames;
	
	boolean destructible;
	
	/**
	 * Draw offset set per type by create; this class only stores it.
	 */
	int offsetX;
	int offsetY;
	
	/**
	 * Four values in the order setHitBox takes them: left, top, right, bottom. Each unit allocates
	 * its own array.
	 */
	int[] hitBox;
	
	byte effectType;
	
	int effectChance;
	
	/**
	 * Ticks left for the health-bar display; takeDamage sets it and update counts it down.
	 */
	private byte flashTimer;
	private boolean flashing;
	
	/**
	 * The next create of each type reloads its images from resources.
	 */
	public static void unload()
	{
		frames11 = null;
		frames12 = null;
		frames13 = null;
		frames14 = null;
		frames21 = null;
		frames31 = null;
		frames32 = null;
		frames33 = null;
		frames34 = null;
		frames41 = null;
		frames42 = null;
		frames43 = null;
		frames44 = null;
		frames51 = null;
		frames52 = null;
		frames53 = null;
		frames54 = null;
		frames55 = null;
		frames56 = null;
		frames57 = null;
		frames58 = null;
		frames59 = null;
		frames61 = null;
		frames62 = null;
		frames63 = null;
		frames64 = null;
		
	}
	
	/**
	 * Width and height come from frame 0, so the array must hold at least one image; every unit
	 * starts intact and not flashing.
	 */
	private Unit(Image[] frames)
	{
		this.frames = frames;
		
		this.width = this.frames[0].getWidth();
		this.height = this.frames[0].getHeight();

		this.state = 1;
		this.flashing = false;
		this.flashTimer = 0;
		
		hitBox = new int[4];
	}
	
	/**
	 * Builds a unit for the given type with its frames, hp, draw offset and hit box. Destructible
	 * types draw frames 0, 1 and 2 by damage state, so their frame set needs three images. The
	 * others only ever draw frame 0.
	 */
	public static Unit create(byte type)
	{
		Unit unit;
		
		switch (type)
		{
			case 11:
			{
				// Each case loads its cache only when the cache is null, then builds the unit from
				// it, so repeated creates of one type share a single array.
				if (frames11 == null)
				{
					frames11 = DrawUtil.loadImages(paths11);
				}
				
				unit = new Unit(frames11);
				unit.destructible = true;
				unit.maxHp = 700;
				unit.setOffset(18, 45);
				unit.setHitBox(10, 17, 80, 30);
				unit.setActive(true);
				break;
			}
			
			case 12:
			{
				if (frames12 == null)
				{
					frames12 = DrawUtil.loadImages(paths12);
				}
				
				unit = new Unit(frames12);
				unit.destructible = true;
				unit.maxHp = 800;
				unit.setOffset(6, 32);
				unit.setHitBox(0, 0, 80, 40);
				unit.setActive(true);
				break;
			}
			
			case 13:
			{
				if (frames13 == null)
				{
					// Tile sheets are loaded with a tile width and height, here 64 by 64; types 31
					// to 34 use 32-pixel-wide tiles with heights from 32 to 36.
					frames13 = DrawUtil.loadTiles("/construction/cs13.png", 64, 64);
				}
				
				unit = new Unit(frames13);
				unit.destructible = true;
				unit.maxHp = 900;
				unit.setOffset(14, 46);				
				unit.setHitBox(4, 8, 55, 47);
				unit.setActive(true);
				break;
			}
			
			case 14:
			{
				if (frames14 == null)
				{
					frames14 = DrawUtil.loadTiles("/construction/cs14.png", 64, 64);
				}
				
				unit = new Unit(frames14);
				unit.destructible = true;
				unit.maxHp = 1200;
				unit.setOffset(14, 46);
				unit.setHitBox(4, 8, 55, 47);
				unit.setActive(true);
				break;
			}
			
			// Types 21 to 24 all use the frames21 cache with the same offset and hit box and
			// differ only in hp: 900, 1100, 1300 and 1500.
			case 21:
			{
				if (frames21 == null)
				{
					frames21 = DrawUtil.loadTiles("/construction/cs21.png", 64, 64);
				}
				
				unit = new Unit(frames21);
				unit.destructible = true;
				unit.maxHp = 900;
				unit.setOffset(14, 46);
				
				unit.setHitBox(4, 5, 50, 53);
				
				unit.setActive(true);
				break;
			}
			
			case 22:
			{				
				if (frames21 == null)
				{
					frames21 = DrawUtil.loadTiles("/construction/cs21.png", 64, 64);
				}
				
				unit = new Unit(frames21);
				unit.destructible = true;
				unit.maxHp = 1100;
				unit.setOffset(14, 46);
				
				unit.setHitBox(4, 5, 50, 53);
				
				unit.setActive(true);
				break;
			}
			
			case 23:
			{				
				if (frames21 == null)
				{
					frames21 = DrawUtil.loadTiles("/construction/cs21.png", 64, 64);
				}
				
				unit = new Unit(frames21);
				unit.destructible = true;
				unit.maxHp = 1300;
				unit.setOffset(14, 46);
				
				unit.setHitBox(4, 5, 50, 53);
				
				unit.setActive(true);
				break;
			}
			
			case 24:
			{				
				if (frames21 == null)
				{
					frames21 = DrawUtil.loadTiles("/construction/cs21.png", 64, 64);
				}
				
				unit = new Unit(frames21);
				unit.destructible = true;
				unit.maxHp = 1500;
				unit.setOffset(14, 46);
				
				unit.setHitBox(4, 5, 50, 53);
				
				unit.setActive(true);
				break;
			}
			
			case 31:
			{
				if (frames31 == null)
				{
					frames31 = DrawUtil.loadTiles("/construction/cs31.png", 32, 36);
				}
				
				unit = new Unit(frames31);
				unit.destructible = true;
				unit.maxHp = 500;
				unit.setOffset(6, 26);
				unit.setHitBox(3, 3, 25, 30);
				
				unit.setActive(true);
				break;
			}
			
			case 32:
			{
				if (frames32 == null)
				{
					frames32 = DrawUtil.loadTiles("/construction/cs32.png", 32, 36);
				}
				
				unit = new Unit(frames32);
				unit.destructible = true;
				unit.maxHp = 500;
				unit.setOffset(6, 26);
				unit.setHitBox(3, 3, 25, 30);
				
				unit.setActive(true);
				break;
			}
			
			case 33:
			{
				if (frames33 == null)
				{
					frames33 = DrawUtil.loadTiles("/construction/cs33.png", 32, 32);
				}
				
				unit = new Unit(frames33);
				unit.destructible = true;
				unit.maxHp = 500;
				unit.setOffset(6, 26);
				unit.setHitBox(2, 3, 26, 27);
				
				unit.setActive(true);
				break;
			}
			
			case 34:
			{
				if (frames34 == null)
				{
					frames34 = DrawUtil.loadTiles("/construction/cs34.png", 32, 34);
				}
				
				unit = new Unit(frames34);
				unit.destructible = true;
				unit.maxHp = 500;
				unit.setOffset(6, 26);
				unit.setHitBox(3, 3, 25, 28);
				
				unit.setActive(true);
				break;
			}
			
			case 41:
			{
				if (frames41 == null)
				{
					frames41 = DrawUtil.loadImages(paths41);
				}
				
				unit = new Unit(frames41);
				unit.destructible = true;
				unit.maxHp = 400;
				unit.setOffset(44, 84);
				unit.setHitBox(0, 0, 40, 84);
				
				unit.setActive(true);
				break;
			}
			
			case 42:
			{
				if (frames42 == null)
				{
					frames42 = DrawUtil.loadTiles("/construction/cs42.png", 32, 32);
				}
				
				unit = new Unit(frames42);
				unit.destructible = true;
				unit.maxHp = 200;
				unit.setOffset(10, 24);
				unit.setHitBox(5, 5, 20, 23);
				
				unit.setActive(true);
				break;
			}
			
			case 43:
			{
				if (frames43 == null)
				{
					frames43 = DrawUtil.loadTiles("/construction/cs43.png", 32, 32);
				}
				unit = new Unit(frames43);
				unit.destructible = true;
				unit.maxHp = 300;
				unit.setOffset(12, 24);
				unit.setHitBox(4, 6, 20, 23);
				unit.setActive(true);
				break;
			}
			
			case 44:
			{
				if (frames44 == null)
				{
					frames44 = DrawUtil.loadTiles("/construction/cs44.png", 32, 32);
				}
				unit = new Unit(frames44);
				unit.destructible = true;
				unit.maxHp = 80;
				unit.setOffset(11, 23);
				unit.setHitBox(2, 8, 26, 15);
				unit.setActive(true);
				break;				
			}
			
			// Types 51 to 64 are not destructible and each gets 10000 hp, so update never changes
			// their state and render draws only frame 0.
			case 51:
			{
				if (frames51 == null)
				{
					frames51 = DrawUtil.loadImages(paths51);
				}
				
				unit = new Unit(frames51);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(9, 39);
				unit.setHitBox(0, 0, 60, 48);
				
				unit.setActive(true);
				break;
			}
			
			case 52:
			{
				if (frames52 == null)
				{
					frames52 = DrawUtil.loadImages(paths52);
				}
				
				unit = new Unit(frames52);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(0, 0);
				// Type 52 is the only type with an offset and hit box that are all zero.
				unit.setHitBox(0, 0, 0, 0);
				
				unit.setActive(true);
				break;
			}
			
			case 53:
			{
				if (frames53 == null)
				{
					frames53 = DrawUtil.loadImages(paths53);
				}
				
				unit = new Unit(frames53);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(0, 25);
				unit.setHitBox(0, 0, 40, 20);
				
				unit.setActive(true);
				break;
			}
			
			case 54:
			{
				if (frames54 == null)
				{
					frames54 = DrawUtil.loadImages(paths54);
				}
				
				unit = new Unit(frames54);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(4, 18);
				unit.setHitBox(0, 0, 40, 18);
				
				unit.setActive(true);
				break;
			}
			
			case 55:
			{
				if (frames55 == null)
				{
					frames55 = DrawUtil.loadImages(paths55);
				}
				unit = new Unit(frames55);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(9, 36);
				unit.setHitBox(0, 0, 18, 36);
				
				unit.setActive(true);
				break;				
			}
			
			case 56:
			{
				if (frames56 == null)
				{
					frames56 = DrawUtil.loadImages(paths56);
				}
				unit = new Unit(frames56);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(49, 80);
				unit.setHitBox(22, 0, 22, 80);
				
				unit.setActive(true);
				break;				
			}
			
			case 57:
			{
				if (frames57 == null)
				{
					frames57 = DrawUtil.loadImages(paths57);
				}
				unit = new Unit(frames57);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(4, 17);
				unit.setHitBox(0, 0, 20, 18);
				
				unit.setActive(true);
				break;				
			}
			
			case 58:
			{
				if (frames58 == null)
				{
					frames58 = DrawUtil.loadImages(paths58);
				}
				unit = new Unit(frames58);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(86, 118);
				unit.setHitBox(33, 0, 33, 118);
				
				unit.setActive(true);
				break;				
			}
			
			case 59:
			{
				if (frames59 == null)
				{
					frames59 = DrawUtil.loadImages(paths59);
				}
				unit = new Unit(frames59);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(7, 27);
				unit.setHitBox(0, 0, 20, 27);
				
				unit.setActive(true);
				break;				
			}
			
			case 61:
			{
				if (frames61 == null)
				{
					frames61 = DrawUtil.loadTiles("/construction/cs61.png", 32, 33);
				}
				
				unit = new Unit(frames61);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(8, 20);
				unit.setHitBox(2, 2, 27, 27);
				
				unit.setActive(true);
				break;
			}
			
			case 62:
			{
				if (frames62 == null)
				{
					frames62 = DrawUtil.loadTiles("/construction/cs62.png", 32, 35);
				}
				
				unit = new Unit(frames62);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(6, 20);
				unit.setHitBox(2, 2, 25, 28);
				
				unit.setActive(true);
				break;
			}
			
			case 63:
			{
				if (frames63 == null)
				{
					frames63 = DrawUtil.loadTiles("/construction/cs63.png", 32, 35);
				}
				
				unit = new Unit(frames63);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(6, 20);
				unit.setHitBox(2, 2, 25, 28);
				
				unit.setActive(true);
				break;
			}
			
			case 64:
			{
				if (frames64 == null)
				{
					frames64 = DrawUtil.loadTiles("/construction/cs64.png", 32, 35);
				}
				
				unit = new Unit(frames64);
				unit.destructible = false;
				unit.maxHp = 10000;
				unit.setOffset(6, 20);
				unit.setHitBox(2, 2, 25, 28);
				
				unit.setActive(true);
				break;
			}
			
			// Any other code falls back to the type 11 images with 400 hp and its own offset and
			// box, so create always returns a unit.
			default:
			{
				if (frames11 == null)
				{
					frames11 = DrawUtil.loadImages(paths11);
				}
				
				unit = new Unit(frames11);
				unit.destructible = true;
				unit.maxHp = 400;
				unit.setOffset(18, 46);
				unit.setHitBox(4, 8, 57, 45);
				
				unit.setActive(true);
			}
		}
		
		// hp is set from maxHp after the switch, so each case only has to set maxHp.
		unit.type = type;
		unit.hp = unit.maxHp;
		
		return unit;
	}
	
	/**
	 * The values are stored as given, with no check against the image size.
	 */
	private void setHitBox(int left, int top, int right, int bottom)
	{
		hitBox[0] = left;
		hitBox[1] = top;
		hitBox[2] = right;
		hitBox[3] = bottom;
	}
	
	/**
	 * This must run before update, which reads the view offset through info.map.
	 */
	public final void attach(SpriteInfo world, int x, int y)
	{
		this.info = world;
		this.setPosition(x, y);
	}
	
	private void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	public final void update()
	{
		// The screen position is recomputed every tick from the world position and the current
		// view, even after destruction, so render always follows the latest scroll.
		screenX = x - info.map.viewX;
		screenY = y - info.map.viewY;
		
		// state 1: intact, 2: damaged (half hp or less), 4: destroyed
		if (state != 4)
		{
			// Only destructible units change state here. The others reach state 4 only through
			// takeDamage.
			if (destructible)
			{
				switch(state)
				{
					case 1:
					{
						// With maxHp 700, hp 350 moves the unit to state 2. A hit that takes hp
						// from above 350 straight to 0 goes from state 1 to 4 without ever drawing
						// the damaged frame.
						if (hp <= maxHp / 2 && hp > 0)
						{
							state = 2;
						}
						else if (hp <= 0)
						{
							state = 4;
						}
						
						break;
					}
					
					case 2:
					{
						if (hp <= 0)
						{
							state = 4;
						}
						
						break;
					}
				}
			}
			
			if (flashing)
			{
				// The flash only counts down while the unit is not destroyed, so it stops running
				// once state 4 is reached.
				flashTimer--;
				if (flashTimer <= 0)
				{
					flashing = false;
					flashTimer = 0;
				}
			}
		}
	}
	
	public final void render(Graphics g)
	{
		if (visible)
		{			
			if (destructible)
			{
				switch (state)
				{
					// The default covers state 1 and any value other than 2 and 4, and draws frame
					// 0.
					default:
					{
						g.drawImage(frames[0], screenX, screenY, 0);
						break;
					}
					
					case 2:
					{
						g.drawImage(frames[1], screenX, screenY, 0);
						break;
					}
					case 4:
					{
						g.drawImage(frames[2], screenX, screenY, 0);
						break;
					}
				}
			}
			else
			{
				g.drawImage(frames[0], screenX, screenY, 0);
			}
			
			// No health bar is drawn once the unit is destroyed, even while the flash is still
			// running.
			if (state != 4)
			{
				if (flashing)
				{
					// health bar shown for a few frames after taking damage
					g.setColor(0xFF0000);
					// The bar length is hp scaled to the sprite width: hp 450 of 900 on a 64-pixel
					// sprite fills 32 pixels. Multiplying before dividing keeps the integer result
					// from dropping to 0 too early.
					g.fillRect(screenX + 1, screenY + 9, hp * width / maxHp, 4);
					g.setColor(0x00FF);
					// The outline starts one pixel above and to the left of the bar and is one
					// pixel taller, so it frames the bar.
					g.drawRect(screenX, screenY + 8, width, 5);
				}
			}
		}
	}
	
	public final void takeDamage(int damage)
	{
		// hp has no upper cap here, so a negative damage value raises it, possibly above maxHp.
		this.hp -= damage;
		
		// State 4 is set here directly, so a unit that is not destructible would be destroyed too.
		if (this.hp <= 0)
		{
			// Clamping to 0 keeps the health-bar width from going negative.
			this.hp = 0;
			this.state = 4;
		}
		
		this.flashing = true;
		// Flashing lasts five updates: update counts 5 down to 0 and clears the flag on the fifth
		// call.
		this.flashTimer = 5;
	}
	
}
