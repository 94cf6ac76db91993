/*
 * Runs a download speed test against every route built from one test URL and shows live and
 * average speed bars for each route. After the test it offers to upload the result, and the report
 * dialog names the fastest route. startTest resets the shared SpeedTestTask, adds one job per
 * route, sets the cancel and finish listeners, binds the rows through refresh and then starts a
 * worker thread that runs the jobs one after another. That task's generation counter and running
 * flag are shared between the UI thread and the worker. Pressing back during a run offers to
 * cancel it.
 */
package com.talrizo.tool.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talrizo.core.app.Controller;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.progressbar.ColorProgressBar;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

@BindLayout(name = "tool____video_check_network")
public class TestVideoCheckNetworkController extends Controller {

    /**
     * The speed at which a bar reaches 100 percent, 2621440 in the unit getSpeed reports. A speed
     * of 1310720 gives a percent of 0.5, which draws the bar at 50.
     */
    final float speedScale = 2.5f * 1024 * 1024;
    /**
     * 45000 ms, passed to each job when startTest creates it.
     */
    final int timeoutMillis = 45 * 1000;

    String testUrl = "http://cdn.example/video-check-2.56m.mp4";

    /**
     * Built once when the controller is created. findLineByUrl uses it to map a job's URL back to
     * its route.
     */
    List<ToolVideoCheckHelper.RouteInfo> lines= ToolVideoCheckHelper.buildRoutes(testUrl);

    /**
     * Reused across runs; reset empties it before each new run.
     */
    SpeedTestTask testTask = new SpeedTestTask();

    @BindView(name = "content")
    ViewGroup contentView;

    @Override
    public void onInitData(Bundle data) {
        // Kept hidden until startTest makes it visible.
        setVisibility(View.GONE);
    }

    @Override
    protected void onRefresh() {
        // Binds one row per job in probes. startTest calls refresh only after the jobs are added,
        // so the rows match the current run. Each bind replaces that job's callback.
        ViewUtil2.bindList(contentView, R.layout.tool____video_check_network_item, testTask.probes, new ViewUtil2.ViewBinder<NetUtils.SpeedTestJob>() {
            @Override
            public void bind(View view, Integer position, NetUtils.SpeedTestJob j) {
                ColorProgressBar now = view.findViewById(R.id.testNetworkProgressBarNow);
                ColorProgressBar avg = view.findViewById(R.id.testNetworkProgressBarAvg);
                TextView file = view.findViewById(R.id.testNetworkFile);
                TextView nowText = view.findViewById(R.id.testNetworkSpeedNow);
                TextView avgText = view.findViewById(R.id.testNetworkSpeedAvg);
                // state 0: the job has not started yet
                view.setVisibility(j.getStats().getState()!=0 ? View.VISIBLE : View.GONE);
                // Jobs run on the worker thread that start creates, so every view change here is
                // posted to the main thread.
                j.setCallback(new ValueCallback<NetUtils.SpeedTestJob>() {
                    @Override
                    public void accept(final NetUtils.SpeedTestJob data) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                view.setVisibility(j.getStats().getState()!=0 ? View.VISIBLE : View.GONE);
                                file.setText(findLineByUrl(data.getTestUrl()).server.getName());
                                // state 4: resolving the IP address
                                if(data.getStats().getState()==4) {
                                    now.setPercent(0f);
                                    avg.setPercent(0f);
                                    nowText.setText("获取IP中");
                                    avgText.setText("");
                                } else {
                                    // state 1: still connecting, no current speed yet
                                    float percent = Math.min(1f, data.getStats().getSpeed() / speedScale);
                                    now.setColor(ViewUtil2.blendColor(0xFF00FF00, 0xFFFF0000, percent));
                                    now.setPercent(j.getStats().getState()==1 ? 0f : percent * 100);
                                    float avgPercent = Math.min(1f, data.getStats().getAvgSpeed() / speedScale);
                                    avg.setColor(ViewUtil2.blendColor(0xFF00FF00, 0xFFFF0000, avgPercent));
                                    avg.setPercent(avgPercent * 100);
                                    nowText.setText(j.getStats().getState()==1 ? "" : ToolVideoCheckHelper.formatSpeed(data.getStats().getSpeed()));
                                    avgText.setText(ToolVideoCheckHelper.formatSpeed(data.getStats().getAvgSpeed()));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Linear search by exact URL match. A URL that matches no route falls back to the first route,
     * so its name is shown instead.
     */
    private ToolVideoCheckHelper.RouteInfo findLineByUrl(String url) {
        for(ToolVideoCheckHelper.RouteInfo l: this.lines) {
            if(l.url.equals(url)) return l;
        }
        return this.lines.get(0);
    }

    /**
     * Runs its jobs one at a time on a background thread. Each run carries the generation it
     * started with and stops running jobs once that number has moved on.
     */
    static class SpeedTestTask {

        ValueCallback cancelListener;

        ValueCallback finishListener;

        public void setCancelListener(ValueCallback listener) {
            this.cancelListener = listener;
        }

        public void setFinishListener(ValueCallback finishListener) {
            this.finishListener = finishListener;
        }

        /**
         * Bumps the generation so the worker skips the jobs it has not reached and skips the
         * finish listener. It does not call cancel on the jobs; only reset does that. The flag is
         * cleared at once, so startTest accepts a new run.
         */
        public void cancel() {
            generation++;

            running=false;
            if(cancelListener!=null) {
                cancelListener.accept(null);
            }
        }

        List<NetUtils.SpeedTestJob> probes = new ArrayList<>();
        // bumped on every start, reset and cancel so a stale run stops doing work
        int generation;
        boolean running=false;

        /**
         * Cancels and drops every job. It shares the lock with the snapshot in start, so the copy
         * is never taken while the list is half cleared.
         */
        public synchronized void reset() {
            this.generation++;
            for(NetUtils.SpeedTestJob p : probes) {
                p.cancel();
            }
            this.probes.clear();
        }

        public synchronized void addProbe(NetUtils.SpeedTestJob p) {
            this.probes.add(p);
        }

        /**
         * The flag is set before the thread starts, so isTesting and startTest see the run as
         * active right away.
         */
        public void start() {
            this.running = true;
            final int gen = ++this.generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation) running = true;
                    try {
                        List<NetUtils.SpeedTestJob> its;
                        synchronized(SpeedTestTask.this) {
                            // The list is copied under the lock, so reset or addProbe on another
                            // thread cannot change it during the loop.
                            its = new ArrayList<>(SpeedTestTask.this.probes);
                        }
                        // Goes from last to first, so jobs run in the reverse of the order they
                        // were added. The generation check before each job lets a cancelled run
                        // stop between jobs.
                        for (int i = its.size() - 1; i >= 0; i--) {
                            if (gen == generation) {
                                NetUtils.SpeedTestJob p = its.get(i);
                                p.run();
                            }
                        }

                        // Only a run that was not cancelled or reset reports that it finished.
                        if(gen == generation && finishListener!=null) finishListener.accept(null);

                    } catch (Throwable e) {
                        ViewUtil2.logError("TestVideoCheck", e);
                    }
                    // A stale worker must not clear the flag of a newer run that has already
                    // started.
                    if (gen == generation) running = false;
                }
            }).start();
        }
    }

    /**
     * Set only in showReportDialog and kept between runs. getFastestLine reads it.
     */
    ToolVideoCheckHelper.RouteInfo fastestLine;

    private void showReportDialog() {
        // Picks the job with the largest getAvgSpeed(). On a tie the first job wins. If every value
        // is 0, fastest stays null. With no probes, fastestLine keeps whatever value it had
        // before.
        if(this.testTask.probes.size()>0) {
            ToolVideoCheckHelper.RouteInfo fastest = null;
            long maxAvgSpeed = 0;
            for(NetUtils.SpeedTestJob job : this.testTask.probes) {
                if(maxAvgSpeed < job.getStats().getAvgSpeed()){
                    maxAvgSpeed = job.getStats().getAvgSpeed();
                    fastest = findLineByUrl(job.getTestUrl());
                }
            }
            this.fastestLine = fastest;
        }
        // Back presses and outside touches do not close the dialog, so only its two buttons do.
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setDimAmount(0f);// 背景透明度
        dialog.setContentView(R.layout.tool____video_check_network_report_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        View confirm = dialog.findViewById(R.id.confirm);
        View cancel = dialog.findViewById(R.id.cancel);
        TextView prompt = dialog.findViewById(R.id.prompt);

        prompt.setVisibility(View.GONE);
        // The tip needs more than one probe to compare and a fastest line to name. With only one
        // route it stays hidden.
        if(this.testTask.probes.size()>1){
            if(this.fastestLine!=null) {
                prompt.setText("tips: 本次最快的线路是 " + this.fastestLine.server.getName());
                prompt.setVisibility(View.VISIBLE);
            }
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a failed upload the dialog stays open and the user can press confirm again.
                // On success the view is hidden and the dialog closed on the main thread.
                uploadResult(new ValueCallback<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        if (!result) return;
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });
                        ViewUtil2.showToast(getContext(), "已上报，谢谢");
                    }
                });
            }
        });
        // Fires for every dismissal, whether from the cancel button or after a successful upload,
        // so the controller is hidden either way.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * The progress indicator stays up until the response arrives. The caller receives the result
     * of BaseResponse.isSuccess for that response.
     */
    private void uploadResult(ValueCallback<Boolean> callback) {
        showProgress();
        ToolVideoCheckHelper.uploadResult(getContext(), ToolVideoCheckHelper.createNetworkResult(getContext(), this.testTask.probes), new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse data) {
                hideProgress();
                if(callback!=null) callback.accept(BaseResponse.isSuccess(data));
            }
        });
    }


    public void startTest() {
        // Ignores the call while a run is active, because the flag is set in start.
        if(this.testTask.running) return;
        // reset must come before the new jobs are added, or jobs from the last run would stay in
        // the list and show as rows.
        setVisibility(View.VISIBLE);
        testTask.reset();

        for(ToolVideoCheckHelper.RouteInfo rs:lines){
            testTask.addProbe(NetUtils.createSpeedTestJob(getContext(), rs.url, timeoutMillis, null));
        }

        // cancel calls this listener, so confirming the cancel dialog also hides the controller.
        testTask.setCancelListener(new ValueCallback() {
            @Override
            public void accept(Object o) {
                setVisibility(View.GONE);
            }
        });
        // The finish listener is called on the worker thread, so the dialog is posted to the main
        // thread.
        testTask.setFinishListener(new ValueCallback() {
            @Override
            public void accept(Object data) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                    showReportDialog();
                    }
                });
            }
        });

        // refresh runs before start so every job already has its row callback when it starts
        // reporting.
        refresh();
        testTask.start();
    }

    public boolean isTesting() {
        return this.testTask.running;
    }

    /**
     * Only the confirm button stops the test. The cancel button just closes the dialog and the run
     * keeps going.
     */
    private void showCancelDialog() {

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setDimAmount(0f);
        dialog.setContentView(R.layout.tool____video_check_network_cancel_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        View confirm = dialog.findViewById(R.id.confirm);
        View cancel = dialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testTask.cancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * While a run is active, back opens the cancel dialog and reports the press as handled.
     * Otherwise the default handling applies.
     */
    @Override
    public boolean consumeBackPressed() {
        if(isTesting()) {
            showCancelDialog();
            return true;
        } else {
            return super.consumeBackPressed();
        }
    }

    /**
     * Null until a report dialog has found a job with a positive average speed.
     */
    public CdnInfo getFastestLine() {
        return this.fastestLine!=null? this.fastestLine.server : null;
    }

    /**
     * Returns a new list of each route's server, in the same order as lines.
     */
    public List<CdnInfo> getLineItems() {
        List<CdnInfo> list = new ArrayList<>();
        for(ToolVideoCheckHelper.RouteInfo r:this.lines) {
            list.add(r.server);
        }
        return list;
    }
}
