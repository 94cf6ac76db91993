/*
 * Tells the video service at "/setCurrentShownPoster" which poster is shown now. It sends the
 * title, the post id, the second value and, when it is given, a kcal count. All values are
 * captured in the constructor.
 */
package com.talrizo.core.c.video.poster;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class SetCurrentShownPosterRequest extends VideoServiceRequest {
    private String title;
    private int postId;
    private int second;
    private Integer kcal;

    public SetCurrentShownPosterRequest(Context context, String title, int postId, int second, Integer kcal) {
        super(context);
        this.title = title;
        this.postId = postId;
        this.second = second;
        this.kcal = kcal;
    }

    @Override
    public String getPath() {
        return "/setCurrentShownPoster";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The title is passed on as it is; the ints are turned into text by concatenation.
        putParams(params, "title", title);
        putParams(params, "post_id", "" + postId);
        putParams(params, "second", "" + second);
        // A null kcal leaves the key out; a value of 250 is unboxed and sent as "250".
        if (kcal != null) {
            putParams(params, "kcal", "" + kcal.intValue());
        }
    }
}
