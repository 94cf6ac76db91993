package com.prilenor.tv.app;

import android.content.Context;

import com.talrizo.core.bean.PosterFilter;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PosterListResponse;
import com.talrizo.core.bean.response.VerifyResponse;
import com.talrizo.core.c.video.poster.CheckReadCurrentShownPosterRequest;
import com.talrizo.core.c.video.poster.ListSharePostersRequest;
import com.talrizo.core.c.video.poster.SetCurrentShownPosterRequest;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

/**
 * The share posters of the check-in after a lesson: the list from the server, the poster picked
 * for a program or video, the check-in post and the poll for "poster read".
 */
public class PosterManager {

    private static final PosterManager instance = new PosterManager();

    public static PosterManager getInstance() {
        return instance;
    }

    /**
     * Null until the first successful load. A failed load keeps the previous list.
     */
    private List<PosterFilter> posters;

    public void loadPosters(Context context, final ApiTask.TypedCallback<PosterListResponse> callback) {
        ApiTask.sendTyped(new ListSharePostersRequest(context), PosterListResponse.class, new ApiTask.TypedCallback<PosterListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PosterListResponse result) {
                // Only a successful response replaces the cached list. The caller's callback gets
                // every result, success or not.
                if (BaseResponse.isSuccess(result)) {
                    posters = result.getPosters();
                }
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
            }
        });
    }

    /**
     * Never returns null: before any load, or when no poster matches, the list is empty.
     */
    public List<PosterFilter> getPostersByProgram(int programId) {
        List<PosterFilter> list = new ArrayList<PosterFilter>();
        if (posters != null) {
            for (PosterFilter poster : posters) {
                if (PosterFilter.isProgramMatch(poster, programId)) {
                    list.add(poster);
                }
            }
        }
        return list;
    }

    public List<PosterFilter> getPostersByVideo(int videoId) {
        List<PosterFilter> list = new ArrayList<PosterFilter>();
        if (posters != null) {
            for (PosterFilter poster : posters) {
                if (PosterFilter.isVideoMatch(poster, videoId)) {
                    list.add(poster);
                }
            }
        }
        return list;
    }

    public void postDaka(Context context, String title, int posterId, int second, Integer kcal, ApiTask.TypedCallback<BaseResponse> callback) {
        ApiTask.sendTyped(new SetCurrentShownPosterRequest(context, title, posterId, second, kcal), BaseResponse.class, callback);
    }

    /**
     * Polls until the server says the poster shown has been read.
     */
    public RequestCall checkPosterShown(Context context, final ApiTask.TypedCallback<VerifyResponse> callback) {
        return RequestCall.startTyped(new CheckReadCurrentShownPosterRequest(context), VerifyResponse.class, new RequestCall.TypedCallback<VerifyResponse>() {
            @Override
            public boolean onResult(BaseRequest request, HttpResponse2 response, VerifyResponse result) {
                if (callback != null) {
                    callback.onTypedResponse(request, response, result);
                }
                // Returning true ends the polling. Only a successful response whose result is true
                // counts as read. The caller's callback sees every poll, read or not.
                return BaseResponse.isSuccess(result) && result.isResult();
            }
        });
    }
}
