/*
 * Fetches one line of text from a URL on a new background thread and stores it in the result
 * field. When ChannelManager's checking flag equals 1, it parses that text as JSON and keeps only
 * the rows of its "data" array whose first element is 1. If no row qualifies, it keeps the last
 * row. The response and result fields are written from the worker thread, not from the caller's
 * thread.
 */
package com.ixnevio.gamecenter.net;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.manager.ChannelManager;

public final class ChannelDataLoader {
   /**
    * Holds only the first line of the body, because readLine stops at the first line break.
    */
   private String response;
   /**
    * Milliseconds, applied separately to the connect phase and the read phase.
    */
   private int timeout = 10000;
   /**
    * Final text after optional filtering; it is set to the empty string when the fetch throws.
    */
   private String result = "";

   private void fetchChannelData(final String url, final LoadCallback callback) {
      (new Thread() {
         @Override
         public final void run() {
            try {
               URLConnection conn = (new URL(url)).openConnection();
               conn.setConnectTimeout(timeout);
               conn.setReadTimeout(timeout);
               conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
               // try-with-resources closes the reader even if readLine throws; the bytes are
               // decoded as UTF-8.
               try (BufferedReader reader = new BufferedReader(new InputStreamReader(new DataInputStream(conn.getInputStream()), "UTF-8"))) {
                  response = reader.readLine();
               }
            } catch (Exception e) {
               e.printStackTrace();
               result = "";    // A failed fetch leaves no data to process
               return;
            }
            // Each fetch replaces the previous text.
            result = String.valueOf(response);
            if(ChannelManager.getInstance().getIsChecking() == 1) {
               try {
                  JSONObject json = new JSONObject(result);
                  JSONArray array = json.optJSONArray("data");
                  JSONArray newArr = new JSONArray();

                  // Example: data [[0,"a"],[1,"b"],[1,"c"]] becomes [[1,"b"],[1,"c"]]; rows whose
                  // first element is 0 or missing are skipped.
                  for(int i = 0; i < array.length(); ++i) {
                     JSONArray arr = array.optJSONArray(i);
                     if(arr.optInt(0) == 1) {
                        newArr.put(arr);
                     }
                  }

                  // keep at least the last entry when none is enabled
                  if(newArr.length() <= 0) {
                     // Example: [[0,"a"],[0,"b"]] leaves only [0,"b"], so "data" never ends up
                     // empty when the input array had rows.
                     newArr.put(array.optJSONArray(array.length() - 1));
                  }

                  json.put("data", newArr);
                  result = json.toString();
               } catch (Exception e) {
                  e.printStackTrace();
               }

            }
         }
      }).start();
   }
}
