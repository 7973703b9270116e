package com.pritabex.lima.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportFile
{
    private static ExportFile instance;

    public static ExportFile getInstance()
    {
        if (instance == null)
        {
            instance = new ExportFile();
        }
        return instance;
    }

    /**
     * Copies srcPath into the shared Movies collection as fileName and returns silently if a video
     * with that display name already exists.
     */
    public void moveToFile(Context context, String fileName, String srcPath)
    {
        Uri uri;
        ContentValues values = new ContentValues();

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // From Android 10 the row is placed by RELATIVE_PATH and held pending until written; older
        // versions need an absolute _DATA path instead.
        if (sdkVersion >= android.os.Build.VERSION_CODES.Q)
        { //안드로이드 버전 10 이상일 때
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);     // 파일 이름;
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");     // 파일 타입
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // The duplicate check runs before insert, so an existing name never gets a second row.
            if (existsInMediaStore(context, fileName))
            {
                return;
            }
        }
        else
        { //안드로이드 버전 9 이하일 때
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);     // 파일 이름;
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");     // 파일 타입
            values.put(MediaStore.MediaColumns.DATA, String.format("%s/%s/%s", Environment.getExternalStorageDirectory().getPath(), Environment.DIRECTORY_MOVIES, fileName));
            if (existsInMediaStore(context, fileName))
            {
                return;
            }
        }

        // Insert can return null, in which case the next call fails before the copy.
        uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values);
        try
        {
            ParcelFileDescriptor descriptor =
                    context.getContentResolver().openFileDescriptor(uri, "w", null);
            File file = new File(srcPath);
            FileInputStream fileInputStream = new FileInputStream(file);
            FileOutputStream fileOutputStream =
                    new FileOutputStream(descriptor.getFileDescriptor());
            // The whole source file is copied in one transferTo, from offset 0 to its full size.
            fileInputStream.getChannel()
                    .transferTo(0, fileInputStream.getChannel().size(),
                            fileOutputStream.getChannel());
            fileInputStream.getChannel().close();
            fileInputStream.close();
            fileOutputStream.getChannel().close();
            fileOutputStream.close();
            // Only the pending flag is sent on Android 10 and later, which publishes the finished
            // file; older versions re-apply the original values.
            if (sdkVersion >= android.os.Build.VERSION_CODES.Q)
            {
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            }
            context.getContentResolver().update(uri, values, null, null);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans every video row and compares display names exactly; the cost grows with the size of
     * the library.
     */
    private Boolean existsInMediaStore(Context context, String fileName)
    {
        Boolean existsInMediaStore;
        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null, null);
        try
        {
            existsInMediaStore = false;
            // A null cursor counts as not found.
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    if (fileName.equals(cursor.getString(
                            cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))))
                    {
                        existsInMediaStore = true;
                    }
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return existsInMediaStore;
    }
}
