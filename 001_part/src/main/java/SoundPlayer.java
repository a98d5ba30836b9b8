import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Runtime wrapper for audio playback and volume control.
 */
public final class SoundPlayer {

    /**
     * Media player created from the resource.
     */
    private Player player;

    /**
     * Input stream backing the audio resource.
     */
    private InputStream stream;

    /**
     * Volume control advertised by the active player.
     */
    private VolumeControl volume;

    /**
     * Cached volume level between 0 and 100.
     */
    private short volumeLevel = 0;
    
    /**
     * Cached looping configuration for the player.
     */
    private boolean looping = false;

    /**
     * Creates a sound player for the provided resource location and media type.
     *
     * @param resourceName classpath path to the media resource
     * @param mediaType MIME type declared to the MIDP media manager
     */
    public SoundPlayer(
            final String resourceName,
            final String mediaType) {

        // The == comparison matches only the same string instance, such as the same literal.
        if (mediaType == "audio/x-tone-seq") {
            System.out.println("SoundObj Error !!");
            return;
        }

        try {

            stream = SoundPlayer.class.getResourceAsStream(resourceName);
            stream.mark(0);
            player = Manager.createPlayer(stream, mediaType);
            // Prefetching acquires the media resources up front so that the first start has less
            // delay.
            player.prefetch();

        } catch (IOException e) {
            System.out.println("Loading Media files failed ! I/O");
        } catch (MediaException e) {
            System.out.println("Loading Media files failed ! mediaError");
        }


        // If loading failed, player is null and the sound stays silent, with no volume control.
        if (player != null) {
            this.volume = (VolumeControl) player.getControl("VolumeControl");
        }

    }

    /**
     * Starts playback of the loaded media item.
     *
     * @param i value printed when starting fails
     * @return always {@code true}
     */
    public final boolean play(final int i) {

        try {

            // Calling play while the player is already started neither restarts nor rewinds it.
            if (this.player != null && this.player.getState() != Player.STARTED) {
                this.player.start();
            }

        } catch (MediaException e) {

            System.out.println("Playing media files failed !" + (i));
        }

        return true;
    }

    /**
     * Stops playback and closes the underlying media resources.
     *
     * @return {@code false} when stopping failed, otherwise {@code true}
     */
    public final boolean stop() {

        // A closed player cannot be started again, and later calls to stop do nothing.
        if (this.player != null && this.player.getState() != Player.CLOSED) {

            try {
                this.player.stop();
                this.player.close();
                if(this.stream!= null){
                    
                    this.stream.close();
                }
            } catch (MediaException e) {
                System.out.println("Stopping media files failed !");
                return false;
            }catch (IOException e) {
                System.out.println("Loading Media files failed !");
            }
        }
        return true;
    }

    /**
     * Enables or disables looping playback for the current player.
     *
     * @param repeat desired loop setting
     */
    public final void setLooping(final boolean repeat) {

        this.looping = repeat;
        if(this.player ==null || this.player.getContentType().equals("audio/x-tone-seq")){
            
            return;
        }

        // A started player cannot change its loop count, so it is stopped and rewound first and
        // left stopped. A loop count of -1 loops without end; 1 plays once.
        if (this.player.getState() != Player.STARTED) {
            
            if (this.looping) {
                
                this.player.setLoopCount(-1);                
            }else{
                
                this.player.setLoopCount(1);      
            }
            
        } else {

            try {
                this.player.stop();
                this.player.setMediaTime(0L);
            } catch (MediaException e) {

                System.out.println("Stopping media files failed !");
            }
            if (this.looping) {
                
               this.player.setLoopCount(-1);                
            }else{
                
               this.player.setLoopCount(1);      
            }
        }

    }

    /**
     * Sets the playback volume for the current player.
     *
     * @param level desired volume level between 0 and 100
     * @return {@code true} when the volume was applied successfully
     */
    public final boolean setVolume(final int level) {

        // Out-of-range levels are rejected and leave the cached level unchanged.
        if (this.player ==null || this.player.getContentType().equals("audio/x-tone-seq") || level < 0 || level > 100) {
            
            return false;
        }

        this.volumeLevel = (short)level;
        if (this.volume != null) {

            this.volume.setLevel(this.volumeLevel);
            return true;
        } else {

            // The volume control is looked up again when none was found at construction.
            this.volume = (VolumeControl) player.getControl("VolumeControl");
            if (this.volume == null) {
                return false;
            }
            this.volume.setLevel(this.volumeLevel);
            return true;
        }
    }
}
