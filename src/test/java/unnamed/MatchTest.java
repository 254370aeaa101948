package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The match through the real game loop: the character-select board, a round from
 * intro to match result, the CPU opponent, the in-fight menu and the attract demo. The arcade
 * match of a_ runs on at the hard CPU level through b_ to d_.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    static FightGame game;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        toMainMenu();
        game = FightGame.getDefaultInstance();
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    /**
     * Waits up to 20 s, since a phase can last longer than the 10 s default.
     */
    static void phase(final int phase) throws Exception {
        waitFor("phase " + phase, new Condition() {
            public boolean holds() {
                return GameCore.state == 100 && game.phase == phase;
            }
        }, 20000);
        assertNull(paintError);
    }

    /** The in-fight menu and its pages (state 100 or 10) are drawn over the paused fight. */
    static void over(final OptionMenu menu) throws Exception {
        waitFor("menu " + menu.lines[0] + " over the fight", new Condition() {
            public boolean holds() {
                // 100 % 90 and 10 % 90 are both 10, so this matches a menu shown in either state.
                // A non-null fighter ties it to a running fight.
                return GameCore.state % 90 == 10 && GameCore.currentMenu == menu && game.fighters[0] != null;
            }
        });
        assertNull(paintError);
    }

    @Test
    public void a_playModeAndBoardLeadToTheFight() throws Exception {
        choose(GameCore.texts[10]);
        choose(GameCore.texts[27]);
        showing(GameCore.gameSettingsMenu);
        // The third game setting is the CPU difficulty; the hard CPU (2) fights the rest of the match.
        for (int i = 0; i < 3 && game.lastDifficulty != 2; i++) {
            GameCore.currentMenu.selected = 2;
            press(FIRE);
        }
        assertEquals(2, game.lastDifficulty);
        press(BACK);
        press(BACK);
        showing(GameCore.mainMenu);
        choose(GameCore.texts[8]);
        // FIRE passes the page that Play shows before the game menu.
        press(FIRE);
        showing(GameCore.gameMenu);
        choose(GameCore.texts[20]);
        waitState(101);
        assertEquals(0, game.characterIndex);
        press(RIGHT);
        assertEquals(GameCore.cursorToCharacter[1], game.characterIndex);
        press(DOWN);
        assertEquals(GameCore.cursorToCharacter[5], game.characterIndex);
        // From cursor 5, four LEFT presses must end on cursor 1 again.
        press(LEFT);
        press(LEFT);
        press(LEFT);
        press(LEFT);
        assertEquals(GameCore.cursorToCharacter[1], game.characterIndex);
        assertNull(paintError);
        press(FIRE);
        phase(3);
        assertEquals(1, FightGame.getMode());
        assertEquals(GameCore.cursorToCharacter[1], game.fighters[0].characterNumber);
        assertTrue(game.fighters[0] instanceof PlayerFighter);
        // Stage 1's opponent is Jacky (character 4).
        assertEquals(4, game.fighters[1].characterNumber);
        assertEquals(2, game.fighters[1].aiLevel);
        assertEquals(1, MatchState.round);
    }

    @Test
    public void b_roundGoesFromIntroThroughTimeOverAndKoToTheMatchResult() throws Exception {
        // The HUD: full bars, two empty round marks a side, the timer at the time limit.
        assertEquals(68, StatusPanel.barLevels[0]);
        assertEquals(68, StatusPanel.barLevels[1]);
        assertEquals(2, StatusPanel.maxPips);
        phase(0);
        assertEquals(FightGame.getTimeLimit() / 10, StatusPanel.shownDigits[0]);
        // The distance has to shrink by more than 0x8000 from its value at the start, which shows
        // the loop is moving the fighters.
        final int start = game.fighters[1].distanceToOpponent;
        waitFor("fighters closing in", new Condition() {
            public boolean holds() {
                return game.fighters[1].distanceToOpponent < start - 0x8000;
            }
        });
        // Time over with the CPU ahead on health: its bar stays, the player's falls to the rest.
        game.fighters[0].currentHealth = 100;
        MatchState.roundTime = 1;
        phase(5);
        assertEquals(1, MatchState.opponentWins);
        phase(2);
        assertEquals(1, StatusPanel.pipCounts[1]);
        // 100 of 200 health is half, so the player's bar shows 34 of its 68.
        assertEquals(34, StatusPanel.barLevels[0]);
        assertEquals(68, StatusPanel.barLevels[1]);
        phase(3);
        assertEquals(2, MatchState.round);
        assertEquals(200, game.fighters[0].currentHealth);
        // A knock-out by the CPU's next hit decides the match.
        phase(0);
        // With 1 health left, any hit knocks the player out.
        game.fighters[0].currentHealth = 1;
        waitFor("knock-out", new Condition() {
            public boolean holds() {
                // This is the same flag that knockOut in ModesTest sets to mark a fighter down.
                return (game.fighters[0].stateFlags & 0x8000000) != 0;
            }
        }, 20000);
        phase(5);
        assertEquals(2, MatchState.opponentWins);
        // The lost match offers a continue; a key takes it and the stage starts again.
        phase(1);
        press(FIRE);
        phase(3);
        assertEquals(1, MatchState.round);
        assertEquals(0, MatchState.opponentWins);
    }

    @Test
    public void c_cpuOpponentAttacksGuardsAndThrows() throws Exception {
        phase(0);
        final CpuFighter cpu = (CpuFighter) game.fighters[1];
        final GameState player = game.fighters[0];
        final int[] throwRows = { 107, 127, 129, 130 };
        final boolean[] seen = new boolean[3];
        // The player punches (key 7 is P in layout 2) now and then; the CPU must guard such an
        // attack, and attack and throw on its own.
        waitFor("CPU attack, guard and throw", new Condition() {
            int polls;
            public boolean holds() {
                // Any drop below 200 means the CPU landed a hit. Both health values and the clock
                // are reset on every poll, so the round never ends while the test waits.
                seen[0] |= player.currentHealth < 200;
                player.currentHealth = 200;
                cpu.currentHealth = 200;
                MatchState.roundTime = 900;
                // At 20 ms per poll, the player presses every 40 polls (about 800 ms) and releases
                // 5 polls later (about 100 ms).
                if (++polls % 40 == 0) {
                    GameCore.instance.keyPressed('7');
                } else if (polls % 40 == 5) {
                    GameCore.instance.keyReleased('7');
                }
                // The player's attack and the CPU's guard input have to show up in the same poll.
                seen[1] |= (player.animationFlags & 0x2000) != 0 && (cpu.remoteHeld & 1024) != 0;
                for (int i = 0; i < throwRows.length; i++) {
                    // Animation 0 is excluded, so an empty animation cannot match a row entry
                    // whose low 14 bits are zero.
                    seen[2] |= cpu.currentAnimation != 0 && (cpu.currentAnimation & 0x3fff) == cpu.currentRow[throwRows[i]];
                }
                return seen[0] && seen[1] && seen[2];
            }
        }, 60000);
    }

    @Test
    public void d_rightSoftKeyOpensTheInFightMenu() throws Exception {
        phase(0);
        // Kept so the test can check that the fight's texts come back after the menus swap them
        // out.
        String round = GameCore.textAt(10);
        press(BACK);
        over(GameCore.pauseMenu);
        assertEquals(4, GameCore.pauseMenu.size());
        final int frozen = MatchState.roundTime;
        choose(GameCore.texts[11]);
        over(GameCore.helpMenu);
        press(BACK);
        over(GameCore.pauseMenu);
        choose(GameCore.texts[14]);
        over(GameCore.optionsMenu);
        press(BACK);
        over(GameCore.pauseMenu);
        assertEquals(frozen, MatchState.roundTime);
        choose(GameCore.texts[19]);
        waitFor("fight resumed", new Condition() {
            public boolean holds() {
                return GameCore.state == 100 && MatchState.roundTime < frozen;
            }
        });
        assertEquals("the fight's texts are back", round, GameCore.textAt(10));
        press(BACK);
        over(GameCore.pauseMenu);
        choose(GameCore.texts[7]);
        over(GameCore.quitMenu);
        // texts[117] confirms quitting, which clears the fighters.
        choose(GameCore.texts[117]);
        showing(GameCore.mainMenu);
        assertNull(game.fighters[0]);
    }

    @Test
    public void e_idleMenuStartsTheAttractDemoAndAKeyEndsIt() throws Exception {
        long idle = System.currentTimeMillis();
        waitFor("attract demo", new Condition() {
            public boolean holds() {
                return GameCore.state == 100 && FightGame.getMode() == 0;
            }
        }, 12000);
        // 8 s after the last key, pressed at the end of d_ (leaving the fight takes a moment).
        assertTrue(System.currentTimeMillis() - idle > 5000);
        assertTrue(game.fighters[0] instanceof CpuFighter);
        assertTrue(game.fighters[1] instanceof CpuFighter);
        assertEquals(2, game.fighters[0].aiLevel);
        phase(0);
        final int start = game.fighters[1].distanceToOpponent;
        waitFor("fighters closing in", new Condition() {
            public boolean holds() {
                return game.fighters[1].distanceToOpponent < start - 0x8000;
            }
        });
        // The demo ends on a key held down over a tick (keyState), as a finger does.
        final int frame = GameCore.frameCounter;
        GameCore.instance.keyPressed(FIRE);
        waitFor("a tick", new Condition() {
            public boolean holds() {
                return GameCore.frameCounter > frame + 1;
            }
        });
        GameCore.instance.keyReleased(FIRE);
        waitFor("main menu", new Condition() {
            public boolean holds() {
                return GameCore.state == 10 && GameCore.currentMenu != null && GameCore.currentMenu == GameCore.mainMenu;
            }
        });
        assertNull(game.fighters[0]);
    }
}
