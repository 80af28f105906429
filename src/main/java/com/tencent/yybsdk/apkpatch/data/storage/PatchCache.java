/*
 * Persists patch task records in the private SharedPreferences file apk_patch_tasks, keyed by task
 * id, each value a small JSON text with state, progress and time. save overwrites a task's
 * previous record, and deleteExpired prunes finished, failed and week-old ones in a single edit.
 */
package com.tencent.yybsdk.apkpatch.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.yybsdk.apkpatch.PatchInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Patch task records in SharedPreferences, one JSON value per task id.
 */
public class PatchCache {
   /**
    * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
    */
   private static final long EXPIRY = 7L * 24 * 60 * 60 * 1000;
   private final SharedPreferences preferences;

   public PatchCache(Context context) {
      this.preferences = context.getSharedPreferences("apk_patch_tasks", Context.MODE_PRIVATE);
   }

   public void save(PatchInfo info) {
      try {
         JSONObject record = new JSONObject().put("state", info.state).put("progress", info.progress).put("time", info.time);
         // apply writes to disk asynchronously; a second save for the same id replaces the first
         // record.
         this.preferences.edit().putString(info.taskId, record.toString()).apply();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Drops the records that ended (7 done, 8 failed) or are older than seven days; false if it could not run.
    */
   public boolean deleteExpired() {
      try {
         SharedPreferences.Editor editor = this.preferences.edit();
         long now = System.currentTimeMillis();
         for(Map.Entry<String, ?> entry : this.preferences.getAll().entrySet()) {
            JSONObject record = new JSONObject(String.valueOf(entry.getValue()));
            int state = record.optInt("state");
            // A record without time reads as 0, so against the current clock it is older than the
            // expiry and gets removed.
            if(state == 7 || state == 8 || now - record.optLong("time") > EXPIRY) {
               editor.remove(entry.getKey());
            }
         }
         // Removals collect on one editor and are applied once after the loop, so a record that
         // fails to parse mid-loop throws and none of the removals are applied.
         editor.apply();
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }
}
