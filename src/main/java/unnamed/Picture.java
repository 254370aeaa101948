package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image with its size, which can be cut into equal cells and drawn plain or transformed.
 */
public class Picture {
    public Image image;
    public short width;
    public short height;

    public Picture(byte[] data) {
        // Image.createImage throws when the bytes are not an image format the device decodes.
        this(Image.createImage(data, 0, data.length));
    }

    private Picture(Image image) {
        this.image = image;
        width = (short) image.getWidth();
        height = (short) image.getHeight();
    }

    /**
     * n equal frames side by side, left to right.
     */
    public Picture[] split(int n) {
        // Any remainder of width / n is dropped on the right.
        return splitGrid(width / n, height);
    }

    /**
     * Cells of cellWidth x cellHeight, row by row.
     */
    public Picture[] splitGrid(int cellWidth, int cellHeight) {
        int columns = width / cellWidth;
        // Partial cells at the right and bottom edges are left out.
        Picture[] cells = new Picture[columns * (height / cellHeight)];
        for (int i = 0; i < cells.length; i++) {
            // Cell i sits at column i % columns and row i / columns. Transform 0 copies it
            // unchanged.
            cells[i] = new Picture(Image.createImage(image, i % columns * cellWidth, i / columns * cellHeight, cellWidth, cellHeight, 0));
        }
        return cells;
    }

    public void draw(Graphics g, int x, int y) {
        // Anchor 20 is TOP | LEFT, so x, y is the top-left corner.
        g.drawImage(image, x, y, 20);
    }

    public void paintTransformed(Graphics g, int transform, int x, int y) {
        g.drawRegion(image, 0, 0, width, height, transform, x, y, 20);
    }
}
