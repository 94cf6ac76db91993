/*
 * Lists the single-song programs held by TrainPlanManager as a horizontal grid of cards, enlarges
 * the focused card, and on click posts a user event and opens that song's detail screen.
 * onBindModel copies the program ids into the adapter, and each card looks up its Program by id
 * when it is bound, so badges and titles reflect the manager's data at bind time. Focus, press and
 * position state (childPosition, selectedItemView, anchorView, pressed, skipFocus, touchConsumed,
 * gridFocused) is inherited from BaseGridFragmentTV and shared by the key handler, the focus
 * callbacks and the click listener. The host activity must be a YogaMainActivity, since focus
 * checks and moves to neighbouring sections cast to it.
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

import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.UserEvent;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.imageview.LazyLoadingRoundCornerImageView;
import com.talrizo.core.util.EventUtils;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseGridFragmentTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.util.DialogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YogaOneSongFragment extends BaseGridFragmentTV {

    /**
     * Set in onInitData and nulled in onDestroyView; isPositionOutOfRange treats a null adapter as
     * out of range, so later clicks or focus changes do nothing.
     */
    private YogaOneSongFragment.SongAdapter songAdapter;
    /**
     * Time of the last accepted left key press; starting at 0 lets the first press through.
     */
    private long lastLeftKeyTime = 0L;
    /**
     * Time of the last accepted right key press, used the same way as lastLeftKeyTime.
     */
    private long lastRightKeyTime = 0L;
    private boolean isLoadPending = false;


    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);

        HorizontalGridView gridView = (HorizontalGridView) this.findView(R.id.gridView);
        this.songAdapter = new YogaOneSongFragment.SongAdapter();
        gridView.setAdapter(songAdapter);

        // Restores the scale of any anchor view left enlarged, so no card starts scaled up.
        this.onGridFocusLost();
    }

    @Override
    protected void onBindModel(final ModelNotifier notifier) {
        // A null list gives an empty id list, so the adapter reports zero cards instead of
        // failing.
        List<Program> songList = TrainPlanManager.getInstance().getOneSongPrograms();

        List<Integer> sungs = new ArrayList<Integer>();
        if (songList != null) {
            for (Program song : songList) {
                sungs.add(song.getId());
            }
        }
        // The ids bound below come from the list read before this call, not from anything the sync
        // produces.
        TrainPlanManager.getInstance().syncAllPlans(false);

        // The whole id list is replaced and every card is rebound.
        this.songAdapter.songIds = sungs;
        this.songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes only when cached programs exist; a null or empty list leaves the current cards
        // as they are.
        this.refreshIfDataReady();
    }

    private void refreshIfDataReady() {
        List<Program> songList = TrainPlanManager.getInstance().getOneSongPrograms();
        if (songList != null && songList.size() > 0) {
            this.refreshModel();
        }
    }

    public boolean isPositionOutOfRange(int position) {
        // With three ids, positions 0 to 2 pass and position 3 is rejected; a missing adapter or
        // id list also counts as out of range.
        return this.songAdapter == null || this.songAdapter.songIds == null || position >= this.songAdapter.songIds.size();
    }

    @Override
    public void onGridFocusChanged() {
        if (this.selectedItemView == null) {
            return;
        }
        if (this.isPositionOutOfRange(this.childPosition)) {
            return;
        }

        // When the activity reports one-song focus, no card is enlarged.
        if (((YogaMainActivity)getActivity()).isOneSongFocused()) {
            return;
        }

        View hoverView = this.selectedItemView.findViewById(R.id.feature_training_layout);
        if (hoverView != null) {
            // Scales the card to 110% over 50 ms and keeps it as anchorView so onGridFocusLost can
            // restore exactly this view.
            hoverView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50L).start();
            this.anchorView = hoverView;
        }
    }

    @Override
    public void onGridFocusLost() {
        if (this.anchorView != null) {
            this.anchorView.animate().scaleX(1.0F).scaleY(1.0F).start();
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A click arriving while both pressed and skipFocus are set is swallowed once and only
            // clears skipFocus; the next click goes through.
            if (YogaOneSongFragment.this.pressed && YogaOneSongFragment.this.skipFocus) {
                YogaOneSongFragment.this.skipFocus = false;
                return;
            }

            if (YogaOneSongFragment.this.isPositionOutOfRange(YogaOneSongFragment.this.childPosition)) {
                return;
            }

            if (YogaOneSongFragment.this.isTouchOutside()) {
                return;
            }
            // The id comes from childPosition, the grid's tracked position, not from the view
            // passed in.
            final int songId = ((YogaOneSongFragment.this.songAdapter).songIds.get(YogaOneSongFragment.this.childPosition));
            YogaOneSongFragment.this.touchConsumed = false;
            // Setting skipFocus makes the next click that arrives while pressed is set be
            // swallowed by the check above.
            YogaOneSongFragment.this.skipFocus = true;

            Date date = new Date();
            UserEvent userEvent = new UserEvent();
            // Guests still produce an event, just without a user id.
            if(UserSession.getInstance().isLoggedIn()) {
                userEvent.setUserId(UserSession.getInstance().getCurrentUser().getId());
            }
            userEvent.setTime(date);
            userEvent.setProgramId(String.valueOf(songId));
            userEvent.setEvent("tvOneSongYogaClickProgram");
            EventUtils.postToPrimaryApi(userEvent);

            // Navigates with the same id that was logged in the event.
            Navigator.openOneSongDetail(YogaOneSongFragment.this.getHostContext(), songId);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }


    private class SongViewHolder
            extends RecyclerView.ViewHolder {

        public SongViewHolder(View view) {
            super(view);
        }
    }

    private class SongAdapter
            extends RecyclerView.Adapter {
        /**
         * Program ids in display order; null until the first onBindModel, which getItemCount
         * reports as zero items.
         */
        List<Integer> songIds;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return this.buildViewHolder(parent, viewType);
        }

        public YogaOneSongFragment.SongViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            // Every holder uses createItemView, which attaches the shared click listener; viewType
            // is ignored because there is one card layout.
            View view = YogaOneSongFragment.this.createItemView();

            YogaOneSongFragment.SongViewHolder holder = new YogaOneSongFragment.SongViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Holders are recycled, so each bind sets interactivity again.
            holder.itemView.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
            holder.itemView.setFocusableInTouchMode(true);

            View v = holder.itemView.findViewById(R.id.feature_training_layout);
            v.findViewById(R.id.desc_layout).setVisibility(View.VISIBLE);
            // Set visible again because an earlier binding of this holder may have hidden it when
            // its program was missing.
            v.setVisibility(View.VISIBLE);

            ImageView flagFree = (ImageView) v.findViewById(R.id.flag_free);
            ImageView flagLock = (ImageView) v.findViewById(R.id.flag_lock);
            ImageView flagNew = (ImageView) v.findViewById(R.id.flag_new);

            LazyLoadingRoundCornerImageView imgIcon = (LazyLoadingRoundCornerImageView) v.findViewById(R.id.feature_training_img);
            int songId = this.songIds.get(position).intValue();
            Program song = TrainPlanManager.getInstance().getProgram(songId);
            // An id with no Program keeps its slot in the count but shows as a hidden card.
            if (song == null) {
                v.setVisibility(View.GONE);
                return;
            }

            // flagFee 0 shows the free badge; any other value shows the lock badge.
            if (song.getFlagFee() == 0) {
                flagFree.setVisibility(View.VISIBLE);
                flagLock.setVisibility(View.GONE);
            } else {
                flagFree.setVisibility(View.GONE);
                flagLock.setVisibility(View.VISIBLE);
            }

            // VIP users and buyers of this program see neither badge; this overrides the fee
            // choice above.
            if (UserSession.getInstance().isVip() || PurchaseManager.getInstance().isProgramPurchased(songId)) {
                flagFree.setVisibility(View.GONE);
                flagLock.setVisibility(View.GONE);
            }

            flagNew.setVisibility(TrainPlanManager.getInstance().isNewProgram(songId) ? View.VISIBLE : View.GONE);
            ((TextView) v.findViewById(R.id.title)).setText(song.getTitle());
            ((TextView) v.findViewById(R.id.subtitle)).setText(song.getSubtitle());

            // The photo is chosen for the image view's current width and height, and nothing loads
            // when the program has no photo.
            if(!TextUtils.isEmpty(song.getAsPhoto()))
                imgIcon.loadImage(song.findSuitablePhoto(imgIcon.getWidth(), imgIcon.getHeight()), "");

        }

        @Override
        public int getItemCount() {
            return songIds != null ? songIds.size() : 0;
        }
    }

    private View createItemView() {
        // Inflated without a parent; the RecyclerView attaches it when the holder is used.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.main_yoga_onesong_viewgroup, null, false);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        view.setOnClickListener(this.itemClickListener);
        return view;
    }


    /**
     * Returns true when the key is consumed here. Up and down leave the grid for the train-plan
     * and recent sections. Left on the first card (childPosition 0) moves to one-song focus. If
     * the grid is unfocused, any other key only focuses it. Otherwise left or right within 200 ms
     * of the last accepted press of the same key is dropped. For example, right at 1000 ms is
     * accepted, at 1150 ms dropped (150 < 200), and at 1250 ms accepted, because dropped presses
     * do not update the timestamp.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            this.clearGridFocus();
            this.onGridFocusLost();
            ((YogaMainActivity) getActivity()).requestTrainPlanFocus();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.clearGridFocus();
            this.onGridFocusLost();
            ((YogaMainActivity) getActivity()).requestRecentFocus();
            return true;
        } else {
            // These flags are reset for every remaining key, including those passed on with false.
            this.touchConsumed = true;
            this.pressed = false;
            if (this.childPosition == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                this.clearGridFocus();
                this.onGridFocusLost();
                ((YogaMainActivity) getActivity()).requestOneSongFocus();
                return true;
            } else if (!this.gridFocused) {
                this.requestGridFocus();
                return true;
            } else {
                // 200ms 内连续的左右键直接吞掉
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (System.currentTimeMillis() - this.lastLeftKeyTime < 200L) {
                        return true;
                    }
                    this.lastLeftKeyTime = System.currentTimeMillis();
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (System.currentTimeMillis() - this.lastRightKeyTime < 200L) {
                        return true;
                    }
                    this.lastRightKeyTime = System.currentTimeMillis();
                }
            }
            // Returning false leaves the press to the grid's own handling.
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The touch listener is set up before the layout is inflated and returned.
        this.initTouchListener();
        return inflater.inflate(R.layout.main_yoga_onesong, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With the adapter nulled, isPositionOutOfRange turns any late callback into a no-op.
        this.itemClickListener = null;
        this.songAdapter = null;

        DialogUtil.clearViewMemory(this.findView(R.id.fragmentRootView));
    }
}
