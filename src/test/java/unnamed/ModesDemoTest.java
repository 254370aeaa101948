/*
 * Starts the game with ms-demoMode set, then plays an arcade match from the menus, with knock-outs
 * in place of hits, checking that no save appears and that the match ends on the demo screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static unnamed.GameDriver.*;
import static unnamed.ModesTest.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The demo build (ms-demoMode=1 in the JAD), in its own JVM since the MIDlet reads
 * the property once at start.
 */
public class ModesDemoTest {
    @BeforeClass
    public static void startDemoBuild() throws Exception {
        // Set before GameDriver.start(), as setAppProperty requires.
        setAppProperty("ms-demoMode", "1");
        GameDriver.start();
        atMainMenu();
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    @Test
    public void theMatchKeepsNoSaveAndEndsOnTheDemoScreen() throws Exception {
        assertEquals(true, DemoMode.isDemoMode());
        choose(texts[8]);
        // Play first shows a page titled texts[16]; FIRE passes it to the game menu.
        assertEquals(texts[16], GameCore.currentMenu.lines[0]);
        press(FIRE);
        showing(GameCore.gameMenu);
        // Survival and practice are greyed out; arcade plays.
        choose(texts[21]);
        showing(GameCore.gameMenu);
        fight(texts[20]);
        assertEquals(1, FightGame.getMode());
        knockOut(1);
        // Rounds to win are not cycled to 1 here as in ModesTest, so this win only leads to round
        // 2 of stage 1.
        waitStage(1, 2);
        assertNull(new RecordStorage().loadInts(false));
        knockOut(1);
        waitFor("demo screen", new Condition() {
            public boolean holds() {
                OptionMenu menu = GameCore.currentMenu;
                // Either state 30 or a menu titled texts[17] counts as the demo screen.
                return GameCore.state == 30 || GameCore.state == 10 && menu != null && texts[17].equals(menu.lines[0]);
            }
        }, 20000);
        assertNull(new RecordStorage().loadInts(false));
        press(BACK);
        waitMenu();
    }
}
