// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public abstract class Object3D {
    /**
     * No setter; the id comes only from the Mesh constructor, whereas M3G has setUserID.
     */
    int userID;

    public int getUserID() {
        return userID;
    }
}
