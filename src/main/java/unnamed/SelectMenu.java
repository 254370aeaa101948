package unnamed;

/**
 * The controls menu: one entry naming the scheme, and the slot table it shows.
 */
public class SelectMenu extends OptionMenu {
    /**
     * The constructor leaves this null until a caller assigns it.
     */
    public int[] selection;

    public SelectMenu(String title, String[] items, int type) {
        super(title, items, type);
    }
}
