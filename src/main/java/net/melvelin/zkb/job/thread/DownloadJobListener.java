/*
 * Download callbacks: a count while loading, the file path when done, or an error message.
 */
package net.melvelin.zkb.job.thread;

/**
 * Download Job Listener
 * 
 */
public interface DownloadJobListener {

	void onLoading(int inDownCount);

	void onDone(String filePath);

	void onError(String errorMessage);
}
