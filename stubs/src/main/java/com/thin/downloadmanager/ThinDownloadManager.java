// Stand-in for ThinDownloadManager (com.thin.downloadmanager, not served). The app only constructs it
// and queues no download, so only the constructor is here: it sets up the download threads and the
// served HTTP client (okhttp) downloads would use.
package com.thin.downloadmanager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class ThinDownloadManager {
    private final ExecutorService dispatchers;
    private final OkHttpClient client = new OkHttpClient();

    public ThinDownloadManager(int threadPoolSize) {
        dispatchers = Executors.newFixedThreadPool(threadPoolSize);
    }
}
