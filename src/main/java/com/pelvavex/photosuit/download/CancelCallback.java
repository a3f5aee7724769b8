/*
 * Callback through which the progress dialog's close button asks for cancellation.
 */
package com.pelvavex.photosuit.download;

public interface CancelCallback {
	void onCancelRequested(Boolean isRunning);
}
