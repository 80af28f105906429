package com.tencent.yybsdk.apkpatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A patch task's id and its bsdiff patch file; the patch stream is opened when the task reads it.
 */
public class PatchSource {
   private final String id;
   private final File patchFile;
   private InputStream stream;

   public PatchSource(String id, File patchFile) {
      this.id = id;
      this.patchFile = patchFile;
   }

   public String getId() {
      return this.id;
   }

   synchronized InputStream open() throws IOException {
      this.close();
      this.stream = new FileInputStream(this.patchFile);
      return this.stream;
   }

   public synchronized void close() throws IOException {
      if(this.stream != null) {
         this.stream.close();
         this.stream = null;
      }

   }

   @Override
   public String toString() {
      return this.id + " " + this.patchFile;
   }
}
