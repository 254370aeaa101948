/*
 * Plays MIDI music through the MMAPI Manager and Player. loadMidi must run first, loading each
 * resource into midiData; playIntro and playTrack then close any current player, build a new one
 * from the stored bytes, set volume 40 and start from time zero. Every media exception is caught
 * and ignored, so on failure the music simply stays silent.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    private static byte[][] midiData;
    private static Player player;
    private static int[] resourceIds = {131072, 131073, 131076, 131075, 131074};
    private static boolean[] loopFlags = {true, true, true, true, true};
    private static int[] trackIndex = {0, 1, 2, 3, 4};
    private static int[] playingTrack = {-1, -1, -1, -1, -1};

    public static void loadMidi() {
        midiData = new byte[resourceIds.length][];
        for (int i = 0; i < midiData.length; i++) {
            midiData[i] = Resources.load(resourceIds[i]);
        }
    }

    public static void playIntro() {
        if (GameCore.musicEnabled && !GameCore.hidden) {
            try {
                stopPlayer();
                player = Manager.createPlayer(new ByteArrayInputStream(midiData[0]), "audio/midi");
                player.realize();
                player.prefetch();

                VolumeControl volume;
                if ((volume = (VolumeControl) player.getControl("VolumeControl")) != null) {
                    volume.setLevel(40);
                }

                player.setMediaTime(0L);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public static void playTrack(int index) {
        int track = trackIndex[index];
        // The looping choice is recorded before the music checks, so a track requested while music
        // is off or hidden is still remembered for ensurePlaying; a non-looping track records -1.
        GameCore.loopingTrack = loopFlags[track] ? track : -1;

        if (GameCore.musicEnabled && !GameCore.hidden) {
            try {
                stopPlayer();
                player = Manager.createPlayer(new ByteArrayInputStream(midiData[index]), "audio/midi");
                player.realize();
                player.prefetch();

                VolumeControl volume;
                if ((volume = (VolumeControl) player.getControl("VolumeControl")) != null) {
                    volume.setLevel(40);
                }

                // A loop count of -1 repeats without end; 1 plays the track once.
                player.setLoopCount(loopFlags[track] ? -1 : 1);
                player.setMediaTime(0L);
                player.start();
            } catch (Exception e) {
            }
        }
    }

    public static void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Because stopPlayer runs first, isStarted is false afterwards, so any remembered looping
     * track restarts from the beginning; returns true when nothing needs to play, otherwise
     * whether the restart reached STARTED.
     */
    public static boolean ensurePlaying() {
        stopPlayer();
        int track = GameCore.loopingTrack;
        if (GameCore.musicEnabled && track != -1 && !isStarted()) {
            playTrack(track);
            return isStarted();
        }
        return true;
    }

    private static boolean isStarted() {
        return player != null && player.getState() == Player.STARTED;
    }

}
