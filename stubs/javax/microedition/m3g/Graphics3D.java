// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void resetLights() {
    }

    /**
     * Always 0; M3G returns the new light's index, counting up after each resetLights.
     */
    public int addLight(Light light, Transform transform) {
        return 0;
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    /**
     * Renders nothing and needs no bound target, where M3G throws IllegalStateException.
     */
    public void render(Node node, Transform transform) {
    }
}
