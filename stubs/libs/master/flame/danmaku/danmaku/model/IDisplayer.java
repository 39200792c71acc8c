// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// the text styles.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
    /** Text with an outline; the style value is the outline width in pixels. */
    int DANMAKU_STYLE_STROKEN = 2;
}
