package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point rules the fighters rest on: 65536 = 1.0, and 65536 = one turn. */
public class FixedMathTest {

    @Test
    public void sineAndCosineAreExactAtTheQuarterTurns() {
        assertEquals(0, FixedMath.sin(0));
        assertEquals(65536, FixedMath.sin(16384));
        assertEquals(0, FixedMath.sin(32768));
        assertEquals(-65536, FixedMath.sin(49152));
        assertEquals(65536, FixedMath.cos(0));
        assertEquals(0, FixedMath.cos(16384));
        // Negative angles are taken too: half a turn back.
        assertEquals(-65536, FixedMath.cos(-32768));
        // An eighth of a turn: 0.70711 × 65536 = 46340.95, given as 46341.
        assertEquals(46341, FixedMath.sin(8192));
        // The angle wraps every 65536, so three extra turns change nothing.
        assertEquals(FixedMath.sin(8192), FixedMath.sin(8192 + 65536 * 3));
    }

    @Test
    public void squareRootTakesAndGivesSixteenSixteen() {
        assertEquals(65536, FixedMath.sqrt(65536));
        assertEquals(131072, FixedMath.sqrt(4 * 65536));
        // √5 × 65536 = 146542.95, and the result drops the fraction.
        assertEquals(146542, FixedMath.sqrt(5 * 65536));
        // A negative input gives 0.
        assertEquals(0, FixedMath.sqrt(-1));
    }

    @Test
    public void arctangentIsInRadians() {
        float[] xs = {0f, 0.1f, 0.27f, 0.5f, 1f, 3f, 1000f};
        for (int i = 0; i < xs.length; i++) {
            // A float goes in and radians come out, within 1e-6 of Math.atan.
            assertEquals(Math.atan(xs[i]), FixedMath.atan(xs[i]), 1e-6);
        }
    }

    @Test
    public void posesChainTranslationThenRotation() {
        // A pose is 12 ints. Entries 3, 7 and 11 hold its x, y and z position.
        int[] root = new int[12];
        // a quarter turn about Z then about Y takes local X up, local Y forward (+Z)
        FixedMath.composePose(FixedMath.identityPose, root, 0, 16384, 16384, new int[] {65536, 0, 0});
        int[] joint = new int[12];
        // With local X pointing up, half a unit along it raises y to 32768.
        FixedMath.blendPose(root, joint, 0, 0, 0, new int[] {32768, 0, 0});
        assertEquals(65536, joint[3]);
        assertEquals(32768, joint[7]);
        assertEquals(0, joint[11]);
        int[] hand = new int[12];
        // The step along local Y is taken before the hinge turns, so it goes forward to z = 65536.
        FixedMath.rotatePose(joint, hand, 16384, new int[] {0, 65536, 0});
        assertEquals(65536, hand[3]);
        assertEquals(32768, hand[7]);
        assertEquals(65536, hand[11]);
        int[] point = new int[12];
        FixedMath.walk(hand, point, new int[] {65536, 0, 0});
        // the hinge turned local X onto the old local Y, which points forward
        assertEquals(2 * 65536, point[11]);
        // rotatePoseInPlace turns the pose in place: turning back leaves local X pointing up again
        FixedMath.rotatePoseInPlace(hand, new int[12], 0, 0, -16384);
        // With local X pointing up again, one unit along it lands at y = 32768 + 65536.
        FixedMath.copyPose(hand, point, new int[] {65536, 0, 0});
        assertEquals(65536, point[3]);
        assertEquals(32768 + 65536, point[7]);
        assertEquals(65536, point[11]);
    }
}
