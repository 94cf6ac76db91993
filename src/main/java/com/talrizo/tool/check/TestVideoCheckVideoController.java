/*
 * Drives the player check panel. It shows the CDN lines it was given as a selectable list and
 * opens a playback screen for a chosen player type and test video. Every video URL goes through
 * resolveUrl, so each launch and each feedback entry uses the host of the selected line when there
 * is one. Feedback buttons build a set of player/video rows and open a dialog where rows are
 * ticked. Confirming pings each ticked URL, then uploads one combined result, with a progress
 * indicator shown from submit until the upload responds.
 */
package com.talrizo.tool.check;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.annotation.BindClick;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.cache.ValuePredicate;
import com.talrizo.core.cache.PairCallback;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.util.ListUtil;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@BindLayout(name = "tool____video_check_video")
public class TestVideoCheckVideoController extends Controller {
    @BindView(name = "cdnContainer")
    View cdnContainer;

    @BindView(name = "cdnItemContainer")
    ViewGroup cdnItemContainer;

    /**
     * Set only through setCdnData. Rows are highlighted by comparing each line with selectedCdn by
     * reference (==), so a selected object that is not one of these list entries highlights no
     * row.
     */
    List<CdnInfo> cdnList;
    CdnInfo selectedCdn;

    @Override
    public void onInitData(Bundle bundle) {
        // The panel starts hidden; ToolVideoCheckActivity makes it visible once it has handed over
        // the line data.
        setVisibility(View.GONE);
        refresh();
    }

    @Override
    protected void onRefresh() {
        refreshCdnList();
    }

    /**
     * Stores the data without rebinding views, so the caller refreshes afterwards. With no
     * selection given, the first line is chosen; with a null or empty list selectedCdn stays null
     * and resolveUrl passes URLs through unchanged.
     */
    public void setCdnData(List<CdnInfo> cdns, CdnInfo selected) {
        this.selectedCdn = selected;
        this.cdnList = cdns;
        if (selectedCdn == null && cdns != null && cdns.size() > 0) {
            selectedCdn = cdns.get(0);
        }
    }

    public void refreshCdnList() {
        // The whole line section is hidden when there is no list or it is empty.
        cdnContainer.setVisibility(cdnList != null && cdnList.size() > 0 ? View.VISIBLE : View.GONE);
        ViewUtil2.bindList(cdnItemContainer, R.layout.tool____video_check_video_cdn_item, cdnList, new ViewUtil2.ViewBinder<CdnInfo>() {
            @Override
            public void bind(View view, Integer position, final CdnInfo cdn) {
                ((TextView) view.findViewById(R.id.textView)).setText(cdn.getName());
                // Exactly one row can look selected, the one that is the same object as
                // selectedCdn.
                view.setSelected(cdn == selectedCdn);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCdn = cdn;
                        // Rebinding the whole list moves the highlight: the old row turns off and
                        // the clicked row turns on.
                        refreshCdnList();
                    }
                });
            }
        });
    }

    /**
     * With a selected line, the URL is handed to ToolVideoCheckHelper.replaceHost together with
     * that line's host. Without one, the URL is returned as given.
     */
    String resolveUrl(String url) {
        if (selectedCdn != null) {
            url = ToolVideoCheckHelper.replaceHost(url, selectedCdn.getHost());
        }
        return url;
    }

    /**
     * The play activity reads these two extras back under the same keys in initPage; the type
     * picks its layout and player.
     */
    public void launchPlayer(int type, String url) {
        Intent intent = new Intent(getContext(), TestVideoCheckVideoPlayActivity.class);
        intent.putExtra("KEY_I_TYPE", type);
        intent.putExtra("KEY_S_URL", url);
        startActivity(intent);
    }

    /**
     * isResolution chooses the row title: true shows the video description (rows differ by video),
     * false shows the player description (rows differ by player, as in onHdFeedbackClicked). The
     * items are mutated in place by the row toggles.
     */
    public void showFeedbackDialog(final List<VideoCheckItem> items, final boolean isResolution) {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setDimAmount(0.0f);
        dialog.setContentView(R.layout.tool____video_check_video_feedback_dialog);
        // Back and outside touches are ignored, so only the cancel button or a successful submit
        // closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final View confirm = dialog.findViewById(R.id.confirm);

        View cancel = dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ticked rows are sent; their sound and image flags travel with them.
                List<VideoCheckItem> selectList = ListUtil.filter(items, new ValuePredicate<VideoCheckItem>() {
                    @Override
                    public boolean test(VideoCheckItem item) {
                        return item.selected;
                    }
                });
                submitFeedback(selectList, new ValueCallback<Boolean>() {
                    @Override
                    public void accept(Boolean obj) {
                        // On a failed upload the dialog stays open with the ticks intact, so the
                        // user can confirm again.
                        if (obj) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        // Confirm is enabled exactly when at least one item is ticked. The loop stops at the first
        // ticked item, so for three items with the second ticked, the third is not checked.
        final Runnable updateConfirmEnabled = new Runnable() {
            @Override
            public void run() {
                boolean hasSelect = false;
                for (VideoCheckItem it : items) {
                    hasSelect |= it.selected;
                    if (hasSelect) {
                        break;
                    }
                }
                confirm.setEnabled(hasSelect);
            }
        };

        ViewGroup viewGroup = (ViewGroup) dialog.findViewById(R.id.contentItem);
        ViewUtil2.bindList(viewGroup, R.layout.tool____video_check_video_feedback_dialog_item, items, new ViewUtil2.ViewBinder<VideoCheckItem>() {
            @Override
            public void bind(View view, Integer position, final VideoCheckItem item) {
                final View test1 = view.findViewById(R.id.test1);
                final View test1s = view.findViewById(R.id.test1s);
                final View test1i = view.findViewById(R.id.test1i);

                TextView itemTitle = (TextView) view.findViewById(R.id.itemTitle);
                // Set per row from isResolution, so a row shows either its video or its player
                // description.
                itemTitle.setText(isResolution ? item.url.getVideoDesc() : item.player.getPlayerDesc());

                // The sound and image toggles are only clickable while the row is ticked and are
                // drawn at half opacity otherwise. Every change also re-evaluates the confirm
                // button.
                final Runnable refreshViewState = new Runnable() {
                    @Override
                    public void run() {
                        boolean selected = test1.isSelected();
                        test1s.setEnabled(selected);
                        test1i.setEnabled(selected);
                        test1s.setAlpha(selected ? 1.0f : 0.5f);
                        test1i.setAlpha(selected ? 1.0f : 0.5f);

                        updateConfirmEnabled.run();
                    }
                };

                test1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                        // The view's selected state and item.selected are kept equal, since the
                        // confirm check and the submit filter both read the item.
                        item.selected = v.isSelected();
                        refreshViewState.run();
                    }
                });

                test1s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                        // These flags keep their value when the row is unticked; they only matter
                        // because unticked rows are filtered out on submit.
                        item.hasSound = v.isSelected();
                    }
                });

                test1i.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setSelected(!v.isSelected());
                        item.hasImage = v.isSelected();
                    }
                });

                // Run once per bound row. Since items start unticked, this leaves the side toggles
                // dimmed and confirm disabled when the dialog first shows.
                refreshViewState.run();
            }
        });
        dialog.show();

    }

    /**
     * Builds one VideoResult per ticked item, pings every URL, and only after the last ping
     * reports does it create and upload the combined result. The callback receives whether the
     * upload succeeded.
     */
    private void submitFeedback(List<VideoCheckItem> list, final ValueCallback<Boolean> callback) {
        showProgress();
        final List<ToolVideoCheckResult.VideoResult> results = new ArrayList<>();
        for (VideoCheckItem item : list) {
            ToolVideoCheckResult.VideoResult result = new ToolVideoCheckResult.VideoResult();
            // The URL is rewritten for the selected line here too, so the reported URL matches
            // what the launch buttons would play.
            result.setUrl(resolveUrl(item.url.getUrl()));
            result.setDescription(item.player.getPlayerDesc() + "  " + item.url.getVideoDesc());
            result.setHasImage(item.hasImage);
            result.setHasSound(item.hasSound);
            results.add(result);
        }
        final Runnable getPingResultRunnable = new Runnable() {
            @Override
            public void run() {
                final ToolVideoCheckResult result = ToolVideoCheckHelper.createVideoResult(getContext(), results);
                // hideProgress runs only inside this response callback, so the progress indicator
                // from showProgress stays up until the upload answers.
                ToolVideoCheckHelper.uploadResult(getContext(), result, new ApiTask.TypedCallback<BaseResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response,
                                                BaseResponse r) {
                        hideProgress();

                        boolean success = BaseResponse.isSuccess(r);
                        if (success) {
                            ViewUtil2.showToast(getContext(), "谢谢你的反馈");
                        }
                        if (callback != null) {
                            callback.accept(success);
                        }
                    }
                });
            }
        };
        // one extra count is held until every ping has been started, so the upload runs after the last ping
        final AtomicInteger pingCount = new AtomicInteger(0);
        final Runnable pingCallback = new Runnable() {
            @Override
            public void run() {
                if (pingCount.decrementAndGet() <= 0) {
                    getPingResultRunnable.run();
                }
            }
        };
        // Trace with two results: the count goes 1, then 2 and 3 as each ping starts, and the
        // closing run below takes it to 2. Each ping callback then decrements, and the one that
        // reaches 0 triggers the upload. A ping that answers early, even before the loop ends,
        // cannot reach 0 while the extra count is held.
        pingCount.incrementAndGet();
        for (final ToolVideoCheckResult.VideoResult r : results) {
            pingCount.incrementAndGet();
            NetUtils.measureLatency(r.getUrl(), new PairCallback<String, Long>() {
                @Override
                public void accept(String s, Long aLong) {
                    // The address reported by the ping is stored on the matching result before the
                    // count is lowered, so the upload sees it.
                    r.setPingIp(s);
                    pingCallback.run();
                }
            });
        }
        // Releases the extra count. With an empty list the count goes from 1 to 0 here and the
        // upload runs at once with no results.
        pingCallback.run();
    }

    @BindClick(name = "systemHd")
    public void onSystemHdClicked(View view) {
        // Type -1 makes the play activity use its system player layout instead of an ijk layout.
        launchPlayer(-1, resolveUrl(IPlayerConstants.VideoUrl.H264_HD.getUrl()));
    }

    @BindClick(name = "systemHd2")
    public void onSystemHd2Clicked(View view) {
        launchPlayer(-1, resolveUrl(IPlayerConstants.VideoUrl.H264_HD2.getUrl()));
    }

    @BindClick(name = "systemNm")
    public void onSystemNmClicked(View view) {
        launchPlayer(-1, resolveUrl(IPlayerConstants.VideoUrl.H264_NM.getUrl()));
    }

    @BindClick(name = "systemMpeg4")
    public void onSystemMpeg4Clicked(View view) {
        launchPlayer(-1, resolveUrl(IPlayerConstants.VideoUrl.Mpeg4_NM.getUrl()));
    }

    @BindClick(name = "hwHd")
    public void onHwHdClicked(View view) {
        // The hardware, compat and soft buttons differ only in the player type constant passed on.
        // Each pairs it with one of the same fixed test videos.
        launchPlayer(IPlayerConstants.MEDIACODEC_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.H264_HD.getUrl()));
    }

    @BindClick(name = "hwHd2")
    public void onHwHd2Clicked(View view) {
        launchPlayer(IPlayerConstants.MEDIACODEC_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.H264_HD2.getUrl()));
    }

    @BindClick(name = "hwNm")
    public void onHwNmClicked(View view) {
        launchPlayer(IPlayerConstants.MEDIACODEC_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.H264_NM.getUrl()));
    }

    @BindClick(name = "hwMpeg4")
    public void onHwMpeg4Clicked(View view) {
        launchPlayer(IPlayerConstants.MEDIACODEC_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.Mpeg4_NM.getUrl()));
    }

    @BindClick(name = "compat1Nm")
    public void onCampat1NmClicked(View view) {
        launchPlayer(IPlayerConstants.ANDROID_MEDIA_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.H264_NM.getUrl()));
    }

    @BindClick(name = "compat1Mpeg4")
    public void onCampat1Mpeg4Clicked(View view) {
        launchPlayer(IPlayerConstants.ANDROID_MEDIA_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.Mpeg4_NM.getUrl()));
    }

    @BindClick(name = "compat2Nm")
    public void onCampat2NmClicked(View view) {
        launchPlayer(IPlayerConstants.MEDIACODEC_TEXTURE, resolveUrl(IPlayerConstants.VideoUrl.H264_NM.getUrl()));
    }

    @BindClick(name = "compat2Mpeg4")
    public void onCampat2Mpeg4Clicked(View view) {
        launchPlayer(IPlayerConstants.MEDIACODEC_TEXTURE, resolveUrl(IPlayerConstants.VideoUrl.Mpeg4_NM.getUrl()));
    }

    @BindClick(name = "softNm")
    public void onCampat3NmClicked(View view) {
        launchPlayer(IPlayerConstants.SOFT_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.H264_NM.getUrl()));
    }

    @BindClick(name = "softMpeg4")
    public void onCampat3Mpeg4Clicked(View view) {
        launchPlayer(IPlayerConstants.SOFT_SURFACE, resolveUrl(IPlayerConstants.VideoUrl.Mpeg4_NM.getUrl()));
    }

    @BindClick(name = "systemFeedback")
    public void onSystemFeedbackClicked(View view) {
        // Each feedback set lists the player/video pairs that can be reported for one group of
        // launch buttons.
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_HD2));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_NM));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.Mpeg4_NM));
        showFeedbackDialog(items, true);
    }

    @BindClick(name = "hwFeedBack")
    public void onHwFeedBackClicked(View view) {
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_HD2));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_NM));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.Mpeg4_NM));
        showFeedbackDialog(items, true);
    }

    @BindClick(name = "hdFeedback")
    public void onHdFeedbackClicked(View view) {
        // Same video under two players, which is why isResolution is false and rows are titled by
        // player.
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.System, IPlayerConstants.VideoUrl.H264_HD));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.HW, IPlayerConstants.VideoUrl.H264_HD));
        showFeedbackDialog(items, false);
    }

    @BindClick(name = "compat1Feedback")
    public void onCompat1FeedbackClicked(View view) {
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.campat1, IPlayerConstants.VideoUrl.H264_NM));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.campat1, IPlayerConstants.VideoUrl.Mpeg4_NM));
        showFeedbackDialog(items, true);
    }

    @BindClick(name = "compat2Feedback")
    public void onCompat2FeedbackClicked(View view) {
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.campat2, IPlayerConstants.VideoUrl.H264_NM));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.campat2, IPlayerConstants.VideoUrl.Mpeg4_NM));
        showFeedbackDialog(items, true);
    }

    @BindClick(name = "softFeedback")
    public void onCompat3FeedbackClicked(View view) {
        List<VideoCheckItem> items = new ArrayList<>();
        items.add(VideoCheckItem.create(IPlayerConstants.Player.SOFT, IPlayerConstants.VideoUrl.H264_NM));
        items.add(VideoCheckItem.create(IPlayerConstants.Player.SOFT, IPlayerConstants.VideoUrl.Mpeg4_NM));
        showFeedbackDialog(items, true);
    }

    /**
     * One row of the feedback dialog. create sets only the player and video, so selected, hasImage
     * and hasSound start false and are flipped by the row toggles.
     */
    static class VideoCheckItem {
        IPlayerConstants.Player player;
        IPlayerConstants.VideoUrl url;
        boolean selected;
        boolean hasImage;
        boolean hasSound;

        static VideoCheckItem create(IPlayerConstants.Player player, IPlayerConstants.VideoUrl url) {
            VideoCheckItem r = new VideoCheckItem();
            r.player = player;
            r.url = url;
            return r;
        }
    }
}
