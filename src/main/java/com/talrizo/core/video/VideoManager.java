/*
 * Singleton startup component that holds video data and CDN selection. onInit loads the video
 * cache, the current CDN and the new-video record from files, trimming and saving that record when
 * it changed; onReady clears the video cache and marks the component uninitialized. loadVideos
 * serves cached videos directly and fetches only the missing ids, merging both into one response.
 * The CDN list is copied lazily from SystemConfig and cleared on a config-update event;
 * replaceHost rewrites URLs on a known CDN host to the current CDN, but only while that host is
 * still in the list.
 */
package com.talrizo.core.video;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.LocalUrlHelper;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.plan2.PlanContent;
import com.talrizo.core.bean.plan.PlanItem;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.SystemConfig;
import com.talrizo.core.model.video.VideoModel;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.UrlUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoManager extends StartupComponent implements EventBus.EventListener {

	private static final VideoManager instance = new VideoManager();

	private VideoModel dataCache = VideoModel.getInstance();

	private NewestVideos newestVideos = new NewestVideos();

	private CdnInfo currentCdn;

	private List<CdnInfo> cdnList = new ArrayList<CdnInfo>();

	private boolean active = false;

	@Override
	protected boolean isInitialized() {
		// True between onInit and onReady only.
		return active;
	}

	@Override
	protected void onInit(Context context) {
		this.active = true;
		this.dataCache.loadCache(context);
		this.currentCdn = FileUtils2.readObject(context, 
				"KEY_FILE_CDN_CURRENT", CdnInfo.class);
		NewestVideos field = FileUtils2.readObject(context, 
				"KEY_FILE_NEWEST_VIDEOS", NewestVideos.class);
		if(field!=null){
			newestVideos = field;
			// drop records older than two weeks
			if(field.trim(System.currentTimeMillis()-1000L*60*60*24*14)){
				// 1000L*60*60*24*14 is 1,209,600,000 ms; the record is written back only when trim
				// actually removed something.
				saveNewestVideos(context);
			}
		}
	}

	@Override
	public void onReady() {
		dataCache.clearCache(AppManager.getInstance().getAppContext());

		active = false;
	}

	public static VideoManager getInstance() {
		return instance;
	}

	public Video getVideo(int videoId) {
		return dataCache.getVideo(videoId);
	}

	public void loadVideos(Context context, Set<Integer> videoIds, final ApiTask.TypedCallback<VideoListResponse> callback){

		final List<Video> videos = new ArrayList<Video>();
		List<Integer> needLoadVideos = new ArrayList<Integer>();
		// Ids already in the cache are served from it; only the rest go to the network.
		for(Integer videoId : videoIds){
			Video video = VideoManager.getInstance().getVideo(videoId);
			if(video!=null){
				videos.add(video);
			}else{
				needLoadVideos.add(videoId);
			}
		}

		// With nothing to fetch (including an empty id set), a success response with status "1" is
		// built locally and the callback runs at once with a null request.
		if(needLoadVideos.size()==0){
			if(callback!=null){
				VideoListResponse response = new VideoListResponse();
				response.setStatus("1");
				response.setVideos(videos);
				callback.onTypedResponse(null, new EnabledOption(), response);
			}
		}else{
			fetchVideosByIds(context, needLoadVideos, new ApiTask.TypedCallback<VideoListResponse>() {
				@Override
				public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse, VideoListResponse response) {
					// On success, cached videos come first, followed by fetched ones; on failure
					// the response passes through unchanged, without the cached videos.
					if(BaseResponse.isSuccess(response)){
						if(response.getVideos()!=null){
							videos.addAll(response.getVideos());
						}
						response.setVideos(videos);
					}
					if(callback!=null){
						callback.onTypedResponse(baseRequest, httpResponse, response);
					}
				}
			});
		}
	}

	public void loadVideosFromItems(Context context, PlanContent planContent, ApiTask.TypedCallback<VideoListResponse> callback){
		Set<Integer> videoIds = new HashSet<>();
		for(PlanItem item : planContent.getItems()){
			if(LocalUrlHelper.matchesLocalPath(item.getUrl(), "/video")){
				videoIds.add(LocalUrlHelper.getIntId(item.getUrl()));
			}
		}
		// Id 0 is removed so it is never looked up or requested.
		videoIds.remove(0);

		loadVideos(context, videoIds, callback);
	}

	public void fetchVideoList(Context context, ApiTask.TypedCallback<VideoListResponse> callback) {
		VideoModel.getInstance().fetchVideoList(context, callback);
	}

	public void fetchVideosByIds(Context context, List<Integer> videoIds, ApiTask.TypedCallback<VideoListResponse> callback) {
		VideoModel.getInstance().fetchVideos(context, videoIds, callback);
	}

	public List<CdnInfo> getCdnList() {
		// Double-checked fill: the lock is taken only while the list is empty, and the check is
		// repeated inside it. If the config list is empty, it is read again on each call.
		if (this.cdnList.size() == 0) {
			synchronized (this) {
				if (this.cdnList.size() == 0) {
					this.cdnList.addAll(SystemConfig.getInstance().getCdnList());
				}
			}
		}
		return this.cdnList;
	}

	public CdnInfo getValidCdn() {
		boolean valid = (this.currentCdn != null) && (this.currentCdn.getHost() != null);
		if (valid) {
			synchronized (this) {
				valid = false;
				// Valid only when the current CDN's host equals the host of some entry in the
				// list; otherwise null is returned.
				for (CdnInfo cdn : getCdnList()) {
					if ((cdn.getHost() != null) && (cdn.getHost().equals(this.currentCdn.getHost()))) {
						valid = true;
					} else {
						valid = false;
					}
					if (valid) {
						break;
					}
				}
			}
		}
		return valid ? this.currentCdn : null;
	}

	public void setCurrentCdn(final CdnInfo cdn) {
		// The new CDN is used in memory at once, while the file write runs later on the background
		// pool.
		this.currentCdn = cdn;
		ThreadPools.executeScheduled(new Runnable() {
			@Override
			public void run() {
				FileUtils2.saveObject(AppManager.getInstance().getAppContext(), "KEY_FILE_CDN_CURRENT", cdn);
			}
		});
	}

	public boolean isCdnUrl(String url) {
		int count = getCdnList().size();
		// With one CDN or none there is no alternative host to switch to, so no URL counts as a
		// CDN URL.
		if (count <= 1){
			return false;
		}
		if ((url == null) || (url.trim().length() == 0)){
			return false;
		}
		if (!url.startsWith("http")){
			return false;
		}
		String host = UrlUtil.getHost(url);
		synchronized (this) {
			for (CdnInfo cdn : getCdnList()) {
				// The host must match a configured CDN exactly.
				if (host.equals(cdn.getHost())) {
					return true;
				}
			}
		}
		return false;
	}

	public String replaceHost(String url) {
		String result = url;
		try {
			if (isCdnUrl(url)) {
				CdnInfo cdn = getValidCdn();
				if ((cdn != null) && (cdn.getHost() != null) && (cdn.getHost().trim().length() > 0)) {
					// the host sits between the second and third slash
					int index = url.indexOf("/");
					index = url.indexOf("/", index + 1);
					int index2 = url.indexOf("/", index + 1);
					String src = url.substring(index + 1, index2);
					result = url.replace(src, cdn.getHost().trim());
				}
			}
		} catch (Exception exc) {
		}
		return result;
	}

	public Video getVideoByUrl(String path) {
		return VideoModel.getInstance().getVideoByFile(path);
	}

	@Override
	public void onEvent(String name, Object param) {
		if ("NOTIFICATION_SYSTEM_CONFIG_UPDATE".equals(name)) {
			synchronized (this) {
				// Emptying the list makes the next getCdnList reload it from the updated config.
				this.cdnList.clear();
			}
		}
	}

	public void saveNewestVideos(Context context) {
		// Writes the in-memory record under the same key that onInit reads.
		FileUtils2.saveObject(context, "KEY_FILE_NEWEST_VIDEOS", this.newestVideos);
	}

}
