/*
 * Base for workers that send one HTTP request and hand the reply to a subclass parser and the
 * caller's listener. request() wraps the url and listener in a ContentListRequest whose response
 * listener is this worker and queues it on a lazily created Downloader. The downloader then calls
 * handleStream or handleByteArray, which route the reply to the subclass's parseReceiveMessage. It
 * later calls one of the request* callbacks, each mapped to a post method. Each post method runs
 * the listener call on the request's Handler, and skips it when the listener's Activity or
 * Fragment is gone.
 */
package com.pritabex.lima.network.worker;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.downloader.DownloadRequest;
import com.pritabex.lima.network.downloader.Downloader;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.listener.IDownloadResponseListener;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public abstract class AbstractContentListWorker implements IDownloadResponseListener {
    private static final String logTag = "AbstractContentListWorker";
    /**
     * Created by the first request() call and reused by every later one on the same worker.
     */
    private Downloader downloader;
    /**
     * Overwritten by each post method with the handler of the request being reported, and read
     * only right after that assignment.
     */
    private Handler handler;

    public AbstractContentListWorker() {
        super();
    }

    /**
     * Passes cancellation to Downloader.clear(); before any request() call there is no downloader
     * and nothing happens.
     */
    public void cancel() {
        if (downloader != null) {
            downloader.clear();
        }
    }

    /**
     * The cast requires a ContentListRequest; a failed cast or any exception from parsing is
     * printed and turned into false.
     */
    @Override
    public boolean handleByteArray(int contentLengh, byte[] result,
                                   DownloadRequest request) {
        try {
            return parseMessage((ContentListRequest) request, result);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stream counterpart of handleByteArray with the same rule that any exception yields false.
     */
    @Override
    public boolean handleStream(int contentLengh, InputStream is,
                                DownloadRequest request) {
        try {
            return parseJsonMessage((ContentListRequest) request, is);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the whole stream into a string with Util.convertStreamToString, then passes it as the
     * json argument with a null byte array. The result is the subclass's return value, except that
     * an exception while reading or parsing gives false.
     */
    public boolean parseJsonMessage(ContentListRequest contentListRequest, InputStream is) {

        boolean isSuccess = false;
        String json = "";

        try {
            json = Util.convertStreamToString(is);
            isSuccess = parseReceiveMessage(null, json, contentListRequest);
            if (!isSuccess) {
                Logger.d(logTag, "Exception during parsing xml from network");
                isSuccess = false;
            }
            else {
                isSuccess = true;
            }
        } catch (Exception e) {
            Logger.e(logTag, "IOException during closing the stream");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Passes the raw bytes with a null json string, so a subclass has to read whichever argument
     * matches the path the reply came in on.
     */
    public boolean parseMessage(ContentListRequest contentListRequest,
                                byte[] result) {

        boolean isSuccess = false;

        try {
            isSuccess = parseReceiveMessage(result, null, contentListRequest);
            if (!isSuccess) {
                Logger.w(logTag, "Exception during parsing xml from network");
                isSuccess = false;
            }
            else {
                isSuccess = true;
            }
        } catch (Exception e) {
            Logger.w(logTag, "IOException during closing the stream");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Parses the received response, given either as raw bytes or as a JSON string.
     */
    protected abstract boolean parseReceiveMessage(byte[] result, String json,
                                                   ContentListRequest contentListRequest);

    /**
     * Delivers onListCompleted through the request's Handler. When no handler was set the result
     * is dropped without any call, so a caller that passed a null handler never hears back.
     */
    protected void postListCompleted(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        if (handler == null) {
            return;

        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        // An Activity listener that is finishing gets nothing, since the call
                        // would reach a screen that is being closed.
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            // isAdded() is false once the Fragment is detached, so a late reply
                            // does not reach a Fragment without an Activity.
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        // Passes this worker and the request, so the listener can reach the
                        // worker's parsed results.
                        listRequest.contentListListener.onListCompleted(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Same handler and lifecycle checks as postListCompleted, but calls onListFailed; reached from
     * requestFailed.
     */
    protected void postListFailed(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        listRequest.contentListListener.onListFailed(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Reports onNetworkBlock, reached from requestNetworkBlock, with the same handler and
     * lifecycle gating.
     */
    protected void postNetworkBlock(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        // A missing handler drops this report too.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        listRequest.contentListListener.onNetworkBlock(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Reports onNetworkFailed, reached from requestNetworkFailed; delivery is skipped under the
     * same conditions as the other post methods.
     */
    protected void postNetworkFailed(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        listRequest.contentListListener.onNetworkFailed(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Reached from requestException, so an exception the downloader reports for this request
     * surfaces to the listener as onParsingException.
     */
    protected void postParsingException(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        listRequest.contentListListener.onParsingException(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Reports onSessionExpired, reached from requestSessionExpired, under the same handler and
     * lifecycle checks.
     */
    protected void postSessionExpired(final ContentListRequest listRequest) {
        listRequest
                .getRequestProperty();
        handler = listRequest.getHandler();
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {


            @Override
            public void run() {
                if (listRequest != null) {
                    if (listRequest.contentListListener != null) {
                        if (listRequest.contentListListener instanceof Activity) {
                            if (((Activity) listRequest.contentListListener)
                                    .isFinishing()) {
                                return;
                            }
                        } else if (listRequest.contentListListener instanceof Fragment) {
                            if (((Fragment) listRequest.contentListListener).isAdded() == false) {
                                return;
                            }
                        } else if (listRequest.getActivity() != null) {
                            if (listRequest.getActivity().isFinishing()) {
                                return;
                            }
                        }

                        listRequest.contentListListener.onSessionExpired(
                                AbstractContentListWorker.this, listRequest);
                    }
                }
            }
        });
    }

    /**
     * Builds a ContentListRequest with this worker as response listener and list as content
     * listener, attaches the header map and handler, and queues it with enqueue(request, 10). True
     * means only that the request was queued; the outcome arrives later through the post methods.
     */
    public boolean request(String url,
                           IContentListListener list,
                           HashMap<String, String> header,
                           Handler local_handler) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            // new URL throws for a string with no known scheme, e.g. "example.com/x", so nothing
            // is queued and false is returned after logging.
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setHeaderProperty(header);
            // Every overload sets the protocol to "http", whatever scheme the url string carries.
            request.setProtocol("http");
            request.setHandler(local_handler);
            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Like the first overload but also stores an Activity on the request, which the post methods
     * check for listeners that are neither Activity nor Fragment.
     */
    public boolean request(String url,
                           IContentListListener list,
                           HashMap<String, String> header,
                           Handler local_handler,
                           Activity act) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setHeaderProperty(header);
            request.setProtocol("http");
            request.setHandler(local_handler);
            request.setActivity(act);
            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Adds a second map set through setRequestProperty, kept apart from the header map.
     */
    public boolean request(String url,
                           IContentListListener list,
                           HashMap<String, String> header,
                           HashMap<String, String> request_property,
                           Handler local_handler) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setHeaderProperty(header);
            request.setRequestProperty(request_property);
            request.setProtocol("http");
            request.setHandler(local_handler);
            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Carries a body string, set before the headers; the other fields match the first overload.
     */
    public boolean request(String url,
                           String body,
                           IContentListListener list,
                           HashMap<String, String> header,
                           Handler local_handler) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setBody(body);
            request.setHeaderProperty(header);
            request.setProtocol("http");
            request.setHandler(local_handler);
            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Combines a body with a stored Activity for the lifecycle check.
     */
    public boolean request(String url,
                           String body,
                           IContentListListener list,
                           HashMap<String, String> header,
                           Handler local_handler,
                           Activity act) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setBody(body);
            request.setHeaderProperty(header);
            request.setProtocol("http");
            request.setHandler(local_handler);
            request.setActivity(act);
            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Combines a body with both the header map and the separate request-property map.
     */
    public boolean request(String url,
                           String body,
                           IContentListListener list,
                           HashMap<String, String> header,
                           HashMap<String, String> requestProperty,
                           Handler local_handler) {
        if (downloader == null) {
            downloader = new Downloader();
        }

        boolean isSuccess = false;
        try {
            URL _url = new URL(url);
            ContentListRequest request = new ContentListRequest(_url, this,
                    list);
            request.setBody(body);
            request.setHeaderProperty(header);
            request.setRequestProperty(requestProperty);
            request.setProtocol("http");
            request.setHandler(local_handler);

            downloader.enqueue(request, 10);

            isSuccess = true;
        } catch (Exception e) {
            Logger.d(logTag, e.getMessage());
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Downloader callbacks map one to one onto post methods: exception to parsing exception,
     * failed to list failed, processed to list completed, and the rest by name.
     */
    @Override
    public void requestException(DownloadRequest request) {
        postParsingException((ContentListRequest) request);
    }

    @Override
    public void requestFailed(DownloadRequest request) {
        postListFailed((ContentListRequest) request);

    }

    @Override
    public void requestNetworkBlock(DownloadRequest request) {
        postNetworkBlock((ContentListRequest) request);
    }

    @Override
    public void requestNetworkFailed(DownloadRequest request) {
        postNetworkFailed((ContentListRequest) request);
    }

    /**
     * The success path reaches the listener as onListCompleted.
     */
    @Override
    public void requestProcessed(DownloadRequest request) {
        postListCompleted((ContentListRequest) request);
    }

    @Override
    public void requestSessionExpired(DownloadRequest request) {
        postSessionExpired((ContentListRequest) request);
    }

    /**
     * The start of a request is not forwarded to the listener.
     */
    @Override
    public void requestStarted(DownloadRequest request) {

    }
}
