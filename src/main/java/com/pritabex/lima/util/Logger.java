/*
 * Mirrors android.util.Log calls into a file, so each message appears both in logcat and on disk.
 * init prepares a directory, deletes files older than ten days and opens a new file named by the
 * current time, keeping its stream in a static field. The level methods then append formatted
 * lines through fileLog, which writes nothing until that stream exists. saveStringToFile is
 * separate and appends timestamped text to a fixed file on external storage.
 */
package com.pritabex.lima.util;

import android.os.Environment;
import android.util.Log;

import com.pritabex.lima.DashcamApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Logger {

    private static final String tag = "Logger";

    private static String logDirectory;
    private static boolean initialized = false;
    /**
     * Open stream for the current log file; null until init succeeds, and fileLog skips file
     * output while it is null.
     */
    private static FileOutputStream logStream;

    private static final String levelVerbose = "V";
    private static final String levelDebug = "D";
    private static final String levelInfo = "I";
    private static final String levelWarning = "W";
    private static final String levelError = "E";

    private static final int noFlags = 0;
    private static final int debuggableFlag = 2;

    /**
     * Masks bit 2 of the application flags, which is Android's debuggable flag, so the result is 2
     * for a debuggable build and 0 otherwise.
     */
    public static int getDebugMode() {
        return (DashcamApplication.getContext().getApplicationInfo().flags & 2);
    }

    public static void init(String directory) {
        // The directory is recorded before the initialized check, so a later call still updates
        // logDirectory.
        logDirectory = directory;

        if ( initialized ) return;

        File path = new File(logDirectory);
        if ( !path.exists() ) {
            Log.d(tag, "Creating log directory : " + logDirectory);
            boolean result = path.mkdirs();
            // If the directory cannot be created, no stream is opened and file logging stays off.
            if ( !result ) {
                Log.e(tag, "mkdirs() failed.");
                return;
            }
        }

        if ( !path.canWrite() ) {
            Log.e(tag, "Log dir " + logDirectory + " not writable");
            return;
        }

        File[] files = path.listFiles();
        long deleteTime = System.currentTimeMillis();
        // Ten days in milliseconds is 10 * 24 * 60 * 60 * 1000 = 864,000,000; because keepDay is a
        // long, the product is computed in long arithmetic.
        long keepDay = 10;
        for ( File file : files ) {
            long lastModified = file.lastModified();
            long age = deleteTime - lastModified;
            // Every entry in the directory older than ten days is deleted, whatever its name.
            if (age > keepDay * 24 * 60 * 60 * 1000) {
                if ( file.delete() ) {
                    Log.d(tag, "Log " + file.getAbsolutePath() + " deleted");
                }
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
        String currentTime = sdf.format(new Date());
        currentTime += ".log";
        try {
            // An earlier stream gets a closing marker and is closed before the new one replaces
            // it, so only one log file is held open.
            if ( logStream != null ) {
                try {
                    logStream.write("Closing stream".getBytes());
                    logStream.close();
                    logStream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            String logFileName = logDirectory + "/" + currentTime;
            logStream = new FileOutputStream(logFileName);
            Log.v(tag, "Log Filename = " + logFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void v(String TAG, String string) {
        getDebugMode();

        Log.v(TAG, string);
        fileLog(levelVerbose, TAG, string);
    }

    public static void d(String TAG, String string) {
        getDebugMode();

        Log.d(TAG, string);
        fileLog(levelDebug, TAG, string);
    }

    public static void i(String TAG, String string) {
        getDebugMode();

        Log.i(TAG, string);
        fileLog(levelInfo, TAG, string);
    }

    public static void w(String TAG, String string) {
        getDebugMode();

        Log.w(TAG, string);
        fileLog(levelWarning, TAG, string);
    }

    public static void e(String TAG, String string) {
        getDebugMode();

        Log.e(TAG, string);
        fileLog(levelError, TAG, string);
    }

    public static void printStackTrace(String TAG) {
        w(TAG, "Printing current stack trace");
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Starts at index 1 to skip the first frame returned by getStackTrace; each remaining
        // frame is logged as its own warning line to logcat and to the file.
        for ( int i = 1; i < stack.length; i++ ) {
            w(TAG, String.format("%s.%s (%s:%s)", stack[i].getClassName(),
                    stack[i].getMethodName(), stack[i].getFileName(), stack[i].getLineNumber()));
        }
    }

    public static void fileLog(String level, String tag, String string) {
        if ( logStream == null ) return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, hence the +1; all fields are zero-padded, so a time prints
        // like 09:05:03.007.
        String currentTime = String.format("%04d-%02d-%02d %02d:%02d:%02d.%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)+1,
                calendar.get(Calendar.DATE),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
        Throwable throwable = new Throwable();
        StackTraceElement[] stackTraceElement = throwable.getStackTrace();
        String caller = "UNKNOWN";
        for ( StackTraceElement element : stackTraceElement ) {
            if ( !element.getClassName().equals(Logger.class.getName()) ) {
                caller = String.format("%s:%d", element.getFileName(), element.getLineNumber());
                break;
            }
        }

        // Produces a line such as "[Thread-1] [<time>] [D/Main] [Foo.java:42] message", ending in
        // a newline.
        String logString = String.format("[Thread-%d] [%s] [%s/%s] [%s] %s\n", Thread.currentThread().getId(), currentTime, level, tag, caller, string);
        try {
            logStream.write(logString.getBytes("UTF-8"));
            // Flushed after every line so the file stays current even if the process ends
            // abruptly.
            logStream.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveStringToFile(String _saveText)
    {
        // Uses TwSaveLog under the external storage root, independent of the directory given to
        // init.
        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TwSaveLog");
        if(!fileFolder.exists())
        {
            fileFolder.mkdir();
        }

        try
        {
            long mSystemTime = System.currentTimeMillis();

            Date mDate = new Date(mSystemTime);
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String getTime = mFormat.format(mDate);

            // The second argument true opens the file in append mode, so each call adds one line
            // "yyyy-MM-dd HH:mm:ss text" to SaveLogFile.txt; the writer is closed on every call.
            BufferedWriter buf = new BufferedWriter(new FileWriter(fileFolder + "/SaveLogFile.txt",true));
            buf.append(getTime + " ");

            buf.append(_saveText);
            buf.newLine();

            buf.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
