package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.task.TaskController;

/**
 * A patch task's record: id, state, progress, last change time (ms) and its controller.
 */
public class PatchInfo {
   public final String taskId;
   public int state;
   public int progress;
   public long time;
   public final TaskController controller;

   public PatchInfo(String taskId, int state, int progress, long time) {
      this.taskId = taskId;
      this.state = state;
      this.progress = progress;
      this.time = time;
      this.controller = new TaskController();
   }
}
