/*
 * Deprecated grid of meditation plans, placed two per column. onStart asks MeditationManager to
 * fetch the plans, and the response triggers refreshModel; onBindModel then points the adapter at
 * the manager's plan list. Column p shows plan 2p in item1 and plan 2p+1 in item2. currentState
 * picks the row and childPosition the column, which together select the plan for the focus
 * highlight and for clicks. A click posts a tvYogaClickMeditation event and opens the plan through
 * Navigator.openMeditation.
 */
package com.prilenor.tv.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.a.meditation.MeditationManager;
import com.talrizo.core.bean.UserEvent;
import com.talrizo.core.bean.meditation.Plan;
import com.talrizo.core.bean.response.PlanListResponse;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.ui.gridview.HorizontalGridView;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.EventUtils;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseGridFragmentTV;
import com.prilenor.tv.app.FocusActivity;
import com.prilenor.tv.app.Navigator;

import java.util.Date;
import java.util.List;

@Deprecated
public class YogaMeditationFragment extends BaseGridFragmentTV {

    private MeditationAdapter adapter;

    /**
     * skipFocus is set after each successful open. The next click that arrives while pressed is
     * then swallowed once, and the flag is reset.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pressed && skipFocus) {
                skipFocus = false;
                return;
            }

            // Empty slots and touches outside are ignored. For example, with 5 plans, column 2 on
            // row 1 maps to index 5, which is not less than 5.
            if (isOutOfRange(childPosition) || isTouchOutside()) {
                return;
            }
            List<Plan> totals = MeditationManager.getInstance().getPlans();
            int mid;
            if (currentState == 0) {
                // Same mapping the adapter uses: column 1 gives plan 2 on row 0 and plan 3 on row
                // 1.
                mid = totals.get(childPosition * 2).getId();
            } else {
                mid = totals.get(childPosition * 2 + 1).getId();
            }
            touchConsumed = false;
            skipFocus = true;
            Date date=new Date();
            UserEvent event=new UserEvent();
            // The user id is set only when someone is logged in; otherwise the event is posted
            // without one.
            if(UserSession.getInstance().isLoggedIn()){
                event.setUserId(UserSession.getInstance().getCurrentUser().getId());
            }
            event.setTime(date);
            event.setMeditationId(String.valueOf(mid));
            event.setEvent("tvYogaClickMeditation");
            EventUtils.postToPrimaryApi(event);
            Navigator.openMeditation(getHostContext(), mid);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTouchListener();
        return inflater.inflate(R.layout.main_yoga_meditation, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        this.adapter = new MeditationAdapter();
        gridView.setAdapter(adapter);
        onGridFocusLost();
        refreshModel();
    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {
        // The list from getPlans may be null, in which case getItemCount reports 0 and
        // isOutOfRange treats every position as out of range.
        adapter.items = MeditationManager.getInstance().getPlans();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches again on every onStart. The callback calls refreshModel whatever the result is,
        // so a failed fetch still rebinds with whatever getPlans returns.
        MeditationManager.getInstance().fetchPlans(getContext(), new ApiTask.TypedCallback<PlanListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PlanListResponse result) {
                refreshModel();
            }
        });
    }

    // each grid column holds two items: row 0 at position * 2, row 1 at position * 2 + 1
    public boolean isOutOfRange(int childPosition) {
        // After onDestroyView the adapter is null, so every position counts as out of range and
        // clicks and highlights are ignored.
        if (adapter == null || adapter.items == null) {
            return true;
        }
        if (currentState == 0) {
            if (childPosition * 2 >= adapter.items.size()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (childPosition * 2 + 1 >= adapter.items.size()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onGridFocusChanged() {
        // With an odd number of plans, the last column's row-1 slot is empty and gets no
        // highlight.
        if(isOutOfRange(childPosition)) {
            return;
        }
        if (this.selectedItemView != null) {
            View focusView = null;
            if(currentState == 0) {
                focusView = selectedItemView.findViewById(R.id.item1);
            } else {
                focusView = selectedItemView.findViewById(R.id.item2);
            }
            if (focusView != null) {
                ((FocusActivity) this.getActivity()).startViewFocus(focusView);
            }
        }
    }

    @Override
    public void onGridFocusLost() {
        ((FocusActivity) this.getActivity()).clearFocus();
    }

    private View createItemView() {
        View fragmentRootView = LayoutInflater.from(getActivity()).inflate(R.layout.main_yoga_meditation_viewgroup, null, false);
        fragmentRootView.setEnabled(true);
        fragmentRootView.setClickable(true);
        fragmentRootView.setFocusable(true);
        fragmentRootView.setFocusableInTouchMode(true);
        fragmentRootView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        fragmentRootView.setOnClickListener(itemClickListener);
        return fragmentRootView;
    }

    /**
     * Hides the slot when the index falls outside the list or the entry is null. Otherwise it
     * shows the title and image and always hides new_flag. The same view is returned.
     */
    private View bindItem(List<Plan> list, int index, View holder) {
        if (index >= 0 && index < list.size()) {
            Plan mr = list.get(index);
            if(mr == null) {
                holder.setVisibility(View.GONE);
            } else {
                holder.setVisibility(View.VISIBLE);
                TextView titleView = (TextView) holder.findViewById(R.id.title);
                ImageView newFlag = (ImageView) holder.findViewById(R.id.new_flag);
                titleView.setText(mr.getTitle());
                newFlag.setVisibility(View.GONE);
                LazyLoadingImageView imageView = (LazyLoadingImageView) holder.findViewById(R.id.photo);
                imageView.loadImageDefault(mr.getImage(), "");
            }
        } else {
            holder.setVisibility(View.GONE);
        }
        return holder;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemClickListener = null;
        adapter = null;
    }

    private class MeditationAdapter extends RecyclerView.Adapter {
        List<Plan> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each cell fills two slots from consecutive plans.
            bindItem(items, position * 2, holder.itemView.findViewById(R.id.item1));
            bindItem(items, position * 2 + 1, holder.itemView.findViewById(R.id.item2));
        }

        @Override
        public int getItemCount() {
            // Rounds up the half: 5 plans give 2 + 1 = 3 columns, and 4 plans give 2.
            return items != null ? items.size() / 2 + items.size() % 2 : 0;
        }

        public MeditationViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = YogaMeditationFragment.this.createItemView();
            return new MeditationViewHolder(view);
        }
    }

    private class MeditationViewHolder extends RecyclerView.ViewHolder {
        public MeditationViewHolder(View itemView) {
            super(itemView);
        }
    }
}
