/*
 * Measures download speed over each route built from the test video URL, shows a live progress row
 * per route, and reports the fastest route back to its host activity. startTests fills a
 * TestRunner with one speed-test job per route, and the runner executes them one by one on a
 * background thread. The completion callback fires only if every job ran without a cancel or reset
 * in between. It then switches to the main thread, stores the route with the highest average speed
 * in selectedItem and calls the activity's onNetworkReady. The activity then reads
 * buildNetworkResults, getHostList and getSelectedHost, while row views are refreshed from each
 * job's own callback, installed in onBindModel.
 */
package com.talrizo.tool.check;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrizo.core.app.BaseFragment;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.app.annotation.BindLayout;
import com.talrizo.core.app.annotation.BindView;
import com.talrizo.core.bean.CdnInfo;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.progressbar.ColorProgressBar;
import com.talrizo.core.util.NetUtils;
import com.talrizo.core.util.ViewUtil2;

import java.util.ArrayList;
import java.util.List;

@BindLayout(name = "tool____video_check_network")
public class ToolVideoCheckCombineNetworkFragment extends BaseFragment {



    /**
     * Implemented by the host activity; the fragment casts getActivity() to this type once the
     * tests complete.
     */
    interface NetworkListener {
        void onNetworkReady(ToolVideoCheckCombineNetworkFragment f);
    }

    @BindView(name = "content")
    ViewGroup contentView;
    @BindView(name = "totalPercent")
    TextView totalPercentView;

    /**
     * Route with the highest average speed from the last completed run. It stays null if no job
     * reported a positive average, and startTests does not clear it.
     */
    ToolVideoCheckHelper.RouteInfo selectedItem;

    /**
     * Uses the helper's default host when it is non-empty, otherwise a built-in fallback URL.
     */
    String serverUrl = ToolVideoCheckHelper.defaultHost != null && ToolVideoCheckHelper.defaultHost.length() > 0 ? ToolVideoCheckHelper.defaultHost
            :"http://cdn.example/test-video.mp4";
    /**
     * Built once when the fragment is constructed; every speed-test job and every lookup by URL
     * come from this list.
     */
    List<ToolVideoCheckHelper.RouteInfo> serverItems = ToolVideoCheckHelper.buildRoutes(serverUrl);

    TestRunner runner = new TestRunner();

    /**
     * One result per job, in the order the jobs were added, not the order they ran. The average
     * field is filled from getAvgSpeed.
     */
    public List<ToolVideoCheckResult.NetworkResult> buildNetworkResults() {
        List<ToolVideoCheckResult.NetworkResult> networkResults = new ArrayList<>();
        for (NetUtils.SpeedTestJob j : runner.tasks) {
            ToolVideoCheckResult.NetworkResult networkResult = new ToolVideoCheckResult.NetworkResult();
            networkResult.setPingIp(j.getResolvedAddress());
            networkResult.setUrl(j.getTestUrl());
            networkResult.setSpeedAvg(ToolVideoCheckHelper.formatSpeed(j.getStats().getAvgSpeed()));
            networkResult.setSpeedMax(ToolVideoCheckHelper.formatSpeed(j.getStats().getPeakSpeed()));
            networkResults.add(networkResult);
        }
        return networkResults;
    }

    public CdnInfo getSelectedHost() {
        return selectedItem != null ? selectedItem.server : null;
    }

    public List<CdnInfo> getHostList() {
        List<CdnInfo> hostList = new ArrayList<>();
        for (ToolVideoCheckHelper.RouteInfo item : serverItems) {
            hostList.add(item.server);
        }
        return hostList;
    }

    /**
     * Matches on the exact URL string and falls back to the first route when nothing matches, so
     * serverItems must not be empty.
     */
    private ToolVideoCheckHelper.RouteInfo findItemByUrl(String url) {
        for (ToolVideoCheckHelper.RouteInfo item : serverItems) {
            if (item.url.equals(url)) {
                return item;
            }
        }
        return serverItems.get(0);
    }

    /**
     * Runs jobs in sequence on its own thread, with generation as the cancellation token. start
     * captures a new value, and cancel or reset bump it, so a thread from an older start skips its
     * remaining jobs and never fires the completion callback. cancel does not interrupt a job that
     * is already executing; only reset calls cancel on the jobs.
     */
    static class TestRunner {
        int generation;
        List<NetUtils.SpeedTestJob> tasks = new ArrayList<>();
        boolean running = false;

        ValueCallback<Object> completionCallback;
        ValueCallback<Object> cancelCallback;

        public void setCompletionCallback(ValueCallback<Object> completionCallback) {
            this.completionCallback = completionCallback;
        }

        /**
         * Leaves the jobs themselves alone; the worker stops after its current job because its
         * generation no longer matches.
         */
        public void cancel() {
            generation++;
            running = false;
            if (cancelCallback != null) {
                cancelCallback.accept(null);
            }
        }

        /**
         * Synchronized with addTask and with the worker's snapshot, so the list never changes
         * while it is being copied.
         */
        public synchronized void reset() {
            generation++;
            for (NetUtils.SpeedTestJob j : tasks) {
                j.cancel();
            }
            tasks.clear();
        }

        public synchronized void addTask(NetUtils.SpeedTestJob j) {
            tasks.add(j);
        }

        // 按顺序执行
        public void start() {
            running = true;
            // Example: after reset raised generation to 3, start makes it 4; a later cancel makes
            // it 5, so the worker holding 4 stops.
            final int g = ++generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    running = true;
                    try {
                        List<NetUtils.SpeedTestJob> list;
                        synchronized (TestRunner.this) {
                            // Works on a copy, so a reset or addTask during the run cannot disturb
                            // the iteration.
                            list = new ArrayList<>(tasks);
                        }
                        // Jobs run from the last added to the first, so the row at the highest
                        // position is tested first.
                        for (int index = list.size() - 1; index >= 0; index--) {
                            if (g == generation) {
                                list.get(index).run();
                            }
                        }
                        if (g == generation) {
                            if (TestRunner.this.completionCallback != null) {
                                TestRunner.this.completionCallback.accept(null);
                            }
                        }
                    } catch (Throwable t) {
                        // A throwing job ends the whole run without firing the completion
                        // callback, and the error is only logged.
                        ViewUtil2.logError("TestVideoCheck", t);
                    }
                    running = false;
                }
            }).start();
        }
    }


    /**
     * Speed at which a progress bar is full: 2.5 × 1024 × 1024 = 2,621,440 in the units the job
     * stats use. For example, an average of 1,310,720 fills half the bar.
     */
    final float maxSpeed = 2.5f * 1024.f * 1024f; // 20M
    /**
     * Passed to each job as its timeout, in line with the 45-second hint shown in the row text.
     */
    final int timeoutMs = 45000; // 45秒的超时

    public void startTests() {
        // reset cancels the jobs of any previous run and invalidates its worker before the new
        // jobs are added.
        runner.reset();
        for (ToolVideoCheckHelper.RouteInfo item : serverItems) {
            runner.addTask(
                    NetUtils.createSpeedTestJob(
                            getContext(),
                            item.url,
                            timeoutMs,
                            null));
        }

        runner.setCompletionCallback(new ValueCallback<Object>() {
            @Override
            public void accept(final Object value) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The route with the highest average speed is the one the video check plays from.
                        long fastest = 0;
                        // The strict comparison keeps the earliest job in list order on ties. A
                        // run where every average is 0 leaves selectedItem as it was.
                        for (NetUtils.SpeedTestJob j : runner.tasks) {
                            if (fastest < j.getStats().getAvgSpeed()) {
                                fastest = j.getStats().getAvgSpeed();
                                selectedItem = findItemByUrl(j.getTestUrl());
                            }
                        }
                        // The cast fails if the host does not implement NetworkListener. A null
                        // activity, as when the fragment is detached, just skips the notification.
                        NetworkListener listener = (NetworkListener) getActivity();
                        if (listener != null) {
                            listener.onNetworkReady(ToolVideoCheckCombineNetworkFragment.this);
                        }
                    }
                });
            }
        });
        refreshModel();
        runner.start();
    }

    public void cancelTests() {
        runner.cancel();
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        startTests();
    }

    @Override
    protected void onBindModel(ModelNotifier notifier) {
        // One row per job in tasks order. A row stays hidden while its job's state is 0, and it is
        // updated only from the job's callback, which is replaced on each bind.
        ViewUtil2.bindList(this.contentView, R.layout.tool____video_check_network_item, runner.tasks, new ViewUtil2.ViewBinder<NetUtils.SpeedTestJob>() {
            @Override
            public void bind(View view, Integer position, final NetUtils.SpeedTestJob jobTask) {
                ColorProgressBar testNetworkProgressBarNow = view.findViewById(R.id.testNetworkProgressBarNow);
                ColorProgressBar testNetworkProgressBarAvg = view.findViewById(R.id.testNetworkProgressBarAvg);
                TextView testNetworkFile = view.findViewById(R.id.testNetworkFile);
                TextView testNetworkSpeedNow = view.findViewById(R.id.testNetworkSpeedNow);
                TextView testNetworkSpeedAvg = view.findViewById(R.id.testNetworkSpeedAvg);
                TextView testNetworkDesc = view.findViewById(R.id.testNetworkDesc);

                view.setVisibility(jobTask.getStats().getState() != 0 ? View.VISIBLE : View.GONE);

                jobTask.setCallback(new ValueCallback<NetUtils.SpeedTestJob>() {
                    @Override
                    public void accept(final NetUtils.SpeedTestJob jobTask2) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Jobs run last to first, so the count is tasks.size() minus the
                                // row position. With 3 jobs, position 2 shows 1/3 and position 0
                                // shows 3/3.
                                totalPercentView.setText("总进度：" + (runner.tasks.size() - position) + "/" + runner.tasks.size());

                                view.setVisibility(jobTask.getStats().getState() != 0 ? View.VISIBLE : View.GONE);

                                // The row label is the route's server name, found by the job's
                                // URL.
                                testNetworkFile.setText(findItemByUrl(jobTask2.getTestUrl()).server.getName());

                                // State 4 shows as resolving the IP and state 1 as finished; every
                                // other non-zero state shows as testing.
                                if (jobTask2.getStats().getState() == 4) {
                                    testNetworkProgressBarNow.setPercent(0);
                                    testNetworkProgressBarAvg.setPercent(0);

                                    testNetworkSpeedNow.setText("获取IP中");
                                    testNetworkSpeedAvg.setText("");

                                    testNetworkDesc.setText("即将开始");
                                    testNetworkDesc.setTextColor(0xFF999999);

                                } else if (jobTask2.getStats().getState() == 1) {
                                    testNetworkProgressBarNow.setPercent(0);

                                    // The average as a fraction of maxSpeed, capped at 1, serves
                                    // both as the bar percent and as the blend factor between the
                                    // two colours.
                                    float precentAvg = Math.min(1f, jobTask2.getStats().getAvgSpeed() / maxSpeed);
                                    testNetworkProgressBarAvg.setColor(ViewUtil2.blendColor(0xff00ff00, 0xffff0000, precentAvg));
                                    testNetworkProgressBarAvg.setPercent(precentAvg * 100f);

                                    testNetworkSpeedNow.setText("");
                                    testNetworkSpeedAvg.setText(ToolVideoCheckHelper.formatSpeed(jobTask2.getStats().getAvgSpeed()));

                                    testNetworkDesc.setText("已完成测试");
                                    testNetworkDesc.setTextColor(0xFF999999);

                                } else {
                                    // The current speed gets the same cap and colour blend as the
                                    // average, but drives the upper bar.
                                    float precentNow = Math.min(1f, jobTask2.getStats().getSpeed() / maxSpeed);
                                    testNetworkProgressBarNow.setColor(ViewUtil2.blendColor(0xff00ff00, 0xffff0000, precentNow));
                                    testNetworkProgressBarNow.setPercent(jobTask.getStats().getState() != 1 ? precentNow * 100f : 0);

                                    float precentAvg = Math.min(1f, jobTask2.getStats().getAvgSpeed() / maxSpeed);
                                    testNetworkProgressBarAvg.setColor(ViewUtil2.blendColor(0xff00ff00, 0xffff0000, precentAvg));
                                    testNetworkProgressBarAvg.setPercent(precentAvg * 100f);

                                    testNetworkSpeedNow.setText(jobTask.getStats().getState() != 1 ? ToolVideoCheckHelper.formatSpeed(jobTask2.getStats().getSpeed()) : "");
                                    testNetworkSpeedAvg.setText(ToolVideoCheckHelper.formatSpeed(jobTask2.getStats().getAvgSpeed()));

                                    testNetworkDesc.setText("正在测试中，请稍等，约耗时45秒");
                                    testNetworkDesc.setTextColor(0xFFF98972);
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
