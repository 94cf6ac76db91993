/*
 * Caches the logged-in user's notification messages in memory and on disk through FileUtils2,
 * sorted into comment, mention, praise-and-thank and system categories. onInit loads the files and
 * schedules a timer task that, while logged in, calls fetchNewMessages and refreshes follows. Each
 * successful fetch stores every message by id and sorts the non-deleted ones into per-category id
 * sets plus unread subsets via dispatchMessages. It then writes everything back with saveCache and
 * posts a new-message event. onReady and clearUnread empty the sets again.
 */
package com.talrizo.core.a.message;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.message.Message2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MessageListResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.user.cache.UserManager;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.sns.message.RefreshMessagesRequest;
import com.talrizo.core.util.CollectionUtils;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.TimerUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class MessageManager extends StartupComponent {

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Holds every message received or loaded, deleted ones included; saveCache looks up the ids in
     * the sets below here.
     */
    private Map<Long, Message2> messagesById = new ConcurrentHashMap<Long, Message2>();
    /**
     * Each category has an id set and an unread-id set. Both are filled only by the merge methods
     * and loadCache, and emptied by onReady and by saveCache's error path; clearUnread empties
     * only the unread sets.
     */
    private OrderedSet<Long> commentIds = new OrderedSet<Long>();
    private OrderedSet<Long> commentNewIds = new OrderedSet<Long>();
    private OrderedSet<Long> atIds = new OrderedSet<Long>();
    private OrderedSet<Long> atNewIds = new OrderedSet<Long>();
    private OrderedSet<Long> praiseIds = new OrderedSet<Long>();
    private OrderedSet<Long> praiseNewIds = new OrderedSet<Long>();
    private OrderedSet<Long> systemIds = new OrderedSet<Long>();
    private OrderedSet<Long> systemNewIds = new OrderedSet<Long>();

    private TimerTask refreshTask;

    /**
     * Null until a non-empty reply arrives. After that it holds the id of the first message in the
     * last such reply and is passed as the last argument of the next RefreshMessagesRequest.
     */
    private Long latestMessageId;

    boolean initialized = false;
    @Override
    protected boolean isInitialized() {
        return this.initialized;
    }


    @Override
    protected void onInit(Context context) {
        // Set before loading, so isInitialized reports true from here on until onReady resets it.
        this.initialized = true;

        loadCache(context);


        // Cancelling a task left from an earlier onInit stops a repeated init from leaving two
        // polling tasks running.
        if (refreshTask != null) refreshTask.cancel();
        // polls for new messages every two minutes while logged in
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                if (UserSession.getInstance().isLoggedIn()) {
                    MessageManager.this.fetchNewMessages(AppManager.getInstance().getAppContext());
                    UserManager.getInstance().fetchFollows(AppManager.getInstance().getAppContext(), null);
                }
            }
        };
        TimerUtil.schedule(refreshTask, 3000, 1000 * 60 * 2);
    }

    public void fetchNewMessages(final Context context) {
        if (UserSession.getInstance().isLoggedIn()) {
            // Only BaseResponse.isSuccess is checked here, not response.isOk(). An empty or
            // missing message list leaves memory, the files and the event untouched.
            ApiTask.sendTyped(new RefreshMessagesRequest(context, 200, null, latestMessageId), MessageListResponse.class, new ApiTask.TypedCallback<MessageListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, MessageListResponse msg) {
                    if (BaseResponse.isSuccess(msg) && msg.getMessages() != null && msg.getMessages().size() > 0) {
                        // Only a non-empty reply moves this value, so polls that return nothing
                        // keep the previous id.
                        MessageManager.this.latestMessageId = msg.getMessages().get(0).getId();
                        // clearOld is false, so the new ids are merged into the existing sets
                        // rather than replacing them.
                        MessageManager.this.dispatchMessages(msg.getMessages(), false);
                        MessageManager.this.saveCache(context);
                        // Posted after dispatch and save, so by the time it is sent the sets
                        // already hold the new ids.
                        EventBus.getInstance().post("NOTIFICATION_MESSAGE_NEW", null);
                    }
                }
            });
        }
    }

    /**
     * Sorts messages into eight temporary lists, keeping input order. The type tests are tried in
     * a fixed order and a message joins only the first category it matches. A message that matches
     * none is still stored in messagesById.
     */
    private void dispatchMessages(List<Message2> messages, boolean clearOld) {
        List<Long> comments = new LinkedList<>();
        List<Long> commentsNew = new LinkedList<>();
        List<Long> ats = new LinkedList<>();
        List<Long> atsNew = new LinkedList<>();
        List<Long> praises = new LinkedList<>();
        List<Long> praisesNew = new LinkedList<>();
        List<Long> systems = new LinkedList<>();
        List<Long> systemsNew = new LinkedList<>();
        for (Message2 msg : messages) {
            messagesById.put(msg.getId(), msg);
            // Deleted messages stay in messagesById but join no category, so saveCache writes them
            // only if an id set already holds their id.
            if (Message2.isDeleted(msg)) continue;
            if (Message2.isTypeComment(msg)) {
                comments.add(msg.getId());
                if (!msg.isRead()) {
                    commentsNew.add(msg.getId());
                }
            } else if (Message2.isTypeAt(msg)) {
                ats.add(msg.getId());
                if (!msg.isRead()) {
                    atsNew.add(msg.getId());
                }
            } else if (Message2.isTypePraiseAndThank(msg)) {
                praises.add(msg.getId());
                if (!msg.isRead()) {
                    praisesNew.add(msg.getId());
                }
            } else if (Message2.isTypeSystem(msg)) {
                systems.add(msg.getId());
                if (!msg.isRead()) {
                    systemsNew.add(msg.getId());
                }
            }
        }
        // keep at least 20 ids per category, more if there are more unread ones
        mergeComments(takeUpTo(comments, Math.max(20, commentsNew.size())), commentsNew, clearOld);
        // The same cap applies to every category. For example, 30 mentions with 5 unread keep the
        // first max(20, 5) = 20 ids, while 30 with 25 unread keep 25. The unread lists themselves
        // are passed in uncut.
        mergeAt(takeUpTo(ats, Math.max(20, atsNew.size())), atsNew, clearOld);
        mergePraise(takeUpTo(praises, Math.max(20, praisesNew.size())), praisesNew, clearOld);
        mergeSystem(takeUpTo(systems, Math.max(20, systemsNew.size())), systemsNew, clearOld);
    }

    /**
     * Returns a new list with the first max elements of l in order. A null l, or a max of zero or
     * less, gives an empty list, and a shorter l is copied whole.
     */
    public <T> List<T> takeUpTo(List<T> l, int max) {
        List<T> ll = new LinkedList<T>();
        if (l != null) for (int i = 0; i < l.size(); i++) {
            if (i >= max) break;
            ll.add(l.get(i));
        }
        return ll;
    }

    public synchronized void mergeComments(Collection<Long> messageIds, Collection<Long> messageNewIds, boolean clearOld) {
        // With clearOld, the stored ids are dropped so the result holds only the incoming ones.
        // The unread set is merged either way and is never cleared here.
        if (clearOld) {
            this.commentIds.clear();
        }
        // Both merges are computed before the sets are cleared because they read the current
        // contents; clearing first would lose the stored ids.
        Collection<Long> allIds = CollectionUtils.merge(messageIds, this.commentIds);
        Collection<Long> newIds = CollectionUtils.merge(messageNewIds, this.commentNewIds);
        this.commentIds.clear();
        this.commentIds.addAll(allIds);
        this.commentNewIds.clear();
        this.commentNewIds.addAll(newIds);
    }

    /**
     * mergeAt, mergePraise and mergeSystem repeat the mergeComments steps on their own pair of
     * sets.
     */
    public synchronized void mergeAt(Collection<Long> messageIds, Collection<Long> messageNewIds, boolean clearOld) {
        if (clearOld) {
            this.atIds.clear();
        }
        Collection<Long> allIds = CollectionUtils.merge(messageIds, this.atIds);
        Collection<Long> newIds = CollectionUtils.merge(messageNewIds, this.atNewIds);
        this.atIds.clear();
        this.atIds.addAll(allIds);
        this.atNewIds.clear();
        this.atNewIds.addAll(newIds);
    }

    public synchronized void mergePraise(Collection<Long> messageIds, Collection<Long> messageNewIds, boolean clearOld) {
        if (clearOld) this.praiseIds.clear();
        Collection<Long> allIds = CollectionUtils.merge(messageIds, this.praiseIds);
        Collection<Long> newIds = CollectionUtils.merge(messageNewIds, this.praiseNewIds);
        this.praiseIds.clear();
        this.praiseIds.addAll(allIds);
        this.praiseNewIds.clear();
        this.praiseNewIds.addAll(newIds);
    }

    public void mergeSystem(Collection<Long> messageIds, Collection<Long> messageNewIds, boolean clearOld) {
        if (clearOld) {
            this.systemIds.clear();
        }
        Collection<Long> allIds = CollectionUtils.merge(messageIds, this.systemIds);
        Collection<Long> newIds = CollectionUtils.merge(messageNewIds, this.systemNewIds);
        this.systemIds.clear();
        this.systemIds.addAll(allIds);
        this.systemNewIds.clear();
        this.systemNewIds.addAll(newIds);
    }

    /**
     * All nine files are read before taking the lock. Each null result is skipped on its own, and
     * the loaded ids and messages are added to what is already in memory rather than swapped in.
     */
    private void loadCache(Context context) {
        Map<Long, Message2> messagesById = FileUtils2.readMap(context, "KEY_FILE_MESSAGE_ALL2", Long.class, Message2.class);
        OrderedSet<Long> commentIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_COMMENT2", OrderedSet.class, Long.class);
        OrderedSet<Long> commentNewIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", OrderedSet.class, Long.class);
        OrderedSet<Long> atIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_AT2", OrderedSet.class, Long.class);
        OrderedSet<Long> atNewIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_AT_NEW2", OrderedSet.class, Long.class);
        OrderedSet<Long> praiseIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", OrderedSet.class, Long.class);
        OrderedSet<Long> praiseNewIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", OrderedSet.class, Long.class);
        OrderedSet<Long> systemIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_SYSTEM2", OrderedSet.class, Long.class);
        OrderedSet<Long> systemNewIds = FileUtils2.readParameterized(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", OrderedSet.class, Long.class);

        synchronized (this) {
            if (messagesById != null) this.messagesById.putAll(messagesById);
            if (commentIds != null) this.commentIds.addAll(commentIds);
            if (commentNewIds != null) this.commentNewIds.addAll(commentNewIds);
            if (atIds != null) this.atIds.addAll(atIds);
            if (atNewIds != null) this.atNewIds.addAll(atNewIds);
            if (praiseIds != null) this.praiseIds.addAll(praiseIds);
            if (praiseNewIds != null) this.praiseNewIds.addAll(praiseNewIds);
            if (systemIds != null) this.systemIds.addAll(systemIds);
            if (systemNewIds != null) this.systemNewIds.addAll(systemNewIds);
        }
    }

    /**
     * Builds a fresh map holding only messages whose ids appear in some category set, so messages
     * referenced by no set, such as deleted ones, are not written.
     */
    private void saveCache(Context context) {
        Map<Long, Message2> messagesById = new ConcurrentHashMap<Long, Message2>();
        synchronized (this) {
            try {
                // ConcurrentHashMap rejects null values, so an id with no stored message makes put
                // throw NullPointerException. The catch then empties every id set and the new map,
                // and the writes below save that empty state.
                for (Long id : this.commentIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.commentNewIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.atIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.atNewIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.praiseIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.praiseNewIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.systemIds) messagesById.put(id, this.messagesById.get(id));
                for (Long id : this.systemNewIds) messagesById.put(id, this.messagesById.get(id));
            } catch (Exception ex) {
                this.commentIds.clear();
                this.commentNewIds.clear();
                this.atIds.clear();
                this.atNewIds.clear();
                this.praiseIds.clear();
                this.praiseNewIds.clear();
                this.systemIds.clear();
                this.systemNewIds.clear();
                messagesById.clear();
            }
        }
        // The file keys match those read in loadCache; latestMessageId is written under a key of
        // its own.
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_ALL2", messagesById);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_COMMENT2", this.commentIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_COMMENT_NEW2", this.commentNewIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_AT2", this.atIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_AT_NEW2", this.atNewIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK2", this.praiseIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_PRAISE_AND_THANK_NEW2", this.praiseNewIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_SYSTEM2", this.systemIds);
        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_SYSTEM_NEW2", this.systemNewIds);

        FileUtils2.saveObject(context, "KEY_FILE_MESSAGE_CHECK_NEW_MIN_ID", latestMessageId);
    }

    @Override
    public void onReady() {
        // Empties every id set and the message map in memory without touching the files, then
        // marks the component uninitialized.
        try {
            this.atIds.clear();
            this.atNewIds.clear();
            this.commentIds.clear();
            this.commentNewIds.clear();
            this.praiseIds.clear();
            this.praiseNewIds.clear();
            this.systemIds.clear();
            this.systemNewIds.clear();
            this.messagesById.clear();
        } catch (Exception ex) {
        }
        this.initialized = false;

    }

    /**
     * Empties only the four unread sets and leaves the category ids and messages in place; the
     * files reflect this only after the next saveCache.
     */
    public void clearUnread() {
        try {
            this.atNewIds.clear();
            this.commentNewIds.clear();
            this.praiseNewIds.clear();
            this.systemNewIds.clear();
        } catch (Exception ex) {
        }
    }

}
