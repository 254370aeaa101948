// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

/** Takes a javax.microedition.lcdui.Image, as the game passes one. */
public class Image2D {
    /**
     * The image is ignored, even null, which M3G rejects with NullPointerException.
     */
    public Image2D(int format, Object image) {
    }
}
