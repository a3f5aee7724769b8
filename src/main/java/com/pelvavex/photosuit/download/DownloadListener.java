/*
 * Receives the outcome of a download together with the queue item it belongs to.
 */
package com.pelvavex.photosuit.download;

import com.android.objects.MyQueue;

public interface DownloadListener {
	public void onFinished(Boolean isSuccess, MyQueue item);
}
