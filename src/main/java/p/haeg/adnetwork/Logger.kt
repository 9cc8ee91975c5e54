/*
 * Writes to the Android log under one tag: exceptions as warnings, errors as errors with their
 * message and stack.
 */
package p.haeg.adnetwork

import android.util.Log

object Logger {
    private const val TAG = "MibeFen"

    fun logException(exception: Throwable) {
        Log.w(TAG, exception)
    }

    fun logError(error: Throwable) {
        Log.e(TAG, error.toString(), error)
    }
}
