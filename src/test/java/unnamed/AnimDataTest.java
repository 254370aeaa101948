/*
 * Checks AnimData against the shipped anim.dat and the move tables in CharacterTables.rows. All
 * tests share AnimData's static arrays, filled once by prepare. They cover id masking, a record
 * for every table id, block offsets for a punch and a throw, air attacks' landing frames, and the
 * first keyframe bytes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The record store: id lookup, block offsets as loadAnimationRecord walks them, and the keyframes. */
public class AnimDataTest {

    @Test
    public void idsAreLookedUpOnTheirLowFourteenBits() {
        int stand = CharacterTables.rows[0][1];
        assertTrue(AnimData.isValid(stand));
        // 0x4000 and 0x8000 lie above the low 14 bits, so the mask drops them.
        assertTrue(AnimData.isValid(stand | 0x4000 | 0x8000));
        assertEquals(AnimData.indexOf(stand), AnimData.indexOf(stand | 0xc000));
        assertFalse(AnimData.isValid(0));
        // 874 is in range, so this is a 0xffff entry, not a bounds miss.
        assertFalse(AnimData.isValid(874));
        // An id without a record gives the first record, the stand, so unchecked callers get a record.
        assertEquals(0, AnimData.indexOf(874));
        assertEquals(AnimData.indexOf(stand), AnimData.indexOf(874));
    }

    @Test
    public void everyIdTheMoveTablesNameHasARecord() {
        for (int c = 0; c < 8; c++) {
            assertTrue(CharacterTables.rows[c].length >= 160);
            for (int k = 0; k < 160; k++) {
                int id = CharacterTables.rows[c][k];
                // Zero entries are skipped, and entry 78 is exempt from the check.
                if (id != 0 && k != 78) {
                    assertTrue("row " + c + " entry " + k, AnimData.isValid(id));
                }
            }
        }
        int[] named = {55, 69, 70, 73, 74, 75, 78, 84, 85, 112, 159, 160, 161, 162, 163, 164, 165, 166, 238, 265, 461};
        for (int i = 0; i < named.length; i++) {
            assertTrue(String.valueOf(named[i]), AnimData.isValid(named[i]));
        }
    }

    @Test
    public void blockOffsetsCountTheBlocksBelow() {
        // A punch: blocks 0 (3 ints) and 1 (10 ints, damage third).
        int punch = AnimData.indexOf(CharacterTables.rows[0][4]);
        assertEquals(4, AnimData.offset(punch, 0));
        // The punch's mask has bits 0 and 1: block 1 starts at 4 + 3 = 7, block 2 at 7 + 10 = 17.
        assertEquals(7, AnimData.offset(punch, 1));
        assertEquals(17, AnimData.offset(punch, 2));
        assertEquals(10, AnimData.get(punch, AnimData.offset(punch, 1) + 2));
        // A throw: block 0, then block 4 with the partner's animation and the damage.
        int thrower = AnimData.indexOf(CharacterTables.rows[0][127]);
        // Block 4 lands at 7, so among blocks 0 to 3 only block 0 (3 ints) is present.
        assertEquals(7, AnimData.offset(thrower, 4));
        int partner = AnimData.get(thrower, AnimData.offset(thrower, 4));
        assertTrue(AnimData.isValid(partner));
        assertEquals(40, AnimData.get(thrower, AnimData.offset(thrower, 4) + 1));
        // Int [2] of the partner's record is its flags word.
        assertTrue((AnimData.get(AnimData.indexOf(partner), 2) & 0x8000) != 0);
    }

    @Test
    public void airAttacksGiveThePlannerTheirLandingFrame() {
        int[] rows = {35, 36, 37, 38, 40, 41, 42, 43, 46, 47, 48, 50, 51, 52, 53};
        for (int c = 0; c < 8; c++) {
            for (int i = 0; i < rows.length; i++) {
                int r = AnimData.indexOf(CharacterTables.rows[c][rows[i]]);
                // Mask bit 2 means block 2 is present; its third int is the landing frame, 8.
                assertTrue((AnimData.get(r, 0) & 4) != 0);
                assertEquals(8, AnimData.get(r, AnimData.offset(r, 2) + 2));
            }
        }
    }

    @Test
    public void keyframesStartWithAHeaderPerAnimatedChannel() {
        AnimData.prepare();
        // The second call returns at once, since data is already set.
        AnimData.prepare();
        int stand = CharacterTables.rows[0][1];
        byte[] data = AnimData.loadBytes(AnimData.packIndex(stand));
        assertNotNull(data);
        int at = AnimData.dataOffset(stand);
        for (int i = 0; i < 37; i++) {
            assertTrue(data[at + i] >= 1);
        }
    }
}
