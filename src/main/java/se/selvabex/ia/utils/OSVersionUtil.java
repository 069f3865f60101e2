/*
 * Starts AsyncTasks in parallel. Below Honeycomb it uses plain execute. From Honeycomb on it uses
 * the shared THREAD_POOL_EXECUTOR instead of the serial default.
 */
package se.selvabex.ia.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class OSVersionUtil
{
    public static boolean isOldSystem()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    @SuppressLint("NewApi")
    public static void executeInParallel(AsyncTask task, Object[] args)
    {
        if (isOldSystem())
            task.execute(args);
        else
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }

    @SuppressLint("NewApi")
    public static void executeInParallel(AsyncTask task)
    {
        // Passes a null argument array, so doInBackground receives null.
        executeInParallel(task, null);
    }

}
