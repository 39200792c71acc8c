// Stand-in for DanmakuFlameMaster (bullet-comment library, not served by any registry here):
// draws any CharSequence text (spans are not rendered by the stand-in).
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SpannedCacheStuffer extends BaseCacheStuffer {
    @Override
    public void drawText(BaseDanmaku danmaku, Canvas canvas, float left, float baseline, Paint paint) {
        CharSequence text = danmaku.text;
        canvas.drawText(text, 0, text.length(), left, baseline, paint);
    }
}
