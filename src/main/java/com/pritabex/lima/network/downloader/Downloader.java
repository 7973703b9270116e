/*
 * Queues DownloadRequests and serves them with a DownloadThread that enqueue starts on demand. The
 * requests list is shared with the worker, which takes from the front through dequeue, and every
 * change to the list happens under the list's own lock. Cancel and pause match by URL text, both
 * on queued requests and on the request the worker is running. When the worker finds the queue
 * empty it exits and calls clearThread, so a later enqueue starts a fresh thread.
 */
package com.pritabex.lima.network.downloader;

import com.pritabex.lima.util.Logger;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class Downloader
{
	private final String tag = "Downloader";

	private DownloadThread downloadThread;

	protected ArrayList<DownloadRequest> requests;
	/**
	 * Drained by removeDuplicatedRequest, which matches with URL.equals rather than by text.
	 */
	protected ArrayList<DownloadRequest> duplicatedRequests;

	public Downloader()
	{
		requests = new ArrayList<DownloadRequest>();
		duplicatedRequests = new ArrayList<DownloadRequest>();
	}

	/**
	 * Called by the worker. It takes index 0 while enqueue appends, so requests run in arrival
	 * order. Null tells the worker to exit.
	 */
	DownloadRequest dequeue(DownloadThread worker) {
		if(requests == null) {
			return null;
		}
		synchronized(requests) {
			if(requests.size() == 0) {
				return null;
			} 

			DownloadRequest r = requests.remove(0);
			Logger.d(tag, "Dequeuing (ThreadID:" +Thread.currentThread().getId()+") " + r.url);
			return r;
		}
	}

	public int cancel(URL url) {

		// Returns early only when there is no queue; an active download is still canceled
		// while the queue is empty.
		if(requests == null){
			// 삭제할게 없음
			return 0;
		}

		synchronized (requests)
		{
			int count = 0;
			count += cancelWaitingRequests(url);
			// For example, two matching queued requests plus a matching running request give 3.
			count += cancelDownloadingRequests(url);
			return count;
		}
	}

	public int cancelDownloadingRequests(URL url)
	{
		if (downloadThread == null){
			return 0;
		}

		synchronized (downloadThread){
			// Matches by URL text, so an equal URL instance also matches.
			if (url != null && downloadThread.getRequestUrl() != null
					&& url.toString().equals(downloadThread.getRequestUrl().toString())){
				Logger.d(tag, "Cancel: " + downloadThread);
				downloadThread.cancel();
				// At most 1, since only the single recorded worker is checked.
				return 1;
			} else
				return 0;
		}
	}

	protected void cancelThread() {
		if(downloadThread != null) {
			downloadThread.cancel();
			downloadThread = null;
		}
	}

	/**
	 * Matching requests are marked STATE_CANCELED and collected, then removed after the loop so
	 * the list is not changed while the iterator walks it. A null url matches nothing.
	 */
	public int cancelWaitingRequests(URL url) {
		ArrayList<DownloadRequest> del = null;
		synchronized (requests)
		{
			int count = 0;
			Iterator<DownloadRequest> i = requests.iterator();
			DownloadRequest r;
			while(i.hasNext()) {
				r = i.next();

				if(url != null && url.toString().equals(r.url.toString())) {
					Logger.d(tag, "Cancel: " + r.url);

					if(del == null) { del = new ArrayList<DownloadRequest>(); }
					del.add(r);
					r.cancel();
					count++;
				}
			}
			// 삭제 후보 객체들을 실제로 삭제한다.
			if(del != null) {
				Logger.d(tag, "Deleting " + del.size() + " request objects");
				requests.removeAll(del);
			}
			return count;
		}
	}

	public void clear() {
		if(requests == null) {
			return;
		}

		synchronized (requests)
		{
			if(!requests.isEmpty()) {
				requests.clear();
			}
			// Cancels the running worker and drops its reference, so the next enqueue starts a new
			// thread.
			cancelThread();
		}
	}

	/**
	 * Clears the stored worker; the argument is not compared with it.
	 */
	public void clearThread(DownloadThread downloadThread) {
		this.downloadThread = null;		
	}

	/**
	 * Appends to the end of the queue and starts a worker if none is alive, both under the queue
	 * lock.
	 */
	public void enqueue(DownloadRequest request, int priority) {

		if(requests == null) {
			requests = new ArrayList<DownloadRequest>();
		}

		synchronized (requests)
		{
			Logger.d(tag, "Adding Request: " + request.url);

			requests.add(request);
			startThread();
		}
	}

	/**
	 * Affects only the request the worker is running; queued requests with the same URL stay in
	 * the queue.
	 */
	public void pause(URL url) {
		if (downloadThread == null)
			return;

		synchronized (downloadThread)
		{
			if (url != null && downloadThread.getRequestUrl() != null
					&& url.toString().equals(downloadThread.getRequestUrl().toString())) {
				Logger.d(tag, "Pause: " + downloadThread);
				downloadThread.pause();
			}
		}
	}

	public ArrayList<DownloadRequest> removeDuplicatedRequest(URL url) {
		if(duplicatedRequests == null){
			return null;
		}

		synchronized (duplicatedRequests)
		{
			if(duplicatedRequests.isEmpty()){
				return null;
			} else {
				ArrayList<DownloadRequest> list = new ArrayList<DownloadRequest>();
				for(DownloadRequest rq:duplicatedRequests){
					// Uses URL.equals, which can resolve host names, unlike the text comparison
					// used by cancel and pause.
					if(rq.url.equals(url)){
						list.add(rq);
					}
				}
				// Returns null, not an empty list, when nothing matches, and otherwise removes the
				// matches and returns them.
				if(!list.isEmpty()) {
					duplicatedRequests.removeAll(list);
					return list;
				} else {
					return null;
				}
			}
		}
	}

	protected void startThread() {
		// A new worker starts when none is recorded or the recorded one has finished running.
		if(downloadThread == null || !downloadThread.isAlive()) {
			downloadThread = new DownloadThread(this);
			downloadThread.setPriority(Thread.MIN_PRIORITY);
			downloadThread.start();
		}
	}
}
