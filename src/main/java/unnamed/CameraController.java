package unnamed;

import java.util.Random;

/**
 * Camera controller / spring-damper system for the arena view.
 *
 * The mode field selects the camera behaviour:
 * <ul>
 *   <li>0 - frames both fighters and turns to face them when allowed or on a reset.</li>
 *   <li>1 - follows the selected fighter from close by.</li>
 *   <li>2 - frames fighter 1 from a greater distance.</li>
 *   <li>3 - close-ups: both fighters, then fighter 1, then fighter 2, then back to mode 0.</li>
 *   <li>4 - like mode 0, with the heading replaced by a slowly orbiting angle.</li>
 * </ul>
 *
 * Framing (position & distance) and orientation use separate damping shifts; the
 * computed target is run through a short averaging window. The heading eases toward
 * its target unless snapping is enabled; a reset snaps everything first.
 *
 * All angles use 65536 = one full turn.
 */
public final class CameraController {

    /**
     * Eased arena position (x, y, z) used for framing.
     * [0] = x, [1] = y, [2] = z.
     */
    public static int[] smoothedPos = new int[3];
    /**
     * Ring buffer of framed positions over the last six frames.
     * [i][0] = x, [i][1] = y, [i][2] = z.
     */
    private static int[][] posHistory = new int[6][3];
    /**
     * Position easing shift: smoothedPos += delta >> posShift.
     */
    private static int posShift;
    /**
     * Vertical look offset (64256 by default, set from the followed fighter's state in mode 1).
     */
    private static int pitch;
    /**
     * Eased heading (0..65535 turns).
     */
    public static int heading;
    /**
     * Target heading the ease is converging on.
     */
    private static int headingTarget;
    /**
     * Heading easing shift: heading += angleDelta * 3 >> headingShift.
     */
    private static int headingShift;
    /**
     * When true the heading jumps straight to headingTarget instead of easing.
     */
    private static boolean snapHeading;
    /**
     * Mode 4 orbit angle.
     */
    private static int demoAngle;
    /**
     * Eased camera distance.
     */
    public static int distance;
    /**
     * Ring buffer of desired distances over the last six frames.
     */
    private static int[] distHistory = new int[6];
    /**
     * Distance easing shift: distance += delta >> distShift.
     */
    private static int distShift;
    /**
     * Ring-buffer cursor into the 6-entry *History arrays.
     */
    private static int historyIndex;
    /**
     * Active camera mode (one of 0..4). Set through setMode().
     */
    private static int mode = 0;
    /**
     * Frames elapsed since the last setMode().
     */
    private static int frame;
    /**
     * One-shot "snap now" request, consumed by update().
     */
    private static boolean resetPending;
    /**
     * Mode 1 follow target (index into the fighters: 0 = fighter 1, 1 = fighter 2).
     */
    private static int playerIndex = 0;
    /**
     * View flags for fighter 1 / fighter 2, set by the mode presets.
     */
    public static boolean firstFighterInView;
    public static boolean secondFighterInView;
    /**
     * Overview flag, set by the mode presets.
     */
    public static boolean overview;
    /**
     * Camera rng (aim jitter in mode 1).
     */
    private static Random rng = new Random();
    /**
     * Per-actor bounding boxes: [minX, maxX, minY, maxY, minZ, maxZ].
     */
    private static int[] firstFighterBounds = new int[6];
    private static int[] secondFighterBounds = new int[6];
    /**
     * Current framed look-at point and framing targets.
     */
    private static int focusX = 0;
    private static int focusY = 0;
    private static int focusZ = 0;
    private static int targetDist = 0;
    private static int targetAngle = 0;

    /**
     * Rewinds the averaging window and requests an immediate snap.
     */
    public CameraController() {
        historyIndex = 0;
        requestReset();
    }

    /**
     * Switches the active camera mode and applies that mode's preset:
     * view flags, overview, easing rates and targets. Modes 1 and 3 also
     * request a reset. Invalid modes apply no preset.
     *
     * @param newMode camera mode (0..4).
     */
    public static void setMode(int newMode) {
        mode = newMode;
        frame = 0;
        switch (mode) {
            case 0:
                break;

            case 1:
                if (playerIndex == 0) {
                    firstFighterInView = true;
                    secondFighterInView = false;
                } else {
                    firstFighterInView = false;
                    secondFighterInView = true;
                }
                distShift = 6;
                posShift = 1;
                headingShift = 6;
                snapHeading = true;
                overview = false;
                targetDist = 102400;
                // Falls through into the default return after requesting the reset, so mode 1
                // skips the shared preset below and keeps its own easing rates and view flags.
                targetAngle = (-FightGame.getDefaultInstance().fighters[playerIndex].facingAngle + rng.nextInt() % 6656);
                requestReset();
            // Any mode outside 0..4 ends here, so an invalid mode still resets frame and stores
            // the mode but leaves the previous preset in place.
            default:
                return;

            case 2:
                firstFighterInView = true;
                secondFighterInView = false;
                distShift = 3;
                posShift = 1;
                headingShift = 7;
                snapHeading = true;
                overview = true;
                return;

            case 3:
                firstFighterInView = true;
                secondFighterInView = true;
                distShift = 3;
                posShift = 4;
                headingShift = 7;
                snapHeading = false;
                overview = false;
                requestReset();
                return;

            case 4:
                demoAngle = 0;
                break; // shared preset below
        }
        // Shared preset reached only by modes 0 and 4. Cases 1, 2, 3 and the default all return
        // before it.
        firstFighterInView = true;
        secondFighterInView = true;
        distShift = 3;
        posShift = 4;
        headingShift = 5;
        snapHeading = false;
        overview = true;
    }

    /**
     * @return the active camera mode (currently 0..4).
     */
    public static int getMode() {
        return mode;
    }

    /**
     * @return frames elapsed since the last setMode().
     */
    public static int getFrame() {
        return frame;
    }

    /**
     * Sets which fighter the mode-1 follow tracks.
     *
     * @param newPlayer see playerIndex (0 = fighter 1, 1 = fighter 2).
     */
    public static void setPlayerIndex(int newPlayer) {
        playerIndex = newPlayer;
    }

    /**
     * Advances one camera frame: recomputes the framing targets for the active
     * mode, pushes them through the 6-entry averaging windows, and eases
     * distance, position and heading toward the averaged targets.
     * A pending reset first fills every value and history window with the targets.
     * Mode 3 switches back to mode 0 after 71 frames.
     */
    public static void update() {
        // Mode 1 keeps the distance it set in setMode() or on frame 1 across frames. Every other
        // mode rebuilds targetDist from scratch each frame.
        if (mode != 1) {
            targetDist = 0;
        }
        focusY = 0;
        focusX = 0;
        focusZ = 0;
        pitch = 64256;
        if (mode == 4) {
            // 143 units per frame comes to roughly 458 frames for one full orbit of 65536.
            demoAngle += 143;
            // Subtracting 65535 rather than 65536 lets the angle land one unit short of its true
            // wrap each time around, so the orbit slowly drifts.
            if (demoAngle > 65535) {
                demoAngle -= 65535;
            }
        }

        switch (mode) {
            // frames both fighters
            case 0:
            case 4: {
                FightGame.getDefaultInstance().fighters[0].computeBounds(firstFighterBounds);
                FightGame.getDefaultInstance().fighters[1].computeBounds(secondFighterBounds);
                int x0 = firstFighterBounds[0];
                int x1 = firstFighterBounds[1];
                int y0 = firstFighterBounds[2];
                int y1 = firstFighterBounds[3];
                int z0 = firstFighterBounds[4];
                int z1 = firstFighterBounds[5];
                if (secondFighterBounds[0] < x0) {
                    x0 = secondFighterBounds[0];
                }
                if (secondFighterBounds[1] > x1) {
                    x1 = secondFighterBounds[1];
                }
                if (secondFighterBounds[2] < y0) {
                    y0 = secondFighterBounds[2];
                }
                if (secondFighterBounds[3] > y1) {
                    y1 = secondFighterBounds[3];
                }
                if (secondFighterBounds[4] < z0) {
                    z0 = secondFighterBounds[4];
                }
                if (secondFighterBounds[5] > z1) {
                    z1 = secondFighterBounds[5];
                }

                // Extents are converted to floats in units of 65536 first, so the squared sums do
                // not overflow int before the square root is taken.
                float dx = (x1 - x0) / 65536.0F;
                float dy = (y1 - y0) / 65536.0F;
                float dz = (z1 - z0) / 65536.0F;
                // Diagonal of the combined box. For example, a box 2.0 by 1.0 by 0 in 65536 units
                // gives a radius of about 2.236, which times 85000 is about 190000, so the 262144
                // floor applies.
                float radius = FixedMath.sqrt((int) ((dx * dx + dy * dy + dz * dz) * 65536.0F)) / 65536.0F;
                focusX = x0 + x1 >> 1;
                // Raises the look-at point by 45056 above the box centre.
                focusY = (y0 + y1 >> 1) + 45056;
                focusZ = z0 + z1 >> 1;
                targetDist = (int) (radius * 85000.0F);
                // The minimum distance keeps the camera from closing in too far when the fighters
                // overlap.
                if (targetDist < 262144) {
                    targetDist = 262144;
                }
                // The heading is only re-aimed when allowed, or on a reset so that the snap starts
                // from a sensible angle.
                if (FightGame.getDefaultInstance().isEligibleForBonus() || resetPending) {
                    int[] referenceBounds;
                    int[] otherBounds;
                    // The bit swaps which fighter is treated as the reference, but a pending reset
                    // always uses fighter 1 as the reference so the snap angle is repeatable.
                    if ((FightGame.getDefaultInstance().fighters[0].stateFlags & 0x100000) != 0 && !resetPending) {
                        referenceBounds = secondFighterBounds;
                        otherBounds = firstFighterBounds;
                    } else {
                        referenceBounds = firstFighterBounds;
                        otherBounds = secondFighterBounds;
                    }
                    int refX = referenceBounds[0] + referenceBounds[1] >> 1;
                    int refZ = referenceBounds[4] + referenceBounds[5] >> 1;
                    int otherX = otherBounds[0] + otherBounds[1] >> 1;
                    int otherZ = otherBounds[4] + otherBounds[5] >> 1;
                    // Subtraction binds tighter than &, so the whole result is masked into
                    // 0..65535. 49152 is three quarters of a turn.
                    targetAngle = 49152 - ActorSteering.angleBetween(refX, refZ, otherX, otherZ) & 0xffff;
                }
                // While any of these state bits is set on either fighter, framing follows almost
                // immediately (shift 1) instead of easing slowly.
                if ((FightGame.getDefaultInstance().fighters[0].animationFlags & 0x20) != 0 || (FightGame.getDefaultInstance().fighters[1].animationFlags & 0x20) != 0
                        || (FightGame.getDefaultInstance().fighters[0].animationFlags & 0x800000) != 0 || (FightGame.getDefaultInstance().fighters[1].animationFlags & 0x800000) != 0
                        || (FightGame.getDefaultInstance().fighters[0].animationFlags & 0x2000) != 0 || (FightGame.getDefaultInstance().fighters[1].animationFlags & 0x2000) != 0) {
                    posShift = 1;
                    distShift = 1;
                } else {
                    posShift = 4;
                    distShift = 3;
                }
                break;
            }

            // follows the selected fighter
            case 1:
                focusX = FightGame.getDefaultInstance().fighters[playerIndex].jointX[2];
                focusY = FightGame.getDefaultInstance().fighters[playerIndex].jointY[2] - 256;
                focusZ = FightGame.getDefaultInstance().fighters[playerIndex].jointZ[2];
                if (FightGame.getDefaultInstance().fighters[playerIndex].characterNumber == 3 || FightGame.getDefaultInstance().fighters[playerIndex].characterNumber == 6) {
                    pitch = -1280;
                } else {
                    pitch = 1536;
                }
                if (FightGame.getDefaultInstance().fighters[playerIndex].characterNumber == 5 || FightGame.getDefaultInstance().fighters[playerIndex].characterNumber == 7) {
                    pitch = -1280;
                }

                // frame is 0 on the update right after setMode(), so these values are applied on
                // the second update of mode 1.
                if (frame == 1) {
                    if (FightGame.getDefaultInstance().fighters[playerIndex].characterNumber == 7) {
                        targetDist = 65536;
                    } else {
                        targetDist = 53248;
                    }
                    snapHeading = false;
                    // The random jitter, which can be positive or negative, is smaller here than
                    // the 6656 used in setMode(). The Random.nextInt() % n result lies in
                    // -(n-1)..n-1.
                    targetAngle = -FightGame.getDefaultInstance().fighters[playerIndex].facingAngle + rng.nextInt() % 4608;
                }
                break;

            // frames fighter 1 from a greater distance
            case 2: {
                FightGame.getDefaultInstance().fighters[0].computeBounds(firstFighterBounds);
                int x0 = firstFighterBounds[0];
                int x1 = firstFighterBounds[1];
                int y0 = firstFighterBounds[2];
                int y1 = firstFighterBounds[3];
                int z0 = firstFighterBounds[4];
                int z1 = firstFighterBounds[5];
                float dx = (x1 - x0) / 65536.0F;
                float dy = (y1 - y0) / 65536.0F;
                float dz = (z1 - z0) / 65536.0F;
                float radius = FixedMath.sqrt((int) ((dx * dx + dy * dy + dz * dz) * 65536.0F)) / 65536.0F;
                focusX = x0 + x1 >> 1;
                focusY = (y0 + y1 >> 1) + 45056;
                focusZ = z0 + z1 >> 1;
                targetDist = (int) (radius * 150000.0F);
                targetAngle = 0;
                break;
            }

            // close-ups: both fighters, then fighter 1, then fighter 2, then back to mode 0
            case 3: {
                // Timeline: frames 0 and 1 frame both fighters, 2..36 close up on fighter 1,
                // 37..71 on fighter 2, and the mode then switches back to 0. On that frame the
                // targets stay zero, so one zero sample enters the window.
                if (frame > 71) {
                    setMode(0);
                    break;
                }
                if (frame <= 36) {
                    if (frame > 1) {
                        focusX = FightGame.getDefaultInstance().fighters[0].jointX[2];
                        focusY = FightGame.getDefaultInstance().fighters[0].jointY[2];
                        focusZ = FightGame.getDefaultInstance().fighters[0].jointZ[2];
                        targetDist = 110592;
                        targetAngle = +6144;
                        // Faster easing makes the cut between close-ups settle quickly. These
                        // shifts persist until the next setMode().
                        distShift = 2;
                        posShift = 2;
                        break;
                    }
                    FightGame.getDefaultInstance().fighters[0].computeBounds(firstFighterBounds);
                    FightGame.getDefaultInstance().fighters[1].computeBounds(secondFighterBounds);
                    int x0 = firstFighterBounds[0];
                    int x1 = firstFighterBounds[1];
                    int y0 = firstFighterBounds[2];
                    int y1 = firstFighterBounds[3];
                    int z0 = firstFighterBounds[4];
                    int z1 = firstFighterBounds[5];
                    if (secondFighterBounds[0] < x0) {
                        x0 = secondFighterBounds[0];
                    }
                    if (secondFighterBounds[1] > x1) {
                        x1 = secondFighterBounds[1];
                    }
                    if (secondFighterBounds[2] < y0) {
                        y0 = secondFighterBounds[2];
                    }
                    if (secondFighterBounds[3] > y1) {
                        y1 = secondFighterBounds[3];
                    }
                    if (secondFighterBounds[4] < z0) {
                        z0 = secondFighterBounds[4];
                    }
                    if (secondFighterBounds[5] > z1) {
                        z1 = secondFighterBounds[5];
                    }
                    focusX = x0 + x1 >> 1;
                    focusY = (y0 + y1 >> 1) + 45056;
                    focusZ = z0 + z1 >> 1;
                    targetDist = 36864;
                    targetAngle = 0;
                    break;
                }
                focusX = FightGame.getDefaultInstance().fighters[1].jointX[2];
                focusY = FightGame.getDefaultInstance().fighters[1].jointY[2];
                focusZ = FightGame.getDefaultInstance().fighters[1].jointZ[2];
                targetDist = 110592;
                targetAngle = -6144;
                distShift = 2;
                posShift = 2;
                break;
            }
        }

        // A reset fills the whole window with the target, so the average below equals it exactly
        // and no easing lag follows.
        if (resetPending) {
            distance = targetDist;
            smoothedPos[0] = focusX;
            smoothedPos[1] = focusY;
            smoothedPos[2] = focusZ;
            for (int i = 0; i < 6; i++) {
                distHistory[i] = targetDist;
                posHistory[i][0] = focusX;
                posHistory[i][1] = focusY;
                posHistory[i][2] = focusZ;
            }
            headingTarget = targetAngle;
            heading = headingTarget;
            resetPending = false;
        } else {
            posHistory[historyIndex][0] = focusX;
            posHistory[historyIndex][1] = focusY;
            posHistory[historyIndex][2] = focusZ;
            distHistory[historyIndex] = targetDist;
            // Outside a reset the heading target is taken directly, with no averaging window; only
            // position and distance are averaged.
            headingTarget = targetAngle;
        }

        int distSum = 0;
        int sumX = 0;
        int sumY = 0;
        int sumZ = 0;
        // Plain int sums of six values: coordinates above roughly 357 million in magnitude would
        // overflow.
        for (int i = 0; i < 6; i++) {
            distSum += distHistory[i];
            sumX += posHistory[i][0];
            sumY += posHistory[i][1];
            sumZ += posHistory[i][2];
        }
        int avgDist = distSum / 6;
        int avgX = sumX / 6;
        int avgY = sumY / 6;
        int avgZ = sumZ / 6;
        historyIndex = (historyIndex + 1) % 6;

        // With distShift 3, a gap of 8000 closes by 1000 this frame. The arithmetic shift rounds
        // toward negative infinity, so a small negative gap never reaches zero.
        distance += avgDist - distance >> distShift;

        smoothedPos[0] += avgX - smoothedPos[0] >> posShift;
        smoothedPos[1] += avgY - smoothedPos[1] >> posShift;
        smoothedPos[2] += avgZ - smoothedPos[2] >> posShift;
        // Only a shift of zero gives an exact jump to the target, bypassing the window. No preset
        // shown uses zero.
        if (distShift == 0) {
            distance = targetDist;
        }

        if (snapHeading) {
            heading = headingTarget;
        } else {
            // Shortest signed turn. For example, with heading 65000 and target 500, delta is 1036,
            // and 1036*3>>5 is 97, so the heading moves forward across the wrap.
            int delta = headingTarget - heading & 0xffff;
            if (delta > 32768) {
                delta -= 65536;
            }
            // With headingShift 5, each frame covers 3/32 of the remaining turn.
            heading += delta * 3 >> headingShift;
            heading &= 0xffff;
        }

        frame++;
    }

    /**
     * Requests a one-shot snap: the next update() copies the targets straight
     * into the smoothed values and fills the averaging windows with them
     * instead of easing.
     */
    public static void requestReset() {
        resetPending = true;
    }

    /**
     * @return the camera heading (0..65535 turns), or the orbit angle in mode 4.
     */
    public static int getHeading() {
        // Mode 4 reports the orbit angle, while the eased heading still tracks the fighters
        // underneath.
        if (mode == 4) {
            return demoAngle;
        }
        return heading;
    }

    /**
     * @return vertical look offset (64256 by default, set from the followed
     *         fighter's state in mode 1).
     */
    public static int getPitch() {
        return pitch;
    }
}
