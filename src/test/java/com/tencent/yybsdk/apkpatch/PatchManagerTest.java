/*
 * Robolectric tests for PatchManager, which applies a bsdiff patch to an old APK off the test
 * thread and reports progress and a final state to one listener. The listener logs each callback
 * as text in heard, and waitForEnd polls that log for the task's end line. blockedId and restartId
 * make the listener hold a task at progress 0 or resubmit it at progress 100, to test starting an
 * id that is already running. Patches are built with jbsdiff from two fixed byte arrays, so each
 * rebuilt file can be compared byte for byte.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatchManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PatchManager manager = PatchManager.getInstance();
    /**
     * Synchronized because the listener adds entries from the patch thread while the test thread
     * reads them.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * The listener waits on this to hold the blocked task at progress 0 until the test has
     * submitted the same id again.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final byte[] oldApk = "old apk: classes, resources, manifest v1".getBytes(StandardCharsets.UTF_8);
    private final byte[] newApk = "new apk: classes, more resources, manifest v2".getBytes(StandardCharsets.UTF_8);
    private String blockedId = "";
    private String restartId = "";

    @Before
    public void setUp() {
        manager.init(context);
        manager.setListener(new PatchListener() {
            @Override
            public void onPatchState(PatchRequest task, int state, int progress) {
                // Progress lines read like "p1 2 30": task id, state, then progress.
                heard.add(task.getTaskId() + " " + state + " " + progress);
                if (task.getTaskId().equals(blockedId) && progress == 0) {
                    try {
                        // Blocks the patch thread for up to ten seconds; on a timeout it simply
                        // continues.
                        release.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                if (task.getTaskId().equals(restartId) && progress == 100) {
                    // Cleared before resubmitting, so the restart happens only once and the second
                    // run can finish.
                    restartId = "";
                    try {
                        manager.startPatch(request(task.getTaskId(), file("old.apk", oldApk), patch()));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }

            @Override
            public void onPatchStateChanged(PatchRequest task, int state, int errorCode, String errmsg) {
                // End lines carry " end ", then the state and error code, plus the message when
                // there is one.
                heard.add(task.getTaskId() + " end " + state + " " + errorCode + (errmsg == null ? "" : " " + errmsg));
            }
        });
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private PatchRequest request(String id, File old, byte[] patch) throws Exception {
        // The output APK is named after the task id in the files directory, and the patch bytes
        // are written to id.patch beside it.
        return new PatchRequest(old.getPath(), new File(context.getFilesDir(), id + ".apk").getPath(), new PatchSource(id, file(id + ".patch", patch)));
    }

    private byte[] patch() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Diff.diff(oldApk, newApk, out);
        return out.toByteArray();
    }

    /**
     * Polls every 20 ms, up to 500 times, which gives about ten seconds before failing with
     * everything heard.
     */
    private String waitForEnd(String id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // Iterating a synchronized list needs its lock held, or a concurrent add could throw
            // ConcurrentModificationException.
            synchronized (heard) {
                for (String line : heard) {
                    if (line.startsWith(id + " end ")) {
                        return line;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no end for " + id + ": " + heard);
    }

    @Test
    public void aPatchRebuildsTheNewApk() throws Exception {
        manager.startPatch(request("p1", file("old.apk", oldApk), patch()));
        assertEquals("p1 end 7 0", waitForEnd("p1"));
        assertArrayEquals(newApk, Files.readAllBytes(new File(context.getFilesDir(), "p1.apk").toPath()));
        assertEquals("[p1 2 0, p1 2 30, p1 2 60, p1 2 100, p1 end 7 0]", heard.toString());
    }

    @Test
    public void badInputsEndInFailure() throws Exception {
        // Text that is not a bsdiff patch is expected to end with state 8, error -3 and the
        // message "patch failed".
        manager.startPatch(request("p2", file("old.apk", oldApk), "not a bsdiff patch".getBytes(StandardCharsets.UTF_8)));
        assertTrue(waitForEnd("p2").startsWith("p2 end 8 -3 patch failed"));
        // A missing old APK is expected to fail with error -1 and "old apk unreadable".
        manager.startPatch(request("p3", new File(context.getFilesDir(), "missing.apk"), patch()));
        assertTrue(waitForEnd("p3").startsWith("p3 end 8 -1 old apk unreadable"));
    }

    @Test
    public void restartingARunningTaskPausesItAndRunsTheWaitingOne() throws Exception {
        blockedId = "p4";
        PatchRequest first = request("p4", file("old.apk", oldApk), patch());
        manager.startPatch(first);
        // Waits until the patch thread is parked inside the listener at progress 0.
        while (!heard.contains("p4 2 0")) {
            Thread.sleep(10);
        }
        blockedId = "";
        // Resubmits the running id while it is blocked; the expected log shows two "p4 2 0" lines
        // but only one completed run and one end line.
        manager.startPatch(request("p4", file("old.apk", oldApk), patch()));
        release.countDown();
        assertEquals("p4 end 7 0", waitForEnd("p4"));
        assertEquals("[p4 2 0, p4 2 0, p4 2 30, p4 2 60, p4 2 100, p4 end 7 0]", heard.toString());

        // A restart asked for once the patch is applied (progress 100) still pauses the task and runs.
        heard.clear();
        restartId = "p5";
        manager.startPatch(request("p5", file("old.apk", oldApk), patch()));
        assertEquals("p5 end 7 0", waitForEnd("p5"));
        // The progress runs through 100 twice but yields a single end line, and the output file
        // still holds the new APK.
        assertEquals("[p5 2 0, p5 2 30, p5 2 60, p5 2 100, p5 2 0, p5 2 30, p5 2 60, p5 2 100, p5 end 7 0]", heard.toString());
        assertArrayEquals(newApk, Files.readAllBytes(new File(context.getFilesDir(), "p5.apk").toPath()));
    }

    @Test
    public void initDropsFinishedAndExpiredRecords() {
        SharedPreferences records = context.getSharedPreferences("apk_patch_tasks", Context.MODE_PRIVATE);
        // "old" is stamped eight days back and "done" carries state 7, so init is expected to drop
        // both and keep only the recent "paused" record.
        long now = System.currentTimeMillis();
        records.edit().putString("done", "{\"state\":7,\"time\":" + now + "}")
                .putString("old", "{\"state\":2,\"time\":" + (now - 8L * 24 * 3600 * 1000) + "}")
                .putString("paused", "{\"state\":4,\"time\":" + now + "}").commit();
        manager.init(context);
        assertEquals("[paused]", records.getAll().keySet().toString());
    }
}
