/*
 * Stand-in for the Pallycon SDK's download task (not served by any registry here). It copies the
 * file at the URL it is given (or the modified MPD, where one is set) into its folder under the
 * content path (a relative one lies in the app's external files folder), reporting progress,
 * completion and errors to its listener on the given handler's thread. It fetches no DASH
 * segments and decrypts nothing.
 */
package com.pallycon.widevinelibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class PallyconDownloadTask {
    private static final String DONE = ".done";

    private final Uri uri;
    private final PallyconDownloadEventListener listener;
    private final PallyconDownloadFinishCallback finishCallback;
    private final Handler handler;
    private final File folder;
    private String modifiedMpdPath;
    private volatile boolean terminated;

    public interface PallyconDownloadEventListener {
        void onPreExecute();

        void onPostExecute();

        void onProgressUpdate(String fileName, long downloadedSize, long totalSize, int percent, int total, int progress);

        void onProgressUpdate(String fileName, int total, int progress, int percent);

        void onCancelled();

        void onNetworkError(NetworkConnectedException e);

        void onPallyconDownloadError(PallyconDownloadException e);
    }

    public interface PallyconDownloadFinishCallback {
        void onDownloadFinish();
    }

    public PallyconDownloadTask(Context context, Uri uri, String contentId, PallyconDownloadEventListener listener, Handler handler, String contentPath, String cookie, PallyconDownloadFinishCallback finishCallback) throws PallyconDownloadException {
        if (uri == null || contentId == null || contentPath == null) {
            throw new PallyconDownloadException("uri, content id and content path are needed");
        }
        this.uri = uri;
        this.listener = listener;
        this.finishCallback = finishCallback;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        File path = new File(contentPath);
        if (!path.isAbsolute()) {
            path = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/files/" + contentPath);
        }
        this.folder = new File(path, contentId);
    }

    public void setModifiedMpdPath(String path) {
        modifiedMpdPath = path;
    }

    private File target() {
        String name = uri.getLastPathSegment();
        return new File(folder, name == null || name.isEmpty() ? "content" : name);
    }

    public Uri getLocalUri(Uri uri, String contentId) throws NetworkConnectedException, PallyconDownloadException {
        return Uri.fromFile(target());
    }

    public boolean isDownloadCompleted() throws NetworkConnectedException, PallyconDownloadException {
        return target().isFile() && new File(folder, DONE).isFile();
    }

    /** Starts the copy on a worker thread; listeners are told on the handler's thread. */
    public void execute() {
        terminated = false;
        post(() -> { if (listener != null) listener.onPreExecute(); });
        new Thread(this::copy).start();
    }

    public void terminate() {
        terminated = true;
    }

    public void removeDownloadContent() {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    private void copy() {
        File target = target();
        String source = modifiedMpdPath != null ? Uri.fromFile(new File(modifiedMpdPath)).toString() : uri.toString();
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new PallyconDownloadException("can not make " + folder);
            }
            new File(folder, DONE).delete();
            URLConnection connection;
            InputStream in;
            try {
                connection = new URL(source).openConnection();
                in = connection.getInputStream();
            } catch (IOException e) {
                throw new NetworkConnectedException(e);
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = input.read(buffer)) > 0) {
                    if (terminated) {
                        throw new InterruptedIOException("terminated");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        report(target.getName(), done, total, percent);
                    }
                }
            }
            new File(folder, DONE).createNewFile();
            report(target.getName(), done, done, 100);
            post(() -> {
                if (listener != null) listener.onPostExecute();
                if (finishCallback != null) finishCallback.onDownloadFinish();
            });
        } catch (NetworkConnectedException e) {
            post(() -> { if (listener != null) listener.onNetworkError(e); });
        } catch (InterruptedIOException e) {
            post(() -> { if (listener != null) listener.onCancelled(); });
        } catch (PallyconDownloadException e) {
            post(() -> { if (listener != null) listener.onPallyconDownloadError(e); });
        } catch (IOException e) {
            PallyconDownloadException error = new PallyconDownloadException(e);
            post(() -> { if (listener != null) listener.onPallyconDownloadError(error); });
        }
    }

    private void report(String name, long done, long total, int percent) {
        post(() -> {
            if (listener != null) {
                listener.onProgressUpdate(name, done, total, percent, 1, 1);
                listener.onProgressUpdate(name, 1, 1, percent);
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
