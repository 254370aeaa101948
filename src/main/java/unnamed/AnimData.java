package unnamed;

/**
 * The animation records and keyframes of all fighters, read once from the resource anim.dat.
 * ActorSteering reads the records, ActionPlanner reads the landing frame of air attacks from them,
 * and AnimSolver decodes the keyframes.
 *
 * An animation id (the low 14 bits of an action word, 1 to 874) names a record; an id without one
 * is not valid. A record is a list of ints: [0] the mask of the optional blocks, [1] the length in
 * frames, [2] the flags, [3] the start and end stances, then each block whose bit is set in [0],
 * in bit order (ActorSteering.loadAnimationRecord reads them), then the frame script, ended by a 0
 * frame. The keyframes of every record lie in the same file, so there is only pack 0.
 *
 * anim.dat, big-endian: 875 unsigned shorts, the record of each id (0xffff for none); a short,
 * the number of records; for each record a short (its number of ints), an int (the offset of its
 * keyframes in the file) and the ints; then the keyframe blocks, in the layout AnimSolver.advance
 * decodes.
 */
public final class AnimData {

    /**
     * Number of ints in the optional blocks 0 to 10 (block 8 has none). Blocks 11 to 29 hold 3
     * ints each and block 30 one.
     */
    private static final int[] blockSizes = {3, 10, 6, 2, 6, 2, 5, 2, 0, 2, 1};

    /**
     * Stays null until prepare reads the file. prepare's null check uses this as the first-call
     * marker, and loadBytes hands out this whole array.
     */
    private static byte[] data;
    private static int[] recordOf;
    private static int[][] records;
    private static int[] keyOffsets;

    static {
        prepare();
    }

    /**
     * Reads anim.dat on the first call; later calls do nothing.
     */
    public static void prepare() {
        if (data != null) {
            return;
        }
        data = Resources.readBytes("anim.dat");
        recordOf = new int[875];
        int pos = 0;
        for (int id = 0; id < 875; id++) {
            recordOf[id] = readShort(pos);
            pos += 2;
        }
        records = new int[readShort(pos)][];
        keyOffsets = new int[records.length];
        pos += 2;
        for (int r = 0; r < records.length; r++) {
            // Each record header is 6 bytes, a short count and then the keyframe offset as an int,
            // so pos moves by 6 before the ints are read.
            records[r] = new int[readShort(pos)];
            keyOffsets[r] = readInt(pos + 2);
            pos += 6;
            for (int i = 0; i < records[r].length; i++) {
                records[r][i] = readInt(pos);
                pos += 4;
            }
        }
    }

    public static boolean isValid(int animId) {
        // The bits above the low 14 are flags of the action word. Masked ids reach 16383, so ids
        // 875 and up fail before the table is indexed.
        animId &= 0x3fff;
        return animId < 875 && recordOf[animId] != 0xffff;
    }

    /**
     * The record of an animation id; bits above the low 14 are ignored. Callers also pass ids
     * they have not checked, so an id without a record gives record 0, the stand.
     */
    public static int indexOf(int animId) {
        animId &= 0x3fff;
        // Checking the range first keeps ids 875 to 16383 from indexing past the 875-entry table.
        if (animId >= 875 || recordOf[animId] == 0xffff) {
            return 0;
        }
        return recordOf[animId];
    }

    public static int get(int record, int index) {
        return records[record][index];
    }

    /**
     * Index of the first int of optional block number block, counted as loadAnimationRecord reads:
     * the four fixed ints, then the blocks present below it.
     */
    public static int offset(int record, int block) {
        int mask = records[record][0];
        int cursor = 4;
        for (int bit = 0; bit < block; bit++) {
            if ((mask & (1 << bit)) != 0) {
                // Example: a punch with mask bits 0 and 1 has block 2 at 4 + 3 + 10 = 17. Bit 8
                // adds nothing, since blockSizes[8] is 0.
                if (bit < blockSizes.length) {
                    cursor += blockSizes[bit];
                } else if (bit < 30) {
                    cursor += 3;
                } else {
                    cursor += 1;
                }
            }
        }
        return cursor;
    }

    /**
     * All keyframes are in one pack.
     */
    public static int packIndex(int animId) {
        return 0;
    }

    public static byte[] loadBytes(int pack) {
        return data;
    }

    public static int dataOffset(int animId) {
        return keyOffsets[indexOf(animId)];
    }

    private static int readShort(int pos) {
        // Big-endian and unsigned. The 0xff masks stop sign extension of Java's signed bytes, so
        // bytes 0xff, 0xff give 65535, the no-record marker.
        return (data[pos] & 0xff) << 8 | data[pos + 1] & 0xff;
    }

    private static int readInt(int pos) {
        // The high short shifted by 16 can set the sign bit, so the file's ints are read as signed
        // 32-bit values.
        return readShort(pos) << 16 | readShort(pos + 2);
    }
}
