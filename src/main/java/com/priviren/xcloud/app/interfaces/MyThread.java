package com.priviren.xcloud.app.interfaces;

/**
 * A worker thread its screen can stop safely when it closes.
 */
public abstract class MyThread extends Thread {
	/** Ends the thread's work and wakes it up. */
	public abstract void stopThread();
}
