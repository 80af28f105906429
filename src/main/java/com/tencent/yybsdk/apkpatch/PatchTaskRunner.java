/*
 * Adapts a single saveTaskInfo call to Runnable, so one task's info can be saved off the caller's
 * thread by whoever runs it.
 */
package com.tencent.yybsdk.apkpatch;

/**
 * Runs ApkPatchTask.saveTaskInfo for info; exceptions are printed, never thrown.
 */
class PatchTaskRunner implements Runnable {
   final ApkPatchTask task;
   private PatchInfo info;

   PatchTaskRunner(ApkPatchTask task, PatchInfo info) {
      this.task = task;
      this.info = info;
   }

   @Override
   public void run() {
      try {
         ApkPatchTask.saveTaskInfo(this.task, this.info);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
