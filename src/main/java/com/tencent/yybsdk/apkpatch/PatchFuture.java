package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.FutureTask;

/**
 * The pool's handle on an ApkPatchTask; running is true while the task runs.
 */
class PatchFuture extends FutureTask<Void> {
   final ApkPatchTask task;
   volatile boolean running = false;

   PatchFuture(ApkPatchTask task) {
      super(task, null);
      this.task = task;
   }

   @Override
   public void run() {
      this.running = true;
      try {
         super.run();
      } finally {
         this.running = false;
      }

   }
}
