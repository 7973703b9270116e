/*
 * Runs a background thread that writes queued byte arrays to an OutputStream in arrival order.
 * appendMessage enqueues under the shared lock and wakes the thread. When the queue stays empty
 * for five seconds, the thread asks getTickMessageBytes for a periodic message; here it returns
 * null, so nothing is sent. An InterruptedException or IOException ends the loop, and the error
 * reaches the listener through a Handler.
 */
package com.pritabex.lima.amba.socket;

import android.os.Handler;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.util.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SocketWriter extends Thread {
    private static final String TAG = SocketWriter.class.getSimpleName();

    private static final int WAIT_TIMEOUT_MS = 5000; // 5Seconds
    
    public interface SocketWriterListener {
        void onErrorOccurred(Exception e);
    }
    
    protected final OutputStream stream;
    protected final SocketWriterListener listener;
    
    /**
     * Pending writes, oldest first; within this class it is touched only while holding lock.
     */
    protected ArrayList<byte[]> messages = new ArrayList<byte[]>();

    private boolean running;
    /**
     * Monitor shared by producers and the writer thread; notify on it wakes the thread from its
     * timed wait.
     */
    protected Object lock = new Object();
    
    public SocketWriter(OutputStream os, SocketWriterListener listener) {
        this.stream = os;
        this.listener = listener;
    }
    
    public void appendMessage(byte[] messageBytes){
        synchronized (lock) {
            messages.add(messageBytes);
            lock.notify();
        }
    }
    
    /**
     * Clears the flag, then wakes the thread; after waking it may still send one message taken
     * from the queue before the loop ends, and anything left queued is not written.
     */
    public void close() {
        running = false;
        synchronized (lock) {
            lock.notify();
        }
    }
    
    protected Handler getHandler(){
        return AmbaConnection.getInstance().getHandler();
    }

    /**
     * Hook for subclasses: bytes to send when a wait times out with nothing queued; null means
     * idle timeouts send nothing.
     */
    protected byte[] getTickMessageBytes(){
        return null;
    }
    
    /**
     * Runs only after getTickMessageBytes returned non-null bytes, so a subclass that supplies a
     * tick must also override this.
     */
    protected void reportTick(){
        Logger.e(TAG, "reportTick should not be called. This should be overridden");
    }
    
    /**
     * Caller must hold lock; an empty queue yields null instead of letting remove(0) throw.
     */
    protected byte[] readBytes() {
        if (messages.size() == 0) return null;
        
        byte[] bytes = messages.remove(0);
        return bytes;
    }
    
    @Override
    public void run() {
        Exception reported = null;
        try {
            running = true;
            byte[] bytes;
            while (running) {
                synchronized (lock) {
                    // Re-checked inside the lock so a close() that ran while the thread was
                    // outside the block stops it before it reads or waits.
                    if (!running) {
                        break;
                    }
                    bytes = readBytes();
                    if(bytes == null){
                        Logger.v(TAG, "---- >> Wait begins >>");
                        lock.wait(WAIT_TIMEOUT_MS);
                        Logger.v(TAG, "---- << Wait ends   <<");
                        // The queue is checked again because the wake may come from close() or
                        // from the timeout, leaving it empty.
                        if (messages.size() > 0){
                            bytes = messages.remove(0);
                        }
                    }
                }
                // Ticks and writes happen outside the lock, so producers are not blocked while the
                // stream is slow.
                if (bytes == null){
                    bytes = getTickMessageBytes();
                    if (bytes != null){
                        reportTick();
                    }
                }
                if (bytes != null){
                    writeBytes(bytes);
                }
            }
        } catch (InterruptedException e) {
            reported = e;
            e.printStackTrace();
        } catch (IOException e) {
            reported = e;
            e.printStackTrace();
        }
        
        // Only abnormal exits are reported; an exit through close() leaves reported null.
        if (reported != null) reportError(reported);

        Logger.i(TAG, "SocketWriter thread is exiting");
    }
    
    /**
     * Posts to the connection singleton's Handler, so the listener runs on that Handler's thread
     * rather than the writer thread.
     */
    protected void reportError(final Exception reported){
        getHandler().post(new Runnable() {
            public void run() {
                listener.onErrorOccurred(reported);
            }
        });
    }

    protected void writeBytes(byte[] bytes) throws IOException{
        Logger.v(TAG, "<< Writing " + bytes.length + " bytes.");
        stream.write(bytes);
    }
}
