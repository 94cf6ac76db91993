/*
 * Runs the SDK's scheduled tasks on a shared fixed pool of 13 threads. A static map holds each
 * task instance with its Future, where null means not submitted or stopped. registerTasks must run
 * first, or the other methods find nothing. All methods lock the class and act on the first
 * registered instance of the requested class.
 */
package com.pridelix.appspeed.session;

import com.pridelix.appspeed.c.LogUtil2;
import com.pridelix.appspeed.task.AuthTask;
import com.pridelix.appspeed.task.CheckVersionTask;
import com.pridelix.appspeed.task.DomainCheckTask;
import com.pridelix.appspeed.task.IdsCenterTask;
import com.pridelix.appspeed.task.IdsNodeTask;
import com.pridelix.appspeed.task.MonitorTask;
import com.pridelix.appspeed.task.ScheduledTask;
import com.pridelix.appspeed.task.StatisticsUploadTask;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class TaskManager {
  private final static ExecutorService executor = Executors.newFixedThreadPool(13);
  private static HashMap<ScheduledTask, Future> tasks = new HashMap<>();

  public static synchronized void registerTasks() {
    tasks.put(new CheckVersionTask(), null);
    tasks.put(new DomainCheckTask(), null);
    tasks.put(new AuthTask(), null);
    tasks.put(new IdsCenterTask(), null);
    tasks.put(new IdsNodeTask(), null);
    tasks.put(new MonitorTask(), null);
    tasks.put(new StatisticsUploadTask(), null);
  }

  public static synchronized <T> void startTask(Class<T> clazz) {
    for (HashMap.Entry<ScheduledTask, Future> mapEntry : tasks.entrySet()) {
      ScheduledTask task = mapEntry.getKey();
      if (clazz.isInstance(task)) {
        Future future = mapEntry.getValue();
        // A non-null Future is never resubmitted, even if its task has already finished; stopTask
        // or restartTask must clear it first.
        if (future == null) {
          LogUtil2.debug("TaskManager", "Starting " + task.getName());
          // Replacing the value of an existing key is not a structural change to the map, and the
          // loop breaks right away, so the iteration stays valid.
          tasks.put(task, executor.submit(task));
        }
        break;
      }
    }
  }

  public static synchronized <T> void stopTask(Class<T> clazz) {
    for (HashMap.Entry<ScheduledTask, Future> mapEntry : tasks.entrySet()) {
      ScheduledTask task = mapEntry.getKey();
      if (clazz.isInstance(task)) {
        Future future = mapEntry.getValue();
        if (future != null) {
          LogUtil2.info("TaskManager", "Stopping " + task.getName());
          // cancel(true) may interrupt the running thread. task.cancel() runs even for tasks never
          // submitted, and the null value lets startTask submit the same instance again.
          future.cancel(true);
        }
        task.cancel();
        tasks.put(task, null);
        break;
      }
    }
  }

  public static synchronized <T> void restartTask(Class<T> clazz) {
    for (HashMap.Entry<ScheduledTask, Future> mapEntry : tasks.entrySet()) {
      ScheduledTask task = mapEntry.getKey();
      if (clazz.isInstance(task)) {
        LogUtil2.info("TaskManager", "Restarting " + task.getName());
        Future future = mapEntry.getValue();
        if (future != null) {
          future.cancel(true);
          tasks.put(task, null);
        }
        task.cancel();
        // The same instance is submitted whether or not it was running before.
        tasks.put(task, executor.submit(task));
        break;
      }
    }
  }

  /**
   * Five of the seven registered types are stopped; CheckVersionTask and DomainCheckTask keep
   * their state.
   */
  public static synchronized void stopAllTasks() {
    stopTask(AuthTask.class);
    stopTask(IdsCenterTask.class);
    stopTask(IdsNodeTask.class);
    stopTask(MonitorTask.class);
    stopTask(StatisticsUploadTask.class);
  }
}
