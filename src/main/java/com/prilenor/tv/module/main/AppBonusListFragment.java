/*
 * Shows bonus items from InfoCache's recommend list in a horizontal grid with D-pad focus
 * handling. onBindModel copies the list into BonusAdapter, and each cell's tag carries its bonus
 * id. The click listener reads that id back, records it with addTvBonus and opens the matching
 * bonus: through SchemeRouter when it has a URL, otherwise in the video player. isTvBonus decides
 * each cell's new indicator, and handleKeyEvent passes the up key back to the parent
 * YogaMainActivity.
 */
package com.prilenor.tv.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.RecommendBean;
import com.talrizo.core.cache.info.InfoCache;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseGridFragmentTV;
import com.prilenor.tv.app.FocusActivity;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.SchemeRouter;

import java.util.ArrayList;
import java.util.List;

public class AppBonusListFragment extends BaseGridFragmentTV {

    private BonusAdapter adapter;
    /**
     * Acts only on an Integer tag, which bindItem sets from the bonus id; any other tag is
     * ignored. The loop runs over the whole list, so several entries with the same id each get
     * opened.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int bonusId = ((Integer) tag).intValue();
                // The id is recorded before the bonus opens. bindItem reads it back through
                // isTvBonus to hide the new indicator the next time that cell is bound.
                InfoCache.getInstance().addTvBonus(getContext(), new int[]{bonusId});
                List<RecommendBean> recommendList = InfoCache.getInstance().getRecommendList();
                if(recommendList != null && recommendList.size() >= 0) {
                    for(RecommendBean bonus : recommendList) {
                        if(bonus != null && bonus.getId() == bonusId) {
                            showBonusItem(bonus);
                        }
                    }
                }

            }
        }
    };

    /**
     * A non-blank URL takes priority over media. If SchemeRouter.open returns false, a toast view
     * inflated from dialog_activity_toast is shown for 3000 ms. Without a URL, only a non-blank
     * video opens the player; a photo-only bonus opens nothing.
     */
    private void showBonusItem(RecommendBean bonus) {
        if(bonus.getUrl() != null && bonus.getUrl().trim().length() > 0) {
            // Casts the host to BaseActivityTV, so this fragment must live in such an activity or
            // a ClassCastException is thrown here.
            if (!SchemeRouter.open((BaseActivityTV) getActivity(), bonus.getUrl())) {
                View view = View.inflate(getActivity(), R.layout.dialog_activity_toast, null);
                ((TextView) view.findViewById(R.id.content)).setText("当前版本不支持, 请关注下载最新版");
                ViewUtil2.showViewToast(getHostContext(), view, 3000L);
            }
        } else {
            boolean hasVideo = false;
            if(bonus.getVideo() != null && bonus.getVideo().trim().length() > 0) {
                 hasVideo = true;
            }
            boolean hasPhoto = false;
            if(bonus.getPhoto() != null && bonus.getPhoto().trim().length() > 0) {
                hasPhoto = true;
            }
            if(hasVideo) {
                Navigator.openVideoPlayer(getHostContext(), bonus.getVideo(), true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTouchListener();
        return inflater.inflate(R.layout.main_yoga_recommend_list, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // The adapter is created and attached before refreshModel, because onBindModel
        // dereferences this.adapter.
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        this.adapter = new BonusAdapter();
        gridView.setAdapter(adapter);
        setupGridListeners(gridView);
        // Clears any focus highlight the host activity still shows before the grid has taken
        // focus.
        onGridFocusLost();
        refreshModel();
    }

    @Override
    public void onGridFocusChanged() {
        // The highlight goes to the inner bonus view rather than the whole cell; the host must
        // implement FocusActivity.
        if (this.selectedItemView != null) {
            View focusView = selectedItemView.findViewById(R.id.bonus);
            ((FocusActivity)this.getActivity()).startViewFocus(focusView);
        }
    }
    @Override
    public void onGridFocusLost() {
        ((FocusActivity)this.getActivity()).clearFocus();
    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {
        // setItems copies the list, so later changes to the cached list show up only at the next
        // onBindModel.
        List<RecommendBean> recommendList = InfoCache.getInstance().getRecommendList();
        if(recommendList != null && recommendList.size() >= 0) {
            this.adapter.setItems(recommendList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        itemClickListener = null;
        ViewUtil2.clearViewMemory(findView(R.id.fragmentRootView));
    }

    /**
     * keyCode 0 (KEYCODE_UNKNOWN) returns true without changing any touch state. Every other key
     * sets touchConsumed and clears pressed. With the grid focused, only DPAD_UP is handled: it
     * drops grid focus and the highlight, asks the host to focus the app recommendations and
     * returns true. Any other key returns false, so for example DPAD_DOWN falls through to the
     * caller.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean valid = false;
        if (keyCode == 0) {
            valid = true;
        } else {
            this.touchConsumed = true;
            this.pressed = false;
            if (!gridFocused) {
                // left/right are left to the grid itself; any other key pulls focus into the grid
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return false;
                    default:
                        this.requestGridFocus();
                        return true;
                }
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    this.clearGridFocus();
                    this.onGridFocusLost();
                    ((YogaMainActivity) getActivity()).requestAppRecommendFocus();
                    valid = true;
                    break;
                }
                default: {
                    valid = false;
                    break;
                }
            }
        }

        return valid;
    }

    private class BonusAdapter extends RecyclerView.Adapter {
        /**
         * Owned by the adapter and never null. setItems clears it and copies the argument in, so
         * its argument must be non-null; onBindModel checks that.
         */
        List<RecommendBean> items = new ArrayList<RecommendBean>();

        public void setItems(List<RecommendBean> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BonusViewHolder)holder, position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
        public BonusViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.bonus_item, parent, false);
            // Each cell is made focusable for both D-pad and touch, and its background is set to
            // transparent.
            view.setEnabled(true);
            view.setClickable(true);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            view.setOnClickListener(itemClickListener);
            return new BonusViewHolder(view);
        }
        public void bindItem(BonusViewHolder holder, int index) {
            RecommendBean bonus = items.get(index);
            // getId is boxed into the tag; the click listener only acts when the tag is an
            // Integer.
            holder.itemView.setTag(bonus.getId());
            LazyLoadingImageView imageView = (LazyLoadingImageView) holder.itemView.findViewById(R.id.bonus_image);
            imageView.loadImageDefault(bonus.getPhoto(), "");
            // isTvBonus is true once the id has been recorded, as the click listener does. The
            // indicator is hidden in that case and shown otherwise.
            boolean newBonus = InfoCache.getInstance().isTvBonus(bonus.getId());
            if(newBonus) {
                holder.itemView.findViewById(R.id.newIndicator).setVisibility(View.GONE);
            } else {
                holder.itemView.findViewById(R.id.newIndicator).setVisibility(View.VISIBLE);
            }
        }
    }

    private class BonusViewHolder extends RecyclerView.ViewHolder {
        public BonusViewHolder(View itemView) {
            super(itemView);
        }
    }
}
