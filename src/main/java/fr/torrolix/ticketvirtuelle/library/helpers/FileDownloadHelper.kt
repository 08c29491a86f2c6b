/*
 * Fetches a URL synchronously with OkHttp and streams a successful response body into a file in
 * chunks of up to 8 KiB.
 */
package fr.torrolix.ticketvirtuelle.library.helpers

import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio
import timber.log.Timber

class FileDownloadHelper {
    companion object {

        fun download(url: String, destFile: File) {
            val request = Request.Builder().url(url).build()
            // Blocks the calling thread and throws IOException on network failure.
            val response = OkHttpClient().newCall(request).execute()

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null) {
                    val source = body.source()

                    val sink = Okio.buffer(Okio.sink(destFile))
                    val sinkBuffer = sink.buffer()

                    val bufferSize: Long = 8 * 1024

                    // Each read moves up to 8192 bytes into the sink's buffer, and emit writes
                    // them to the file so the buffer does not grow; -1 marks the end of the
                    // stream.
                    var bytesRead: Long = source.read(sinkBuffer, bufferSize)
                    while (bytesRead != -1L) {
                        sink.emit()
                        bytesRead = source.read(sinkBuffer, bufferSize)
                    }
                    sink.flush()
                    sink.close()
                    source.close()
                } else {
                    // A missing body is only logged, and no file is written.
                    Timber.e(response.message())
                }
            } else {
                // On an unsuccessful status nothing is written and the caller gets no error.
                response.close()
            }
        }
    }
}
