/*
 * Edits a short string with phone-keypad multi-tap entry. pressKey uses the time since the
 * previous press and the previous key to decide whether this press continues a cycle (sameKeyFlag
 * 0) or starts a new character. Digits and # then go to appendKeyChars, * swaps upper and lower
 * case, -7 and -8 delete the last character and -6 sets committed. paint draws the text and a
 * block cursor, which blinks only if toggleCursor is called every frame.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MultiTapTextInput {
    private Font font;
    private boolean cursorVisible;
    public boolean committed;
    private long lastKeyTime;
    private int lastKey;
    private int maxWidth;
    private int multiTapTimeout;
    private int textColor;
    private long blinkTime;
    private int blinkInterval;
    private StringBuffer text;
    private int overflowCount;
    private char lastChar;
    private int cycleIndex;
    private String[] activeTable;
    private int sameKeyFlag;
    private int fontHeight;
    private int spaceWidth;
    public static String[] lowerCaseTable = {
        "+0", ".@:;-_?!1", "abc2", "def3", "ghi4", "jkl5",
        "mno6", "pqrs7", "tuv8", "wxyz9", " #"
    };
    public static String[] upperCaseTable = {
        "+0", ".@:;-_?!1", "ABC2", "DEF3", "GHI4", "JKL5",
        "MNO6", "PQRS7", "TUV8", "WXYZ9", " #"
    };

    public MultiTapTextInput(int maxWidth, Font font, int textColor, String initialText) {
        this.maxWidth = maxWidth;
        this.font = font;
        this.textColor = textColor;
        this.fontHeight = font.getHeight();
        // 1001 matches no case in pressKey, so the first press can never count as a repeat.
        this.lastKey = 1001;
        this.sameKeyFlag = 0;
        this.spaceWidth = font.charWidth(' ');
        this.multiTapTimeout = 1000;
        this.activeTable = upperCaseTable;
        this.cursorVisible = true;
        this.text = new StringBuffer();
        this.text.append(initialText);
        this.committed = false;
        this.blinkTime = System.currentTimeMillis();
        this.blinkInterval = 250;
    }

    /**
     * Flips the cursor only when more than blinkInterval (250 ms) has passed since the last flip,
     * so it has to be polled regularly to blink.
     */
    public final void toggleCursor() {
        if (System.currentTimeMillis() - this.blinkTime > blinkInterval) {
            this.cursorVisible = !this.cursorVisible;
            this.blinkTime = System.currentTimeMillis();
        }
    }

    public final void pressKey(int keyCode) {
        // The same key pressed again within the timeout cycles through its characters
        if (this.lastKeyTime + this.multiTapTimeout > System.currentTimeMillis()) {
            if (keyCode == this.lastKey) {
                this.sameKeyFlag = 0;
            } else {
                this.sameKeyFlag = 1;
                this.cycleIndex = 0;
            }
        } else {
            // After the timeout even the same key starts a new character: pressing key 2 twice,
            // 1.5 seconds apart, gives AA instead of B.
            this.sameKeyFlag = 1;
            this.cycleIndex = 0;
        }
        this.lastKeyTime = System.currentTimeMillis();
        switch (keyCode) {
            case -6:
                this.committed = true;
                break;
            case -7:
                if (this.text.length() > 0) {
                    this.text.deleteCharAt(this.text.length() - 1);
                }
                // overflowCount counts appends that left the text wider than maxWidth pixels; each
                // deletion lowers it by one, never below zero.
                if (this.overflowCount > 0) {
                    this.overflowCount--;
                }
                break;
            case -8:
                if (this.text.length() > 0) {
                    this.text.deleteCharAt(this.text.length() - 1);
                }
                if (this.overflowCount > 0) {
                    this.overflowCount--;
                }
                break;
            // # uses row 10, which cycles between a space and #.
            case 35:
                this.appendKeyChars(10);
                break;
            case 42:
                if (this.activeTable == upperCaseTable) {
                    this.activeTable = lowerCaseTable;
                } else {
                    this.activeTable = upperCaseTable;
                }
                break;
            case 48:
                this.appendKeyChars(0);
                break;
            case 49:
                this.appendKeyChars(1);
                break;
            case 50:
                this.appendKeyChars(2);
                break;
            case 51:
                this.appendKeyChars(3);
                break;
            case 52:
                this.appendKeyChars(4);
                break;
            case 53:
                this.appendKeyChars(5);
                break;
            case 54:
                this.appendKeyChars(6);
                break;
            case 55:
                this.appendKeyChars(7);
                break;
            case 56:
                this.appendKeyChars(8);
                break;
            case 57:
                this.appendKeyChars(9);
        }
        // lastKey is set for every key, so pressing * or a delete key between two presses of the
        // same digit ends the cycle.
        this.lastKey = keyCode;
    }

    /**
     * Clears the text and restores the constructor's settings, but leaves lastKeyTime, cycleIndex,
     * overflowCount and the blink timer as they were.
     */
    public final void reset() {
        this.committed = false;
        this.fontHeight = font.getHeight();
        this.lastKey = 1001;
        this.sameKeyFlag = 0;
        this.spaceWidth = font.charWidth(' ');
        this.multiTapTimeout = 1000;
        this.activeTable = upperCaseTable;
        this.cursorVisible = true;
        this.text = new StringBuffer();
    }

    private void appendKeyChars(int index) {
        // Counts characters, not pixels. Input stops once length reaches maxWidth, but a repeat
        // press still cycles the last character when that character came from this key.
        if (this.maxWidth > this.text.length()
                || this.sameKeyFlag == 0 && this.activeTable[index].indexOf(this.lastChar) >= 0) {
            // Continuing a cycle replaces the last character with the next one in the row:
            // upper-case key 2 pressed quickly gives A, B, C, 2, and the modulo then wraps back to
            // A.
            if (this.sameKeyFlag == 0) {
                if (this.text.length() > 0) {
                    this.text.deleteCharAt(this.text.length() - 1);
                }
                this.cycleIndex++;
            } else {
                this.cycleIndex = 0;
            }
            // The modulo uses the lower-case row length, which equals the upper-case one in every
            // row.
            this.lastChar = this.activeTable[index]
                    .charAt(this.cycleIndex % lowerCaseTable[index].length());
            this.text.append(this.lastChar);
            // This test measures pixels, while the room test above counts characters; it only
            // raises the counter, and the character stays in the text.
            if (this.font.stringWidth(this.text.toString()) > this.maxWidth) {
                this.overflowCount++;
            }
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        graphics.setColor(this.textColor);
        graphics.setFont(this.font);
        String content = this.text.toString();
        // The cursor sits at the end of the text, a quarter of the font height below y, one space
        // wide and two thirds of the font height tall; anchor 20 is TOP|LEFT.
        if (this.cursorVisible) {
            graphics.fillRect(
                x + this.font.stringWidth(content),
                y + (this.fontHeight >> 2),
                this.spaceWidth,
                this.fontHeight * 2 / 3);
        }
        graphics.drawString(content, x, y, 20);
    }

    public final String getText() {
        return this.text.toString();
    }
}
