/*
 * Walks the menus from a first launch: the sound question and splash, Play and About, the saved
 * settings, help, high scores, MIDlet pause and resume, and exit. The tests run in name order on
 * one running game and share its state, such as the music setting switched on in the first test
 * and off in the third. Entries are picked and checked through GameCore.texts, so the assertions
 * follow the loaded text table rather than fixed wording. Exit comes last because it stops the
 * loop, which no later test could run without.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The front end, driven through the real game loop: GameCore runs on its own
 * thread as on a device, keys go in through keyPressed/keyReleased, and a painter thread stands in
 * for the display (the headless device does not paint), painting whenever the loop asks for it.
 * Each test starts on the main menu and returns to it, but the last, which ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    @BeforeClass
    public static void startGame() throws Exception {
        // Set before the start so About can show it as "Version 1.0.0".
        setAppProperty("MIDlet-Version", "1.0.0");
        GameDriver.start();
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    @Test
    public void a_startShowsSoundQuestionBrandSplashAndMainMenu() throws Exception {
        waitFor("sound question", new GameDriver.Condition() {
            public boolean holds() {
                return GameCore.state == 10 && GameCore.currentMenu != null && GameCore.currentMenu == GameCore.soundMenu;
            }
        });
        // The menu texts come from the shipped /lang.dat.
        assertTrue(GameCore.texts.length >= 165);
        assertEquals("Enable sound?", GameCore.soundMenu.lines[0]);
        // The question opens on entry 1; UP moves to entry 0, and fire there turns music on.
        assertEquals(1, GameCore.soundMenu.selected);
        press(UP);
        press(FIRE);
        assertTrue(GameCore.musicEnabled);
        waitFor("splash", new GameDriver.Condition() {
            public boolean holds() {
                // While the loop is in state 5, each check sends a fire press to get past that
                // screen; the wait ends once the splash, state 2, is showing.
                if (GameCore.state == 5) {
                    GameCore.instance.keyPressed(FIRE);
                }
                return GameCore.state == 2;
            }
        });
        // The splash asks for music track 0 (kept for restarts even where no sound can play).
        assertEquals(0, GameCore.loopingTrack);
        press(FIRE);
        showing(GameCore.mainMenu);
        assertEquals(GameCore.texts[7], GameCore.mainMenu.lines[0]);
    }

    @Test
    public void b_playLeadsToCharacterSelectAndAboutShowsTheVersion() throws Exception {
        choose(GameCore.texts[8]);
        assertEquals(GameCore.texts[23], GameCore.currentMenu.lines[0]);
        press(FIRE);
        showing(GameCore.gameMenu);
        assertEquals(GameCore.texts[23], GameCore.gameMenu.items[GameCore.gameMenu.selected]);
        press(FIRE);
        // State 101 is the character select; BACK from it returns to the game menu.
        waitState(101);
        press(BACK);
        showing(GameCore.gameMenu);
        press(BACK);
        showing(GameCore.mainMenu);
        choose(GameCore.texts[12]);
        assertEquals(GameCore.texts[109], GameCore.currentMenu.lines[0]);
        assertEquals(GameCore.texts[1], GameCore.currentMenu.items[0]);
        assertEquals("Version 1.0.0", GameCore.currentMenu.items[1]);
        press(BACK);
        showing(GameCore.mainMenu);
    }

    @Test
    public void c_settingsChangedInTheMenuAreSavedAndReadBack() throws Exception {
        choose(GameCore.texts[10]);
        showing(GameCore.settingsMenu);
        choose(GameCore.texts[27]);
        showing(GameCore.gameSettingsMenu);
        int rounds = FightGame.getRoundsToWin();
        // Entry 0 is the rounds-to-win setting. Fire steps it and wraps 5 back to 1, so 3 becomes
        // 4 and 5 becomes 1, and the item's label shows the new value.
        GameCore.currentMenu.selected = 0;
        press(FIRE);
        int changed = rounds == 5 ? 1 : rounds + 1;
        assertEquals(changed, FightGame.getRoundsToWin());
        assertEquals(GameCore.texts[29] + ": " + changed, GameCore.gameSettingsMenu.items[0]);
        press(BACK);
        showing(GameCore.settingsMenu);
        choose(GameCore.texts[28]);
        showing(GameCore.optionsMenu);
        // Music was switched on in the first test, so this entry switches it off, and the item's
        // text changes to texts[42].
        choose(GameCore.texts[41]);
        assertFalse(GameCore.musicEnabled);
        assertEquals(GameCore.texts[42], GameCore.optionsMenu.items[0]);
        press(BACK);
        showing(GameCore.settingsMenu);
        press(BACK);
        showing(GameCore.mainMenu);
        // Reads back what leaving the settings saved: slot 0 holds the rounds to win and slot 4
        // the music setting, now 0.
        int[] saved = new RecordStorage().loadInts(true);
        assertEquals(changed, saved[0]);
        assertEquals(0, saved[4]);
    }

    @Test
    public void d_helpPagesMoveListAndProfiles() throws Exception {
        choose(GameCore.texts[11]);
        showing(GameCore.helpMenu);
        choose(GameCore.texts[59]);
        assertEquals(GameCore.texts[59], GameCore.currentMenu.lines[0]);
        assertTrue(GameCore.currentMenu.size() > 1);
        press(BACK);
        showing(GameCore.helpMenu);
        choose(GameCore.texts[62]);
        waitState(101);
        press(FIRE);
        showing(GameCore.movesMenu);
        choose(GameCore.texts[144]);
        showing(GameCore.moveListMenu);
        // The move list belongs to the character chosen on the board: its header is the
        // character's name, and its first item is the text whose index is in
        // actionTables[character][2][0].
        int character = FightGame.getDefaultInstance().characterIndex;
        assertEquals(FightGame.getCharacterName(character), GameCore.moveListMenu.lines[0]);
        assertEquals(GameCore.texts[FightGame.actionTables[character][2][0]], GameCore.moveListMenu.items[0]);
        assertTrue(GameCore.moveListMenu.items[0].length() > 0);
        press(DOWN);
        assertEquals(1, GameCore.moveListMenu.selected);
        press(BACK);
        showing(GameCore.movesMenu);
        press(BACK);
        // Two BACKs from the moves menu are needed to reach the help menu.
        press(BACK);
        showing(GameCore.helpMenu);
        choose(GameCore.texts[63]);
        waitState(101);
        press(FIRE);
        showing(GameCore.profileMenu);
        // The profile menu has five entries, the first labelled with texts[64].
        assertEquals(5, GameCore.profileMenu.size());
        assertTrue(GameCore.profileMenu.items[0].startsWith(GameCore.texts[64] + ": "));
        press(BACK);
        press(BACK);
        showing(GameCore.helpMenu);
        press(BACK);
        showing(GameCore.mainMenu);
    }

    @Test
    public void e_highScoresShowADefaultTable() throws Exception {
        choose(GameCore.texts[9]);
        showing(GameCore.scoresModeMenu);
        choose(GameCore.texts[20]);
        choose(GameCore.texts[35]);
        showing(GameCore.scoresMenu);
        // The default high-score table still fills all ten places, numbered from "1. ".
        assertEquals(10, GameCore.scoresMenu.size());
        assertTrue(GameCore.scoresMenu.items[0].startsWith("1. "));
        press(BACK);
        press(BACK);
        press(BACK);
        showing(GameCore.mainMenu);
    }

    @Test
    public void f_pauseAndResumeOfTheMidletShowTheWaitScreenAndReturn() throws Exception {
        choose(GameCore.texts[11]);
        showing(GameCore.helpMenu);
        // A pause and resume of the MIDlet shows state 4 first; fire then returns to the help menu
        // that was open before.
        midlet("pauseApp");
        midlet("startApp");
        waitState(4);
        press(FIRE);
        showing(GameCore.helpMenu);
        press(BACK);
        showing(GameCore.mainMenu);
    }

    @Test
    public void g_exitAsksFirstAndYesEndsTheMidlet() throws Exception {
        choose(GameCore.texts[13]);
        showing(GameCore.exitMenu);
        // The question opens on entry 1, and fire there goes back to the main menu; entry 0 is the
        // one that ends the MIDlet.
        assertEquals(1, GameCore.exitMenu.selected);
        press(FIRE);
        showing(GameCore.mainMenu);
        choose(GameCore.texts[13]);
        GameCore.exitMenu.selected = 0;
        // Sent directly, since the loop stops after this press.
        GameCore.instance.keyPressed(FIRE);
        GameCore.instance.keyReleased(FIRE);
        waitFor("the loop ends", new GameDriver.Condition() {
            public boolean holds() {
                return !GameCore.running;
            }
        });
        // After running turns false, frameCounter must stay the same over a further 200 ms, so no
        // tick runs once the loop has ended.
        Thread.sleep(100);
        int frame = GameCore.frameCounter;
        Thread.sleep(200);
        assertEquals(frame, GameCore.frameCounter);
    }
}
