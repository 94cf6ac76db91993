// Stand-in for IjkVideoViewForTest of ijkplayer's sample app (in no published artifact): the video
// view of the player check, with its player/render types.
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.util.AttributeSet;

public class IjkVideoViewForTest extends IjkVideoView {

    public IjkVideoViewForTest(Context context) {
        super(context);
    }

    public IjkVideoViewForTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Player backend and render surface; the values are non-negative, as callers use -1 for "no
     * type".
     */
    public enum Type {
        androidMediaPlayer_surfaceview(0),
        androidMediaPlayer_textureview(1),
        mediacodec_surfaceview(2),
        mediacodec_textureview(3),
        soft_surfaceview(4),
        soft_textureview(5);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
