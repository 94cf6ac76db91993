/*
 * Keeps a process-wide, in-memory cache of group data that is restored from local files when the
 * component initializes and emptied when onReady runs. onInit reads the stored group lists, hot
 * ids, per-group user lists, topics keyed by id, hot topic pages and partake topic pages,
 * converting map-shaped JSON entries into beans. loadGroupTopics answers from the groupTopics map
 * and sends only the missing ids through fetchGroupTopics. fetchGroupTopics stores each returned
 * topic before it invokes the caller's callback. Callers share the single instance returned by
 * getInstance.
 */
package com.talrizo.core.cache.group;

import android.content.Context;

import com.talrizo.core.bean.BaseBean;
import com.talrizo.core.bean.FeedItem;
import com.talrizo.core.bean.GroupList;
import com.talrizo.core.bean.GroupPost;
import com.talrizo.core.bean.GroupTopicList;
import com.talrizo.core.bean.GroupUser;
import com.talrizo.core.bean.plan.PageResult;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.api.EnabledOption;
import com.talrizo.core.net.sns.topic.GetTopicByIdsRequest;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCache extends StartupComponent {

	private List<GroupList> groups = new ArrayList<GroupList>();
	
	private List<Long> hotGroupIds = new ArrayList<Long>();
	
	private Map<Long, List<GroupUser>> groupUsers = new ConcurrentHashMap<Long, List<GroupUser>>();
	
	private Map<Long, List<GroupUser>> groupUserJoins = new ConcurrentHashMap<Long, List<GroupUser>>();

	private Map<Long, Object> groupExtras = new ConcurrentHashMap<Long, Object>();
	
	private Map<Long, List<TopicPage>> topicsByGroup = new ConcurrentHashMap<Long, List<TopicPage>>();

	private Map<Long, List<PageResult<Long>>> groupPartakeTopics = new ConcurrentHashMap<Long, List<PageResult<Long>>>();

	/**
	 * Topics keyed by their id. They are filled from disk in onInit and by each successful
	 * fetchGroupTopics, and read by getGroupTopic.
	 */
	private Map<Long, GroupPost> groupTopics = new ConcurrentHashMap<Long, GroupPost>();
	
	private Map<Long, List<Long>> groupFollowIds = new ConcurrentHashMap<Long, List<Long>>();

	private Map<Long, List<Long>> groupFollowerIds = new ConcurrentHashMap<Long, List<Long>>();

	private Map<Long, Object> groupMembers = new ConcurrentHashMap<Long, Object>();
	
	private Map<Long, List<Object>> groupMemberLists = new ConcurrentHashMap<Long, List<Object>>();

	private Map<Long, List<Object>> groupJoinLists = new ConcurrentHashMap<Long, List<Object>>();
	
	private Map<Long, Object> groupNotices = new ConcurrentHashMap<Long, Object>();

	private Map<Long, Object> groupSettings = new ConcurrentHashMap<Long, Object>();

	private List<TopicPage> hotTopics = new ArrayList<TopicPage>();
	
	private Map<Long, List<TopicPage>> topicsByGroupIds = new ConcurrentHashMap<Long, List<TopicPage>>();
	
	private Map<Long, List<PageResult<FeedItem>>> partakeTopicPages = new ConcurrentHashMap<Long, List<PageResult<FeedItem>>>();
	
	private List<PageResult<FeedItem>> partakeTopics = new ArrayList<PageResult<FeedItem>>();
	
	private List<Long> hotGroupIdList = new ArrayList<Long>();
	
	/**
	 * Created when the class loads; getInstance returns it.
	 */
	private static final GroupCache instance = new GroupCache();
	
	/**
	 * Set to true at the start of onInit and back to false in onReady; isInitialized reports it.
	 */
	private boolean loaded = false;
	
	public static GroupCache getInstance() {
		return instance;
	}

	@Override
	protected boolean isInitialized() {
		return loaded;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onInit(Context context) {
		// Set before any file is read, so isInitialized is already true even if a read below
		// throws.
		loaded = true;

		List<GroupList> groupList = FileUtils2.readList(context, "KEY_FILE_GROUPS", GroupList.class);
		if ( groupList != null ) {
			// Only a non-null stored list replaces the current groups; when the read returns null
			// the groups stay as they are.
			groups.clear();
			groups.addAll(groupList);
		}

		List<Long> ids = FileUtils2.readList(context, "KEY_FILE_GROUPS_HOT", Long.class);
		if ( ids != null ) {
			hotGroupIds.clear();
			hotGroupIds.addAll(ids);
		}

		// Values come back as raw lists whose elements are JSON maps, so each element is converted
		// to GroupUser. Elements that are not maps and failed conversions are dropped. A key with
		// a null list is skipped, but an empty list is still stored.
		Map<Long, List> map = (Map<Long, List>)FileUtils2.readMap(context, "KEY_FILE_GROUP_USERS", Long.class, List.class);
		if ( map != null ) {
			for ( Map.Entry<Long, List> entry : map.entrySet() ) {
				List list = entry.getValue();
				if ( list != null ) {
					List<GroupUser> gus = new ArrayList<GroupUser>();
					for ( Object obj : list ) {
						if ( obj instanceof Map ) {
							GroupUser gu = JsonUtils.fromMap((Map) obj, GroupUser.class);
							if ( gu != null )
								gus.add(gu);
						}
					}
					groupUsers.put(entry.getKey(), gus);
				}
			}
		}

		// Same conversion as above, applied to the join lists.
		map = (Map<Long, List>)FileUtils2.readMap(context, "KEY_FILE_GROUP_USER_JOIN", Long.class, List.class);
		if ( map != null ) {
			for ( Map.Entry<Long, List> entry : map.entrySet() ) {
				List list = entry.getValue();
				if ( list != null ) {
					List<GroupUser> gus = new ArrayList<GroupUser>();
					for ( Object obj : list ) {
						if ( obj instanceof Map ) {
							GroupUser gu = JsonUtils.fromMap((Map) obj, GroupUser.class);
							if ( gu != null )
								gus.add(gu);
						}
					}
					groupUserJoins.put(entry.getKey(), gus);
				}
			}
		}

		Map<Long, GroupPost> topicMap = (Map<Long, GroupPost>)FileUtils2.readMap(context, "KEY_FILE_GROUP_TOPIC_CACHE", Long.class, GroupPost.class);
		if ( topicMap != null ) {
			// putAll merges with any topics already present and replaces those that have the same
			// id.
			groupTopics.putAll(topicMap);
		}
		
		List<TopicPage> topicPages = FileUtils2.readList(context, "KEY_FILE_TOPIC_HOT", TopicPage.class);
		if ( topicPages != null ) {
			// Appended to hotTopics, which is not cleared here.
			hotTopics.addAll(topicPages);
		}
		
		// Stored pages are read as raw PageResult and each is rebuilt as PageResult<FeedItem> with
		// the same page index, the same hasMore flag and a fresh item list. Example: a stored page
		// with index 2 and three map items becomes page 2 holding three FeedItem objects, and an
		// item that is not a map is left out.
		List<PageResult> allPartakeTopics = FileUtils2.readList(context, "KEY_FILE_ALL_PARTAKE_TOPICS", PageResult.class);
		if ( allPartakeTopics != null && allPartakeTopics.size()>0 ) {
			List<PageResult<FeedItem>> results = new ArrayList<PageResult<FeedItem>>();
			for ( PageResult result : allPartakeTopics ) {
				PageResult<FeedItem> calResult = new PageResult<FeedItem>();
				calResult.setPageIndex(result.getPageIndex());
				calResult.setHasMore(result.isHasMore());
				calResult.setItems(new ArrayList<FeedItem>());
				if ( result.getItems().size()>0 ) {
					// stored items come back as maps and are converted to FeedItem
					for ( Object item : result.getItems() ) {
						if ( item instanceof Map ) {
							FeedItem fi = JsonUtils.fromMap((Map)item, FeedItem.class);
							calResult.getItems().add(fi);
						}
					}
				}
				results.add(calResult);
			}
			if ( results!=null )
				partakeTopics.addAll(results);
		}

	}
	
	/**
	 * Bean for one page of topic ids, holding the page index and the ids on that page, as read
	 * from the hot topic file.
	 */
	public static class TopicPage extends BaseBean {
		private int pageIndex;
		private List<Long> topics;
		public int getPageIndex() {
			return pageIndex;
		}
		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}
		public List<Long> getTopics() {
			return topics;
		}
		public void setTopics(List<Long> topics) {
			this.topics = topics;
		}
	}
	
	/**
	 * Looks only in the cache and returns null when the topic hasn't been loaded; it makes no
	 * network call.
	 */
	public GroupPost getGroupTopic(long groupId) {
		return groupTopics.get(Long.valueOf(groupId));
	}
	
	/**
	 * Splits the ids into cached topics and ids still to fetch. With ids [5, 6, 7] and only 6
	 * cached, sources starts as [6] and 5 and 7 are requested; on success the callback sees [6]
	 * followed by the server's topics in the server's order.
	 */
	public void loadGroupTopics(Context context, Collection<Long> ids, final ApiTask.TypedCallback<GroupTopicList> callback) {
		
		final List<Long> memberLoadUserIds = new ArrayList<Long>();
		final List<GroupPost> sources = new ArrayList<GroupPost>();
		// Null or empty ids lead to the all-cached branch, so the callback gets a success with an
		// empty list.
		if ( ids != null && ids.size()>0 ) {
			for ( Long id : ids ) {
				GroupPost topic = getGroupTopic(id.longValue());
				if ( topic == null ) {
					memberLoadUserIds.add(id);
				} else {
					sources.add(topic);
				}
			}
		}
		
		if ( memberLoadUserIds.size() == 0 ) {
			if ( callback != null ) {
				// When nothing needs fetching, the callback runs synchronously with no request and
				// a locally built response whose status is "1".
				GroupTopicList response = new GroupTopicList();
				response.setStatus("1");
				response.setGroupTopics(sources);
				callback.onTypedResponse(null, new EnabledOption(), response);
			}
		} else {
			fetchGroupTopics(context, memberLoadUserIds, new ApiTask.TypedCallback<GroupTopicList>() {
				@Override
				public void onTypedResponse(BaseRequest request,
						HttpResponse2 resp, GroupTopicList content) {
					// Merging happens only on success; otherwise the callback receives the
					// response untouched, without the cached topics.
					if ( BaseResponse.isSuccess(content) ) {
						if ( content.getGroupTopics() != null ) sources.addAll(content.getGroupTopics());
						content.setGroupTopics(sources);
					}
					if ( callback != null ) callback.onTypedResponse(request, resp, content);
				}
			});
		}
	}

	/**
	 * Sends a request for every given id without checking the cache. Its callback stores the
	 * returned topics and then passes the response on.
	 */
	public void fetchGroupTopics(Context context, Collection<Long> ids, final ApiTask.TypedCallback<GroupTopicList> callback) {
		final GetTopicByIdsRequest request = new GetTopicByIdsRequest(context, ids);
		ApiTask.sendTyped(request, GroupTopicList.class, new ApiTask.TypedCallback<GroupTopicList>() {
			@Override
			public void onTypedResponse(BaseRequest request, HttpResponse2 resp, GroupTopicList content) {
				if ( BaseResponse.isSuccess(content) && content.getGroupTopics() != null ) {	
					for (GroupPost infoItem : content.getGroupTopics()) {
						// The topics are stored before the callback runs, so the caller's callback
						// can already find them through getGroupTopic.
						groupTopics.put(infoItem.getId(), infoItem);
					}
				}
				
				if ( callback != null ) callback.onTypedResponse(request, resp, content);
			}
		});
	}

	@Override
	public void onReady() {
		// Calls the base implementation first, then empties every cached list and map and resets
		// loaded so that isInitialized returns false.
		super.onReady();

		hotGroupIdList.clear();
		groups.clear();
		hotGroupIds.clear();
		groupUsers.clear();
		groupUserJoins.clear();
		groupExtras.clear();
		topicsByGroup.clear();
		groupPartakeTopics.clear();
		groupTopics.clear();
		groupFollowIds.clear();
		groupFollowerIds.clear();
		groupMembers.clear();
		groupMemberLists.clear();
		groupJoinLists.clear();
		groupNotices.clear();
		groupSettings.clear();
		hotTopics.clear();
		topicsByGroupIds.clear();
		partakeTopicPages.clear();
		partakeTopics.clear();

		loaded = false;
	}
}
