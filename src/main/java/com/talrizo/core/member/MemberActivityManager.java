/*
 * Holds the current member activity, its parsed config and a separate activity for new users, all
 * filled by loadActivities from one request. The other methods read these fields, and the two
 * validity checks compare an activity's start and end times with the current clock.
 */
package com.talrizo.core.member;

import android.content.Context;
import android.text.TextUtils;

import com.talrizo.core.bean.Activity2;
import com.talrizo.core.bean.ActivityConfig;
import com.talrizo.core.bean.response.ActivityListResponse;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.activity.CurrentActivitiesRequest;
import com.talrizo.core.util.JsonUtils;

public class MemberActivityManager {
    private static final MemberActivityManager instance = new MemberActivityManager();

    private Activity2 activity;
    private Activity2 newActivity;
    /**
     * True only after a successful response whose first activity has an extra that parses to an
     * ActivityConfig.
     */
    private boolean activityLoaded = false;
    private ActivityConfig memberInfo;

    public static MemberActivityManager getInstance() {
        return instance;
    }

    public Activity2 getActivity() {
        return activity;
    }

    public void loadActivities(Context context, boolean nocache, final ApiTask.TypedCallback<ActivityListResponse> callback) {
        if (!nocache) {
            ApiTask.sendTyped(new CurrentActivitiesRequest(context), ActivityListResponse.class, new ApiTask.TypedCallback<ActivityListResponse>() {
                @Override
                public void onTypedResponse(BaseRequest req, HttpResponse2 resp, ActivityListResponse activityListResponse) {
                    // Cleared before parsing. A failed response leaves it false while the other
                    // fields keep their earlier values.
                    activityLoaded = false;
                    if(BaseResponse.isSuccess(activityListResponse)){
                        newActivity = activityListResponse.getActivityForNew();
                        if(activityListResponse.getActivities().size()>0){
                            // Only the first activity in the list is used.
                            activity = activityListResponse.getActivities().get(0);
                            if(activity!=null && !TextUtils.isEmpty(activity.getExtra()) ){
                                memberInfo = JsonUtils.fromJson(activity.getExtra(), ActivityConfig.class);
                                activityLoaded = memberInfo!=null;
                            }
                        }
                        else{
                            // An empty list clears the activity, but memberInfo keeps its earlier
                            // value. isMember still returns false because the activity is no
                            // longer valid.
                            activity = null;
                        }
                    }
                    if (callback != null) {
                        // The callback gets the raw response after the fields are updated, whether
                        // or not it succeeded.
                        callback.onTypedResponse(req, resp, activityListResponse);
                    }
                }
            });
        }
    }

    public ActivityConfig getMemberInfo() {
        return memberInfo;
    }

    public boolean isMember(){
        // Requires an activity within its time window plus a parsed config with a member category.
        return isActivityValid() && memberInfo!=null && memberInfo.getMemberCat()!=null;
    }

    public int getMemberCat() {
        // Requires memberInfo to be non-null, which isMember ensures before this is called.
        return memberInfo.getMemberCat();
    }

    public boolean isActivityValid() {
        // Both ends are inclusive and are compared with System.currentTimeMillis().
        return activity!=null && activity.getStartTime() <= System.currentTimeMillis() && activity.getEndTime() >= System.currentTimeMillis();
    }

    public boolean isNewActivityValid() {
        return newActivity != null && newActivity.getStartTime() <= System.currentTimeMillis() && newActivity.getEndTime() >= System.currentTimeMillis();
    }

    public Activity2 getNewActivity() {
        return newActivity;
    }
}
