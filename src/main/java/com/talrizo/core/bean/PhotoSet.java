/*
 * Picks the photo URL whose width-to-height ratio is nearest a requested one. asPhoto is a JSON
 * object mapping ratio keys such as "16X9" to URLs. On the first call with a non-empty asPhoto it
 * is parsed once into photoList, which later calls reuse, so the list reflects asPhoto as it was
 * at that first call. When no scaled entry exists, the plain photo field is returned.
 */
package com.talrizo.core.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.codehaus.jackson.annotate.JsonIgnore;

import com.talrizo.core.util.JsonUtils;

public class PhotoSet extends BaseBean {

	private String asPhoto;

	private String photo;

	public String getAsPhoto() {
		return asPhoto;
	}

	public void setAsPhoto(String asPhoto) {
		this.asPhoto = asPhoto;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@JsonIgnore
	private ArrayList<ScaledPhoto> photoList;

	/**
	 * Splits on uppercase X only, so "16X9" gives 16/9 ≈ 1.78. A key without X throws
	 * NoSuchElementException, and a non-numeric part throws NumberFormatException.
	 */
	private float getScale(String scale) {
		StringTokenizer st = new StringTokenizer(scale, "X");
		return Float.valueOf(st.nextToken())/Float.valueOf(st.nextToken());
	}

	public String findSuitablePhoto(float wantedScale) {
		// Runs only while the list is unbuilt and asPhoto is non-empty. If mapFromJson returns
		// null, an empty list is still stored, so parsing is not retried and photo is returned.
		if(photoList == null && asPhoto != null && asPhoto.length()>0) {
			ArrayList<ScaledPhoto> photoList = new ArrayList<ScaledPhoto>();
			Map<String, String> scaledPhotoList = JsonUtils.mapFromJson(asPhoto, String.class, String.class);
			if(scaledPhotoList!=null) {
				Iterator<String> keyItr = scaledPhotoList.keySet().iterator();
				while(keyItr.hasNext()) {
					String scale = keyItr.next();
					String photo = scaledPhotoList.get(scale);
					ScaledPhoto e = new ScaledPhoto();
					e.setUrl(photo);
					e.setScale(getScale(scale));
					photoList.add(e);
				}
			}
			this.photoList = photoList;
		}

		ScaledPhoto selectedPhoto = null;
		if(photoList != null) {
			// Nearest ratio wins, and ties keep the entry seen first because the test is strict <.
			// For example, wanted 1.5 with 16X9 (1.78) and 4X3 (1.33) gives deltas 0.28 and 0.17,
			// so 4X3 is chosen.
			float delta = Float.MAX_VALUE;
			for(ScaledPhoto e:photoList) {
				if(selectedPhoto == null) {
					selectedPhoto = e;
					delta = Math.abs(wantedScale-e.getScale2());
				} else {
					float currentDelta = Math.abs(wantedScale-e.getScale2());
					if(currentDelta < delta) {
						delta = currentDelta;
						selectedPhoto = e;
					}
				}

			}
		}
		return selectedPhoto!=null?selectedPhoto.getUrl():photo;
	}

	public String findSuitablePhoto(int width, int height) {
		// Float division, so 1080 by 1920 gives 0.5625. A height of 0 yields Infinity, or NaN when
		// width is also 0; NaN makes every delta NaN and the first entry is kept.
		return findSuitablePhoto(((float)width)/height);
	}

	/**
	 * Inner (non-static) class, so each instance is tied to its PhotoSet.
	 */
	class ScaledPhoto {
		private float scale;
		private String url;
		
		public float getScale2() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
