/*
 * Runs tasks on one shared pool of three threads; further tasks wait in an unbounded first-in,
 * first-out queue.
 */
package com.bp.sdkplatform.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BPThreadPool {
	private static final ExecutorService mPool = Executors.newFixedThreadPool(3);

	public static void add(Runnable task) {
		mPool.execute(task);
	}
}
