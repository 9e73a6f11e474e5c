// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which is not served: a ViewPager that
// first downloads its PDF into the app's cache directory, then tells the listener, which sets a
// PDFPagerAdapter on it.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

public class RemotePDFViewPager extends ViewPager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Starts downloading url to {cacheDir}/{file name of url}; the listener hears on the main thread. */
    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        File destination = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        download(url, destination, listener);
    }

    private void download(final String url, final File destination, final DownloadFile.Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    copy(url, destination, listener);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, destination.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    destination.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        }, "RemotePDFViewPager").start();
    }

    private void copy(String url, File destination, final DownloadFile.Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                int copied = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    copied += n;
                    // One update per percent when the size is known, else one per 64 KB.
                    int percent = total > 0 ? (int) (copied * 100L / total) : copied / 65536;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        final int progress = copied;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressUpdate(progress, total);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
