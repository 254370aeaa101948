package unnamed;

/**
 * 16.16 fixed-point helpers: sine and cosine of 16-bit angles (65536 is a full turn), square root,
 * arctangent, and the 3x4 pose products AnimSolver and ActorSteering build joints with. A pose is
 * a row-major 3x4 matrix with the translation in entries 3, 7 and 11. Rotations are
 * R(a, b, c) = Rx(a) * Ry(b) * Rz(c); hinges turn about the local Z axis.
 */
public final class FixedMath {

    public static final int[] identityPose = {65536, 0, 0, 0, 0, 65536, 0, 0, 0, 0, 65536, 0};
    /**
     * This is shared scratch for every pose call, so these calls must not run from two threads at
     * once.
     */
    private static int[] rotation = new int[9];

    /**
     * The angle is folded into the first quarter turn, so 0 and half a turn give exactly 0 and a
     * quarter turn exactly 65536.
     */
    public static int sin(int angle) {
        // Negative angles wrap first: -16384 becomes 49152, and its sine is -65536.
        angle &= 0xffff;
        if (angle >= 32768) {
            return -sin(angle - 32768);
        }
        // The second quarter mirrors the first: 24576 uses 8192.
        if (angle > 16384) {
            angle = 32768 - angle;
        }
        // Rounded half up: sin(8192) is 0.70711 * 65536, which gives 46341.
        return (int) Math.floor(Math.sin(angle * (Math.PI / 32768.0)) * 65536.0 + 0.5);
    }

    public static int cos(int angle) {
        // A quarter turn ahead. Sums past 65535 are masked in sin.
        return sin(angle + 16384);
    }

    /**
     * 16.16 in and out: sqrt(327680) (5.0) gives 146543 (2.236). Zero or less gives 0.
     */
    public static int sqrt(int x) {
        if (x <= 0) {
            return 0;
        }
        // Multiplying in double avoids int overflow. sqrt(x / 65536) scaled by 65536 equals sqrt(x
        // * 65536).
        return (int) Math.sqrt(x * 65536.0);
    }

    /**
     * Arctangent in radians. CLDC has no Math.atan: the argument is brought below tan(pi/12) and
     * a short series finishes it.
     */
    public static float atan(float x) {
        if (x < 0) {
            return -atan(-x);
        }
        double t = x;
        double base = 0.0;
        if (t > 1.0) {
            // For t above 1, atan(t) = pi/2 - atan(1/t), which brings the argument to 0..1.
            return (float) (Math.PI / 2 - atan((float) (1.0 / t)));
        }
        // tan(pi/12) = 2 - sqrt(3), about 0.2679. Above it, the shift by pi/6 maps 1 down to
        // 0.2679.
        if (t > 0.2679491924311227) {
            // atan(t) = pi/6 + atan((t*sqrt(3) - 1) / (t + sqrt(3)))
            t = (t * 1.7320508075688772 - 1.0) / (t + 1.7320508075688772);
            base = Math.PI / 6;
        }
        double t2 = t * t;
        // Horner form of t - t^3/3 + t^5/5 - ... - t^11/11. With t below 0.268, the first term
        // left out, t^13/13, is under 3e-9.
        return (float) (base + t * (1.0 - t2 * (1.0 / 3 - t2 * (1.0 / 5 - t2 * (1.0 / 7 - t2 * (1.0 / 9 - t2 / 11))))));
    }

    /** out = parent * T(pos) * R(a, b, c). */
    public static void composePose(int[] parent, int[] out, int a, int b, int c, int[] pos) {
        setRotation(a, b, c);
        multiply(parent, out, pos, rotation);
    }

    /** out = parent * T(offset) * R(a, b, c). */
    public static void blendPose(int[] parent, int[] out, int a, int b, int c, int[] offset) {
        setRotation(a, b, c);
        multiply(parent, out, offset, rotation);
    }

    /** Hinge: out = parent * T(offset) * Rz(a). */
    public static void rotatePose(int[] parent, int[] out, int a, int[] offset) {
        setRotation(0, 0, a);
        multiply(parent, out, offset, rotation);
    }

    /** out = parent * T(offset), no rotation. */
    public static void copyPose(int[] parent, int[] out, int[] offset) {
        multiply(parent, out, offset, null);
    }

    /** The world position of a point offset from a joint lands in out[3], out[7] and out[11]. */
    public static void walk(int[] pose, int[] out, int[] offset) {
        multiply(pose, out, offset, null);
    }

    /** pose = pose * R(a, b, c) in place; scratch (12 ints) holds the old pose. */
    public static void rotatePoseInPlace(int[] pose, int[] scratch, int a, int b, int c) {
        System.arraycopy(pose, 0, scratch, 0, 12);
        setRotation(a, b, c);
        multiply(scratch, pose, null, rotation);
    }

    private static void setRotation(int a, int b, int c) {
        // Rx(a) * Ry(b) * Rz(c): entry 2 is sin b and entry 8 is cos a * cos b.
        int sa = sin(a), ca = cos(a), sb = sin(b), cb = cos(b), sc = sin(c), cc = cos(c);
        int sasb = mul(sa, sb), casb = mul(ca, sb);
        rotation[0] = mul(cb, cc);
        rotation[1] = -mul(cb, sc);
        rotation[2] = sb;
        rotation[3] = mul(ca, sc) + mul(sasb, cc);
        rotation[4] = mul(ca, cc) - mul(sasb, sc);
        rotation[5] = -mul(sa, cb);
        rotation[6] = mul(sa, sc) - mul(casb, cc);
        rotation[7] = mul(sa, cc) + mul(casb, sc);
        rotation[8] = mul(ca, cb);
    }

    /** out = parent * T(offset) * rot; a null offset is zero and a null rot the identity. */
    private static void multiply(int[] parent, int[] out, int[] offset, int[] rot) {
        for (int row = 0; row < 3; row++) {
            int p0 = parent[row * 4], p1 = parent[row * 4 + 1], p2 = parent[row * 4 + 2];
            int t = parent[row * 4 + 3];
            if (offset != null) {
                // The parent's rotation turns the offset before it moves the translation, so
                // T(offset) applies before rot.
                t += mul(p0, offset[0]) + mul(p1, offset[1]) + mul(p2, offset[2]);
            }
            for (int col = 0; col < 3; col++) {
                if (rot == null) {
                    out[row * 4 + col] = parent[row * 4 + col];
                } else {
                    out[row * 4 + col] = mul(p0, rot[col]) + mul(p1, rot[3 + col]) + mul(p2, rot[6 + col]);
                }
            }
            out[row * 4 + 3] = t;
        }
    }

    private static int mul(int a, int b) {
        // A long product is needed, since 65536 * 65536 overflows int. After >> 16 it gives 65536,
        // which is 1.0.
        return (int) (((long) a * b) >> 16);
    }
}
