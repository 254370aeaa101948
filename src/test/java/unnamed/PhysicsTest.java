package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The hit test's height and time rules, with two fighters joined as FightGame.updateFrame joins
 * them (both stepActor, both stepMotion, then Physics.step), driven by the action words
 * ActionPlanner sends. Hits, misses, guards, throws, knock-downs and KOs are tested through the
 * game in FightTest.
 */
public class PhysicsTest {

    private GameState one;
    private GameState two;
    private ActorSteering steering;

    @Before
    public void setUp() {
        one = new GameState();
        two = new GameState();
        one.setCharacter(0);
        two.setCharacter(1);
        FighterSetup.apply(0, one);
        FighterSetup.apply(1, two);
        one.currentHealth = 200;
        two.currentHealth = 200;
        // Static fields, shared by every test; setUp overwrites them so no test steps another
        // test's fighters.
        ActorSteering.actorOne = one;
        ActorSteering.actorTwo = two;
        // the physics constants as a fight sets them, through the planner's own initialisation
        HeadlessDevice.start();
        FightGame.getDefaultInstance().fighters = new GameState[] {one, two};
        new ActionPlanner().initialize();
        // 99 * 30 = 2970, a nonzero value; noDamageOnceTheRoundTimeIsOut sets 0 after this to
        // withhold damage.
        MatchState.roundTime = 99 * 30;
        steering = new ActorSteering();
    }

    /** Puts the fighters `distance` apart, facing each other, standing. */
    private void standApart(int distance) {
        // Integer division, so 91750 gives -45875 and 45875, and an odd distance ends one unit
        // short.
        one.positionX = -distance / 2;
        two.positionX = distance / 2;
        for (int i = 0; i < 5; i++) {
            tick(0x10000, 0x10000);
        }
    }

    private void tick(int actionOne, int actionTwo) {
        // An action word of 0 leaves nextAction as it was, so 0 can never be sent.
        if (actionOne != 0) {
            one.nextAction = actionOne;
        }
        if (actionTwo != 0) {
            two.nextAction = actionTwo;
        }
        steering.stepActor(0);
        steering.stepActor(1);
        steering.stepMotion(0);
        steering.stepMotion(1);
        Physics.step();
    }

    private void run(int ticks, int actionTwo) {
        for (int i = 0; i < ticks; i++) {
            tick(0, actionTwo);
        }
    }

    @Test
    public void aHighPunchPassesOverACrouchingOpponentAndAKickDoesNot() {
        standApart(91750);
        run(10, 0x70000);
        // The row is read after the ten ticks, so the index refers to the row current at that
        // moment.
        tick(one.currentRow[4], 0x70000);
        run(40, 0x70000);
        assertEquals(200, two.currentHealth);
        tick(one.currentRow[12], 0x70000);
        run(40, 0x70000);
        // Only the second attack landed: 200 - 182 = 18 health.
        assertEquals(182, two.currentHealth);
    }

    @Test
    public void aStandingGuardLetsALowPunchThroughAndACrouchingGuardStopsIt() {
        standApart(45000);
        assertTrue(lowPunchAgainst(0xa0000));
        // Health carries over between calls: 200 - 8 = 192, and the second call must leave it
        // there.
        assertEquals(192, two.currentHealth);
        assertTrue(lowPunchAgainst(0xb0000));
        assertEquals(192, two.currentHealth);
    }

    /** A crouching low punch against the given stance; true if the opponent was pushed back. */
    private boolean lowPunchAgainst(int stance) {
        run(8, stance);
        one.nextAction = 0x70000;
        run(8, stance);
        tick(one.currentRow[27], stance);
        boolean pushed = false;
        for (int i = 0; i < 40; i++) {
            tick(0, stance);
            // Keeps bits 16 to 23 of the current action; 0xe0000 there counts as pushed back.
            pushed |= (two.currentAction & 0xff0000) == 0xe0000;
        }
        return pushed;
    }

    @Test
    public void noDamageOnceTheRoundTimeIsOut() {
        // Set before standApart, so even the settling ticks run at zero round time.
        MatchState.roundTime = 0;
        standApart(91750);
        tick(one.currentRow[4], 0x10000);
        boolean struck = false;
        for (int i = 0; i < 30; i++) {
            tick(0, 0x10000);
            struck |= (two.currentAction & 0xff0000) == 0xe0000;
        }
        // The hit must register, or an unchanged health would prove nothing.
        assertTrue(struck);
        assertEquals(200, two.currentHealth);
    }
}
