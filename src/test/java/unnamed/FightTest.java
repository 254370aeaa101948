/*
 * Drives whole fights through the game loop. One practice fight is started before any test, and
 * the tests run in name order on that same fight, later on an arcade match, so each leaves the
 * fighters where the next one expects them. Time is counted in GameCore.frameCounter ticks, so
 * every hold and wait has a tick budget as well as a wall-clock allowance. The helpers read
 * FightGame's default instance: fighters[0] is the player and fighters[1] the opponent, and type()
 * takes the action type from currentAction. The conditions built by closerThan, fartherThan and
 * healthBelow are handed to hold or waitFor to end a step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameDriver.*;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fight, through the real game loop: fights started from the menus, keys held
 * on the keypad, and the fighters' state and the HUD read as FightGame leaves them each tick.
 * Practice (against the standing dummy) first, then Arcade against the CPU.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    /** The keys that punch and kick in layouts A, B and C. */
    private static final int[] PUNCH = {'1', '0', '7'};
    /**
     * Indexed by layout like PUNCH; '7' kicks in layout A but punches in layout C, so what a key
     * does depends on game().inputMode at the time.
     */
    private static final int[] KICK = {'7', '#', '9'};
    /**
     * The controls menu's selection for each layout; chooseLayout compares the selection with
     * these arrays by reference, not by content.
     */
    private static final int[][] TABLES = {ActionPlanner.slotTableA, ActionPlanner.slotTableB, ActionPlanner.slotTableC};

    /**
     * The asserted mode 3 and character number 2 are what the later tests count on, above all the
     * throw, which depends on this character.
     */
    @BeforeClass
    public static void startPractice() throws Exception {
        GameDriver.start();
        toMainMenu();
        choose(GameCore.texts[8]);
        press(FIRE);
        // The second character on the board throws with P+G.
        startFight(GameCore.texts[22], 1);
        assertEquals(3, FightGame.mode);
        assertEquals(2, me().characterNumber);
    }

    @AfterClass
    public static void pauseGame() {
        GameDriver.pause();
    }

    static FightGame game() {
        return FightGame.getDefaultInstance();
    }

    static GameState me() {
        return game().fighters[0];
    }

    static GameState foe() {
        return game().fighters[1];
    }

    /** GameCore.inGame: the pause menu is open over the fight. */
    static boolean paused() {
        // inGame is not public, so it is read by reflection as a static boolean; any failure
        // becomes an unchecked exception, so Condition.holds() can call this without declaring a
        // checked exception.
        try {
            Field field = GameCore.class.getDeclaredField("inGame");
            field.setAccessible(true);
            return field.getBoolean(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int type(GameState f) {
        // Bits 16 to 23 of currentAction; for example 0x00250000 gives 0x25, the type the run
        // check in the first test waits for.
        return (f.currentAction >> 16) & 0xff;
    }

    /** From the game menu: picks the mode, moves the cursor right on the board, and waits for the fight. */
    static void startFight(String mode, int right) throws Exception {
        showing(GameCore.gameMenu);
        choose(mode);
        waitFor("character select", new Condition() {
            public boolean holds() {
                return GameCore.state == 101;
            }
        });
        // right is the number of cursor steps on the board; 0 keeps the character the cursor
        // starts on.
        for (int i = 0; i < right; i++) {
            press(RIGHT);
        }
        press(FIRE);
        fighting();
    }

    static void fighting() throws Exception {
        waitFor("fight", new Condition() {
            public boolean holds() {
                // fighters is checked before the caller goes on, so the me() and foe() reads that
                // follow never meet a null array.
                return GameCore.state == 100 && !paused() && game().fighters != null && game().phase == 0;
            }
        }, 20000);
    }

    /** Holds the key until the condition holds (at most the given ticks); false if it never did. */
    static boolean hold(int key, final Condition until, int ticks) throws Exception {
        // The deadline is in game ticks counted from now, so a slow host stretches the wall time
        // but not the number of ticks the key is held.
        final int end = GameCore.frameCounter + ticks;
        // A one-element array lets the anonymous Condition record its last result; the wait ends
        // on success or on the deadline, and only this recorded result tells the two apart.
        final boolean[] held = new boolean[1];
        GameCore.instance.keyPressed(key);
        waitFor(ticks + " ticks", new Condition() {
            public boolean holds() {
                held[0] = until.holds();
                return held[0] || GameCore.frameCounter >= end;
            }
        }, ticks * 200);
        // Released whether or not the condition held, so no key stays down into the next step.
        GameCore.instance.keyReleased(key);
        return held[0];
    }

    /** Presses the key for one tick and leaves it up for one. */
    static void tap(int key) throws Exception {
        // One tick down and one up gives the game a fresh press; a tap of RIGHT right before
        // holding RIGHT is what the first test expects to turn into a run.
        GameCore.instance.keyPressed(key);
        ticks(1);
        GameCore.instance.keyReleased(key);
        ticks(1);
    }

    static void ticks(int n) throws Exception {
        // Like hold's deadline, counted in ticks from now, with 200 of wall-clock allowance per
        // tick.
        final int end = GameCore.frameCounter + n;
        waitFor(n + " ticks", new Condition() {
            public boolean holds() {
                return GameCore.frameCounter >= end;
            }
        }, n * 200);
    }

    static Condition closerThan(final int distance) {
        return new Condition() {
            public boolean holds() {
                return me().distanceToOpponent < distance;
            }
        };
    }

    static Condition fartherThan(final int distance) {
        return new Condition() {
            public boolean holds() {
                return me().distanceToOpponent > distance;
            }
        };
    }

    /** Waits until the fighter stands free (stand record, nothing pending). */
    static void standing(final GameState f) throws Exception {
        waitFor("standing", new Condition() {
            public boolean holds() {
                // Both parts must hold. A fighter lying down has 0x8000 set, as the lying and down
                // waits below show, so it does not count as standing until it is up again.
                return f.currentAnimation == f.currentRow[1] && (f.animationFlags & 0x8001) == 0;
            }
        });
    }

    /** The right soft key opens the pause menu over the fight. */
    static void openPauseMenu() throws Exception {
        press(BACK);
        waitFor("pause menu", new Condition() {
            public boolean holds() {
                return paused() && GameCore.currentMenu == GameCore.pauseMenu;
            }
        });
    }

    /** Options > Controls in the pause menu, as a player picks a layout, then back to the fight. */
    static void chooseLayout(int layout) throws Exception {
        openPauseMenu();
        choose(GameCore.texts[14]);
        choose(GameCore.texts[61]);
        assertTrue(GameCore.currentMenu == GameCore.controlsMenu);
        // Steps right until the selection is the very array for the layout, because TABLES holds
        // the slot tables themselves.
        while (GameCore.controlsMenu.selection != TABLES[layout]) {
            press(RIGHT);
        }
        press(FIRE);
        // Layouts are numbered 0, 1 and 2 as in TABLES, PUNCH and KICK, and fire sets inputMode to
        // that number.
        assertEquals(layout, game().inputMode);
        // BACK until the pause menu is gone, however deep the controls menu left it, and then the
        // fight must be running again before any key is sent.
        while (paused()) {
            press(BACK);
        }
        fighting();
    }

    @Test
    public void a_theFighterWalksRunsCrouchesJumpsAndGuardsAndEachLayoutMapsItsButtons() throws Exception {
        // The practice fight starts in layout 2 (C). The layout loop below also ends on 2, so the
        // later tests punch with '7' and kick with '9'.
        assertEquals(2, game().inputMode);
        standing(me());
        final int start = me().distanceToOpponent;
        // Walking in must close 0x8000 of the starting gap within 40 ticks; walking back must go
        // past the starting gap within 60.
        assertTrue("walks in", hold(RIGHT, closerThan(start - 0x8000), 40));
        assertTrue("walks back", hold(LEFT, fartherThan(start), 60));
        standing(me());
        tap(RIGHT);
        assertTrue("runs", hold(RIGHT, new Condition() {
            public boolean holds() {
                return type(me()) == 0x25;
            }
        }, 10));
        // Crouching is recognised by animation flag 0x10 together with action type 7.
        assertTrue("crouches", hold(DOWN, new Condition() {
            public boolean holds() {
                return (me().animationFlags & 0x10) != 0 && type(me()) == 7;
            }
        }, 20));
        standing(me());
        assertTrue("jumps", hold(UP, new Condition() {
            public boolean holds() {
                return (me().stateFlags & 0x20000000) != 0;
            }
        }, 20));
        standing(me());
        // In this layout fire guards, which shows as animation flag 0x4000 together with action
        // type 10.
        assertTrue("guards", hold(FIRE, new Condition() {
            public boolean holds() {
                return (me().animationFlags & 0x4000) != 0 && type(me()) == 10;
            }
        }, 20));
        for (int layout = 0; layout < 3; layout++) {
            chooseLayout(layout);
            standing(me());
            // The punch and kick animations are the records at currentRow[4] and currentRow[12],
            // whatever key the layout uses.
            assertTrue("punches", hold(PUNCH[layout], new Condition() {
                public boolean holds() {
                    return me().currentAnimation == me().currentRow[4];
                }
            }, 10));
            standing(me());
            assertTrue("kicks", hold(KICK[layout], new Condition() {
                public boolean holds() {
                    return me().currentAnimation == me().currentRow[12];
                }
            }, 10));
        }
        standing(me());
        // Backs off to within 0x4000 of the starting gap, so the next test walks in from about the
        // same distance.
        assertTrue("back to the start", hold(LEFT, fartherThan(start - 0x4000), 60));
    }

    static Condition healthBelow(final GameState f, final int health) {
        return new Condition() {
            public boolean holds() {
                return f.currentHealth < health;
            }
        };
    }

    @Test
    public void b_aPunchInReachHitsGuardedItIsStoppedOutOfReachItMisses() throws Exception {
        // At under 0x13000 a punch reaches, as the hit below shows; the throw in the next test
        // needs under 0xe000.
        assertTrue(hold(RIGHT, closerThan(0x13000), 100));
        standing(me());
        tap('7');
        waitFor("the hit", healthBelow(foe(), 200));
        // A landed punch takes exactly 10 here: 200 falls to 190.
        assertEquals(190, foe().currentHealth);
        // The HUD is checked apart from health: the opponent's bar level has to drop below the
        // player's, whose health is still 200.
        waitFor("the bar", new Condition() {
            public boolean holds() {
                return StatusPanel.barLevels[1] < StatusPanel.barLevels[0];
            }
        });
        waitFor("the recoil", new Condition() {
            public boolean holds() {
                return type(foe()) == 0x0e;
            }
        });
        standing(foe());
        // the practice dummy's health fills up again
        waitFor("refill", new Condition() {
            public boolean holds() {
                return foe().currentHealth == 200;
            }
        });

        // With guardFlag set the dummy guards; the punch is only sent once guard bit 0x4000 shows,
        // so it meets the guard. The recoil type 0x0e still follows, but health stays at 200.
        FightGame.guardFlag = true;
        waitFor("guard", new Condition() {
            public boolean holds() {
                return (foe().animationFlags & 0x4000) != 0;
            }
        });
        tap('7');
        waitFor("pushed back", new Condition() {
            public boolean holds() {
                return type(foe()) == 0x0e;
            }
        });
        standing(me());
        assertEquals(200, foe().currentHealth);
        FightGame.guardFlag = false;
        standing(foe());

        // Past 0x1c000 the punch animation still plays, but health stays at 200, so it missed.
        assertTrue(hold(LEFT, fartherThan(0x1c000), 100));
        standing(me());
        tap('7');
        waitFor("the punch", new Condition() {
            public boolean holds() {
                return me().currentAnimation == me().currentRow[4];
            }
        });
        standing(me());
        assertEquals(200, foe().currentHealth);
    }

    @Test
    public void c_aThrowAtCloseRangeThrowsAndDealsItsDamage() throws Exception {
        assertTrue(hold(RIGHT, closerThan(0xe000), 100));
        // walking on, the fighter stops short of the opponent instead of walking through
        assertTrue(!hold(RIGHT, closerThan(36000), 20));
        standing(me());
        // For this character '*' throws: the thrower takes action type 0x0f and the thrown fighter
        // 0x10.
        tap('*');
        waitFor("thrown", new Condition() {
            public boolean holds() {
                return type(me()) == 0x0f && type(foe()) == 0x10;
            }
        });
        waitFor("lying", new Condition() {
            public boolean holds() {
                return (foe().animationFlags & 0x8000) != 0;
            }
        });
        waitFor("the damage", healthBelow(foe(), 200));
        // The throw deals 40: 200 falls to 160.
        assertEquals(200 - 40, foe().currentHealth);
        standing(me());
        standing(foe());
    }

    @Test
    public void d_aSweepKnocksDownAndTheFighterGetsUp() throws Exception {
        assertTrue(hold(RIGHT, closerThan(0x13000), 100));
        standing(me());
        // DOWN is held for 8 ticks so the fighter is crouching before the kick key '9' is tapped;
        // crouch and kick together make the sweep. It takes 15 health (200 to 185), knocks down
        // with type 0x0d, and getting up plays currentRow[55].
        GameCore.instance.keyPressed(DOWN);
        ticks(8);
        tap('9');
        GameCore.instance.keyReleased(DOWN);
        waitFor("knocked down", new Condition() {
            public boolean holds() {
                return type(foe()) == 0x0d;
            }
        });
        assertEquals(185, foe().currentHealth);
        waitFor("down", new Condition() {
            public boolean holds() {
                return type(foe()) == 0x18 && (foe().animationFlags & 0x8000) != 0;
            }
        });
        waitFor("getting up", new Condition() {
            public boolean holds() {
                return foe().currentAnimation == foe().currentRow[55];
            }
        });
        standing(foe());
    }

    /** Waits for the end of the round and the start of the next one (phase 3 or 0 again). */
    static void nextRound(final int round) throws Exception {
        waitFor("round " + round, new Condition() {
            public boolean holds() {
                // Phases 5 and 2 are skipped, so this returns only once the round number has
                // changed and the next round has moved past them.
                return MatchState.round == round && game().phase != 5 && game().phase != 2;
            }
        }, 20000);
    }

    @Test
    public void e_atHealthZeroTheLoserFallsTheWinnerPosesAndTheRoundEnds() throws Exception {
        // Leaves practice through the pause menu and starts Arcade (texts[20]) with the cursor
        // unmoved; the assertions expect mode 1 and round 1.
        openPauseMenu();
        choose(GameCore.texts[7]);
        choose(GameCore.texts[117]);
        showing(GameCore.mainMenu);
        choose(GameCore.texts[8]);
        startFight(GameCore.texts[20], 0);
        assertEquals(1, FightGame.mode);
        assertEquals(1, MatchState.round);
        // The CPU's last few points. It guards, throws and sweeps at random, so the punches go on
        // until one lands, with the player's health and the clock kept up until then.
        foe().currentHealth = 8;
        while (foe().currentHealth > 0) {
            // Health and the clock are put back each pass, so only the CPU's health running out
            // can end the round while the punches go on missing or being guarded.
            me().currentHealth = 200;
            MatchState.roundTime = 900;
            hold(RIGHT, closerThan(0x13000), 30);
            ticks(4);
            tap('7');
            ticks(8);
        }
        waitFor("the loser falls", new Condition() {
            public boolean holds() {
                return (foe().animationFlags & 0x8000) != 0;
            }
        });
        waitFor("the win pose", new Condition() {
            public boolean holds() {
                // The win pose is the record at currentRow[119].
                return me().currentAnimation == me().currentRow[119];
            }
        });
        nextRound(2);
        assertEquals(1, MatchState.playerWins);
        assertEquals(0, MatchState.opponentWins);
        // The second round starts both fighters at full health again.
        assertEquals(200, foe().currentHealth);
    }

    @Test
    public void f_aRoundOutOfTimeEndsByHealthAndADrawEndsToo() throws Exception {
        fighting();
        // The clock runs out at 150 against the player's 200. The match reaches stage 2, and the
        // next round 1 has no player wins, so a new match has begun.
        foe().currentHealth = 150;
        MatchState.roundTime = 10;
        waitFor("the end of the match", new Condition() {
            public boolean holds() {
                return MatchState.stage == 2;
            }
        }, 20000);
        nextRound(1);
        assertEquals(0, MatchState.playerWins);
        fighting();
        assertEquals(200, me().currentHealth);
        assertEquals(200, foe().currentHealth);
        // Both at 200 when time runs out: phase 5 comes, the round number moves on to 2, and
        // neither side's win count goes up.
        MatchState.roundTime = 10;
        waitFor("the result", new Condition() {
            public boolean holds() {
                return game().phase == 5;
            }
        });
        nextRound(2);
        assertEquals(0, MatchState.playerWins);
        assertEquals(0, MatchState.opponentWins);
        assertEquals(2, MatchState.stage);
    }
}
