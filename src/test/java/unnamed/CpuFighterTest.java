package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The CPU opponent's choices: CpuFighter.think() against a player, both set up as FightGame sets
 * up an arcade round (character, opponent link, health, FighterSetup, initRound and resetAi), with
 * the CPU on the right facing left as the steering leaves it after the intro.
 */
public class CpuFighterTest {
    /**
     * Key bits as think() sets them in remoteHeld and remotePressed. A throw shows as P and G
     * pressed on the same tick.
     */
    static final int P = 256, K = 512, G = 1024, DOWN = 8192, LEFT = 16384, RIGHT = 0x8000;
    PlayerFighter player;

    @Before
    public void setUp() {
        player = new PlayerFighter();
        player.setCharacter(0);
    }

    CpuFighter cpu(int level) {
        CpuFighter cpu = new CpuFighter(level);
        cpu.setCharacter(4);
        cpu.opponent = player;
        player.currentHealth = 200;
        cpu.currentHealth = 200;
        FighterSetup.apply(0, player);
        FighterSetup.apply(1, cpu);
        cpu.initRound();
        cpu.resetAi();
        // The CPU stands on the right facing left, so forward is LEFT. Clearing this flag turns it
        // to face right.
        cpu.stateFlags |= 0x40000;
        return cpu;
    }

    /** Runs the given ticks; counts[k] is the number of ticks whose new presses include all of keys[k]. */
    static int[] run(CpuFighter cpu, int ticks, int[] keys) {
        return run(cpu, ticks, keys, false);
    }

    /** The same, counting the ticks the keys are held when held is true. */
    static int[] run(CpuFighter cpu, int ticks, int[] keys, boolean held) {
        int[] counts = new int[keys.length];
        for (int t = 0; t < ticks; t++) {
            int before = cpu.remoteHeld;
            cpu.think();
            // Checked every tick: remotePressed holds exactly the bits that were up before this
            // think() and are held after it.
            assertEquals("pressed = newly held", cpu.remoteHeld & ~before, cpu.remotePressed);
            for (int k = 0; k < keys.length; k++) {
                // A key set counts only when all of its bits are present, so a lone P is not
                // counted as P | G.
                if (((held ? cpu.remoteHeld : cpu.remotePressed) & keys[k]) == keys[k]) {
                    counts[k]++;
                }
            }
        }
        return counts;
    }

    @Test
    public void closesInWhenOutOfReach() {
        CpuFighter cpu = cpu(0);
        // Out of reach the CPU only walks in, holding LEFT alone.
        cpu.distanceToOpponent = 0x28000;
        int[] counts = run(cpu, 200, new int[] { LEFT, RIGHT, P, K, G });
        assertTrue(counts[0] > 0);
        assertEquals(LEFT, cpu.remoteHeld);
        assertEquals(0, counts[1] + counts[2] + counts[3] + counts[4]);
        // Facing right, forward is right.
        cpu.stateFlags &= ~0x40000;
        // The round is begun again so that the next choices are made with the new facing.
        cpu.initRound();
        run(cpu, 20, new int[0]);
        assertEquals(RIGHT, cpu.remoteHeld);
    }

    @Test
    public void attacksAndThrowsInReach() {
        CpuFighter cpu = cpu(0);
        cpu.distanceToOpponent = 0x10000;
        int[] counts = run(cpu, 2000, new int[] { P, K, P | G, LEFT });
        assertTrue("punches", counts[0] > 0);
        assertTrue("kicks", counts[1] > 0);
        assertTrue("throws", counts[2] > 0);
        assertEquals("no step in when in reach", 0, counts[3]);
    }

    @Test
    public void guardsAnAttackHighOrLow() {
        CpuFighter cpu = cpu(0);
        cpu.distanceToOpponent = 0x10000;
        // 0x2000 marks the player as attacking. Adding 0x10 below makes the attack low, which the
        // CPU meets crouching.
        player.animationFlags = 0x2000;
        int[] counts = run(cpu, 1000, new int[] { G, P, K, DOWN });
        assertTrue(counts[0] > 0);
        assertEquals("no attack into an attack", 0, counts[1] + counts[2]);
        assertEquals("stands to guard a high attack", 0, counts[3]);
        player.animationFlags = 0x2000 | 0x10;
        counts = run(cpu, 1000, new int[] { G | DOWN });
        assertTrue("crouches to guard a low attack", counts[0] > 0);
    }

    @Test
    public void higherLevelReactsSoonerAndGuardsMore() {
        int[] reaction = new int[3];
        int[] guards = new int[3];
        for (int level = 0; level < 3; level++) {
            CpuFighter cpu = cpu(level);
            // Ticks from the opponent coming into reach to the CPU's next choice, over 50 walks.
            for (int walk = 0; walk < 50; walk++) {
                cpu.distanceToOpponent = 0x28000;
                run(cpu, 20, new int[0]);
                cpu.distanceToOpponent = 0x10000;
                // Counts ticks until the CPU holds anything but plain forward. The loop ends only
                // when it does.
                while (cpu.remoteHeld == LEFT) {
                    cpu.think();
                    reaction[level]++;
                }
            }
            player.animationFlags = 0x2000;
            // Guard ticks are counted while held, not on new presses, since one guard may be held
            // for many ticks.
            guards[level] = run(cpu, 3000, new int[] { G }, true)[0];
            player.animationFlags = 0;
        }
        // The order is strict, so each level must differ from the next on both counts.
        assertTrue(reaction[0] > reaction[1] && reaction[1] > reaction[2]);
        assertTrue(guards[0] < guards[1] && guards[1] < guards[2]);
    }
}
