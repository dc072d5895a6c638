package com.personal.stickers.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a JSON document over HTTP and hands the body to the callback.
 */
public class ConfigFetcher {
    private static final String TAG = "ConfigFetcher";

    public interface Callback {
        String getUrl();

        void onFetched(String json);
    }

    public final Callback callback;

    public ConfigFetcher(Callback callback) {
        this.callback = callback;
    }

    public class FetchTask implements Runnable {
        private final String url;

        public FetchTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            String body = "";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try (InputStream in = conn.getInputStream()) {
                    body = new String(DisplayUtils.readAll(in), "UTF-8");
                }
            } catch (Exception e) {
                // An empty body still runs the loader's round: the parse error is logged and the
                // stored packs are checked and shown.
                Logger.e(TAG, "fetch failed: " + url + " " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            callback.onFetched(body);
        }
    }
}
