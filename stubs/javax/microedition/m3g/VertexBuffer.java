// Stand-in for the M3G (JSR-184) renderer: it keeps what the game sets and reads back, and draws nothing.
package javax.microedition.m3g;

public class VertexBuffer {
    private VertexArray texCoords;
    /** Scale, then the U and V bias, as getTexCoords hands them back. */
    private float[] texScaleBias = new float[3];

    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }

    public void setColors(VertexArray colors) {
    }

    /** One set of texture coordinates (the game uses index 0 only); the bias is copied. */
    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
        // The index is ignored, so every call overwrites the one set kept here.
        this.texCoords = texCoords;
        texScaleBias[0] = scale;
        texScaleBias[1] = bias == null ? 0 : bias[0];
        texScaleBias[2] = bias == null ? 0 : bias[1];
    }

    public VertexArray getTexCoords(int index, float[] scaleBias) {
        // A null scaleBias throws NullPointerException here; M3G accepts null and just returns the
        // array.
        System.arraycopy(texScaleBias, 0, scaleBias, 0, 3);
        return texCoords;
    }
}
