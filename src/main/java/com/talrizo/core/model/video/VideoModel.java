package com.talrizo.core.model.video;

import android.content.Context;

import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.c.video.list.GetAllVideosRequest;
import com.talrizo.core.c.video.list.GetVideosRequest;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The videos the app has loaded, by id, kept in a file between runs (VideoManager's cache).
 */
public class VideoModel {

    private static final String KEY_FILE = "KEY_FILE_VIDEOS";

    private static final VideoModel instance = new VideoModel();

    public static VideoModel getInstance() {
        return instance;
    }

    /**
     * ConcurrentHashMap, so the callbacks of keep and readers can use it at the same time.
     */
    private final Map<Integer, Video> videos = new ConcurrentHashMap<Integer, Video>();

    public void loadCache(Context context) {
        // If readList returns null, the map stays as it is; a loaded video replaces one with the
        // same id.
        List<Video> list = FileUtils2.readList(context, KEY_FILE, Video.class);
        if (list != null) {
            for (Video v : list) {
                videos.put(v.getId(), v);
            }
        }
    }

    public void clearCache(Context context) {
        videos.clear();
        // Clears memory first, then the file, so a later loadCache brings nothing back.
        FileUtils2.deleteFiles(context, KEY_FILE);
    }

    public Video getVideo(int videoId) {
        return videos.get(videoId);
    }

    /** The video whose file is the given path, or whose file name the path ends with. */
    public Video getVideoByFile(String path) {
        if (path == null) {
            return null;
        }
        for (Video v : videos.values()) {
            String file = v.getFile();
            // The slash keeps "a.mp4" from matching "/x/ba.mp4"; an empty file name never matches.
            if (file != null && file.length() > 0 && (path.equals(file) || path.endsWith("/" + file))) {
                return v;
            }
        }
        return null;
    }

    public void fetchVideoList(Context context, ApiTask.TypedCallback<VideoListResponse> callback) {
        // Goes through keep, so the answer is cached before the caller sees it.
        ApiTask.sendTyped(new GetAllVideosRequest(context), VideoListResponse.class, keep(context, callback));
    }

    public void fetchVideos(Context context, List<Integer> videoIds, ApiTask.TypedCallback<VideoListResponse> callback) {
        ApiTask.sendTyped(new GetVideosRequest(context, videoIds), VideoListResponse.class, keep(context, callback));
    }

    /** Adds the videos of a successful answer to the cache and saves it, then hands the answer on. */
    private ApiTask.TypedCallback<VideoListResponse> keep(final Context context, final ApiTask.TypedCallback<VideoListResponse> callback) {
        return new ApiTask.TypedCallback<VideoListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, VideoListResponse data) {
                // A failed answer, or one with no videos, leaves both the map and the file
                // untouched.
                if (BaseResponse.isSuccess(data) && data.getVideos() != null) {
                    for (Video v : data.getVideos()) {
                        videos.put(v.getId(), v);
                    }
                    // Writes the whole map, not only the new videos, so the file holds every
                    // cached video.
                    FileUtils2.saveObject(context, KEY_FILE, new ArrayList<Video>(videos.values()));
                }
                // The caller is told even on failure; a null callback only skips that step.
                if (callback != null) {
                    callback.onTypedResponse(request, response, data);
                }
            }
        };
    }
}
