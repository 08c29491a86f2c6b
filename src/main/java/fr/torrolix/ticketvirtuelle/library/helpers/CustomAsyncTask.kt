/*
 * Downloads a URL into a file on a background thread, then passes the file, or null on failure, to
 * the callback on the main thread.
 */
package fr.torrolix.ticketvirtuelle.library.helpers

import android.os.AsyncTask
import java.io.File
import java.io.IOException

class CustomAsyncTask(
    var url: String,
    var output: File,
    private val function: (File?) -> Unit
) : AsyncTask<Unit, Unit, File>() {

    override fun doInBackground(vararg params: Unit): File? {
        try {
            FileDownloadHelper.download(url, output)
        } catch (e: IOException) {
            return null
        }
        // Also yields null when the file is missing or unreadable after the call, for example when
        // the server answered with an error.
        return output.takeIf { it.isFile && it.canRead() }
    }

    override fun onPostExecute(result: File?) {
        function(result)
    }
}
