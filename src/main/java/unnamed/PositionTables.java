package unnamed;

/**
 * Per-side tables for GameState.packFloorPoints, which copies entry [0][1] of the fighter's side
 * table into floorPoints[6], after the two floor points it packs there. Nothing reads that slot
 * yet.
 */
public final class PositionTables {

    /**
     * One row per side. Entry [0][1] is read, so the row needs two ints.
     */
    public static int[][] firstSide = {{0, 0}};

    public static int[][] secondSide = {{0, 0}};
}
