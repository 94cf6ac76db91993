/*
 * Shows TrainPlanManager's programs as a single-row grid of cards and opens a program's detail on
 * click. onStart binds cached programs at once, or shows progress when there are none, and always
 * asks TrainPlanManager to refresh from the network. A successful reply rebinds, while a failed
 * one offers a retry dialog that restarts the load. onBindModel hands the adapter a list of
 * program ids, and each card looks its program up by id when bound. Keys send Up nowhere, Down and
 * Left-from-first elsewhere in the host activity, and throttle Left and Right.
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

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.a.program.TrainPlanManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.Program;
import com.talrizo.core.bean.UserEvent;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.ProgramListResponse;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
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

public class YogaTrainFragment extends BaseGridFragmentTV {

    /**
     * Times of the last Left and Right presses that were let through, read by the 200 ms throttle.
     */
    private long lastLeftClickTime = 0, lastRightClickTime = 0;
    private TrainAdapter adapter;
    private boolean emptyShown = false;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first click after a touch press with skipFocus set is consumed and only clears
            // the flag.
            if (pressed&&skipFocus){
                skipFocus = false;
            } else if (!isIndexOutOfRange(childPosition) && !isTouchOutside()) {
                // childPosition indexes programIds directly, since each column holds one card.
                int programId = adapter.programIds.get(childPosition);
                // After a handled click touchConsumed is cleared and skipFocus armed, the touch
                // flags read by the check above.
                touchConsumed = false;
                skipFocus =true;

                // A click event with time, program id and, when logged in, the user id is posted
                // before navigating.
                Date time = new Date();
                UserEvent userEvent = new UserEvent();
                if (UserSession.getInstance().isLoggedIn()){
                    userEvent.setUserId(UserSession.getInstance().getCurrentUser().getId());
                }
                userEvent.setTime(time);
                userEvent.setProgramId(String.valueOf(programId));
                userEvent.setEvent("tvOneSongYogaClickProgram");
                EventUtils.postToPrimaryApi(userEvent);

                Navigator.openProgramDetail2(getHostContext(), programId);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initTouchListener();
        return inflater.inflate(R.layout.main_yoga_train, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        HorizontalGridView gridView = (HorizontalGridView) findView(R.id.gridView);
        adapter = new TrainAdapter();
        gridView.setAdapter(adapter);
        onGridFocusLost();
    }

    @Override
    protected void onBindModel(ModelNotifier callback) {
        // Ids come from the cached program list; a null list binds an empty grid.
        List<Program> progs = TrainPlanManager.getInstance().getNormalPrograms();
        List<Integer> ids = new ArrayList<Integer>();
        if (progs != null) {
            for (Program program : progs) {
                ids.add(program.getId());
            }
        }
        TrainPlanManager.getInstance().syncAllPlans(false);
        // The id list is replaced rather than edited, so cards bind against a fresh snapshot.
        adapter.programIds = ids;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadTrainPrograms();

    }

    private void loadTrainPrograms() {
        List<Program> programs = TrainPlanManager.getInstance().getNormalPrograms();
        // Cached programs are bound right away and progress shows only when there are none; the
        // network refresh runs in both cases.
        if (programs == null || programs.size() == 0) {
            showProgress();
        } else {
            refreshModel();
        }
        TrainPlanManager.getInstance().refreshPrograms(getContext(), new ApiTask.TypedCallback<ProgramListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 httpResponse2, ProgramListResponse response) {
                // Progress is hidden on every reply, even when it was never shown.
                hideProgress();
                if (BaseResponse.isSuccess(response)) {
                    refreshModel();
                } else {
                    // Retry calls loadTrainPrograms again, which starts a new refresh.
                    showErrorDialog(new Runnable() {
                        @Override
                        public void run() {
                            loadTrainPrograms();
                        }
                    });
                }
            }
        });
    }

    /**
     * Out of range when the adapter is gone after onDestroyView, ids were never bound, or position
     * is past the last id.
     */
    public boolean isIndexOutOfRange(int position) {
        if (adapter == null || adapter.programIds == null) {
            return true;
        }
        if (position >= adapter.programIds.size()) {
            return true;
        }
        return false;
    }

    @Override
    public void onGridFocusChanged() {
        // Nothing is scaled while the activity reports the recent row focused; otherwise the grid
        // takes focus first if it lacks it, then the card grows to 1.1 and becomes anchorView.
        if(selectedItemView != null&& !isIndexOutOfRange(childPosition)&&!((YogaMainActivity)getActivity()).isRecentRowFocused()){
            View item = selectedItemView.findViewById(R.id.feature_training_layout);
            if(item != null){
                if(!gridFocused){
                    gridFocused = true;
                    requestGridFocus();
                }
                item.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50).start();
                anchorView = item;
            }
        }
    }

    @Override
    public void onGridFocusLost() {
        if (anchorView != null) {
            anchorView.animate().scaleX(1f).scaleY(1f).start();
        }
    }

    private View createItemView() {
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.main_yoga_train_viewgroup, null, false);
        itemView.setFocusable(true);
        itemView.setFocusableInTouchMode(true);
        itemView.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
        itemView.setOnClickListener(itemClickListener);
        return itemView;
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Key 0, Up and Down are handled before the touch flags change: Up is swallowed and Down
        // moves focus to the activity's one-song entry.
        if (keyCode == 0) {
            return true;
        }if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
            return true;
        } else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
            clearGridFocus();
            onGridFocusLost();
            ((YogaMainActivity) getActivity()).requestOneSongFocus();
            return true;
        }
        touchConsumed = true;
        pressed = false;
        // Left from the first card leaves the grid for the training-plan entry.
        if (childPosition == 0 && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            clearGridFocus();
            onGridFocusLost();
            ((YogaMainActivity)getActivity()).requestTrainPlanFocus();
            return true;
        }
        // The first key after the grid lost focus only regains it and is consumed.
        if (!gridFocused) {
            requestGridFocus();
            return true;
        }
        // ignore repeated left/right presses within 200ms
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // A blocked press leaves the timestamp unchanged, so a key repeating every 100 ms
            // passes at 0, 200 and 400 ms and is dropped at 100 and 300.
            if (System.currentTimeMillis() - lastLeftClickTime < 200) {
                return true;
            }else{
                lastLeftClickTime = System.currentTimeMillis();
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (System.currentTimeMillis() - lastRightClickTime < 200) {
                return true;
            }else{
                lastRightClickTime = System.currentTimeMillis();
            }
        }
        // Returning false lets the grid move focus itself.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemClickListener = null;
        // isIndexOutOfRange checks for the null adapter left here.
        adapter = null;
        DialogUtil.clearViewMemory(findView(R.id.fragmentRootView));
    }

    private class TrainViewHolder extends RecyclerView.ViewHolder {
        public TrainViewHolder(View view) {
            super(view);
        }
    }

    private class TrainAdapter extends RecyclerView.Adapter<TrainViewHolder> {

        List<Integer> programIds;

        public TrainAdapter() {
        }

        @Override
        public TrainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        public TrainViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = createItemView();
            return new TrainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TrainViewHolder holder, int position) {
            // Focus and click flags are set again on each bind, not only when the view is created.
            holder.itemView.setEnabled(true);
            holder.itemView.setClickable(true);
            holder.itemView.setFocusable(true);
            holder.itemView.setFocusableInTouchMode(true);
            View layout = holder.itemView.findViewById(R.id.feature_training_layout);
            layout.findViewById(R.id.desc_layout).setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            ImageView flagFree = (ImageView) layout.findViewById(R.id.flag_free);
            ImageView flagLock = (ImageView) layout.findViewById(R.id.flag_lock);
            ImageView flagNew = (ImageView) layout.findViewById(R.id.flag_new);

            LazyLoadingRoundCornerImageView photo = (LazyLoadingRoundCornerImageView) layout.findViewById(R.id.feature_training_img);
            int id = programIds.get(position);
            Program program = TrainPlanManager.getInstance().getProgram(id);

            // An id with no cached program hides the card's content but keeps its grid slot.
            if (program == null) {
                layout.setVisibility(View.GONE);
            } else {
                // Fee flag 0 shows the free badge and any other value the lock; VIP users and
                // purchased programs show neither.
                if (program.getFlagFee() == 0) {
                    flagFree.setVisibility(View.VISIBLE);
                    flagLock.setVisibility(View.GONE);
                } else {
                    flagFree.setVisibility(View.GONE);
                    flagLock.setVisibility(View.VISIBLE);
                }
                if (UserSession.getInstance().isVip() || PurchaseManager.getInstance().isProgramPurchased(id)) {
                    flagFree.setVisibility(View.GONE);
                    flagLock.setVisibility(View.GONE);
                }
                flagNew.setVisibility(TrainPlanManager.getInstance().isNewProgram(id) ? View.VISIBLE : View.GONE);
                ((TextView) layout.findViewById(R.id.title)).setText(program.getTitle());
                String sDifc = "";
                // Difficulty 1 to 3 maps to beginner, intermediate and advanced labels; any other
                // value leaves the label empty.
                switch (program.getDifficulty()) {
                    case 1:
                        sDifc += "初级";
                        break;
                    case 2:
                        sDifc += "中级";
                        break;
                    case 3:
                        sDifc += "高级";
                        break;
                }
                ((TextView) layout.findViewById(R.id.subtitle)).setText(program.getProgramDailyList().size() + "课时   " + sDifc);
                // Only a program with an as-photo gets an image here, chosen by findSuitablePhoto
                // for the view's current size.
                if(!TextUtils.isEmpty(program.getAsPhoto())){
                    photo.loadImageDefault(program.findSuitablePhoto(photo.getWidth(), photo.getHeight()),"");
                }
            }
        }

        @Override
        public int getItemCount() {
            // One card per id.
            return programIds != null ? programIds.size() : 0;
        }
    }
}
