/*
 * Measures and draws strings for numbered font slots, using per-slot metrics computed once when
 * the class loads. measureWidth and drawText apply the same spacing, space width and upper-case
 * fallback, so centered or right-aligned glyph text lands where its measured width says. Anchor
 * handling is repeated in both drawing paths, adjusting x and y before anything is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in up to four font slots. GameCanvas.fontModes[slot] picks the path: -1 uses the
 * default system font, 0 uses bitmap glyphs when GameCanvas.soundEnabled is true, and any other
 * value uses a system font chosen through GameCanvas.palette.
 */
public final class GlyphFont {

    /**
     * Per-slot glyph images and the characters they stand for, matched by index. A null entry
     * means the slot has no glyphs, and drawText then draws nothing in glyph mode.
     */
    private static Picture[][] glyphs = new Picture[4][];
    private static char[][] glyphChars = new char[4][];
    /**
     * Gap added after each glyph; measureWidth takes one off the end.
     */
    private static int[] glyphSpacing = new int[4];
    /**
     * Width of 'W' in the slot's system font. Half of it is the advance for a space or a missing
     * glyph, so a 10-pixel W gives 5. Only mode-1 slots get a value here; the others keep 0.
     */
    public static int[] spaceWidth = new int[4];
    /**
     * Font height plus both of the font's paddings.
     */
    public static int[] lineHeight = new int[4];
    /**
     * Distance from the top of the line to the baseline, top padding included.
     */
    public static int[] baseline = new int[4];

    static {
        for (int i = 0; i < 4; i++) {
            if (GameCanvas.fontModes[i] == 1) {
                // palette stores pairs per slot: entry 2*slot is the font index and entry 2*slot+1
                // is the color. fontPaddings stores pairs per font.
                int fontIndex = GameCanvas.palette[(i << 1) + 0];
                int bottomPadding = GameCanvas.fontPaddings[(fontIndex << 1) + 0];
                int topPadding = GameCanvas.fontPaddings[(fontIndex << 1) + 1];
                lineHeight[i] = GameCanvas.fonts[fontIndex].getHeight() + topPadding + bottomPadding;
                baseline[i] = GameCanvas.fonts[fontIndex].getBaselinePosition() + topPadding;
                spaceWidth[i] = GameCanvas.fonts[fontIndex].charWidth('W');
            }
        }

        char[] accentedChars = new char[]{'č', 'Č', 'ž', 'Ž', 'ů', 'Ů', 'ř', 'Ř', 'é', 'É', 'à', 'À', 'ó', 'Ó', 'ç', 'Ç', 'ã', 'Ã', 'á', 'Á', 'ú', 'Ú', 'í', 'Í', 'ñ', 'Ñ', 'â', 'Â', 'ê', 'Ê', 'î', 'Í', 'ô', 'Ô', 'û', 'Û', 'ö', 'Ö', 'è', 'È', 'ò', 'Ò', 'ü', 'Ü', 'ä', 'Ä', 'õ', 'Õ', 'ù', 'Ù'};
    }

    /**
     * Returns -1 whenever GameCanvas.soundEnabled is false or the slot has no glyphs loaded, so
     * every character then counts as missing.
     */
    private static int indexOfChar(int fontId, char ch) {
        if (GameCanvas.soundEnabled && GlyphFont.glyphChars[fontId] != null) {
            for (int index = 0; index < GlyphFont.glyphChars[fontId].length; ++index) {
                if (ch == GlyphFont.glyphChars[fontId][index]) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Uses the same per-mode choice as drawText, so mode 0 with soundEnabled false is measured
     * with the palette font.
     */
    public static int measureWidth(int fontId, String text) {
        if (GameCanvas.fontModes[fontId] == -1) {
            return Font.getDefaultFont().stringWidth(text);
        } else if (GameCanvas.soundEnabled && GameCanvas.fontModes[fontId] == 0) {
            char[] chars = text.toCharArray();
            int width = 0;

            for (int i = 0; i < chars.length; ++i) {
                char ch;
                int glyphIndex;
                // A missing glyph is retried in upper case, as drawText does, and is otherwise
                // measured like a space, at half of spaceWidth.
                if ((ch = chars[i]) == ' ' || (glyphIndex = GlyphFont.indexOfChar(fontId, ch)) == -1
                        && (glyphIndex = GlyphFont.indexOfChar(fontId, Character.toUpperCase(ch))) == -1) {
                    width += spaceWidth[fontId] >> 1;
                } else {
                    width += GlyphFont.glyphs[fontId][glyphIndex].width + GlyphFont.glyphSpacing[fontId];
                }
            }

            // For example, glyphs 6 and 7 wide with spacing 1 give 6+1+7+1-1 = 14. Empty text
            // returns -glyphSpacing.
            return width - GlyphFont.glyphSpacing[fontId];
        } else {
            return GameCanvas.fonts[GameCanvas.palette[(fontId << 1) + 0]].stringWidth(text);
        }
    }

    public static int measureWidth(int fontId, String text, int start, int end) {
        // end is exclusive, following String.substring, and an out-of-range pair throws.
        return GlyphFont.measureWidth(fontId, text.substring(start, end));
    }

    // anchor bits: 1 = horizontal center, 8 = right, 32 = bottom, 64 = baseline, 2 = vertical center
    public static void drawText(int fontId, Graphics graphics, String text, int x, int y, int anchor) {
        if (GameCanvas.fontModes[fontId] == -1) {
            graphics.setFont(Font.getDefaultFont());
            graphics.drawString(text, x, y, anchor);
        } else if (GameCanvas.soundEnabled && GameCanvas.fontModes[fontId] == 0) {
            if (GlyphFont.glyphs[fontId] == null) {
                return;
            } else {
                int length = text.length();
                char[] chars = text.toCharArray();
                int unusedOffset = 0;
                // Centering uses measureWidth, so any difference between measuring and drawing
                // shifts the whole line.
                if ((anchor & Graphics.HCENTER) > 0) {
                    x -= GlyphFont.measureWidth(fontId, text) >> 1;
                } else if ((anchor & Graphics.RIGHT) > 0) {
                    x -= GlyphFont.measureWidth(fontId, text);
                }

                // BOTTOM and BASELINE can both apply, each subtracting its own amount.
                if ((anchor & Graphics.BOTTOM) > 0) {
                    y -= lineHeight[fontId];
                }

                if ((anchor & Graphics.BASELINE) > 0) {
                    y -= baseline[fontId];
                } else if ((anchor & Graphics.VCENTER) > 0) {
                    y -= lineHeight[fontId] >> 1;
                }

                for (int i = 0; i < length; ++i) {
                    char ch;
                    if ((ch = chars[i]) == ' ') {
                        // A space advances x but draws nothing.
                        x += spaceWidth[fontId] >> 1;
                    } else {
                        int glyphIndex;
                        if ((glyphIndex = GlyphFont.indexOfChar(fontId, ch)) == -1) {
                            // retry with the upper-case form, except for an inverted question mark
                            if ((ch = Character.toUpperCase(ch)) == 191) {
                                ch = chars[i];
                            }

                            glyphIndex = GlyphFont.indexOfChar(fontId, ch);
                        }

                        if (glyphIndex == -1) {
                            // no glyph: draw a white placeholder box
                            graphics.setColor(16777215);
                            graphics.fillRect(x + 1, y + 1, (spaceWidth[fontId] >> 1) - 1, lineHeight[fontId] - 1);
                            x += spaceWidth[fontId] >> 1;
                        } else {
                            Picture glyph = GlyphFont.glyphs[fontId][glyphIndex];
                            glyph.draw(graphics, x, y);
                            x += glyph.width + GlyphFont.glyphSpacing[fontId];
                        }
                    }
                }

            }
        } else {
            int fontIndex = GameCanvas.palette[(fontId << 1) + 0];
            Font font = GameCanvas.fonts[fontIndex];
            if ((anchor & Graphics.HCENTER) > 0) {
                x -= font.stringWidth(text) >> 1;
            } else if ((anchor & Graphics.RIGHT) > 0) {
                x -= font.stringWidth(text);
            }

            if ((anchor & Graphics.BOTTOM) > 0) {
                y -= lineHeight[fontId];
            }

            if ((anchor & Graphics.BASELINE) > 0) {
                y -= baseline[fontId];
            } else if ((anchor & Graphics.VCENTER) > 0) {
                y -= lineHeight[fontId] >> 1;
            }

            // anchor is no longer needed, so it holds the slot's palette color; -1 keeps the
            // current color.
            if ((anchor = GameCanvas.palette[(fontId << 1) + 1]) != -1) {
                graphics.setColor(anchor);
            }

            graphics.setFont(font);
            // TOP|LEFT because x and y are already adjusted. The top padding is added so the text
            // sits where lineHeight and baseline expect it.
            graphics.drawString(text, x, y + GameCanvas.fontPaddings[(fontIndex << 1) + 1], Graphics.TOP | Graphics.LEFT);
        }
    }
}
