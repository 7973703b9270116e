/*
 * Callback contract for the outcomes of a content list load: list failure, completion, network
 * failure, parsing error, network block and session expiry. Every method receives the same worker
 * and request pair, so one implementation can tell which load an event belongs to.
 */
package com.pritabex.lima.network.listener;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.worker.AbstractContentListWorker;

public interface IContentListListener {

	void onListFailed(AbstractContentListWorker worker, ContentListRequest listRequest);

	void onListCompleted(AbstractContentListWorker worker, ContentListRequest listRequest);

	void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest listRequest);

	void onParsingException(AbstractContentListWorker worker, ContentListRequest listRequest);

    void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest listRequest);

	void onSessionExpired(AbstractContentListWorker worker, ContentListRequest listRequest);

}
