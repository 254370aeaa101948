// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class PolygonMode {
    /**
     * Every setting here is dropped; M3G keeps them and throws IllegalArgumentException on invalid
     * modes.
     */
    public void setShading(int mode) {
    }

    public void setCulling(int mode) {
    }

    public void setLocalCameraLightingEnable(boolean enable) {
    }

    public void setPerspectiveCorrectionEnable(boolean enable) {
    }

    public void setTwoSidedLightingEnable(boolean enable) {
    }
}
