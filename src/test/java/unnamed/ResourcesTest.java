package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

public class ResourcesTest {
    @Before
    public void setUp() {
        HeadlessDevice.start();
    }

    @Test
    public void imagesLoadByIdAtTheSizesTheirDrawingNeeds() {
        Picture[] hud = new Picture(Resources.load(0x10008)).split(5);
        assertEquals(5, hud.length);
        Picture board = new Picture(Resources.load(0x10004));
        Picture[] cells = board.splitGrid(board.width >> 2, board.height >> 1);
        assertEquals(8, cells.length);
        Picture selector = new Picture(Resources.load(0x10005));
        assertEquals(cells[0].width, selector.width);
        assertEquals(cells[0].height, selector.height);
        Picture background = new Picture(Resources.load(0x10006));
        assertEquals(240, background.width);
        assertEquals(320, background.height);
        assertEquals(24, new Picture(Resources.load(0x1000A)).width / 12);
        assertEquals(10, new Picture(Resources.load(0x1000B)).width / 8);
        assertEquals(8, new Picture(Resources.load(0x10007)).width / 44);
        assertNotNull(Resources.readBytes("brand0.png"));
        for (int id = 0x20000; id <= 0x20004; id++) {
            assertNotNull(Resources.load(id));
        }
    }

    @Test
    public void aMissingFileGivesNull() {
        assertNull(Resources.readBytes("demo.png"));
        assertNull(Resources.load(0x1FFFF));
    }
}
