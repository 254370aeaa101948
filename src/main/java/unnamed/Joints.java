package unnamed;

/**
 * The 13 collision points of each fighter in world space (16.16), this tick and last tick, as
 * ActorSteering.updateJointPositions writes them, and the radius of each point. ActorSteering
 * subtracts the radius from a point's height for the floor test; Physics.step adds two radii for
 * the hit test. Points: 0 chest, 1 head, 2-4 right shoulder, elbow and fist, 5-7 the left ones, 8
 * pelvis, 9 and 10 right knee and foot, 11 and 12 the left ones.
 */
public final class Joints {

    /**
     * Each point holds x, y, z. The One arrays belong to actorOne and the Two arrays to actorTwo,
     * as Physics.step pairs them.
     */
    public static int[][] currentOne = new int[13][3];
    public static int[][] previousOne = new int[13][3];
    public static int[][] currentTwo = new int[13][3];
    public static int[][] previousTwo = new int[13][3];

    /**
     * These are 16.16 radii: 8520 is about 0.13 for chest and pelvis, and 5243 is 0.08 for knees
     * and feet.
     */
    public static int[] pointRadii = {
            8520, 7209, 5898, 4588, 6554, 5898, 4588, 6554, 8520, 5243, 5243, 5243, 5243
    };

    /**
     * Called with the struck fighter's index right before damage is taken from its health. The
     * health bars show the loss themselves (FightGame compares the health each tick), so nothing
     * more happens here.
     */
    public static void onHit(int fighterIndex) {
    }
}
