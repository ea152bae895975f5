/*
 * Sends image download progress to registered ProgressImgObserver instances through one shared
 * observer list. The list is created lazily in getInstance, which register, unRegister and
 * notifyObservers all call first, so none of them meets a null list. register skips an observer
 * that is already present, so each one is called at most once per notification.
 */
package com.belsanor.networking;

import java.util.ArrayList;

public class ProgressImgManager {
	private static final ProgressImgManager ourInstance = new ProgressImgManager();
	private ArrayList<ProgressImgObserver> mObservers;
	
	public static ProgressImgManager getInstance() {
		if(ourInstance.mObservers == null) ourInstance.mObservers = new ArrayList<>();
		return ourInstance;
	}
	
	private ProgressImgManager() {}
	
	public static void register(ProgressImgObserver observer) {
		ProgressImgManager instance = ProgressImgManager.getInstance();
		if(!instance.mObservers.contains(observer)) instance.mObservers.add(observer);
	}
	public static void unRegister(ProgressImgObserver observer) {
		ProgressImgManager instance = ProgressImgManager.getInstance();
		if(instance.mObservers.contains(observer)) instance.mObservers.remove(observer);
	}
	public static void notifyObservers(long bytesRead, long contentLength, boolean done){
		for (ProgressImgObserver observer : ProgressImgManager.getInstance().mObservers){
			observer.imageProgressUpdate(bytesRead, contentLength, done);
		}
	}
}
