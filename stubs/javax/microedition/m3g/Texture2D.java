// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class Texture2D {
    /**
     * The image is ignored, so null is accepted; M3G throws NullPointerException.
     */
    public Texture2D(Image2D image) {
    }

    public void setImage(Image2D image) {
    }

    public void setBlending(int func) {
    }

    public void setWrapping(int wrapS, int wrapT) {
    }
}
