/*
 * Static logging for the patch module. info, warn and error always go to logcat, debug only while
 * debugEnabled is set, and each logged line is also handed to write. write appends a timestamped
 * line to a file on external storage only while writeEnabled is set. Both flags are public statics
 * that callers switch.
 */
package com.tencent.yybsdk.apkpatch.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The patch module's log. Debug lines only while debugEnabled; with writeEnabled every line is also
 * appended to apkpatch/apkpatch.log on external storage.
 */
public class Logger {
   public static boolean debugEnabled = false;
   public static boolean writeEnabled = false;

   public static void info(String tag, String msg) {
      Log.i(tag, msg);
      write("I", tag, msg);
   }

   public static void debug(String tag, String msg) {
      if(debugEnabled) {
         Log.d(tag, msg);
         write("D", tag, msg);
      }

   }

   public static void warn(String tag, String msg) {
      Log.w(tag, msg);
      write("W", tag, msg);
   }

   public static void error(String tag, String msg) {
      Log.e(tag, msg);
      write("E", tag, msg);
   }

   private static synchronized void write(String level, String tag, String msg) {
      if(!writeEnabled) {
         return;
      }
      // The folder is created on each write. An IOException while appending is printed and that
      // line is dropped rather than passed to the caller.
      File file = new File(Environment.getExternalStorageDirectory(), "apkpatch/apkpatch.log");
      file.getParentFile().mkdirs();
      try (FileWriter writer = new FileWriter(file, true)) {
         // Line format is millis, level letter, tag and message, e.g. "<millis> I/ApkPatchTask:
         // task 5 ends in state 7".
         writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
      } catch (IOException e) {
         e.printStackTrace();
      }

   }
}
