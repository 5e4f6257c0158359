/*
 * A Thread subclass whose two constructors just pass through to Thread's.
 */
package net.melvelin.zkb.job.base;

public class JobBaseThread extends Thread {

	public JobBaseThread() {
		super();
	}

	public JobBaseThread(Runnable runnable) {
		super(runnable);
	}
}
