/*
 * Holds the process-wide, in-memory cache of info items, recommendations and per-user display
 * state such as praised, hidden and bonus ids. onInit restores recommendations, favourites,
 * praised ids, feed entries, hot search keys, the hidden and bonus id sets and the vip guide from
 * local files, and onReady clears much of this again along with loaded. getInfo and loadInfos
 * answer from memory first and fetch only the missing ids through fetchInfos, which caches each
 * returned item. The head and second recommendation requests each keep their first result and
 * rebuild recommendList. loadMainRecommends keeps its whole list and preloads the photos.
 */
package com.talrizo.core.cache.info;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.FeedInfo;
import com.talrizo.core.bean.Info;
import com.talrizo.core.bean.InfoFav;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.bean.plan.PageResult;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.EncourageResponse;
import com.talrizo.core.bean.response.InfoListResponse;
import com.talrizo.core.bean.response.RecommendInfoResponse;
import com.talrizo.core.cache.CacheHelper;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.request.config.TvExitRecommendsRequest;
import com.talrizo.core.net.info.GetInfoByIdsRequest;
import com.talrizo.core.net.recommend.ListRecommendsRequest;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.ImageLoader2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InfoCache extends StartupComponent {

	private static final InfoCache instance = new InfoCache();

	/**
	 * Lists of info grouped under an integer key; getInfo scans them when the id map misses.
	 */
	private Map<Integer, List<Info>> infosById = new ConcurrentHashMap<Integer, List<Info>>();

	private Map<Integer, Boolean> praisedStates = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * Info items keyed by id. They are filled by fetchInfos, by loadInfos and by getInfo's scan,
	 * and cleared by onReady.
	 */
	private Map<Integer, Info> infoCache = new ConcurrentHashMap<Integer, Info>();

	private Map<Long, List<PageResult<Object>>> partakeInfos = new ConcurrentHashMap<Long, List<PageResult<Object>>>();

	private EncourageResponse encourage;

	private Set<Integer> praisedIds = new HashSet<Integer>();

	private List<FeedInfo> feedInfos = new ArrayList<FeedInfo>();

	private List<RecommendBean> recommends;

	private Map<Integer, Object> infoExtras = new ConcurrentHashMap<Integer, Object>();

	private Map<Integer, List<Long>> infoTopicIds = new ConcurrentHashMap<Integer, List<Long>>();

	private Map<Integer, List<Long>> infoTopicIdsAlt = new ConcurrentHashMap<Integer, List<Long>>();

	private Map<Long, Object> infoCounters = new ConcurrentHashMap<Long, Object>();

	private LinkedHashSet<String> infoHotKeys = new LinkedHashSet<String>();

	private LinkedHashSet<String> trainHotKeys = new LinkedHashSet<String>();

	private Map<Long, Object> infoPrivate = new ConcurrentHashMap<Long, Object>();

	private Set<Integer> hiddenMainIds = new HashSet<Integer>();

	private Set<Integer> hiddenTrainIds = new HashSet<Integer>();

	/**
	 * Ids persisted under KEY_FILE_TV_BONUS_RECOMMENDS. addTvBonus rewrites the whole file after
	 * each add, and clearTvBonus deletes it.
	 */
	private Set<Integer> tvBonusIds = new HashSet<Integer>();

	private InfoFavCache infoFavs = new InfoFavCache();

	private Map<Long, List<InfoFav>> userInfoFavs = new ConcurrentHashMap<Long, List<InfoFav>>();

	private LinkedHashSet<Integer> headHintClosedIds = new LinkedHashSet<Integer>();

	Set<Integer> markedIds = new HashSet<Integer>();

	public static InfoCache getInstance() {
		return instance;
	}

	/**
	 * True from the start of onInit until onReady resets it; isInitialized returns it.
	 */
	private boolean loaded;

	@Override
	protected boolean isInitialized() {
		return loaded;
	}

	@Override
	protected void onInit(Context context) {
		loaded = true;

		// These two reads are assigned directly with no null check, so recommends and encourage
		// become whatever the read returns, null included.
		recommends = FileUtils2.readList(context, "KEY_FILE_RECOMMENDS2", RecommendBean.class);

		encourage = FileUtils2.readObject(context, "KEY_FILE_ENCOURAGE", EncourageResponse.class);
		InfoFavCache infoFavDatas = FileUtils2.readObject(context, "KEY_FILE_INFO_FAVS_2", InfoFavCache.class);
		// Stored favourites are copied into the existing InfoFavCache; the field itself is not
		// replaced.
		if ( infoFavDatas != null ) infoFavs.set(infoFavDatas);

		// Each set read below is merged into its field with addAll, and only when the read returns
		// non-null.
		Set<Integer> praisedInfos = FileUtils2.readSet(context, "KEY_FILE_PRAISE_INFO", Integer.class);
		if ( praisedInfos != null ) praisedIds.addAll(praisedInfos);
		List<FeedInfo> feeds = FileUtils2.readList(context, "KEY_FILE_INFO_FEED", FeedInfo.class);
		if ( feeds != null ) feedInfos.addAll(feeds);
		LinkedHashSet<String> hotKeys = FileUtils2.readLinkedSet(context, "KEY_FILE_INFO_HOT_KEYS", String.class);
		if ( hotKeys != null ) infoHotKeys.addAll(hotKeys);
		LinkedHashSet<String> trainkeys = FileUtils2.readLinkedSet(context, "KEY_FILE_TRAIN_HOT_KEYS", String.class);
		if ( trainkeys  != null ) trainHotKeys.addAll(trainkeys);
		Set<Integer> hiddenMainState = FileUtils2.readSet(context, "KEY_FILE_HIDDEN_RECOMMENDS_MAIN", Integer.class);
		if ( hiddenMainState != null ) hiddenMainIds.addAll(hiddenMainState);
		Set<Integer> hiddenTrainState = FileUtils2.readSet(context, "KEY_FILE_HIDDEN_RECOMMENDS_TRAIN", Integer.class);
		if ( hiddenTrainState != null ) hiddenTrainIds.addAll(hiddenTrainState);
		// This local shadows the field, so the field is reached through this.
		Set<Integer> tvBonusIds = FileUtils2.readSet(context, "KEY_FILE_TV_BONUS_RECOMMENDS", Integer.class);
		if ( tvBonusIds != null ) this.tvBonusIds.addAll(tvBonusIds);
		Set<Integer> headHintClosedIds = FileUtils2.readSet(context, "KEY_FILE_My_HEAD_HINT_CLOSED_IDS", Integer.class);
		if ( headHintClosedIds != null ) this.headHintClosedIds .addAll(headHintClosedIds);

		// Loaded through CacheHelper rather than FileUtils2, and onReady does not reset it.
		vipGuide = CacheHelper.load(context, "KEY_FILE_VIP_GUIDE", RecommendBean.class);
	}

	@Override
	public void onReady() {

		// Clears the cached items, partake pages, recommendations, encourage data, favourites,
		// praised ids, feed entries, extras, topic ids, counters, hot info keys, private data and
		// the hidden and bonus sets. trainHotKeys, headHintClosedIds, infosById, userInfoFavs,
		// markedIds and the recommendation fields stay as they are.
		praisedStates.clear();

		infoCache.clear();
		partakeInfos.clear();
		recommends = null;
		encourage = null;

		infoFavs.clear();

		praisedIds.clear();

		feedInfos.clear();

		infoExtras.clear();
		infoTopicIds.clear();
		infoTopicIdsAlt.clear();
		infoCounters.clear();

		infoHotKeys.clear();

		infoPrivate.clear();;

		hiddenMainIds.clear();
		hiddenTrainIds.clear();

		tvBonusIds.clear();

		loaded = false;
	}

	/**
	 * Checks the id map first. On a miss it scans each list in infosById for an item with that id,
	 * stores the first match in infoCache and returns it, or returns null when nothing matches.
	 */
	public Info getInfo(int infoId) {
		Info info = infoCache.get(infoId);
		if (info == null) {
			Collection<List<Info>> allInfos;
			try {
				allInfos = infosById.values();
				for (List<Info> infos : allInfos) {
					// An exception while scanning one list is swallowed and the scan moves on to
					// the next list; an exception in the outer loop ends the scan and returns
					// null.
					try {
						for (Info m : infos) {
							if (m.getId() == infoId) {
								infoCache.put(infoId, m);
								return m;
							}
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}
		}
		return info;
	}

	/**
	 * Serves cached items first and fetches only the rest. With ids [3, 8, 9] and only 8 cached,
	 * sources is [8] and 3 and 9 are requested; on success the callback's list is [8] followed by
	 * the server's items. ids must not be null, because the loop iterates it directly.
	 */
	public void loadInfos(Context context, Collection<Integer> ids, final ApiTask.TypedCallback<InfoListResponse> callback) {
		final List<Integer> memberLoadUserIds = new ArrayList<Integer>();
		final List<Info> sources = new ArrayList<Info>();
		for (Integer id : ids) {
			Info info = getInfo(id);
			if (info == null) {
				memberLoadUserIds.add(id);
			} else {
				sources.add(info);
			}
		}
		// When every id is cached, or ids is empty, the callback runs at once with no request and
		// a locally built response with status "1".
		if (memberLoadUserIds.size() == 0) {
			if (callback != null) {
				InfoListResponse response = new InfoListResponse();
				response.setStatus("1");
				response.setInfos(sources);
				callback.onTypedResponse(null, new EnabledOption(), response);
			}
		} else {
			fetchInfos(context, memberLoadUserIds, new ApiTask.TypedCallback<InfoListResponse>() {
				@Override
				public void onTypedResponse(BaseRequest request, HttpResponse2 resp, InfoListResponse content) {
					// fetchInfos has already stored these items. On failure sources is not merged
					// and the response reaches the callback unchanged.
					if (resp.isOk() && content != null && content.isSuccess() && (content.getInfos() != null)) {
						for (Info infoItem : content.getInfos()) {
							infoCache.put(infoItem.getId(), infoItem);
						}
						sources.addAll(content.getInfos());
						content.setInfos(sources);
					}
					if (callback != null)
						callback.onTypedResponse(request, resp, content);
				}
			});
		}
	}

	/**
	 * Requests every given id regardless of the cache, stores each returned item by its id, then
	 * hands the response to the callback. On failure nothing is stored.
	 */
	public void fetchInfos(Context context, Collection<Integer> ids, ApiTask.TypedCallback<InfoListResponse> callback) {
		GetInfoByIdsRequest request = new GetInfoByIdsRequest(context, ids);
		ApiTask.sendTyped(request, InfoListResponse.class, new ApiTask.TypedCallback<InfoListResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 resp, InfoListResponse content) {
				if (resp.isOk() && content != null && content.isSuccess() && (content.getInfos() != null)) {
					for (Info infoItem : content.getInfos())
						infoCache.put(infoItem.getId(), infoItem);
				}
				if (callback != null)
					callback.onTypedResponse(request, resp, content);
			}
		});
	}

	private RecommendBean vipGuide;

	/**
	 * Keeps only the first recommendation, then rebuilds recommendList so that it holds whichever
	 * of head and second have arrived so far.
	 */
	public void loadHeadRecommend(Context context, final ApiTask.TypedCallback<RecommendInfoResponse> callback) {
		final ListRecommendsRequest request = new ListRecommendsRequest(context, 10995);
		ApiTask.sendTyped(request, RecommendInfoResponse.class, new ApiTask.TypedCallback<RecommendInfoResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 resp, RecommendInfoResponse content) {
				// Both checks guard get(0): an empty list leaves headRecommend unchanged and skips
				// the rebuild.
				if (BaseResponse.isSuccess(content) && content.getRecommends().size() > 0) {
					headRecommend = content.getRecommends().get(0);
					fillRecommendList();
				}
				if (callback != null)
					callback.onTypedResponse(request, resp, content);
			}
		});
	}

	/**
	 * Same flow as loadHeadRecommend, but the first result is stored as secondRecommend.
	 */
	public void loadSecondRecommend(Context context, final ApiTask.TypedCallback<RecommendInfoResponse> callback) {
		final ListRecommendsRequest request = new ListRecommendsRequest(context, 994);
		ApiTask.sendTyped(request, RecommendInfoResponse.class, new ApiTask.TypedCallback<RecommendInfoResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 resp, RecommendInfoResponse content) {
				if (BaseResponse.isSuccess(content) && content.getRecommends().size() > 0) {
					secondRecommend = content.getRecommends().get(0);
					fillRecommendList();
				}
				if (callback != null)
					callback.onTypedResponse(request, resp, content);
			}
		});
	}

	private List<RecommendBean> mainRecommends;
	private List<RecommendBean> recommendList;
	private RecommendBean headRecommend;
	private RecommendBean secondRecommend;

	/**
	 * On success, replaces mainRecommends with the returned list and starts an image load, using
	 * the application context, for each item whose photo is not blank. The callback runs either
	 * way.
	 */
	public void loadMainRecommends(Context context, boolean vip, Integer index, final ApiTask.TypedCallback<BaseResponse> callback) {
		final TvExitRecommendsRequest request = new TvExitRecommendsRequest(context, vip, index);
		ApiTask.sendTyped(request, RecommendInfoResponse.class, new ApiTask.TypedCallback<RecommendInfoResponse>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 resp, RecommendInfoResponse content) {
				if (resp.isOk() && content != null && content.isSuccess()) {
					mainRecommends = content.getRecommends();
					for (RecommendBean item : content.getRecommends()) {
						// trim() makes a photo value made only of whitespace count as blank.
						if (item.getPhoto() != null && item.getPhoto().trim().length() > 0) {
							ImageLoader2.loadImage(AppManager.getInstance().getAppContext(), item.getPhoto());
						}
					}
				}
				if (callback != null)
					callback.onTypedResponse(request, resp, content);
			}
		});
	}
	public List<RecommendBean> getMainRecommends() { return mainRecommends; }

	/**
	 * The app bonus list: the head recommendation, then the second, of those that have arrived.
	 */
	private void fillRecommendList() {
		List<RecommendBean> list = new ArrayList<RecommendBean>();
		if (headRecommend != null) list.add(headRecommend);
		if (secondRecommend != null) list.add(secondRecommend);
		// A new list is assigned each time, so a list handed out earlier by getRecommendList stays
		// as it was. Example: with only the second result in, the list is [second]; when the head
		// arrives it becomes [head, second].
		recommendList = list;
	}

	public List<RecommendBean> getRecommendList() {
		return recommendList;
	}

	public boolean isTvBonus(int mainId) {
		return tvBonusIds.contains(mainId);
	}

	/**
	 * Adds every id and then saves the whole set. A null varargs array does nothing, while an
	 * empty one still rewrites the file.
	 */
	public void addTvBonus(Context context, int... mainIds) {
		if (mainIds != null) {
			for (int id : mainIds) {
				tvBonusIds.add(id);
			}
			FileUtils2.saveObject(context, "KEY_FILE_TV_BONUS_RECOMMENDS", tvBonusIds);
		}
	}

	/**
	 * Removes the stored file as well as the in-memory set.
	 */
	public void clearTvBonus(Context context) {
		if (tvBonusIds != null) {
			tvBonusIds.clear();
		}
		FileUtils2.deleteFiles(context, new String[]{"KEY_FILE_TV_BONUS_RECOMMENDS"});
	}
}
