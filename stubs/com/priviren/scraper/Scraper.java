// Stand-in for the maker's poster module com.priviren.scraper (not served), written from its
// caller ScraperUtils: searches a video name on the poster search (PeerConfig.SCRAPER_URL) and
// writes the poster it finds into the given folder.
package com.priviren.scraper;

import com.google.gson.JsonObject;
import com.priviren.xcloud.constant.PeerConfig;
import com.priviren.xcloud.correspondence.HttpClientManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

public class Scraper {

    public interface ScraperCallback {
        /** The poster was written to posterPath. */
        void onSuccess(String posterPath);

        /** Nothing found for the name, or the search or download failed. */
        void onFailed(String name);
    }

    private Scraper() {
    }

    /** Runs on the calling thread: search, download the poster to outDir/<name>.png, then call back. */
    public static void Get(String name, String outDir, ScraperCallback callback) {
        try {
            JsonObject result = HttpClientManager.json(HttpClientManager.getSync(PeerConfig.SCRAPER_URL + "/search?name="
                    + URLEncoder.encode(name, "UTF-8")));
            File poster = new File(outDir, name + ".png");
            try (OutputStream out = new FileOutputStream(poster)) {
                out.write(HttpClientManager.getBytesSync(result.get("poster").getAsString()));
            }
            callback.onSuccess(poster.getAbsolutePath());
        } catch (Exception e) {
            callback.onFailed(name);
        }
    }
}
