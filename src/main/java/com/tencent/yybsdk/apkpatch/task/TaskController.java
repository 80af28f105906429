package com.tencent.yybsdk.apkpatch.task;

/**
 * Lets a caller stop a running patch task; the task pauses at its next step.
 */
public class TaskController {
   private volatile boolean stopped = false;

   public void stop() {
      this.stopped = true;
   }

   public boolean isStopped() {
      return this.stopped;
   }
}
