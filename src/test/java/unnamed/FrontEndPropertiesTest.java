/*
 * Sets five JAD properties before GameDriver.start, so the game reads them at launch:
 * multi-language on, a demo mode, an upsell mode and two URLs. A listener on the emulator's
 * Message channel keeps the latest message text in a static field, where the demo test looks for
 * the URL the game asked the device to open. The two tests run in name order on one game: the
 * first picks a language from the startup menu, the second walks the main menu of the demo build
 * and leaves through the full-version item.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The front end where it hangs on JAD properties: the game started as a
 * copy of the JAD with the language and demo-build lines added gives it. The emulator reports the
 * URL a MIDlet asks the device to open as a message.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndPropertiesTest {
    static String message;

    @BeforeClass
    public static void startGame() throws Exception {
        setAppProperty("ms-multiLang", "1");
        setAppProperty("ms-demoMode", "2");
        setAppProperty("ms-demoURL", "http://demo.example/full");
        setAppProperty("ms-upSell", "2");
        setAppProperty("ms-upSellURL", "http://more.example/games");
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                message = text;
            }
        });
        GameDriver.start();
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    @Test
    public void a_multiLangOneOffersTheLanguagesOfMultiDat() throws Exception {
        // With ms-multiLang at 1 the first menu lists six entries, read from multi.dat, and the
        // German one is at index 3.
        waitFor("language menu", new GameDriver.Condition() {
            public boolean holds() {
                return GameCore.state == 10 && GameCore.currentMenu != null && GameCore.currentMenu.size() == 6;
            }
        });
        assertEquals("Deutsch", GameCore.currentMenu.items[3]);
        GameCore.currentMenu.selected = 3;
        press(FIRE);
        showing(GameCore.soundMenu);
        // The texts for the chosen language are loaded in place of the default table, and there
        // must still be at least 165 of them.
        assertTrue(GameCore.texts.length >= 165);
    }

    @Test
    public void b_demoBuildGreysTheSettingsAndOffersTheFullVersion() throws Exception {
        toMainMenu();
        // In the demo build the main menu's header is texts[16], and its first and fourth entries
        // are texts[138] and texts[139].
        assertEquals(GameCore.texts[16], GameCore.mainMenu.lines[0]);
        assertEquals(GameCore.texts[138], GameCore.mainMenu.items[0]);
        assertEquals(GameCore.texts[139], GameCore.mainMenu.items[3]);
        choose(GameCore.texts[10]);
        choose(GameCore.texts[27]);
        showing(GameCore.gameSettingsMenu);
        // Fire on the first game setting leaves the rounds to win unchanged here; in the full
        // build of FrontEndTest the same press steps it.
        int rounds = FightGame.getRoundsToWin();
        press(FIRE);
        assertEquals(rounds, FightGame.getRoundsToWin());
        press(BACK);
        press(BACK);
        showing(GameCore.mainMenu);
        choose(GameCore.texts[138]);
        assertEquals(GameCore.texts[137], GameCore.currentMenu.lines[0]);
        // The full-version screen opens with texts[117] selected, so fire takes it.
        assertEquals(GameCore.texts[117], GameCore.currentMenu.items[GameCore.currentMenu.selected]);
        GameCore.instance.keyPressed(FIRE);
        GameCore.instance.keyReleased(FIRE);
        // Both parts must be seen together: the message ends with the ms-demoURL value, and the
        // game loop has stopped.
        waitFor("the URL and the end", new GameDriver.Condition() {
            public boolean holds() {
                return message != null && message.endsWith("http://demo.example/full") && !GameCore.running;
            }
        });
    }
}
