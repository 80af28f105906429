package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.data.storage.PatchCache;
import com.tencent.yybsdk.apkpatch.log.Logger;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Rebuilds the new APK from the old one and a bsdiff patch. Progress is reported in state 2; the end
 * is 7 (done), 8 (failed, with an error code) or 4 (paused, when stopped before the end).
 */
class ApkPatchTask implements Runnable {
   private static final String TAG = "ApkPatchTask";
   private final PatchRequest request;
   private final PatchListener listener;
   private final PatchCache cache;
   final PatchInfo taskInfo;

   ApkPatchTask(PatchRequest request, PatchListener listener, PatchCache cache) {
      this.request = request;
      this.listener = listener;
      this.cache = cache;
      this.taskInfo = new PatchInfo(request.getTaskId(), 1, 0, System.currentTimeMillis());
   }

   /**
    * Saves info to the task's cache; PatchTaskRunner calls it.
    */
   static void saveTaskInfo(ApkPatchTask task, PatchInfo info) {
      task.cache.save(info);
   }

   @Override
   public void run() {
      byte[] oldApk;
      byte[] patch;
      try {
         if(this.step(0)) {
            return;
         }
         oldApk = Files.readAllBytes(new File(this.request.oldApkPath).toPath());
      } catch (IOException e) {
         this.end(8, -1, "old apk unreadable: " + e);
         return;
      }

      try (InputStream in = this.request.source.open()) {
         if(this.step(30)) {
            return;
         }
         patch = in.readAllBytes();
      } catch (IOException e) {
         this.end(8, -2, "patch unreadable: " + e);
         return;
      }

      if(this.step(60)) {
         return;
      }
      try (OutputStream out = new FileOutputStream(this.request.newApkPath)) {
         Patch.patch(oldApk, patch, out);
      } catch (Exception e) {
         new File(this.request.newApkPath).delete();
         this.end(8, -3, "patch failed: " + e);
         return;
      }

      if(this.step(100)) {
         return;
      }
      this.end(7, 0, null);
   }

   // Reports progress, then pauses the task (state 4) if a stop was asked for. The file at the new
   // apk path is removed first, before a waiting request can start and write it.
   private boolean step(int progress) {
      this.taskInfo.state = 2;
      this.taskInfo.progress = progress;
      this.listener.onPatchState(this.request, 2, progress);
      if(this.taskInfo.controller.isStopped()) {
         new File(this.request.newApkPath).delete();
         this.end(4, 0, null);
         return true;
      }
      return false;
   }

   private void end(int state, int errorCode, String errmsg) {
      Logger.info(TAG, "task " + this.taskInfo.taskId + " ends in state " + state);
      this.taskInfo.state = state;
      this.taskInfo.time = System.currentTimeMillis();
      new PatchTaskRunner(this, this.taskInfo).run();
      try {
         this.request.source.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
      this.listener.onPatchStateChanged(this.request, state, errorCode, errmsg);
   }
}
