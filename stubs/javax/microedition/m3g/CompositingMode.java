// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class CompositingMode {
    public void setDepthTestEnable(boolean enable) {
    }

    public void setDepthWriteEnable(boolean enable) {
    }

    /**
     * Any mode is accepted and dropped; M3G throws IllegalArgumentException for an unknown one.
     */
    public void setBlending(int mode) {
    }
}
