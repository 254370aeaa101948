// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

import java.io.IOException;

/**
 * Takes any bytes (the model files are blank placeholders) and gives what the game walks: 14 meshes
 * with user ids 0-13 in that order, each with a VertexBuffer holding texture coordinates (scale 1,
 * bias 0) and six submeshes whose appearances each hold a Material, a PolygonMode and a
 * CompositingMode. The first mesh's first appearance also holds a texture, as the stage mesh needs.
 */
public class Loader {
    /**
     * Data and offset are never read, so even empty bytes load; M3G parses them and throws
     * IOException on invalid data.
     */
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        Object3D[] objects = new Object3D[14];
        for (int i = 0; i < objects.length; i++) {
            VertexBuffer vertices = new VertexBuffer();
            vertices.setTexCoords(0, new VertexArray(4, 2, 1), 1.0F, null);
            Appearance[] appearances = new Appearance[6];
            for (int j = 0; j < appearances.length; j++) {
                appearances[j] = new Appearance();
                appearances[j].setMaterial(new Material());
                appearances[j].setPolygonMode(new PolygonMode());
                appearances[j].setCompositingMode(new CompositingMode());
            }
            objects[i] = new Mesh(i, vertices, appearances);
        }
        ((Mesh) objects[0]).getAppearance(0).setTexture(0, new Texture2D(null));
        return objects;
    }
}
