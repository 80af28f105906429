package com.tencent.yybsdk.apkpatch;

/**
 * Runs ApkPatchTask.access$4000 for info on a pool thread; exceptions are printed, never thrown.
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
         ApkPatchTask patchTask = this.task;
         PatchInfo patchInfo = this.info;
         ApkPatchTask.access$4000(patchTask, patchInfo);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
