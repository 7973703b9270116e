/*
 * A content-list download request that adds a content-list listener and a public errorCode field
 * to the base request's URL and response listener.
 */
package com.pritabex.lima.network.downloader;

import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.listener.IDownloadResponseListener;

import java.net.URL;

/**
 * ContentList 정보 요청
 * 
 */
public class ContentListRequest extends DownloadRequest
{
	public String					errorCode;
	public IContentListListener contentListListener;

	public ContentListRequest(URL url, IDownloadResponseListener listener,
			IContentListListener contentListListener)
	{
		super(url, listener);

		this.contentListListener = contentListListener;
	}
}
