/*
 * Keeps DownloadTask objects in a static map keyed by resource id, so the download service can
 * detect duplicate starts and find tasks to pause or stop. Only getInstance is synchronized, and
 * its first call replaces the map with an empty one.
 */
package com.drabeza.android.helper;

import com.drabeza.android.helper.DownloadService.DownloadTask;

import java.util.HashMap;

public class DownloadManager {

	private static HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	private static DownloadManager instance;
	
	public static synchronized DownloadManager getInstance(){
		if(instance == null){
			instance = new DownloadManager();
			tasks = new HashMap<String, DownloadTask>();
		}
		return instance;
	}
	
	public void addTask(String resourceId, DownloadTask value){
		tasks.put(resourceId, value);
	}
	
	public DownloadTask removeTask(String resourceId){
		return tasks.remove(resourceId);
	}
	
	public boolean isTaskRunning(String resourceId){
		DownloadTask task = tasks.get(resourceId);
		
		// A task that finished or was never executed counts as not running, so a new start for
		// that id replaces it.
		return task != null && task.getStatus() == CustomAsyncTask.Status.RUNNING;
	}
	
	public DownloadTask getTask(String resourceId){
		return tasks.get(resourceId);
	}
	
	public static void clearTasks(){
		tasks.clear();
	}

	public boolean isEmpty() {
		return tasks.isEmpty();
	}

    public int size(){
        return tasks.size();
    }
}
