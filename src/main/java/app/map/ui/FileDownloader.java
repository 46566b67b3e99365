/*
 * Downloads a URL with OkHttp into a folder under the camera directory, streaming the body into a
 * file named after the URL's last path segment. Progress and failure reach the listener on
 * OkHttp's callback thread, while completion is posted to the activity's UI thread.
 */
package app.map.ui;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import app.platform.MapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {
    public final OkHttpClient client = new OkHttpClient();
    /**
     * Created lazily as a shared instance, so every caller reuses one OkHttpClient.
     */
    public static FileDownloader instance;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public interface DownloadListener {
        void onProgress(int progress);

        void onDownloaded(File local);

        void onDownloadFailed();
    }

    @NonNull
    public static String fileNameFromUrl(String url) {
        // Keeps everything after the last slash: a/b/c.apk gives c.apk, a URL ending in a slash
        // gives an empty name, and a URL with no slash is returned whole.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public void download(final Activity context, final Context appContext, final String url, final String path, final DownloadListener downloadListener) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 储存下载文件的目录
                int len;
                byte[] buf = new byte[2048];
                // The directory is created before the status check, so it exists even when the
                // server answers with an error.
                String savePath = createSavePath(appContext, path);
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        downloadListener.onDownloadFailed();
                        return;
                    }
                    InputStream is = response.body().byteStream();
                    long total = response.body().contentLength();
                    final File file = new File(savePath, fileNameFromUrl(url));
                    // FileOutputStream replaces any existing file of the same name.
                    FileOutputStream fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received so far; for example, 1024 of 4096 gives 25.
                        final int progress = (int) (sum * 1.0f / total * 100);
                        downloadListener.onProgress(progress);
                    }
                    fos.flush();
                    if (is != null) {
                        is.close();
                    }
                    fos.close();
                    // Only completion moves to the UI thread; a listener that touches views in
                    // onProgress must post that work itself.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onDownloaded(file);
                        }
                    });
                } catch (Exception e) {
                    // Any error while streaming or writing the file is reported as a failed
                    // download.
                    downloadListener.onDownloadFailed();
                }
            }
        });
    }

    public final String createSavePath(Context context, String subpath) throws IOException {
        // The path is the camera directory, then take_photo/, then subpath; mkdirs also creates
        // any missing parent directories.
        File saveDir = new File(MapUtils.getCameraDirectory(context) + "take_photo/", subpath);
        if (!saveDir.mkdirs()) {
            saveDir.createNewFile();
        }
        return saveDir.getAbsolutePath();
    }
}
