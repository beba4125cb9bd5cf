package calriro;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    
    public static final SoundPlayer INSTANCE = new SoundPlayer();
    
    public static boolean enabled;

    /**
     * Loads a MIDI resource and prefetches the player.
     * @param name resource path
     * @return the prefetched player
     */
    public final Player loadMidi(String name) throws IOException, MediaException
    {        
        // 加载并采集声音资源
        InputStream is = getClass().getResourceAsStream(name);
		// getResourceAsStream returns null for a missing resource, and createPlayer rejects a null
		// stream with an exception.
		Player player;
		player = Manager.createPlayer(is, "audio/midi");
        // Prefetched here because loop only starts players in this state.
        player.prefetch();

        return player;
    }
	
    /**
     * play the background music and loop
     * @param player
     * @param loopCount unused, the music always loops endlessly
	 */
    public static void loop(Player player, int loopCount) 
	{
        // When sound is off, the player is left untouched rather than stopped.
        if(enabled)
        {	              
            try 
            {
                // 获得声音播放器状态并播放
                if (player.getState() == Player.PREFETCHED) 
                {
                    // -1 makes the player repeat without end.
                    player.setLoopCount(-1);
					player.start();
                }
				
            } catch (MediaException e) 
            {
                System.out.println("Sound not prefetched, can not start!");
            }
        }
    }
	
	/**
	 * stop the background music
	 * @param player
	 */
	public static void stopSound(Player player)
	{
		try
		{
			if (player != null)
			{
				// Only a started player is stopped. Stopping returns it to PREFETCHED, where loop
				// can start it again.
				if (player.getState() == Player.STARTED)
				{
					player.stop();
				}
			}
		}
		catch (MediaException ex)
		{
			System.out.println("Sound can stop error!");
		}
	}
}
