package com.tencent.yybsdk.apkpatch;

import android.content.Context;

import java.io.File;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The folders that hold patch work files; init adds the app's own one.
 */
class PatchPathHelper {
   private final Set<String> paths = new CopyOnWriteArraySet<>();

   void init(Context context) {
      this.add(new File(context.getFilesDir(), "apkpatch").getPath());
   }

   void add(String path) {
      this.paths.add(path);
   }

   void remove(String path) {
      this.paths.remove(path);
   }
}
