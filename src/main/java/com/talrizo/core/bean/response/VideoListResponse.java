package com.talrizo.core.bean.response;

import com.talrizo.core.bean.Video;

import java.util.List;

/**
 * Response holding a list of videos; the list is null when the payload carries none.
 */
public class VideoListResponse extends BaseResponse {

	private List<Video> videos;

	public List<Video> getVideos() {
		return videos;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

}
