/*
 * Coordinates apk patch jobs keyed by task id. init sets the context, prepares the path helper and
 * cache, and deletes expired cached tasks; it must run before startPatch, because each
 * ApkPatchTask is given the cache. startPatch wraps a request in a PatchFuture, records it in
 * futureTasks and runs it on a three-thread pool. If a task with the same id is already running,
 * startPatch parks the request in waitingTasks and asks the running task to stop. The manager is
 * the listener of every task, so state changes come back through onPatchStateChanged. That method
 * drops the ended future and either starts the parked request or forwards the event to the
 * external listener.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.data.storage.PatchCache;
import com.tencent.yybsdk.apkpatch.log.Logger;
import com.tencent.yybsdk.apkpatch.task.TaskController;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class PatchManager implements PatchListener {
   private static final String TAG = "s";
   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static PatchManager instance;
   private PatchCache cache;
   private Context context;
   private PatchListener listener;
   /**
    * At most one pending request per task id; it is consumed when the running task for that id
    * reports state 4 or 6.
    */
   private final ConcurrentHashMap<String, PatchRequest> waitingTasks = new ConcurrentHashMap<>();
   /**
    * Futures for tasks that are queued or running; entries are removed when a task reports state
    * 4, 6, 7 or 8, or when the pool rejects it.
    */
   private final ConcurrentHashMap<String, PatchFuture> futureTasks = new ConcurrentHashMap<>();
   /**
    * Three threads with a 30-second keep-alive, fed by a LinkedBlockingQueue created without a
    * capacity bound.
    */
   private PatchThreadPool threadPool = new PatchThreadPool(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
   private PatchPathHelper helper = new PatchPathHelper();

   private PatchManager() {
   }

   public static PatchManager getInstance() {
      if(instance == null) {
         instance = new PatchManager();
         Logger.info(TAG, "this: " + instance);
      }

      return instance;
   }

   public void addPatchPath(String path) {
      this.helper.add(path);
   }

   public Context getContext() {
      return this.context;
   }

   /**
    * The context is set first because the helper and the cache are both built from it.
    */
   public void init(Context context) {
      this.setContext(context);
      this.helper.init(this.context);
      this.cache = new PatchCache(this.context);
      boolean result = this.cache.deleteExpired();
      Logger.info(TAG, "delete finished or expired apk patch task, result = " + result);
   }

   @Override
   public void onPatchState(PatchRequest task, int state, int progress) {
      if(this.listener != null) {
         this.listener.onPatchState(task, state, progress);
      }

   }

   @Override
   public void onPatchStateChanged(PatchRequest task, int state, int errorCode, String errmsg) {
      Logger.info(TAG, "onApkPatchState, state = " + state + " errorCode = " + errorCode + " errorMsg = " + errmsg + "\n task = " + task.toString());
      PatchRequest waitingTask;
      switch(state) {
      // If a request is parked under the same id, it is started and the external listener does not
      // see this state change; otherwise the change is forwarded.
      case 4:
      case 6:
         Logger.debug(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
         this.futureTasks.remove(task.source.getId());
         waitingTask = this.waitingTasks.get(task.source.getId());
         if(waitingTask != null) {
            Logger.info(TAG, "start a waiting task");
            this.waitingTasks.remove(waitingTask.getTaskId());
            this.startPatch(waitingTask);
         } else if(this.listener != null) {
            this.listener.onPatchStateChanged(task, state, errorCode, errmsg);
         }
         break;
      // Ended tasks free their id, and the event is forwarded; parked requests are not consulted
      // on this path.
      case 7:
      case 8:
         Logger.debug(TAG, "remove future task from mApkFutureTaskMap as the task end");
         this.futureTasks.remove(task.source.getId());
         if(this.listener != null) {
            this.listener.onPatchStateChanged(task, state, errorCode, errmsg);
         }
         break;
      // Other states are ignored here; progress updates reach the listener through onPatchState
      // instead.
      default:
         break;
      }

   }

   public void removePatchPath(String path) {
      this.helper.remove(path);
   }

   public void setContext(Context context) {
      this.context = context;
   }

   public void setListener(PatchListener listener) {
      this.listener = listener;
   }

   public void setLogEnabled(boolean logEnabled, boolean logWriteEnabled) {
      Logger.debugEnabled = logEnabled;
      Logger.writeEnabled = logWriteEnabled;
   }

   public void startPatch(PatchRequest patchRequest) {
      // Stays true unless the request reaches the pool or the waiting map; a dropped request has
      // its source closed at the end of the method.
      boolean requestDropped = true;
      if(patchRequest == null) {
         Logger.error(TAG, "startPatch param task == null");
      }

      Logger.info(TAG, "startPatch called with param " + patchRequest.toString());
      PatchFuture future = this.futureTasks.get(patchRequest.getTaskId());
      if(future != null) {
         // An existing future that is not running keeps its entry, and the new request is dropped
         // and its source closed.
         if(!future.running) {
            Logger.warn(TAG, "Task has existed1");
         } else {
            Logger.info(TAG, "waiting last Task for stopping");
            // The parked request starts only after this stop makes the running task report state 4
            // or 6.
            this.getTaskInfo(patchRequest.getTaskId()).stop();
            // Keeps the first waiting request; a later one for the same id is dropped and closed.
            requestDropped = this.waitingTasks.putIfAbsent(patchRequest.getTaskId(), patchRequest) != null;
         }
      } else {
         future = new PatchFuture(new ApkPatchTask(patchRequest, this, this.cache));
         // The future is registered before execute, so getTaskInfo can find it as soon as the task
         // starts.
         this.futureTasks.put(patchRequest.getTaskId(), future);

         try {
            this.threadPool.execute(future);
            requestDropped = false;
         } catch (RejectedExecutionException e) {
            Logger.error(TAG, "mApkPatchThreadPool is full.");
            this.futureTasks.remove(patchRequest.getTaskId());
            // A rejected request is reported as state 8 with error code -32, and its source is
            // closed below.
            this.listener.onPatchStateChanged(patchRequest, 8, -32, null);
         }
      }

      if(requestDropped) {
         try {
            patchRequest.source.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   /**
    * Returns the controller of the tracked task, or null for an empty id or an id with no future.
    */
   public TaskController getTaskInfo(String taskId) {
      if(TextUtils.isEmpty(taskId)) {
         return null;
      } else {
         PatchFuture future = this.futureTasks.get(taskId);
         return future != null?future.task.taskInfo.controller:null;
      }
   }
}
