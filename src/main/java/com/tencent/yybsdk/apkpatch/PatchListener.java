package com.tencent.yybsdk.apkpatch;

/**
 * Hears a patch task's progress and its state changes (4 paused, 6 cancelled, 7 done, 8 failed).
 */
public interface PatchListener {
   void onPatchState(PatchRequest task, int state, int progress);

   void onPatchStateChanged(PatchRequest task, int state, int errorCode, String errmsg);
}
