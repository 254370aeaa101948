package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game modes, each started from the menus and run by the real game loop. Hits that
 * end a round are stood in for by marking a fighter down with no health (what the hit test does),
 * so each round ends at once; everything after that is the game's own round, stage and save logic.
 * Each test starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ModesTest {
    static FightGame game;
    /** The menu texts (during a fight GameCore holds the in-game set). */
    static String[] texts;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        atMainMenu();
        // One won round ends each match. The setting is static and carries over to later tests,
        // which is why f_ restores it.
        while (FightGame.getRoundsToWin() != 1) {
            FightGame.cycleRoundsToWin();
        }
        // With exactly one continue, a_ can spend it and then see the run end on the next loss.
        while (game.getContinues() != 1) {
            game.cycleContinues();
        }
    }

    /** Goes on to the main menu and keeps the texts and the game that the mode tests read. */
    static void atMainMenu() throws Exception {
        toMainMenu();
        texts = GameCore.texts;
        game = FightGame.getDefaultInstance();
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    /** Play, the mode's entry (through the confirm page over a save), character select, fight. */
    static void play(String entry) throws Exception {
        choose(texts[8]);
        // If a save exists, Play shows a confirm page first, and FIRE passes it.
        if (GameCore.currentMenu != GameCore.gameMenu) {
            press(FIRE);
        }
        showing(GameCore.gameMenu);
        fight(entry);
    }

    /** The game menu's entry, character select, fight. */
    static void fight(String entry) throws Exception {
        choose(entry);
        if (GameCore.currentMenu == GameCore.confirmMenu) {
            press(FIRE);
        }
        waitFor("character select", new Condition() {
            public boolean holds() {
                return GameCore.state == 101;
            }
        });
        press(FIRE);
        waitFor("fight", new Condition() {
            public boolean holds() {
                // fighters[1] is set only once the fight has been built.
                return GameCore.state == 100 && game.fighters != null && game.fighters[1] != null;
            }
        });
    }

    /** Holds a key for a few ticks, as a finger does, so the game's key history sees it. */
    static void hold(int key) throws Exception {
        GameCore.instance.keyPressed(key);
        // The ticks in between let the game see the key held down and then released.
        ticks();
        GameCore.instance.keyReleased(key);
        ticks();
    }

    static void knockOut(int side) {
        // Zero health plus the down flag is what the hit test leaves on a knocked-out fighter.
        game.fighters[side].currentHealth = 0;
        game.fighters[side].stateFlags |= 0x8000000;
    }

    static void waitStage(final int stage, final int round) throws Exception {
        waitFor("stage " + stage + " round " + round, new Condition() {
            public boolean holds() {
                return MatchState.stage == stage && MatchState.round == round && game.phase == 3;
            }
        }, 20000);
        ticks();
    }

    static void waitMenu() throws Exception {
        waitFor("main menu", new Condition() {
            public boolean holds() {
                return GameCore.state == 10 && GameCore.currentMenu != null && GameCore.currentMenu == GameCore.mainMenu;
            }
        }, 20000);
        ticks();
    }

    static void quit() throws Exception {
        press(BACK);
        choose(texts[7]);
        choose(texts[117]);
        waitMenu();
    }

    static void typeCheat(int[] code) throws Exception {
        press(BACK);
        assertSame(GameCore.pauseMenu, GameCore.currentMenu);
        for (int i = 0; i < code.length; i++) {
            press(code[i]);
        }
        // '#' ends the code. A cheat time within the last second shows the code was accepted.
        press('#');
        assertTrue(System.currentTimeMillis() - FightGame.getLastCheatTime() < 1000L);
        // This BACK closes the pause menu that the first BACK opened.
        press(BACK);
    }

    /** A private field of the game, read as the game holds it. */
    static Object field(String name) throws Exception {
        Field f = FightGame.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game);
    }

    static void ticks() throws Exception {
        final int frame = GameCore.frameCounter;
        waitFor("two ticks", new Condition() {
            public boolean holds() {
                return GameCore.frameCounter > frame + 1;
            }
        });
    }

    static int[] save() {
        return new RecordStorage().loadInts(false);
    }

    @Test
    public void a_arcadeWinsAdvanceTheStageLossesOfferContinues() throws Exception {
        play(texts[20]);
        assertEquals(1, FightGame.getMode());
        assertEquals(FightGame.getTimeLimit() * 30, MatchState.roundTime);
        assertEquals(((int[]) field("characterOrder"))[0], game.fighters[1].characterNumber);
        knockOut(1);
        waitStage(2, 1);
        assertEquals(((int[]) field("characterOrder"))[1], game.fighters[1].characterNumber);
        int[] saved = save();
        // Slot 0 holds the mode and slot 3 the stage; survival in c_ saves 2 and 2.
        assertEquals(1, saved[0]);
        assertEquals(2, saved[3]);
        // A lost match counts down a continue; a key takes it and replays the stage.
        knockOut(0);
        waitFor("continue", new Condition() {
            public boolean holds() {
                try {
                    // A timeout under 9500 ms shows the countdown has started. field() is wrapped
                    // because holds() cannot throw checked exceptions.
                    return game.phase == 1 && ((Long) field("timeoutMillis")).longValue() < 9500L;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, 20000);
        hold(FIRE);
        waitStage(2, 1);
        // Slot 7 falls to 0 once the only continue is spent.
        assertEquals(0, save()[7]);
        // The one continue is spent: the next loss ends the run and drops the save.
        knockOut(0);
        waitMenu();
        assertFalse(game.hasSavedData());
    }

    @Test
    public void b_arcadeClearAsksForANameAndListsItFirst() throws Exception {
        play(texts[20]);
        MatchState.stage = 8; // the last stage (tests a and g win stage after stage)
        knockOut(1);
        waitFor("name entry", new Condition() {
            public boolean holds() {
                return game.phase == 4;
            }
        }, 20000);
        // Single taps of 5, 2 and 6 give J, A and M, and LEFT_SOFT commits "JAM".
        press('5');
        press('2');
        press('6');
        press(LEFT_SOFT);
        waitMenu();
        choose(texts[9]);
        choose(texts[20]);
        choose(texts[34]);
        showing(GameCore.scoresMenu);
        assertTrue(GameCore.scoresMenu.items[0], GameCore.scoresMenu.items[0].startsWith("1. JAM "));
        assertTrue(GameCore.scoresMenu.items[1], GameCore.scoresMenu.items[1].indexOf(" 30'00''00 ") > 0);
        // Another difficulty has its own table; showing it the first time keeps the last name.
        press(BACK);
        choose(texts[35]);
        showing(GameCore.scoresMenu);
        assertTrue(GameCore.scoresMenu.items[0], GameCore.scoresMenu.items[0].indexOf(" 30'00''00 ") > 0);
        assertEquals("JAM", new RecordStorage().loadHighscoreName());
        press(BACK);
        press(BACK);
        press(BACK);
        showing(GameCore.mainMenu);
    }

    @Test
    public void c_survivalCarriesHealthAcrossStagesAndContinuesAndAShortRunDoesNotRank() throws Exception {
        play(texts[21]);
        assertEquals(2, FightGame.getMode());
        // The test sets 120 before the win. The next stage starts at 170 (120 + 50), but slot 6
        // saves the 120.
        game.fighters[0].currentHealth = 120;
        ticks();
        knockOut(1);
        waitStage(2, 1);
        assertEquals(170, game.fighters[0].currentHealth);
        int[] saved = save();
        assertEquals(2, saved[0]);
        assertEquals(2, saved[3]);
        assertEquals(120, saved[6]);
        // Continue after a restart of the run resumes there with the same health, whatever wins
        // a match played in between left behind.
        quit();
        // These leftover wins must not change the continued run.
        MatchState.opponentWins = 1;
        choose(texts[8]);
        // texts[19] is the Continue entry, which f_ shows sits first in the game menu.
        choose(texts[19]);
        waitStage(2, 1);
        assertEquals(2, FightGame.getMode());
        assertEquals(170, game.fighters[0].currentHealth);
        knockOut(0);
        waitMenu();
        assertFalse(game.hasSavedData());
    }

    @Test
    public void d_practiceNamesTheMoveAndRefillsTheDummy() throws Exception {
        play(texts[22]);
        assertEquals(3, FightGame.getMode());
        waitFor("fight", new Condition() {
            public boolean holds() {
                return game.phase == 0;
            }
        });
        assertEquals(2, game.inputMode);
        hold('7'); // P in the default layout C
        waitFor("the move just done named", new Condition() {
            public boolean holds() {
                int slot = StatusPanel.selectedSlots[0];
                int[] move = slot == -1 ? null : FightGame.getMoveSequence(game.fighters[0].characterNumber, slot);
                // The low 14 bits of the move's last entry have to match the player's current
                // animation.
                return move != null && (move[move.length - 1] & 0x3fff) == (game.fighters[0].currentAnimation & 0x3fff);
            }
        });
        // Anything below 200 has to refill to full.
        game.fighters[1].currentHealth = 150;
        waitFor("dummy refilled", new Condition() {
            public boolean holds() {
                return game.fighters[1].currentHealth == 200;
            }
        });
        quit();
    }

    @Test
    public void e_trainingStepsThroughTheSequencesAndTheSoftKeySkipsAndEnds() throws Exception {
        play(texts[23]);
        assertEquals(4, FightGame.getMode());
        final int count = ((int[][][]) field("moveSets"))[game.fighters[0].characterNumber].length;
        waitStep(0);
        // LEFT_SOFT skips the first sequence without doing it.
        hold(LEFT_SOFT);
        waitStep(1);
        // The second sequence of the first character is P alone: done, it pauses, then moves on.
        assertEquals(0x2000000, FightGame.getMoveSequence(game.fighters[0].characterNumber, 1)[0] & 0xe000000);
        hold('7'); // P in the default layout C
        // Right after the move, the training state is 1, the pause before the next step.
        assertEquals(1, FightGame.getTrainingState());
        waitStep(2);
        // Each remaining sequence is skipped. After the last one, the game returns to the main
        // menu.
        for (int i = 2; i < count; i++) {
            waitStep(i);
            hold(LEFT_SOFT);
        }
        waitMenu();
    }

    static void waitStep(final int step) throws Exception {
        waitFor("step " + step, new Condition() {
            public boolean holds() {
                return MatchState.round == step && game.phase == 0 && FightGame.getTrainingState() == 0;
            }
        });
    }

    @Test
    public void f_continueResumesTheSavedRound() throws Exception {
        // Cycling once from 1 makes a match need more than one won round, so one knock-out leads
        // to round 2.
        FightGame.cycleRoundsToWin();
        play(texts[20]);
        knockOut(1);
        waitStage(1, 2);
        final int[] saved = save();
        // Slot 10 holds the player's one won round.
        assertEquals(1, saved[10]);
        quit();
        assertTrue(game.hasSavedData());
        choose(texts[8]);
        showing(GameCore.gameMenu);
        assertEquals(texts[19], GameCore.gameMenu.items[0]);
        choose(texts[19]);
        waitFor("resumed", new Condition() {
            public boolean holds() {
                return GameCore.state == 100 && game.phase == 3 && MatchState.round == 2;
            }
        });
        assertEquals(1, FightGame.getMode());
        assertEquals(1, MatchState.playerWins);
        // The resumed score matches slot 5 of the save.
        assertEquals(saved[5], ((Integer) field("score")).intValue());
        quit();
        // A new game over the save asks first.
        choose(texts[8]);
        choose(texts[20]);
        showing(GameCore.confirmMenu);
        // BACK on the confirm page returns to the game menu and keeps the save.
        press(BACK);
        showing(GameCore.gameMenu);
        press(BACK);
        showing(GameCore.mainMenu);
        // Puts back one round per match for g_.
        while (FightGame.getRoundsToWin() != 1) {
            FightGame.cycleRoundsToWin();
        }
    }

    @Test
    public void g_cheatsMakeThePlayerInvincibleAndSkipTheStage() throws Exception {
        play(texts[20]);
        // Once the first code is typed, health lowered to 150 is back at 200 within two ticks.
        typeCheat(game.cheatCodeA);
        game.fighters[0].currentHealth = 150;
        ticks();
        assertEquals(200, game.fighters[0].currentHealth);
        typeCheat(game.cheatCodeB);
        waitStage(2, 1);
        quit();
    }
}
