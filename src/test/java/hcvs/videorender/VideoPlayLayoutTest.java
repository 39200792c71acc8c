/*
 * Checks the window rectangles VideoPlayLayout builds for each layout key. For every key,
 * getWindow must return the expected number of non-empty rectangles inside the area, with no two
 * overlapping and areas summing to the whole, so they tile it exactly. For the two-window key, the
 * split is top/bottom in portrait and left/right in landscape.
 */
package hcvs.videorender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import hcvs.hcvca.bean.MonitorWindow;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayLayoutTest {

    /**
     * MyVideoPlayRel picks key 0 for 1 tile, 16 for 2, 1 for up to 4, 2 for up to 9, 3 for more,
     * and puts tile i in window i: each key needs that many windows, tiling the area.
     */
    @Test
    public void windowsTileTheAreaForEachKey() {
        VideoPlayLayout layout = new VideoPlayLayout();
        // Each pair is {key, windows}: key 0 gives 1, 16 gives 2, 1 gives 4, 2 gives 9 and 3 gives
        // 16.
        int[][] cases = { {0, 1}, {16, 2}, {1, 4}, {2, 9}, {3, 16} };
        for (int[] c : cases) {
            layout.setVmlByKey(c[0]);
            assertTiles(layout.getWindow(1000, 600), c[1], 1000, 600);
        }
        layout.setVmlByKey(16);
        ArrayList<MonitorWindow> portrait = layout.getWindow(600, 1001);
        assertTiles(portrait, 2, 600, 1001);
        assertEquals(new Rect(0, 0, 600, 500), portrait.get(0).getRect());
        // In portrait, 1001 px of height splits into 500 and 501, and the bottom window takes the
        // odd pixel.
        assertEquals(new Rect(0, 500, 600, 1001), portrait.get(1).getRect());
        // In landscape the same key splits left and right, and the second window spans x from 500
        // to 1000.
        assertEquals(new Rect(500, 0, 1000, 600), layout.getWindow(1000, 600).get(1).getRect());
    }

    /**
     * Proves an exact tiling: each rectangle lies in bounds and is non-empty, no pair overlaps,
     * and the areas sum to w*h.
     */
    private static void assertTiles(ArrayList<MonitorWindow> windows, int count, int w, int h) {
        assertEquals(count, windows.size());
        int area = 0;
        for (int i = 0; i < windows.size(); i++) {
            Rect r = windows.get(i).getRect();
            assertTrue(r.left >= 0 && r.top >= 0 && r.right <= w && r.bottom <= h && !r.isEmpty());
            area += r.width() * r.height();
            for (int j = 0; j < i; j++) {
                // Rect.intersects ignores rectangles that only share an edge, so touching tiles
                // pass.
                assertFalse(Rect.intersects(r, windows.get(j).getRect()));
            }
        }
        assertEquals(w * h, area);
    }
}
