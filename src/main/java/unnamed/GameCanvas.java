/*
 * Full-screen MIDP canvas that turns key presses into bit flags and routes numbered commands to
 * MidiPlayer, the midlet and the sound setting. Visibility callbacks write shared GameCore flags:
 * hiding sets paused and hidden and stops playback through command 1, while showing clears only
 * hidden, so resuming is left to other code. paint draws nothing.
 */
package unnamed;

import common.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    public static boolean soundEnabled;

    public static final Font[] fonts = new Font[] {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
    };

    public static final int[] fontPaddings = new int[] {
        -1, 0, -1, -1,
        -1, -2
    };

    public static int[] fontModes = new int[] { 1, 1, 1, 0 };

    public static final int[] palette = new int[] {
        0x00000002,
        0x00FFFFFF,
        0x00000001,
        0x00FFFFFF,
        0x00000000,
        0xFFFFFFFF
    };

    static {
        String[] keyDigits = new String[] {
            "2", "8", "4", "6",
            "1", "3", "7", "9"
        };
    }

    public GameCanvas() {
        setFullScreenMode(true);
    }

    /**
     * Shorthand for dispatchCommand with argument 0, for commands that take no argument; for
     * example, dispatch(1) stops the player.
     */
    public static int dispatch(int command) {
        return dispatchCommand(command, 0);
    }

    /**
     * Command 2 returns 1 only when MidiPlayer.ensurePlaying reports true, and every other
     * command, including unknown numbers, returns 0. Command 3 passes argument on as the track to
     * play.
     */
    public static int dispatchCommand(int command, int argument) {
        switch (command) {
            case 0:
                MidiPlayer.loadMidi();
                break;
            case 1:
                MidiPlayer.stopPlayer();
                break;
            case 2:
                boolean playing = MidiPlayer.ensurePlaying();
                if (playing) {
                    return 1;
                }
                break;
            case 3:
                MidiPlayer.playTrack(argument);
        }

        return 0;
    }

    /**
     * Command 0 hands value to the midlet's platformRequest. Command 1 turns sound on only for the
     * exact string "1", so any other value turns it off, and a null value throws
     * NullPointerException.
     */
    public static int dispatchUrlCommand(int command, String value) throws Exception {
        switch (command) {
            case 0:
                GameCore.midlet.platformRequest(value);
                break;
            case 1:
                soundEnabled = value.equals("1");
        }

        return 0;
    }

    /**
     * Does nothing unless GameCore.vibrationEnabled is set; the shift doubles the duration, so
     * vibrate(250) requests 500 ms.
     */
    public static void vibrate(int duration) {
        if (GameCore.vibrationEnabled) {
            Display.getDisplay(Main.instance).vibrate(duration << 1);
        }

    }

    /**
     * The value is a flashBacklight duration in milliseconds, and 0 stops any flashing.
     */
    public static void setFlashlight(boolean on) {
        Display.getDisplay(Main.instance).flashBacklight(on ? 100 : 0);
    }

    public void paint(Graphics g) {}

    public void hideNotify() {
        GameCore.paused = true;
        GameCore.hidden = true;
        dispatch(1);
    }

    public void showNotify() {
        GameCore.hidden = false;
    }

    // Maps a device key code to the game's key bit flag
    public final int mapKeyToAction(int keyCode) {
        // Soft keys -6 and -7 trade flags 64 and 128 when GameCore.softKeysSwapped is set. Each
        // digit, star and hash key returns a distinct power of two, so several flags can be ORed
        // into one mask.
        if (keyCode == '5') {
            return 16;
        } else if (keyCode == -6) {
            return GameCore.softKeysSwapped ? 128 : 64;
        } else if (keyCode == -7) {
            return GameCore.softKeysSwapped ? 64 : 128;
        } else if (keyCode == '2') {
            return 1;
        } else if (keyCode == '8') {
            return 2;
        } else if (keyCode == '4') {
            return 4;
        } else if (keyCode == '6') {
            return 8;
        } else if (keyCode == '1') {
            return 256;
        } else if (keyCode == '3') {
            return 512;
        } else if (keyCode == '7') {
            return 1024;
        } else if (keyCode == '9') {
            return 2048;
        } else if (keyCode == '*') {
            return 4096;
        } else if (keyCode == '#') {
            return 16384;
        } else {
            // Other keys fall back to the MIDP game actions.
            switch (getGameAction(keyCode)) {
                case UP: return 1;
                case LEFT: return 4;
                case RIGHT: return 8;
                case DOWN: return 2;
                case FIRE: return 16;
            }

            // Keys with no mapped game action, including actions such as GAME_A, get 8192.
            return 8192;
        }
    }
}
