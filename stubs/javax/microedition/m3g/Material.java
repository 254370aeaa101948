// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class Material {
    public static final int AMBIENT = 1024;
    public static final int DIFFUSE = 2048;
    public static final int SPECULAR = 8192;

    private int ambient;
    private int diffuse;
    private int specular;

    /**
     * Only a single target is stored; a combined mask such as AMBIENT | DIFFUSE, which M3G
     * accepts, is dropped.
     */
    public void setColor(int target, int argb) {
        if (target == AMBIENT) {
            ambient = argb;
        } else if (target == DIFFUSE) {
            diffuse = argb;
        } else if (target == SPECULAR) {
            specular = argb;
        }
    }

    public int getColor(int target) {
        if (target == AMBIENT) {
            return ambient;
        } else if (target == DIFFUSE) {
            return diffuse;
        }
        // Any other target reads as specular; M3G throws IllegalArgumentException.
        return specular;
    }
}
