/*
 * A ThreadPoolExecutor for patch tasks that adds nothing to the base class; pool sizes, keep-alive
 * time and the work queue all come from the caller.
 */
package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The threads that patch tasks run on.
 */
class PatchThreadPool extends ThreadPoolExecutor {
   PatchThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
      super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
   }
}
