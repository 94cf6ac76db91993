/*
 * Shows the daka screen after a program or video ends, then waits for the poster to be confirmed
 * before switching views. The activity reads the workout details from its bundle and passes them,
 * with a random per-page uuid, to the first fragment. That fragment loads the poster list, picks
 * the first poster that matches the program or video, and submits the daka. A successful submit
 * posts a bus event, which the activity answers by starting a timed poll. Once the poll reports a
 * true result, polling stops and the second fragment replaces the first; onStop and onDestroy
 * cancel the poll.
 */
package com.prilenor.tv.module.video.finish;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.bean.PosterFilter;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.VerifyResponse;
import com.talrizo.core.bean.response.PosterListResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.DateUtil;
import com.talrizo.core.util.EventUtils;
import com.talrizo.core.thread.MainThread;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.app.Navigator;
import com.prilenor.tv.app.PosterManager;
import com.prilenor.tv.app.FontManager;

import java.util.List;
import java.util.UUID;

/**
 * Owns the poll and the fragment swaps; the fragments reach back to it only through the bus event
 * and the arguments bundle.
 */
public class DakaActivity extends BaseActivityTV implements EventBus.EventListener {

    private String title;
    /**
     * Duration in seconds; the fragment multiplies it by 1000 before formatting.
     */
    private int second;
    private int kcal;
    private long userId;
    private int programId;
    private int videoId;
    /**
     * When true, pressing back also opens the main activity.
     */
    private boolean backToMain = false;
    /**
     * Created once per activity and handed to each fragment as KEY_I_UUID.
     */
    private String uuid = UUID.randomUUID().toString();
    /**
     * Current poll handle, replaced and cancelled under the activity's monitor.
     */
    private RequestCall pollRequest;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // These keys match the ones showFragment writes into fragment arguments. The -1 defaults
        // for the program and video ids make submitDaka fall through to the video lookup.
        title = savedInstanceState.getString("KEY_S_TITLE");
        second = savedInstanceState.getInt("KEY_I_SECOND", 0);
        kcal = savedInstanceState.getInt("KEY_I_KCAL", 0);
        programId = savedInstanceState.getInt("KEY_I_PROGRAM_ID", -1);
        videoId = savedInstanceState.getInt("KEY_I_VIDEO_ID", -1);
        backToMain = savedInstanceState.getBoolean("KEY_B_BACK2MAIN", false);
        userId = savedInstanceState.getLong("KEY_L_UTHID", 0);
        // Only the event posted by Daka1Fragment after a successful submit is registered.
        EventBus.getInstance().register(this, "NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER");

        showFragment(new Daka1Fragment());
    }

    /**
     * Synchronized on the activity, the same monitor as stopPolling. Any previous poll is
     * cancelled so repeated events never leave two running.
     */
    private void startPosterPolling() {
        synchronized (DakaActivity.this) {
            if (pollRequest != null) {
                pollRequest.cancel();
            }

            pollRequest = PosterManager.getInstance().checkPosterShown(getContext(), new ApiTask.TypedCallback<VerifyResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, VerifyResponse responseData) {
                    // Unsuccessful responses are ignored; a successful response with a false
                    // result is filtered out in showPosterResult.
                    if (BaseResponse.isSuccess(responseData)) {
                        showPosterResult(responseData);
                    }
                }
            }).setTimings(5000L, 2*60*1000L, 5*60*1000L);
        }
    }

    private synchronized void stopPolling() {
        if (pollRequest != null) {
            pollRequest.cancel();
        }
    }



    /**
     * Runs the check on the main thread. A null or false result returns before stopPolling, so the
     * poll keeps going. A true result stops the poll, logs the event and shows Daka2Fragment.
     */
    private void showPosterResult(final VerifyResponse verifyResponse) {
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (verifyResponse==null || !verifyResponse.isResult()) {
                    return;
                }
                stopPolling();
                EventUtils.logEventSafe("4__2000_1");
                showFragment(new Daka2Fragment());
            }
        });
    }

    /**
     * Nothing else in this class restarts polling after this; only a new bus event does.
     */
    @Override
    protected void onStop() {
        super.onStop();

        stopPolling();
    }

    @Override
    public void onBackPressed() {
        // The main activity is opened first, and the default back handling still runs afterwards.
        if (backToMain) {
            Navigator.openMainActivity(asPageContext());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDataReady(ModelNotifier var1) {

    }

    /**
     * Arguments are rebuilt from the activity fields on every call. The swap is skipped when the
     * current content fragment's class already matches, for example a second true poll result
     * while Daka2Fragment is showing.
     */
    public void showFragment(final BaseFragmentTV fragment) {
        MainThread.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    Fragment mainFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (mainFragment != null && mainFragment.getClass().isInstance(fragment)) {
                        return;
                    }
                    fragment.setArguments(BundleBuilder.create()
                            .putLong("KEY_L_UTHID", userId)
                            .putString("KEY_I_UUID", uuid)
                            .putString("KEY_S_TITLE", title)
                            .putInt("KEY_I_PROGRAM_ID", programId)
                            .putInt("KEY_I_VIDEO_ID", videoId)
                            .putInt("KEY_I_SECOND", second)
                            .putInt("KEY_I_KCAL", kcal)
                            .getBundle());

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Fades only when replacing an existing fragment, so the first fragment
                    // appears without animation.
                    if (mainFragment != null) {
                        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                    // commitAllowingStateLoss lets a swap that arrives after state is saved go
                    // through instead of throwing.
                    transaction.replace(android.R.id.content, fragment).commitAllowingStateLoss();
                } catch (Exception ioe) {
                    // Any failure during the swap closes the activity.
                    finish();
                }

            }
        });
    }

    /**
     * Shows the workout summary with a QR image, then loads posters and submits the daka.
     */
    public static final class Daka1Fragment extends BaseFragmentTV {
        String title;
        int second;
        /**
         * Stays null unless a positive kcal was passed; null hides the calorie row.
         */
        Integer kcal = null;
        long userId;
        String uuid;
        int programId, videoId;

        /**
         * The poster chosen in submitDaka; null until posters load and a match is found.
         */
        PosterFilter course;

        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.daka_1, container, false);
        }

        @Override
        protected void onInitData(Bundle arguments) {
            this.title = arguments.getString("KEY_S_TITLE");
            this.second = arguments.getInt("KEY_I_SECOND", 0);
            // For example, a kcal of 0 leaves the field null, so onBindModel hides the calorie
            // row.
            int _kcal = arguments.getInt("KEY_I_KCAL", 0);
            if (_kcal>0) {
                this.kcal = _kcal;
            }
            programId = arguments.getInt("KEY_I_PROGRAM_ID", -1);
            videoId = arguments.getInt("KEY_I_VIDEO_ID", -1);

            this.userId = arguments.getLong("KEY_L_UTHID");
            this.uuid = arguments.getString("KEY_I_UUID");

            View qrContainer = this.findView(R.id.qrContainer);
            LazyLoadingImageView qrImageView = (LazyLoadingImageView) qrContainer.findViewById(R.id.qrImage);
            qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            qrImageView.loadImageDefault("ft-info/osyg_daka_share_barcode_20181109.png", "");
            qrContainer.setVisibility(View.VISIBLE);

            // submitDaka runs from this callback whatever the response's outcome, relying on
            // PosterManager's cached lists.
            PosterManager.getInstance().loadPosters(this.getContext(), new ApiTask.TypedCallback<PosterListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, PosterListResponse responseData) {
                    submitDaka();
                }
            });
        }

        /**
         * A programId of 0 or more selects posters by program; otherwise by video. For example,
         * programId -1 with videoId 42 calls getPostersByVideo(42). If no poster is found, nothing
         * is submitted, so no event is posted and no poll starts.
         */
        private void submitDaka() {
            List<PosterFilter> list;
            if (programId>=0) {
                list = PosterManager.getInstance().getPostersByProgram(programId);
            }
            else {
                list = PosterManager.getInstance().getPostersByVideo(videoId);
            }
            if (list != null && list.size() > 0) {
                course = list.get(0);
            }
            if (course == null) {
                return;
            }
            PosterManager.getInstance().postDaka(this.getContext(), this.title, course.getId(), this.second, this.kcal, new ApiTask.TypedCallback<BaseResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse responseData) {
                    // The model is refreshed on every response so the poster image binds; the bus
                    // event is posted only on success.
                    Daka1Fragment.this.refreshModel();
                    if (BaseResponse.isSuccess(responseData)) {
                        EventBus.getInstance().post("NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER", null);
                    }
                }
            });
        }


        /**
         * Runs on each refreshModel, both from onResume and after the submit. The poster image
         * loads only once a course is set.
         */
        @Override
        protected void onBindModel(ModelNotifier var1) {
            if (course != null) {
                ((LazyLoadingImageView)findView(R.id.poster_img)).loadImageDefault(course.getPhoto(), "");
            }

            findView(R.id.daka_layout).setVisibility(View.VISIBLE);

            TextView kcalTextView = (TextView) findView(R.id.kcal_value);
            TextView kcalNameTextView = (TextView) findView(R.id.kcal_name);
            TextView timeTextView = (TextView) findView(R.id.time_value);
            TextView timeNameTextView = (TextView) findView(R.id.time_name);

            Typeface typeface = FontManager.getInstance().getTypeface(getContext());

            kcalTextView.setTypeface(typeface);
            kcalNameTextView.setTypeface(typeface);
            timeTextView.setTypeface(typeface);
            timeNameTextView.setTypeface(typeface);

            if (!TextUtils.isEmpty(this.title)) {
                ((TextView)findView(R.id.title)).setText(this.title);
            }
            if (this.kcal!=null) {
                kcalTextView.setText(this.kcal+"");
                findView(R.id.kcal_layout).setVisibility(View.VISIBLE);
            }
            else {
                findView(R.id.kcal_layout).setVisibility(View.GONE);
            }
            // For example, 90 seconds becomes formatDuration(90000); 0 or less hides the time row.
            if (this.second>0) {
                timeTextView.setText(DateUtil.formatDuration(this.second * 1000));
                findView(R.id.time_layout).setVisibility(View.VISIBLE);
            }
            else {
                findView(R.id.time_layout).setVisibility(View.GONE);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Rebinds the views each time the fragment returns to the front.
            this.refreshModel();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears background callbacks and empties the view tree after the fragment is
            // destroyed.
            unbindDrawables(findView(R.id.rootView));
        }

        /**
         * Recurses depth-first through the tree. AdapterView is skipped because it does not
         * support removeAllViews.
         */
        public void unbindDrawables(View view)
        {
            if (view == null) {
                return;
            }
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup)view).getChildAt(i));
                }
                ((ViewGroup)view).removeAllViews();
            }
        }
    }

    /**
     * Final view shown after the poster is confirmed; it loads a fixed indicator image and reads
     * no arguments.
     */
    public static final class Daka2Fragment extends BaseFragmentTV {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.daka_2, container, false);
            LazyLoadingImageView view2 = (LazyLoadingImageView) view.findViewById(R.id.daka_indicator);
            view2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view2.loadImageDefault("ft-info/tv_share_poster_indicator_2001.png", "");
            return view;
        }

        @Override
        protected void onInitData(Bundle arguments) {

        }

        @Override
        protected void onBindModel(ModelNotifier var1) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll and drops the bus registration so no later event can start a new one.
        stopPolling();
        EventBus.getInstance().unregister(this);
    }



    @Override
    public void onEvent(String s, Object var2) {
        // Each matching event restarts the poll, and startPosterPolling cancels any earlier
        // request.
        if ("NOTIFICATION_VIDEO_FINISH_SHOWN_POSTER".equals(s)) {
            startPosterPolling();
        }
    }

    /**
     * Inflates its own layout and binds no data.
     */
    public static final class Daka3Fragment extends BaseFragmentTV {

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.daka_3, container, false);
            return view;
        }

        @Override
        protected void onInitData(Bundle arguments) {

        }

        @Override
        protected void onBindModel(ModelNotifier var1) {

        }
    }
}
