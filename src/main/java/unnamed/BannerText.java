/*
 * Draws the trimmed contents of a static char buffer in white with GlyphFont font 1, then a red
 * bar two pixels high and one space wide under the text, placed at the width of its first
 * cursorIndex characters.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BannerText {
    private static char[] chars = new char[0];
    private static int cursorIndex;

    public static void drawText(Graphics graphics, int x, int y) {
        String text = new String(chars).trim();
        int width = GlyphFont.measureWidth(1, text, 0, cursorIndex);
        graphics.setColor(16777215);
        GlyphFont.drawText(1, graphics, text, x, y, 20);
        // Underline cursor after the measured part of the text
        graphics.setColor(16711680);
        graphics.fillRect(width + x, y + GlyphFont.lineHeight[1], GlyphFont.spaceWidth[1], 2);
    }

    static {
        int[] nums = new int[]{50, 51, 52, 53, 54, 55, 56, 57};
    }
}
