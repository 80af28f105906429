package com.tencent.yybsdk.apkpatch;

/**
 * Rebuild newApkPath from oldApkPath and the source's patch. The task id is the source's id.
 */
public class PatchRequest {
   final String oldApkPath;
   final String newApkPath;
   final PatchSource source;

   public PatchRequest(String oldApkPath, String newApkPath, PatchSource source) {
      this.oldApkPath = oldApkPath;
      this.newApkPath = newApkPath;
      this.source = source;
   }

   public String getTaskId() {
      return this.source.getId();
   }

   @Override
   public String toString() {
      return "PatchRequest{id=" + this.getTaskId() + ", old=" + this.oldApkPath + ", new=" + this.newApkPath + ", source=" + this.source + "}";
   }
}
