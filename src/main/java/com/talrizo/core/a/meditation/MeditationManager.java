/*
 * Keeps meditation plans and meditations in memory and mirrors them to two local files through
 * FileUtils2. onInit loads both files. fetchPlans and fetchMeditations send typed API requests; on
 * success they update memory, rewrite the matching file and then call the caller's callback. Plans
 * are replaced as a whole on each fetch, while meditations build up by id across fetches. onReady
 * empties both collections and resets the initialized flag.
 */
package com.talrizo.core.a.meditation;

import android.content.Context;

import com.talrizo.core.bean.meditation.Meditation;
import com.talrizo.core.bean.meditation.Plan;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.MeditationListResponse;
import com.talrizo.core.bean.response.PlanListResponse;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.meditation.GetMeditationsRequest;
import com.talrizo.core.net.meditation.ListMeditationPlansRequest;
import com.talrizo.core.net.meditation.StartMeditationRequest;
import com.talrizo.core.util.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MeditationManager extends StartupComponent {

    public static final MeditationManager instance = new MeditationManager();

    public static MeditationManager getInstance() {
        return instance;
    }

    private List<Plan> plans = new ArrayList<Plan>();
    /**
     * Keyed by meditation id, so a later meditation with the same id replaces the earlier entry.
     */
    private Map<Integer, Meditation> meditations = new ConcurrentHashMap<Integer, Meditation>();

    private boolean initialized = false;

    @Override
    protected boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void onInit(Context context) {
        initialized = true;
        Map<Integer, Meditation> meditationsCache = FileUtils2.readMap(context, "KEY_FILE_MEDITATION_LIST", Integer.class, Meditation.class);
        // A null result from either read is skipped. Otherwise the cached entries are added to
        // whatever is already in memory rather than replacing it.
        if(meditationsCache!=null) meditations.putAll(meditationsCache);
        List<Plan> plansCache = FileUtils2.readList(context, "KEY_FILE_MEDITATION_PLAN_LIST", Plan.class);
        if(plansCache!=null) plans.addAll(plansCache);
    }

    /**
     * Writes the whole map under the same key that onInit reads it from, so the two keys must stay
     * in step.
     */
    public void saveMeditations(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_MEDITATION_LIST", meditations);
    }

    public void savePlans(Context context) {
        FileUtils2.saveObject(context, "KEY_FILE_MEDITATION_PLAN_LIST", plans);
    }

    public void fetchPlans(final Context context, ApiTask.TypedCallback<PlanListResponse> callback) {
        ApiTask.sendTyped(new ListMeditationPlansRequest(context), PlanListResponse.class, new ApiTask.TypedCallback<PlanListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PlanListResponse msg) {
                if (response.isOk() && BaseResponse.isSuccess(msg)) {
                    // Clearing before adding makes the reply the complete plan list, so plans the
                    // server no longer returns disappear locally.
                    MeditationManager.this.plans.clear();
                    if (msg.getPlans() != null) MeditationManager.this.plans.addAll(msg.getPlans());
                    MeditationManager.this.savePlans(context);
                    // The caller's callback runs only after memory and file are updated, and only
                    // when both the HTTP status and the body report success; on failure it is not
                    // called.
                    if (callback != null) callback.onTypedResponse(request, response, msg);
                }
            }
        });
    }

    public void fetchMeditations(final Context context, String albumId, ApiTask.TypedCallback<MeditationListResponse> callback) {
        ApiTask.sendTyped(new GetMeditationsRequest(context, albumId), MeditationListResponse.class, new ApiTask.TypedCallback<MeditationListResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, MeditationListResponse msg) {
                if (response.isOk() && BaseResponse.isSuccess(msg)) {
                    // There is no clear here, so meditations from several albums build up in one
                    // map, and each fetch adds entries or overwrites them by id.
                    for(Meditation mo : msg.getMeditations()) {
                        MeditationManager.this.meditations.put(mo.getId(), mo);
                    }
                    MeditationManager.this.saveMeditations(context);
                    if (callback != null) callback.onTypedResponse(request, response, msg);
                }
            }
        });
    }

    /**
     * Sends a start record for the given plan and meditation ids; nothing in local state changes,
     * whatever the reply.
     */
    public void sendUserAction(final Context context, int meditationPlanId, int meditationId) {
        StartMeditationRequest request = new StartMeditationRequest(context, meditationPlanId, meditationId);
        ApiTask.sendTyped(request, BaseResponse.class, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse msg) {
                if (response.isOk() && BaseResponse.isSuccess(msg)) {
                }
            }
        });
    }

    public List<Plan> getPlans() {
        // Returns the live list itself, so callers see later fetches, and any change a caller
        // makes alters the cache.
        return plans;
    }

    /**
     * Scans the list in order and returns the first plan with a matching id, or null when the list
     * is empty or no id matches.
     */
    public Plan getPlanById(int planId) {
        if(plans!=null && plans.size()>0) {
            for(Plan album : plans) {
                if(album.getId()==planId) return album;
            }
        }
        return  null;
    }


    public Meditation getMeditationById(int meditationId) {
        // The int id is boxed to an Integer key; an unknown id yields null.
        if(meditations!=null && meditations.size()>0) return meditations.get(meditationId);
        return null;
    }


    @Override
    public void onReady() {
        // Resets the flag and drops both in-memory collections; the files on disk are left as they
        // were.
        this.initialized = false;

        this.meditations.clear();
        this.plans.clear();
    }
}
