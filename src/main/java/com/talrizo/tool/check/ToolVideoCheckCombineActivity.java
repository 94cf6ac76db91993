/*
 * Runs a device video-playback check in landscape. A network fragment first speed-tests candidate
 * routes, then the activity walks a fixed decision table of player and video combinations, showing
 * each case in a fresh video fragment. The two fragments call back into the activity.
 * NetworkListener.onNetworkReady resets state and starts case 0, and NextStepListener.onNextStep
 * records the case result and picks the next case from the table. Network results, video results
 * and the chosen host are shared fields that submitReport reads when it uploads the report.
 * submitReport is reached at the end of the table, from the back dialog or on any error, and its
 * upload path finishes the activity.
 */
package com.talrizo.tool.check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.BundleBuilder;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

@BindLayout(name = "tool____video_check_2_combine_test")
public class ToolVideoCheckCombineActivity extends BaseActivity implements ToolVideoCheckCombineNetworkFragment.NetworkListener, ToolVideoCheckCombineVideoFragment.NextStepListener {

    @Override
    protected void lockPortrait() {
        // Overridden to force landscape orientation for the playback screens.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        // Despite its name, dismissLoadingDialog puts the network fragment into R.id.content, and
        // that fragment's onInitData starts the speed tests, so this is where the whole check
        // begins.
        dismissLoadingDialog();
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    /**
     * Created once and reused, so finish can cancel the tests through this same reference.
     */
    ToolVideoCheckCombineNetworkFragment networkFragment = new ToolVideoCheckCombineNetworkFragment();
    ToolVideoCheckCombineVideoFragment videoFragment;
    List<CdnInfo> hostList;
    /**
     * Route picked by the network test. When it is non-null every case URL gets this host swapped
     * in, and when it is null the table's URLs play unchanged.
     */
    CdnInfo hostConfig;

    public void dismissLoadingDialog() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, networkFragment).commitAllowingStateLoss();
    }

    /**
     * Each row is {index, player, video, next case on success, next case on failure}, and -1 ends
     * the run. Example: case 0 passing goes to 1 and failing goes to 3. From 3 a failure leads to
     * 6, then 7, 8 and on to 12, where both exits are -1. The next-case columns are used directly
     * as array positions, so rows must stay in index order.
     */
    Object[][] testCases = new Object[][] {
            // 播放器类型，视频， 成功跳转， 失败跳转
            {0, IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_NM, 1, 3},
            {1, IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_HD2, 2, 4},
            {2, IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_HD, -1, 4},

            {3, IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_NM, 4, 6},
            {4, IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_HD2, 5, -1},
            {5, IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_HD, -1, -1},

            {6, IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.Mpeg4_NM, 8, 7},
            {7, IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.Mpeg4_NM, -1, 8},

            {8, IPlayerConstants.Player.SOFT, IPlayerConstants.VideoUrl.H264_NM, -1, 9},

            {9, IPlayerConstants.Player.campat1, IPlayerConstants.VideoUrl.H264_NM, -1, 10},
            {10, IPlayerConstants.Player.campat1, IPlayerConstants.VideoUrl.Mpeg4_NM, -1, 11},
            {11, IPlayerConstants.Player.campat2, IPlayerConstants.VideoUrl.H264_NM, -1, 12},
            {12, IPlayerConstants.Player.campat2, IPlayerConstants.VideoUrl.Mpeg4_NM, -1, -1},
    };
    /**
     * Index of the case now playing; onNextStep reads its row and then overwrites it with the next
     * case.
     */
    int caseIndex = 0;

    List<ToolVideoCheckResult.NetworkResult> networkResults = new ArrayList<>();
    List<ToolVideoCheckResult.VideoResult> videoResults = new ArrayList<>();

    /**
     * Negative indices are ignored. The description passed on is the player and video descriptions
     * joined by a comma.
     */
    public void playCase(int index) {
        if (index < 0 || index > testCases.length) {
            return;
        }
        Object[] data = testCases[index];
        IPlayerConstants.Player p = (IPlayerConstants.Player) data[1];
        IPlayerConstants.VideoUrl vu = (IPlayerConstants.VideoUrl) data[2];
        startVideoPlayback(p.type, vu.getUrl(), p.playerDesc + "," + vu.getVideoDesc());
    }

    public void startVideoPlayback(int playerType, String url, String desc) {
        if (hostConfig != null) {
            url = ToolVideoCheckHelper.replaceHost(url, hostConfig.getHost());
        }
        // The previous fragment's player is released before that fragment is replaced, so only one
        // player is active at a time.
        if (this.videoFragment != null) {
            videoFragment.releasePlayer();
        }
        videoFragment = new ToolVideoCheckCombineVideoFragment();
        videoFragment.setArguments(BundleBuilder.create()
                .putInt("KEY_I_TYPE", playerType)
                .putString("KEY_S_URL", url)
                .putString("KEY_S_DESC", desc)
                .getBundle());
        // commitAllowingStateLoss lets the swap go ahead even when it is triggered after the
        // activity state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, videoFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. '继续' only dismisses the dialog, while '放弃测试' uploads
        // whatever results were gathered so far, and it is the upload path that finishes the
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("即将返回");
        builder.setMessage("确认取消测试？");
        builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("放弃测试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitReport();
            }
        });
        builder.show();
    }

    @Override
    public void onNetworkReady(ToolVideoCheckCombineNetworkFragment networkFragment) {
        // Clearing before refilling keeps only the latest network run. The case index and video
        // results are reset too, so the sequence always restarts at case 0.
        networkResults.clear();
        networkResults.addAll(networkFragment.buildNetworkResults());
        this.hostList = networkFragment.getHostList();
        this.hostConfig = networkFragment.getSelectedHost();

        caseIndex = 0;
        videoResults.clear();
        playCase(this.caseIndex);
    }

    @Override
    public void onNextStep(ToolVideoCheckCombineVideoFragment fragment) {

        // Any failure while recording or advancing ends the check by submitting what was
        // collected, so the run does not stall.
        try {
            ToolVideoCheckResult.VideoResult result = new ToolVideoCheckResult.VideoResult();
            result.fluency = fragment.fluency;
            result.hasImage = fragment.hasImage;
            result.hasSound = fragment.hasSound;
            result.pingIp = fragment.ip;
            result.bufferedPercent = fragment.bufferPercent;
            result.playPercent = fragment.maxPlayPercent;
            result.description = fragment.description;
            result.url = fragment.url;

            videoResults.add(result);
            // Guards the row lookup against an out-of-range index before the next step is chosen.
            if (caseIndex < 0 || caseIndex > testCases.length - 1) {
                submitReport();
                return;
            }
            Object[] data = testCases[caseIndex];
            // A case passes only if fluency, image and sound are all true. For example, case 1
            // with sound missing takes column 4 and moves to case 4.
            caseIndex = (Integer) (result.fluency && result.hasImage && result.hasSound ? data[3] : data[4]);
            // A -1, or any other index outside the table, means the decision path is finished.
            if (caseIndex < 0 || caseIndex > testCases.length - 1) {
                submitReport();
            } else {
                playCase(caseIndex);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            submitReport();
        }
    }

    private void submitReport() {
        // This method can run again through the retry action, and each call rebuilds the report
        // from the current lists.
        this.showLoadingWithMessage("正则上报测试结果， 谢谢～", true);
        ToolVideoCheckResult report = new ToolVideoCheckResult();
        // The GL ES version integer is reported in hex form.
        report.setGlVersion(Integer.toHexString(DeviceUtil.getGlEsVersion(getContext())));
        report.setNetworkResult(networkResults);
        report.setVideoResult(videoResults);

        ToolVideoCheckHelper.uploadResult(getContext(), report, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest requestModel, HttpResponse2 httpResponse, BaseResponse response) {
                hideLoading();
                // On failure the user may retry the upload or give up; both success and giving up
                // finish the activity.
                if (BaseResponse.isSuccess(response)) {
                    ViewUtil2.showToast(getContext(), "上报已完成， 谢谢");
                    finish();
                } else {
                    ViewUtil2.showErrorWithRetry(getContext(), response,
                            new Runnable() {
                                @Override
                                public void run() {
                                    submitReport();
                                }
                            },
                            new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }
                    );
                }
            }
        });
    }

    @Override
    public void finish() {
        // After finishing, pending speed tests are cancelled and the current player is released.
        // Errors here are only logged, so they cannot block closing.
        super.finish();
        try {
            this.networkFragment.cancelTests();
            if (this.videoFragment != null) {
                this.videoFragment.releasePlayer();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
