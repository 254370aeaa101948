package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Two fighters joined as FightGame.updateFrame joins them (both stepActor, both stepAlternate, then
 * Physics.step), driven by the action words ActionPlanner sends.
 */
public class PhysicsTest {

    private GameState one;
    private GameState two;
    private ActorSteering steering;

    @Before
    public void setUp() {
        one = new GameState();
        two = new GameState();
        one.setIndex(0);
        two.setIndex(1);
        FighterSetup.apply(0, one);
        FighterSetup.apply(1, two);
        one.sliceAB = 200;
        two.sliceAB = 200;
        ActorSteering.actorOne = one;
        ActorSteering.actorTwo = two;
        MatchState.gravity = 714;
        MatchState.friction = 655360;
        MatchState.slideFriction = 32768;
        MatchState.dashSpeed = 327680;
        MatchState.dashSlide = 65536;
        MatchState.dashDrag = 32768;
        MatchState.recoilSpeed = 65536;
        MatchState.recoilSlide = 65536;
        MatchState.recoilDrag = 65536;
        MatchState.roundTime = 99 * 30;
        steering = new ActorSteering();
    }

    /** Puts the fighters `distance` apart, facing each other, standing. */
    private void standApart(int distance) {
        one.sliceAV = -distance / 2;
        two.sliceAV = distance / 2;
        for (int i = 0; i < 5; i++) {
            tick(0x10000, 0x10000);
        }
    }

    private void tick(int actionOne, int actionTwo) {
        if (actionOne != 0) {
            one.nextAction = actionOne;
        }
        if (actionTwo != 0) {
            two.nextAction = actionTwo;
        }
        steering.stepActor(0);
        steering.stepActor(1);
        steering.stepAlternate(0);
        steering.stepAlternate(1);
        Physics.step();
    }

    private void run(int ticks, int actionTwo) {
        for (int i = 0; i < ticks; i++) {
            tick(0, actionTwo);
        }
    }

    @Test
    public void walkingForwardClosesInAndStopsShortOfTheOpponent() {
        standApart(163840);
        for (int i = 0; i < 150; i++) {
            tick(0x20000, 0x10000);
        }
        assertTrue(one.sliceAy < 65536);
        assertTrue(one.sliceAy >= 36000);
    }

    @Test
    public void aPunchInReachLowersHealthAndTheOpponentRecoils() {
        standApart(91750);
        tick(one.currentRow[4], 0x10000);
        boolean recoiled = false;
        for (int i = 0; i < 30; i++) {
            tick(0, 0x10000);
            recoiled |= (two.sliceAs & 0xff0000) == 0xe0000;
        }
        assertEquals(190, two.sliceAB);
        assertTrue(recoiled);
        assertEquals(200, one.sliceAB);
    }

    @Test
    public void aPunchOutOfReachMisses() {
        standApart(163840);
        tick(one.currentRow[4], 0x10000);
        run(30, 0x10000);
        assertEquals(200, two.sliceAB);
    }

    @Test
    public void aGuardFacingThePunchTakesNoDamage() {
        standApart(91750);
        run(6, 0xa0000);
        tick(one.currentRow[4], 0xa0000);
        boolean pushed = false;
        for (int i = 0; i < 30; i++) {
            tick(0, 0xa0000);
            pushed |= (two.sliceAs & 0xff0000) == 0xe0000;
        }
        assertEquals(200, two.sliceAB);
        assertTrue(pushed);
    }

    @Test
    public void aHighPunchPassesOverACrouchingOpponentAndAKickDoesNot() {
        standApart(91750);
        run(10, 0x70000);
        tick(one.currentRow[4], 0x70000);
        run(40, 0x70000);
        assertEquals(200, two.sliceAB);
        tick(one.currentRow[12], 0x70000);
        run(40, 0x70000);
        assertEquals(182, two.sliceAB);
    }

    @Test
    public void aThrowAtCloseRangeThrowsAndDealsItsDamage() {
        standApart(91750);
        tick(0xf0000 + one.currentRow[127], 0);
        boolean lying = false;
        for (int i = 0; i < 60; i++) {
            tick(0, 0);
            lying |= (two.sliceAf & 0x8000) != 0;
        }
        assertEquals(160, two.sliceAB);
        assertTrue(lying);
        assertEquals(0x180000, two.sliceAs & 0xff0000);
    }

    @Test
    public void aSweepKnocksDownAndTheFighterGetsUp() {
        standApart(91750);
        run(8, 0);
        one.nextAction = 0x70000;
        run(8, 0);
        tick(one.currentRow[29], 0);
        boolean down = false;
        for (int i = 0; i < 40; i++) {
            tick(0, 0);
            down |= two.sliceAh == two.currentRow[54] && (two.sliceAf & 0x8000) != 0;
        }
        assertTrue(down);
        assertEquals(185, two.sliceAB);
        for (int i = 0; i < 150; i++) {
            tick(0, 0);
        }
        assertEquals(0, two.sliceAf & 0x8000);
        assertEquals(0, two.sliceAs & 0xff0000);
    }

    @Test
    public void atHealthZeroTheLoserFallsAndStaysDown() {
        two.sliceAB = 8;
        standApart(91750);
        tick(one.currentRow[4], 0);
        run(200, 0);
        assertEquals(0, two.sliceAB);
        assertTrue((two.sliceAt & 0x8000000) != 0);
        assertEquals(two.currentRow[54], two.sliceAh);
        assertTrue((two.sliceAf & 0x8000) != 0);
    }

    @Test
    public void noDamageOnceTheRoundTimeIsOut() {
        MatchState.roundTime = 0;
        standApart(91750);
        tick(one.currentRow[4], 0x10000);
        run(30, 0x10000);
        assertEquals(200, two.sliceAB);
    }
}
