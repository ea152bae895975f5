/*
 * Callback that ProgressImgManager.notifyObservers calls with bytes read, total content length and
 * a done flag.
 */
package com.belsanor.networking;

public interface ProgressImgObserver {
	void imageProgressUpdate(long bytesRead, long contentLength, boolean done);
}
