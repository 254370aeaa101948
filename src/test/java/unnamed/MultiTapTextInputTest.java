package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class MultiTapTextInputTest {
    @Before
    public void setUp() {
        // Fonts come from the emulator, so the device is started before each test.
        HeadlessDevice.start();
    }

    @Test
    public void nameIsTypedWithMultiTapKeys() {
        // Holds at most 8 characters and starts empty.
        MultiTapTextInput input = new MultiTapTextInput(8,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF, "");
        // K = 5 twice; '*' to lower case; i = 4 three times; a slip (x = 9 twice) deleted with
        // the right soft key; m = 6 once; then the left soft key commits.
        int[] keys = {'5', '5', '*', '4', '4', '4', '9', '9', -7, '6', -6};
        for (int i = 0; i < keys.length; i++) {
            input.pressKey(keys[i]);
        }
        assertEquals("Kim", input.getText());
        assertTrue(input.committed);
    }

    @Test
    public void theLastLetterCyclesLikeTheOthers() {
        // A 6-character box that already holds five letters.
        MultiTapTextInput input = new MultiTapTextInput(6,
                Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF, "ABCDE");
        // The sixth letter fills the box: 2 twice gives B; 3 twice then adds nothing.
        int[] keys = {'2', '2', '3', '3'};
        for (int i = 0; i < keys.length; i++) {
            input.pressKey(keys[i]);
        }
        assertEquals("ABCDEB", input.getText());
    }
}
