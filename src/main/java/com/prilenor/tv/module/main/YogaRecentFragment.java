/*
 * Shows up to eight recently played videos in a horizontal grid where each column holds a top and
 * a bottom tile. onStart reads play records from TrainPlanManager and fetches any videos
 * VideoManager lacks. It then filters and sorts the records newest first into recentVideos, and
 * onBindModel copies at most eight into the adapter's flat list, with column c holding entries 2c
 * and 2c+1. childPosition picks the column and currentState the row (0 top, 1 bottom); clicks,
 * focus scaling and keys all map that pair to a list index the same way. With no records,
 * emptyShown routes keys to other rows of the host activity.
 */
package com.prilenor.tv.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.VideoPlayStat;
import com.talrizo.core.bean.Video;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.VideoListResponse;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.video.VideoManager;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseGridFragmentTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class YogaRecentFragment extends BaseGridFragmentTV {
    /**
     * Cap on the records copied into the adapter; with two tiles per column, eight entries fill
     * four columns.
     */
    private final int visibleLimit = 8;
    private RecentAdapter adapter;
    /**
     * Records whose video is loaded, sorted newest first; onBindModel copies from here, so this
     * list may hold more than visibleLimit entries.
     */
    private List<VideoPlayStat> recentVideos;


    /**
     * Set by showEmptyView and cleared only when onBindModel binds at least one record.
     */
    private boolean emptyShown;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that follows a touch press while skipFocus is set only clears the flag and
            // opens nothing.
            if (pressed && skipFocus) {
                skipFocus = false;
            } else if (!isIndexOutOfRange(childPosition) && !isTouchOutside()) {

                // Row 0 reads the top slot of the focused column and row 1 the bottom slot; for
                // column 2 that is entry 4 or 5, the same index isIndexOutOfRange just checked.
                VideoPlayStat record = currentState == 0 ?
                        adapter.items.get(childPosition * 2) :
                        adapter.items.get(childPosition * 2 + 1);

                // The video is looked up again by id; updateRecentList kept only records whose
                // video VideoManager held at that time.
                Video video = VideoManager.getInstance().getVideo(record.getVideoId());

                Navigator.openVideoPlayerForResult(getHostContext(), video, 0);

            }
        }
    };

    public YogaRecentFragment() {
        recentVideos = new ArrayList<VideoPlayStat>();
        emptyShown = false;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTouchListener();
        return inflater.inflate(R.layout.main_yoga_recent, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        adapter = new RecentAdapter();
        gridView.setAdapter(adapter);
        // Returns any anchored tile to normal scale; with no anchor this does nothing.
        onGridFocusLost();
    }

    @Override
    protected void onBindModel(ModelNotifier callback) {
        int count = visibleLimit;
        // The adapter list is rebuilt from scratch on each bind, so removed or reordered records
        // never linger.
        adapter.items.clear();
        int size = recentVideos.size();
        // Takes min(size, 8): 11 records give 8 entries and four columns, while 5 give 5 entries
        // and three columns whose last bottom slot stays hidden.
        count = size <= visibleLimit ? size : visibleLimit;
        for (int i = 0; i < count; i++) {
            adapter.items.add(recentVideos.get(i));
        }
        adapter.notifyDataSetChanged();
        // A filled row leaves the empty mode that showEmptyView set.
        if (count > 0) {
            emptyShown = false;
            findView(R.id.empty_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start, so records added since the last start are picked up.
        loadRecentVideos();
    }

    /**
     * Returns true when a network fetch was started; in that case the list updates only from its
     * callback, and only on a successful response.
     */
    private boolean loadRecentVideos() {
        final List<VideoPlayStat> videoPlayStats = TrainPlanManager.getInstance().getVideoPlayStats();
        boolean needLoading = false;

        if (videoPlayStats != null&& videoPlayStats.size() > 0) {
            //Record的video没有下载下来
            List<Integer> lackedIds = new ArrayList<Integer>();
            for (VideoPlayStat record : videoPlayStats) {
                // Every record whose video VideoManager does not hold yet is collected so all of
                // them are fetched by id in one request.
                if (VideoManager.getInstance().getVideo(record.getVideoId()) == null) {
                    lackedIds.add(record.getVideoId());
                }
            }
            if (lackedIds.size() > 0) {
                needLoading = true;
                VideoManager.getInstance().fetchVideosByIds(getContext(), lackedIds, new ApiTask.TypedCallback<VideoListResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, VideoListResponse response) {
                        if(BaseResponse.isSuccess(response)){
                            // Records whose video is still missing after the fetch are dropped by
                            // updateRecentList.
                            updateRecentList(videoPlayStats);
                        }
                    }
                });
            } else {
                updateRecentList(videoPlayStats);
            }
        }else {
            // A null or empty record list never touches the adapter; only the empty layout is
            // shown.
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showEmptyView();
                }
            });
        }
        return needLoading;
    }

    /**
     * While emptyShown is set, onKeyEvent routes every key through the empty-layout branch, until
     * onBindModel fills the row.
     */
    private void showEmptyView() {
        emptyShown = true;
        findView(R.id.empty_layout).setVisibility(View.VISIBLE);
        LazyLoadingImageView imageView = (LazyLoadingImageView) findView(R.id.empty_training_img);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.loadImageDefault("ft-info/tv_osyg_empty_train_img.png","");
        // Clicking the placeholder image does what Enter does in the empty branch of onKeyEvent:
        // drop grid focus and call requestTrainPlanFocus on the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearGridFocus();
                onGridFocusLost();

                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestTrainPlanFocus();
            }
        });
    }

    private void updateRecentList(final List<VideoPlayStat> list) {
        if(list == null){
            return;
        }

        // recentVideos is cleared and refilled in place, so onBindModel reads the latest filtered
        // set.
        recentVideos.clear();
        //过滤出有Video的记录
        for (VideoPlayStat record : list) {
            if (VideoManager.getInstance().getVideo(record.getVideoId()) != null) {
                recentVideos.add(record);
            }
        }

        sortByUpdateTime(recentVideos);

        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshModel();
            }
        });
    }

    private void sortByUpdateTime(List<VideoPlayStat> items) {
        // A raw Comparator is used, so every element must be a VideoPlayStat or the cast throws.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareUpdateTime((VideoPlayStat) lhs, (VideoPlayStat) rhs);
            }

            public int compareUpdateTime(VideoPlayStat lhs, VideoPlayStat rhs) {
                // Newest first; equal times compare as 0.
                return (lhs.getUpdateTime() > rhs.getUpdateTime()) ? -1
                        : ((lhs.getUpdateTime() < rhs.getUpdateTime()) ? 1 : 0);
            }
        });
    }

    /**
     * Maps a column to its slot in the current row and checks it against the adapter list: with 5
     * entries, column 2 is in range on the top row (index 4) but not on the bottom row (index 5).
     * A destroyed adapter also counts as out of range, which keeps late clicks and keys away from
     * it.
     */
    public boolean isIndexOutOfRange(int position) {
        if (adapter == null || adapter.items == null) {
            return true;
        }
        position = currentState == 0 ? position * 2 : position * 2 + 1;
        if (position >= adapter.items.size()) {
            return true;
        }
        return false;
    }

    @Override
    public void onGridFocusChanged() {

        // Nothing is scaled while the activity reports the recent entry focused; otherwise the
        // current row's tile grows to 1.2 and becomes anchorView for onGridFocusLost to shrink.
        if (!isIndexOutOfRange(childPosition) && selectedItemView != null&&!((YogaMainActivity)getActivity()).isRecentFocused()) {
            View item = currentState == 0 ? selectedItemView.findViewById(R.id.item1) : selectedItemView.findViewById(R.id.item2);

            if (item != null) {
                item.animate().scaleX(1.2f).scaleY(1.2f).setDuration(50).start();
                anchorView = item;
            }
        }
    }

    @Override
    public void onGridFocusLost() {
        // Only the last anchored view is reset, and this method leaves anchorView set, so calling
        // it twice is harmless.
        if (anchorView != null) {
            anchorView.animate().scaleX(1f).scaleY(1f).start();
        }
    }

    private View createItemView() {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.main_yoga_recent_viewgroup, null, false);
        itemView.setEnabled(true);
        itemView.setClickable(true);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        // Every column shares one listener, which finds the record from childPosition and
        // currentState rather than from the clicked view.
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }

    private View bindItem(List<VideoPlayStat> list, int index, final View itemView) {
        // Slots past the end of the list, such as the bottom of the last column with an odd count,
        // stay in the layout but invisible.
        if (index < 0 || index >= list.size()) {
            itemView.setVisibility(View.INVISIBLE);
            return itemView;
        }
        VideoPlayStat record = list.get(index);
        Video video = VideoManager.getInstance().getVideo(record.getVideoId());
        if (video != null) {
            itemView.setVisibility(View.VISIBLE);
            LazyLoadingImageView photoImageView = (LazyLoadingImageView) itemView.findViewById(R.id.photo);
            photoImageView.loadImageDefault(video.getPhoto(), "640");
            TextView nameView = (TextView) itemView.findViewById(R.id.video_title);
            nameView.setText(video.getTitle());
            // Program data is only a fallback: its title replaces an empty video title and its
            // photo an empty video photo, while the program title view stays hidden.
            Program prg = TrainPlanManager.getInstance().getProgramByVideoId(video.getId());
            TextView prgView = (TextView) itemView.findViewById(R.id.program_title);
            prgView.setVisibility(View.INVISIBLE);
            if (prg != null) {
                if (TextUtils.isEmpty(video.getTitle())) {
                    nameView.setText(prg.getTitle());
                }
                if (TextUtils.isEmpty(video.getPhoto())) {
                    // Without an as-photo the program's plain photo is loaded; with one,
                    // findSuitablePhoto picks a photo for the view's current width and height.
                    if (TextUtils.isEmpty(prg.getAsPhoto())) {
                        photoImageView.loadImageDefault(prg.getPhoto(), "640");
                    } else {
                        photoImageView.loadImageDefault(prg.findSuitablePhoto(photoImageView.getWidth(), photoImageView.getHeight()),"");
                    }
                }
            }
        } else {
            // A record whose video is no longer in VideoManager leaves a blank slot.
            itemView.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {

        // Key code 0 is swallowed with no other effect.
        if (keyCode == 0) {
            return true;
        }
        // Clearing pressed keeps the click listener's skip check from firing on key-driven clicks.
        touchConsumed = true;
        pressed = false;


        // In empty mode Enter, Left, Up and Down leave the row, while Right focuses and enlarges
        // the empty layout itself; other keys return false for default handling.
        if (emptyShown) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                clearGridFocus();
                onGridFocusLost();

                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestTrainPlanFocus();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // childPosition is reset so the grid starts at column 0 once records appear.
                childPosition = 0;
                View emptyLayout = findView(R.id.empty_layout);
                emptyLayout.requestFocus();
                emptyLayout.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50).start();
                anchorView = emptyLayout;
                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.clearRecentFocus();

                return true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                clearGridFocus();
                onGridFocusLost();
                ((YogaMainActivity) getActivity()).requestRecentFocus();
                return true;
            }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                clearGridFocus();
                onGridFocusLost();

                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestOneSongFocus();

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                clearGridFocus();
                onGridFocusLost();
                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestProfileFocus();
                return true;
            }
            return false;
        }

        // Left from the first column leaves the grid for the activity's recent entry.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && childPosition <= 0) {
            onGridFocusLost();

            YogaMainActivity activity = (YogaMainActivity) getActivity();
            activity.requestRecentFocus();

            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right while the recent entry holds focus moves focus into the grid and clears the
            // recent focus.
            if(((YogaMainActivity) getActivity()).isRecentFocused()){
                super.requestGridFocus();
                onGridFocusChanged();
                ((YogaMainActivity) getActivity()).clearRecentFocus();

                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if(((YogaMainActivity) getActivity()).isRecentFocused()){
                // Up and Down return false while the recent entry is focused, leaving them to
                // default handling.
                return false;
            }
            // Up from the bottom row moves to the top tile of the same column; from the top row it
            // leaves the grid.
            if (currentState == 1) {//已展开
                currentState = 0;
                onGridFocusLost();
                onGridFocusChanged();
            } else {//未展开
                clearGridFocus();
                onGridFocusLost();
                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestOneSongFocus();
            }

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(((YogaMainActivity) getActivity()).isRecentFocused()){
                return false;
            }
            if (currentState == 0) {//未展开
                currentState = 1;
                // Down tries the bottom row and reverts if that slot is empty: with 5 entries,
                // column 2 has no index 5, so the key is consumed and focus stays on the top tile.
                if(isIndexOutOfRange(childPosition)){
                    currentState = 0;
                    return true;
                }
                // The old tile is shrunk before the new one is scaled, since both go through
                // anchorView.
                onGridFocusLost();
                onGridFocusChanged();
            } else {//已展开
                clearGridFocus();
                onGridFocusLost();
                YogaMainActivity activity = (YogaMainActivity) getActivity();
                activity.requestProfileFocus();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Index of the same row's slot one column right; when it is past the list end within
            // the last two columns the key is consumed. With 5 entries on the bottom row of column
            // 1 the target is 5 and 1 >= 3 - 2, so Right is blocked.
            int gridPosition = currentState == 0 ? (childPosition + 1) * 2 : (childPosition + 1) * 2 + 1;
            if (childPosition >= adapter.getItemCount() - 2 && gridPosition >= adapter.items.size()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listener and adapter are dropped with the view; isIndexOutOfRange treats the null
        // adapter as out of range.
        itemClickListener = null;
        adapter = null;
        DialogUtil.clearViewMemory(findView(R.id.fragmentRootView));
    }

    private class RecentViewHolder extends RecyclerView.ViewHolder {
        public RecentViewHolder(View view) {
            super(view);
        }
    }

    private class RecentAdapter extends RecyclerView.Adapter<RecentViewHolder> {

        /**
         * Flat list read in pairs, one pair per column; filled by onBindModel.
         */
        List<VideoPlayStat> items;

        public RecentAdapter() {
            items = new ArrayList<VideoPlayStat>();
        }

        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public RecentViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = createItemView();
            return new RecentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int position) {
            // Position p shows entries 2p and 2p+1 from the flat list in its two tiles.
            bindItem(items, position * 2, holder.itemView.findViewById(R.id.item1));
            bindItem(items, position * 2 + 1, holder.itemView.findViewById(R.id.item2));
        }

        @Override
        public int getItemCount() {
            // Columns are half the entries rounded up: 5 entries give 2 + 1 = 3.
            return items != null ? (items.size() / 2 + items.size() % 2) : 0;
        }
    }

}
