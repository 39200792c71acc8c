/*
 * Keeps a split-screen layout key and divides a width by height area into an equal grid of
 * MonitorWindow rectangles. setVmlByKey stores one of five known keys and falls back to a single
 * view for anything else. getWindow turns the key into columns and rows, then computes each cell's
 * edges with integer division.
 */
package hcvs.videorender;

import android.graphics.Rect;

import hcvs.hcvca.bean.MonitorWindow;

import java.util.ArrayList;

/**
 * 视频分屏布局：按布局键把一块区域等分成窗口。
 * 键 0 单画面，16 两画面，1 四画面(2x2)，2 九画面(3x3)，3 十六画面(4x4)；未知的键按单画面处理。
 */
public class VideoPlayLayout {
    private static final int VML_1 = 0;
    private static final int VML_4 = 1;
    private static final int VML_9 = 2;
    private static final int VML_16 = 3;
    private static final int VML_2 = 16;

    /**
     * Starts as a single view until a key is set.
     */
    private int vmlKey = VML_1;

    public void setVmlByKey(int key) {
        switch (key) {
            case VML_1:
            case VML_2:
            case VML_4:
            case VML_9:
            case VML_16:
                vmlKey = key;
                break;
            default:
                vmlKey = VML_1;
                break;
        }
    }

    /**
     * 当前布局在 width x height 区域内的窗口，按行从左到右、从上到下排列。
     * 窗口正好铺满区域，除不尽的像素落在后面的行列上。
     */
    public ArrayList<MonitorWindow> getWindow(int width, int height) {
        int cols;
        int rows;
        switch (vmlKey) {
            case VML_2:
                // 两画面沿长边并排：横屏左右，竖屏上下
                if (width >= height) {
                    cols = 2;
                    rows = 1;
                } else {
                    cols = 1;
                    rows = 2;
                }
                break;
            case VML_4:
                cols = rows = 2;
                break;
            case VML_9:
                cols = rows = 3;
                break;
            case VML_16:
                cols = rows = 4;
                break;
            default:
                cols = rows = 1;
                break;
        }
        ArrayList<MonitorWindow> windows = new ArrayList<MonitorWindow>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Each right edge equals the next left edge, so cells never gap or overlap: width
                // 1000 with 3 columns gives edges 0, 333, 666, 1000, and the last column is 334
                // wide.
                Rect rect = new Rect(width * c / cols, height * r / rows,
                        width * (c + 1) / cols, height * (r + 1) / rows);
                windows.add(new MonitorWindow(rect));
            }
        }
        return windows;
    }
}
