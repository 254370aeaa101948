/*
 * Decodes packed keyframe animation into 43 channel values and turns them into 16 joint matrices
 * and world positions for one GameState. advance() replays the stream one frame at a time up to
 * target.animationFrame - 1, keeping decoded values, interpolation steps and key counts in
 * instance arrays. updateBlend() copies those values into target.registers and mixes in
 * target.previousRegisters by a fading blendWeight. solvePose() then chains matrices from a parent
 * pose down the joint hierarchy, writing each joint's translation to target.jointX/Y/Z.
 * jointOffsets must be set through selectTable before the first solve, and advance must run before
 * updateJoints for the registers to match the current frame.
 */
package unnamed;

public final class AnimSolver {

    /**
     * One 3x4 matrix per joint, 12 ints each. solvePose overwrites all 16 on every call, and the
     * translation column sits at indices 3, 7 and 11.
     */
    public int[][] matrices = new int[16][12];
    /**
     * Latest decoded value per channel. For channels 0-2 it is a sign-extended 16-bit sample times
     * 16. For the rest it is a byte in the high half of a 16-bit value, masked to 0-65535 after
     * each frame.
     */
    private int[] channelValues = new int[43];
    /**
     * Per-frame increment while a channel interpolates toward its next key. A value of 0 means no
     * interpolation is running, so the next frame without a key searches for a new step.
     */
    private int[] channelSteps = new int[43];
    /**
     * How many stored values each channel has consumed so far; advance uses it as the index into
     * that channel's value block.
     */
    private int[] keysRead = new int[43];
    public GameState target;
    /**
     * Last decoded frame. It is set to -1 on load so that advance replays the animation from frame
     * 0.
     */
    private int lastFrame = -1;
    private int loadedId;
    /**
     * Packed data holding loadedId's record. It is null after a failed load, which makes advance
     * skip decoding.
     */
    private byte[] animData;
    /**
     * Start of this animation's record in animData: 37 count bytes, then one frame mask for each
     * channel with more than one key, then the value blocks.
     */
    private int dataOffset;
    /**
     * Parent matrix used by updateJoints. It starts with 65536 on the diagonal and a zero
     * translation, and setTransform replaces it.
     */
    private int[] parent = {65536, 0, 0, 0, 0, 65536, 0, 0, 0, 0, 65536, 0};
    /**
     * Static scratch shared by every instance. The solve walks the joints by alternating these two
     * references over the rows of matrices.
     */
    private static int[] currentPose;
    private static int[] tempPose;
    /**
     * Static scratch holding the root translation passed to composePose; each solve refills it
     * before use.
     */
    private static int[] rootPos = new int[3];
    /**
     * Static scratch that holds a joint's translation across rotatePoseInPlace, after which the
     * translation is written back.
     */
    private static int savedX;
    private static int savedY;
    private static int savedZ;
    /**
     * Chosen by selectTable. solvePose reads rows 1-15 and passes row n to joint n's pose call, so
     * row 0 is never read.
     */
    public int[][] jointOffsets;
    /**
     * Static and shared by every instance. advance fills these in its first pass over a frame and
     * reads them in its second. A divisor is the distance to the next key plus one; 0 means no new
     * step this frame.
     */
    public static byte[] stepDivisors = new byte[43];
    public static boolean[] readsValue = new boolean[43];
    /**
     * Sixteen rows of three values, one row per joint. Several of these tables hold identical
     * values and differ only in which selectTable index picks them.
     */
    private static final int[][] jackyJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {25559, 0, 0},
            {18350, 0, -15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {18350, 0, 15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    private static final int[][] akiraJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {25559, 0, 0},
            {18350, 0, -15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {18350, 0, 15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    /**
     * Differs from the akira, jacky, kage and lau tables in rows 2, 3, 4, 6 and 7.
     */
    private static final int[][] jeffryJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {24248, 0, 0},
            {19660, 0, -15728},
            {18350, 0, 0},
            {13762, 0, 0},
            {19660, 0, 15728},
            {18350, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    private static final int[][] kageJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {25559, 0, 0},
            {18350, 0, -15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {18350, 0, 15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    private static final int[][] lauJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {25559, 0, 0},
            {18350, 0, -15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {18350, 0, 15728},
            {17039, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    /**
     * Same values as sarahJointOffsets. Rows 3 and 6 carry a nonzero middle value, and their third
     * values have opposite signs.
     */
    private static final int[][] paiJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {20643, 0, 0},
            {16449, 1179, -11272},
            {16449, 0, 0},
            {14155, 0, 0},
            {16449, 1179, 11272},
            {16449, 0, 0},
            {14155, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    private static final int[][] sarahJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {20643, 0, 0},
            {16449, 1179, -11272},
            {16449, 0, 0},
            {14155, 0, 0},
            {16449, 1179, 11272},
            {16449, 0, 0},
            {14155, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };
    private static final int[][] wolfJointOffsets = {
            {0, 0, 0},
            {0, 0, 0},
            {24248, 0, 0},
            {19660, 0, -15728},
            {17694, 0, 0},
            {13762, 0, 0},
            {19660, 0, 15728},
            {17694, 0, 0},
            {13762, 0, 0},
            {0, 0, 0},
            {12451, 0, -5898},
            {25559, 0, 0},
            {28835, 0, 0},
            {12451, 0, 5898},
            {25559, 0, 0},
            {28835, 0, 0}
    };

    /**
     * The solver keeps this GameState for its whole life; decoding, blending and solving all read
     * and write its fields.
     */
    public AnimSolver(GameState target) {
        this.target = target;
    }

    /**
     * Keeps a copy of the parent matrix (the caller's array is shared by both fighters), then
     * solves the joints with it.
     */
    public final void setTransform(int[] parentPose) {
        System.arraycopy(parentPose, 0, this.parent, 0, 12);
        solvePose(this.parent);
    }

    /**
     * Copies the decoded channels into the registers and solves the joints with the last parent
     * matrix.
     */
    public final void updateJoints() {
        updateBlend();
        solvePose(this.parent);
    }

    /**
     * Precondition: jointOffsets is set. Each joint is built after its parent: 1 from 0, 2 and 3
     * from 1, 4 and 5 from 3, 6 to 8 from 1, 9 from 0, 10 to 12 from 9, and 13 to 15 from 9.
     * Registers 16-18 and 23-25 are never read, matching the channels that advance() skips. Always
     * returns true.
     */
    public final boolean solvePose(int[] parentPose) {
        int[][] poseList = null;
        if (parentPose == null) {
            parentPose = FixedMath.identityPose;
        }

        poseList = this.matrices;
        // The root sits at the animation's root offset (registers 0-2); the parent holds the anchor.
        // Bit 29 of stateFlags pins the root. With positionMode 1 it keeps X and Z and sets Y to
        // 0; any other mode puts the root at the origin.
        if ((target.stateFlags & 536870912) == 0) {
            rootPos[0] = this.target.registers[0];
            rootPos[1] = this.target.registers[1];
            rootPos[2] = this.target.registers[2];
        } else if (this.target.positionMode == 1) {
            rootPos[0] = this.target.registers[0];
            rootPos[1] = 0;
            rootPos[2] = this.target.registers[2];
        } else {
            rootPos[0] = 0;
            rootPos[1] = 0;
            rootPos[2] = 0;
        }

        // The last solve's root position is copied out before jointX/Y/Z[0] are overwritten, so
        // previousRoot* trails the root by one solve.
        target.previousRootX = target.jointX[0];
        target.previousRootY = target.jointY[0];
        target.previousRootZ = target.jointZ[0];
        // Joint 0 combines the parent with the root angles in registers 3-5 and with rootPos.
        currentPose = poseList[0];
        FixedMath.composePose(
                parentPose,
                currentPose,
                target.registers[3],
                target.registers[4],
                target.registers[5],
                rootPos
        );

        target.jointX[0] = currentPose[3];
        target.jointY[0] = currentPose[7];
        target.jointZ[0] = currentPose[11];
        // blendPose takes three angle registers, rotatePose takes one, and copyPose takes none, so
        // joints 5, 8, 12 and 15 only add their fixed row from jointOffsets.
        tempPose = poseList[1];
        FixedMath.blendPose(
                currentPose,
                tempPose,
                target.registers[6],
                target.registers[7],
                target.registers[8],
                this.jointOffsets[1]
        );

        target.jointX[1] = tempPose[3];
        target.jointY[1] = tempPose[7];
        target.jointZ[1] = tempPose[11];
        currentPose = poseList[2];
        FixedMath.blendPose(
                tempPose,
                currentPose,
                target.registers[9],
                target.registers[10],
                target.registers[11],
                this.jointOffsets[2]
        );

        target.jointX[2] = currentPose[3];
        target.jointY[2] = currentPose[7];
        target.jointZ[2] = currentPose[11];
        // Joint 3 reads tempPose, which still holds joint 1 and not joint 2.
        currentPose = poseList[3];
        FixedMath.blendPose(
                tempPose,
                currentPose,
                target.registers[12],
                target.registers[13],
                target.registers[14],
                this.jointOffsets[3]
        );

        target.jointX[3] = currentPose[3];
        target.jointY[3] = currentPose[7];
        target.jointZ[3] = currentPose[11];
        tempPose = poseList[4];
        FixedMath.rotatePose(
                currentPose,
                tempPose,
                target.registers[15],
                this.jointOffsets[4]
        );

        target.jointX[4] = tempPose[3];
        target.jointY[4] = tempPose[7];
        target.jointZ[4] = tempPose[11];
        currentPose = poseList[5];
        FixedMath.copyPose(
                tempPose,
                currentPose,
                this.jointOffsets[5]
        );

        target.jointX[5] = currentPose[3];
        target.jointY[5] = currentPose[7];
        target.jointZ[5] = currentPose[11];
        // tempPose now holds joint 4, so joint 1's matrix is read back from poseList[1] to start
        // this branch.
        tempPose = poseList[6];
        FixedMath.blendPose(
                poseList[1],
                tempPose,
                target.registers[19],
                target.registers[20],
                target.registers[21],
                this.jointOffsets[6]
        );

        target.jointX[6] = tempPose[3];
        target.jointY[6] = tempPose[7];
        target.jointZ[6] = tempPose[11];
        currentPose = poseList[7];
        FixedMath.rotatePose(
                tempPose,
                currentPose,
                target.registers[22],
                this.jointOffsets[7]
        );

        target.jointX[7] = currentPose[3];
        target.jointY[7] = currentPose[7];
        target.jointZ[7] = currentPose[11];
        tempPose = poseList[8];
        FixedMath.copyPose(
                currentPose,
                tempPose,
                this.jointOffsets[8]
        );

        target.jointX[8] = tempPose[3];
        target.jointY[8] = tempPose[7];
        target.jointZ[8] = tempPose[11];
        currentPose = poseList[9];
        // currentPose has moved on, so the root is read from poseList[0] for joint 9.
        FixedMath.blendPose(
                poseList[0],
                currentPose,
                target.registers[26],
                target.registers[27],
                target.registers[28],
                this.jointOffsets[9]
        );

        target.jointX[9] = currentPose[3];
        target.jointY[9] = currentPose[7];
        target.jointZ[9] = currentPose[11];
        tempPose = poseList[10];
        FixedMath.blendPose(
                currentPose,
                tempPose,
                target.registers[29],
                target.registers[30],
                target.registers[31],
                this.jointOffsets[10]
        );

        target.jointX[10] = tempPose[3];
        target.jointY[10] = tempPose[7];
        target.jointZ[10] = tempPose[11];
        currentPose = poseList[11];
        FixedMath.rotatePose(
                tempPose,
                currentPose,
                target.registers[32],
                this.jointOffsets[11]
        );

        target.jointX[11] = currentPose[3];
        target.jointY[11] = currentPose[7];
        target.jointZ[11] = currentPose[11];
        tempPose = poseList[12];
        FixedMath.copyPose(
                currentPose,
                tempPose,
                this.jointOffsets[12]
        );

        // keep the translation while applying the extra rotation
        AnimSolver.savedX = tempPose[3];
        AnimSolver.savedY = tempPose[7];
        AnimSolver.savedZ = tempPose[11];
        // rotatePoseInPlace also receives target.extremityPose. The saved translation is written
        // back right after it, so only the rotation part of joint 12 changes.
        FixedMath.rotatePoseInPlace(
                tempPose,
                target.extremityPose,
                target.registers[33],
                target.registers[34],
                target.registers[35]
        );

        tempPose[3] = AnimSolver.savedX;
        tempPose[7] = AnimSolver.savedY;
        tempPose[11] = AnimSolver.savedZ;
        target.jointX[12] = AnimSolver.savedX;
        target.jointY[12] = AnimSolver.savedY;
        target.jointZ[12] = AnimSolver.savedZ;
        currentPose = poseList[13];
        // Joint 13 starts the last branch from joint 9, whose matrix is still in poseList[9].
        FixedMath.blendPose(
                poseList[9],
                currentPose,
                target.registers[36],
                target.registers[37],
                target.registers[38],
                this.jointOffsets[13]
        );

        target.jointX[13] = currentPose[3];
        target.jointY[13] = currentPose[7];
        target.jointZ[13] = currentPose[11];
        tempPose = poseList[14];
        FixedMath.rotatePose(
                currentPose,
                tempPose,
                target.registers[39],
                this.jointOffsets[14]
        );

        target.jointX[14] = tempPose[3];
        target.jointY[14] = tempPose[7];
        target.jointZ[14] = tempPose[11];
        currentPose = poseList[15];
        FixedMath.copyPose(
                tempPose,
                currentPose,
                this.jointOffsets[15]
        );

        // Joint 15 keeps its translation the same way while registers 40-42 rotate it.
        AnimSolver.savedX = currentPose[3];
        AnimSolver.savedY = currentPose[7];
        AnimSolver.savedZ = currentPose[11];
        FixedMath.rotatePoseInPlace(
                currentPose,
                target.extremityPose,
                target.registers[40],
                target.registers[41],
                target.registers[42]
        );

        currentPose[3] = AnimSolver.savedX;
        currentPose[7] = AnimSolver.savedY;
        currentPose[11] = AnimSolver.savedZ;
        target.jointX[15] = AnimSolver.savedX;
        target.jointY[15] = AnimSolver.savedY;
        target.jointZ[15] = AnimSolver.savedZ;
        return true;
    }

    /**
     * Values outside 0-7 leave jointOffsets unchanged.
     */
    public final void selectTable(int tableIndex) {

        // The case index, not the order in which the tables are declared, decides which table each
        // value selects.
        switch (tableIndex) {
            case 0:
                jointOffsets = akiraJointOffsets;
                break;
            case 1:
                jointOffsets = kageJointOffsets;
                break;
            case 2:
                jointOffsets = jeffryJointOffsets;
                break;
            case 3:
                jointOffsets = wolfJointOffsets;
                break;
            case 4:
                jointOffsets = jackyJointOffsets;
                break;
            case 5:
                jointOffsets = sarahJointOffsets;
                break;
            case 6:
                jointOffsets = lauJointOffsets;
                break;
            case 7:
                jointOffsets = paiJointOffsets;
                break;
        }


    }

    /**
     * Loads the record for animationId and clears all decode state, so decoding restarts at frame
     * 0 with no keys consumed. advance calls it when the animation changes or the frame goes
     * backward.
     */
    private void loadAnimation(int animationId) {
        AnimData.prepare();
        AnimData.prepare();
        this.animData = AnimData.loadBytes(AnimData.packIndex(animationId));
        AnimData.prepare();
        this.dataOffset = AnimData.dataOffset(animationId);
        this.loadedId = animationId;
        this.lastFrame = -1;

        // Clearing keysRead matters because value reads use cursor + keysRead; stale counts would
        // read the wrong samples.
        for (int i = 0; i < 43; ++i) {
            this.keysRead[i] = 0;
            this.channelSteps[i] = 0;
            this.channelValues[i] = 0;
            stepDivisors[i] = 0;
        }
        // A failed load only prints a message. animData stays null and advance returns without
        // decoding.
        if (this.animData == null) {
            System.out.println(new StringBuffer().append("No loaded animation: ").append(animationId).toString());
        }

    }

    /**
     * Decodes one frame at a time, because each frame depends on the steps and key counts left by
     * the one before. Only the low 14 bits of currentAnimation identify the animation. Returns
     * true on every path.
     */
    public final boolean advance() {

        int targetFrame = this.target.animationFrame - 1;
        // Interpolation can't be undone, so a backward jump reloads and replays from frame 0. For
        // example, with lastFrame 9 and animationFrame 5, targetFrame is 4 < 9, so frames 0-4 are
        // decoded again.
        if ((this.target.currentAnimation & 16383) != this.loadedId || targetFrame < this.lastFrame) {
            this.loadAnimation(this.target.currentAnimation & 16383);
        }

        if (this.animData != null && (this.target.currentAnimation & 16383) != 0) {
            while (this.lastFrame < targetFrame) {
                ++this.lastFrame;
                // Each frame has one mask bit. For example, frame 10 is bit 2 of mask byte 1.
                int byteIndex = this.lastFrame >> 3;
                int bitIndex = this.lastFrame & 7;
                int headerIndex = 0;
                // Key masks hold one bit per frame: animationLength 20 needs (19 >> 3) + 1 = 3
                // bytes.
                int maskStride = (this.target.animationLength - 1 >> 3) + 1;
                // The masks begin right after the 37 count bytes, one for each animated channel.
                int cursor = 37;

                int current;
                int index;
                // channels 16-18 and 23-25 carry no animation data
                for (current = 0; current < 43; ++current) {
                    if (current != 16 && current != 17 && current != 18 && current != 23 && current != 24 && current != 25) {
                        // headerIndex counts only animated channels, so it points at the count
                        // byte for channel current.
                        byte storedCount = this.animData[this.dataOffset + headerIndex];
                        stepDivisors[current] = 0;
                        // A count of 0 means the channel has a value on every frame. A count of 1
                        // means one value is read on the first frame and then held. A higher count
                        // means the frame mask decides which frames carry a key.
                        if (storedCount == 0) {
                            readsValue[current] = true;
                        } else if (storedCount == 1) {
                            if (this.keysRead[current] == 0) {
                                readsValue[current] = true;
                            } else {
                                readsValue[current] = false;
                                this.channelSteps[current] = 0;
                            }
                        } else {
                            readsValue[current] = ((255 & this.animData[this.dataOffset + cursor + byteIndex]) >> bitIndex & 1) != 0;
                            // When this frame has no key and keys remain, a new target is searched
                            // for only if no step is already running.
                            if (!readsValue[current] && this.keysRead[current] < storedCount) {
                                if (this.channelSteps[current] == 0) {
                                    // find the next keyframe to interpolate towards
                                    for (index = this.lastFrame + 1; index < this.target.animationLength; ++index) {
                                        if (((255 & this.animData[this.dataOffset + cursor + (index >> 3)]) >> (index & 7) & 1) != 0) {
                                            // For example, with lastFrame 4 and the next set bit
                                            // at frame 8, the divisor is 5. If no later bit is
                                            // set, the divisor stays 0 and the value holds.
                                            stepDivisors[current] = (byte) (index - this.lastFrame + 1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A key on this frame, or running out of keys, ends any
                                // interpolation.
                                this.channelSteps[current] = 0;
                            }

                            // Only channels with a mask move the cursor, so after this loop it
                            // points at the first value block.
                            cursor += maskStride;
                        }

                        ++headerIndex;
                    }
                }

                // index now walks the count bytes again to size each value block.
                index = 0;

                for (int channel = 0; channel < 43; ++channel) {
                    if (channel != 16 && channel != 17 && channel != 18 && channel != 23 && channel != 24 && channel != 25) {
                        if (readsValue[channel]) {
                            if (channel < 3) {
                                this.channelValues[channel] = 255 & this.animData[this.dataOffset + cursor + 2 * this.keysRead[channel]];
                                // The two bytes are read big-endian. For example, 0xFF,0xF0 gives
                                // 0xFFF0; << 16 >> 12 sign-extends it and multiplies by 16, giving
                                // -256.
                                this.channelValues[channel] = (this.channelValues[channel] << 8 | 255 & this.animData[this.dataOffset + cursor + 2 * this.keysRead[channel] + 1]) << 16 >> 12;
                            } else {
                                // The byte becomes the high half, so 0x40 yields 16384.
                                this.channelValues[channel] = (255 & this.animData[this.dataOffset + cursor + this.keysRead[channel]]) << 8;
                            }

                            ++this.keysRead[channel];
                        } else if (this.channelSteps[channel] == 0) {
                            if (stepDivisors[channel] != 0) {
                                if (channel < 3) {
                                    // Peeks at the next key without raising keysRead; the key is
                                    // consumed only on the frame its mask bit is set.
                                    current = (255 & this.animData[this.dataOffset + cursor + 2 * this.keysRead[channel]]) << 8 | 255 & this.animData[this.dataOffset + cursor + 2 * this.keysRead[channel] + 1];
                                    current = current << 16 >> 12;
                                    // Integer division truncates toward zero, so the steps can
                                    // fall short of the key, which then lands exactly when read.
                                    // If the step comes out as 0, the next frame recomputes it.
                                    this.channelSteps[channel] = (current - this.channelValues[channel]) / stepDivisors[channel];
                                } else {
                                    current = (255 & this.animData[this.dataOffset + cursor + this.keysRead[channel]]) << 8;
                                    current -= this.channelValues[channel];
                                    // take the shorter way around the angle
                                    if (current > 32768) {
                                        current -= 65536;
                                    } else if (current < -32768) {
                                        current += 65536;
                                    }

                                    // For example, a value of 61440 with next key 4096 gives
                                    // -57344, which wraps to 8192. With divisor 4 the step is
                                    // 2048, so the value moves to 63488 and later wraps through
                                    // the mask below.
                                    this.channelSteps[channel] = current / stepDivisors[channel];
                                }

                                // The first step is applied on the same frame it is computed.
                                this.channelValues[channel] += this.channelSteps[channel];
                            }
                        } else {
                            this.channelValues[channel] += this.channelSteps[channel];
                        }

                        // A header of 0 means the block holds animationLength values.
                        if ((current = this.animData[this.dataOffset + index]) == 0) {
                            current = this.target.animationLength;
                        }

                        if (channel < 3) {
                            // Channels 0-2 store two bytes per value.
                            cursor += 2 * current;
                        } else {
                            cursor += current;
                            // Keeps angle channels within 0-65535 after a step has been added.
                            this.channelValues[channel] &= 0xffff;
                        }

                        ++index;
                    }
                }
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Copies the decoded values into the registers, then adds target.previousRegisters weighted by
     * blendWeight, a 16.16 fraction kept between 0 and 65536. registers must not be longer than 43
     * entries.
     */
    public final void updateBlend() {
        System.arraycopy(this.channelValues, 0, this.target.registers, 0, this.target.registers.length);
        int amount;
        int count;
        // Record flag 0x8000 picks a 15-frame fade of 4369 per frame; otherwise it is 10 frames of
        // 6553. Each product comes just under 65536: 15*4369 = 65535 and 10*6553 = 65530.
        if (((target.recordFlags) & 0x8000) != 0) {
            amount = 4369;
            count = 15;
        } else {
            amount = 6553;
            count = 10;
        }

        int value;
        // value is the frame where the fade ends. It is fadeStartFrame + count when flag 0x80000 is
        // set and that is below animationLength, and animationLength otherwise. The fade window
        // starts count frames before it.
        if (((target.recordFlags & 0x80000) == 0)
                || (value = this.target.fadeStartFrame + count) >= this.target.animationLength) {
            value = this.target.animationLength;
        }

        // For example, with animationLength 40, flag 0x80000 clear and count 10, value is 40 and
        // fadeStart is 30. An animation shorter than count makes fadeStart negative, which selects
        // the divide-by-frames-left paths.
        int fadeStart = value - count;
        int transition = this.target.transitionFrame;
        byte stance;
        // When both blendMode bits 1 and 2 are set and there is a transition frame, the weight is
        // exactly 0 on that frame. After it the weight fades toward endStance, and before it the
        // weight fades out of startStance.
        if ((target.blendMode & 0x1) != 0 && (target.blendMode & 0x2) != 0 && transition != 0) {
            if (this.target.animationFrame == transition) {
                this.target.blendWeight = 0;
                return;
            }

            if (this.target.animationFrame >= transition && this.target.endStance != 7) {
                stance = this.target.endStance;
                if (transition > fadeStart) {
                    // Spreading the remaining distance over the frames left reaches 65536 on frame
                    // value. For example, from 0 at frame 38 with value 40: +21845, then +21845 at
                    // frame 39, then +21846 at frame 40.
                    this.target.blendWeight += (65536 - this.target.blendWeight) / (value - this.target.animationFrame + 1);
                } else {
                    if (this.target.animationFrame <= fadeStart) {
                        this.target.blendWeight = 0;
                        return;
                    }

                    this.target.blendWeight += amount;
                }
            } else {
                stance = this.target.startStance;
                if (transition < count) {
                    // Dividing by the frame number plus one drops the weight to 0 at frame 0; at
                    // frame 3 it loses a quarter.
                    this.target.blendWeight -= this.target.blendWeight / (this.target.animationFrame + 1);
                } else {
                    if (this.target.animationFrame > count) {
                        this.target.blendWeight = 0;
                        return;
                    }

                    this.target.blendWeight -= amount;
                }
            }
        } else if (target.startStance == 7 || target.endStance == 7 || this.target.animationFrame >= value >> 1) {
            if (target.startStance != 7 || this.target.endStance == 7) {
                if (target.startStance != 7 && this.target.endStance != 7 && this.target.animationFrame >= value >> 1) {
                    stance = this.target.endStance;
                    if (fadeStart < 0) {
                        this.target.blendWeight += (65536 - this.target.blendWeight) / (value - this.target.animationFrame + 1);
                    } else if ((target.blendMode & 0x1) == 0 || this.target.animationFrame > fadeStart) {
                        this.target.blendWeight += amount;
                    }
                } else {
                    stance = this.target.startStance;
                    if (fadeStart < 0) {
                        this.target.blendWeight -= this.target.blendWeight / (value - this.target.animationFrame + 1);
                    } else if (this.target.animationFrame < count) {
                        this.target.blendWeight -= amount;
                    }
                }
            } else {
                // A startStance of 7 with a real endStance always fades toward endStance.
                stance = this.target.endStance;
                if (fadeStart < 0) {
                    this.target.blendWeight += (65536 - this.target.blendWeight) / (value - this.target.animationFrame + 1);
                } else if ((target.blendMode & 0x1) == 0 || this.target.animationFrame > fadeStart) {
                    this.target.blendWeight += amount;
                }
            }
        } else {
            // In the first half with both stances set, the weight fades out of startStance during
            // the first count frames.
            stance = this.target.startStance;
            if (fadeStart < 0) {
                this.target.blendWeight -= this.target.blendWeight / (value - this.target.animationFrame + 1);
            } else if (this.target.animationFrame < count) {
                this.target.blendWeight -= amount;
            }
        }

        // Clamps the weight so the factor below stays within one full unit.
        if (this.target.blendWeight < 0) {
            this.target.blendWeight = 0;
        }

        if (this.target.blendWeight > 65536) {
            this.target.blendWeight = 65536;
        }

        // blendMode bit 2 without bit 1 leaves the registers exactly as decoded.
        if ((target.blendMode & 0x2) != 0 && (target.blendMode & 0x1) == 0) {
        } else {
            // With bit 1 clear the factor is weight - 65536, which runs from -65536 to 0, so the
            // offsets are subtracted; with bit 1 set the factor is the weight itself.
            amount = this.target.blendWeight;
            if ((this.target.blendMode & 1) == 0) {
                amount -= 65536;
            }

            // Stances 1 and 3 skip the mixing entirely.
            if (stance != 1 && stance != 3) {
                int[] offsets = this.target.previousRegisters;
                // mirrored pose: flip the sideways components
                if ((this.target.stateFlags & 256) != 0) {
                    // These offsets feed registers 33-35 and 40-42, the extra rotations at joints
                    // 12 and 15. The flip is undone below, so previousRegisters is unchanged
                    // between calls.
                    offsets[33] = -offsets[33];
                    offsets[35] = -offsets[35];
                    offsets[40] = -offsets[40];
                    offsets[42] = -offsets[42];
                }

                target.registers[0] += ActorSteering.mulFixed(amount, offsets[0]);
                target.registers[1] += ActorSteering.mulFixed(amount, offsets[1]);
                target.registers[2] += ActorSteering.mulFixed(amount, offsets[2]);

                // Covers registers 3-42, which are the 40 angle channels.
                for (count = 0; count < 40; ++count) {
                    // The offset is shifted into the high half before mulFixed. Adding 65536 when
                    // bit 15 is set makes the >> 16 round to nearest, rounding halves up.
                    value = ActorSteering.mulFixed(amount, offsets[count + 3] << 16);
                    if ((value & 0x8000) != 0) {
                        value += 65536;
                    }

                    this.target.registers[count + 3] += value >> 16;
                }

                if ((this.target.stateFlags & 256) != 0) {
                    offsets[33] = -offsets[33];
                    offsets[35] = -offsets[35];
                    offsets[40] = -offsets[40];
                    offsets[42] = -offsets[42];
                }
            }
        }
    }
}
