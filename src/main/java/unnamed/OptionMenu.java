package unnamed;

/**
 * A menu or a paged text page: heading lines, entries, the cursor, and where Back (target) and
 * select (subMenu) lead. Type 0 is a top-level list, 1 a sub-list, 2 a paged text.
 */
public class OptionMenu {
    /**
     * Heading lines; lines[0] == null means no heading.
     */
    public String[] lines;
    public String[] items;
    public int type;
    public int selected;
    public OptionMenu target;
    public OptionMenu subMenu;

    public OptionMenu(String title, String[] items, int type) {
        // A single title becomes a one-line heading. A null title gives lines[0] == null and no
        // heading.
        this(new String[]{title}, items, type);
    }

    public OptionMenu(String[] lines, String[] items, int type) {
        this.lines = lines;
        this.items = items;
        this.type = type;
    }

    public int size() {
        return items.length;
    }

    /**
     * Replaces the selected entry.
     */
    public void setLabel(String label) {
        // This writes into the array given to the constructor, so anyone holding that array sees
        // the change.
        items[selected] = label;
    }
}
