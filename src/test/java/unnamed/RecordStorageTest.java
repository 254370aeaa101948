/*
 * Saves a six-entry score table to slot 2 twice, then checks that a fresh RecordStorage reads back
 * the second save with its name, and that slot 3, which was never saved, gives null.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class RecordStorageTest {
    @Before
    public void setUp() {
        HeadlessDevice.start();
    }

    @Test
    public void highScoreTableIsSavedAndReadBack() {
        String[] table = {"ANNA", "9120", "BOB", "7300", "KIM", "150"};
        RecordStorage storage = new RecordStorage();

        assertTrue(storage.saveHighscore(table, "KIM", 2));
        // Changing a score before the second save shows that the read gives the latest table, not
        // the first one.
        table[1] = "9999";
        assertTrue(storage.saveHighscore(table, "ANNA", 2));

        RecordStorage later = new RecordStorage();
        assertArrayEquals(table, later.loadHighscore(2));
        assertEquals("ANNA", later.loadHighscoreName());
        assertEquals(null, later.loadHighscore(3));
    }
}
