package unnamed;

/**
 * Reads the two fighters' model files while the stage loads. Resources keeps them, so the
 * ModelSet.loadModels calls that follow take them from its cache, and loadStage then clears it.
 */
public final class ModelLoader {
    private static ModelLoader instance;

    public static ModelLoader getInstance() {
        // One instance, made on the first call.
        if (instance == null) {
            instance = new ModelLoader();
        }
        return instance;
    }

    /**
     * @param group always 9 at the one call; the model files' resource ids come from
     *              ModelSet.readModelData, so it is not used
     * @param first the first fighter's character index
     * @param second the second fighter's character index
     */
    public final void load(int group, int first, int second) {
        // Both fighters are read here, so the later loadModels calls find their files in the
        // Resources cache until loadStage clears it.
        ModelSet.readModelData(first);
        ModelSet.readModelData(second);
    }
}
