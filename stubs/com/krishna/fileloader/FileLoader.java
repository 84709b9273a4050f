/*
 * Stand-in for the krishna FileLoader library, which no registry here serves: downloads a URL
 * off the main thread into a folder under the public external storage directory (the only kind
 * of folder the callers ask for), naming the file after the URL's last path segment as the URL
 * spells it, without its query. The listener is called on the main thread: onLoad with the saved
 * file, or onError on any failure, an HTTP error status included. The callers always load from
 * the network, so nothing is taken from an earlier download.
 */
package com.krishna.fileloader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileLoader {
    private String url;
    private String directory;

    private FileLoader() {
    }

    public static FileLoader with(Context context) {
        return new FileLoader();
    }

    public FileLoader load(String url, boolean forceLoadFromNetwork) {
        this.url = url;
        return this;
    }

    public FileLoader fromDirectory(String directory, int directoryType) {
        this.directory = directory;
        return this;
    }

    public void asFile(FileRequestListener<File> listener) {
        FileLoadRequest request = new FileLoadRequest();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                File file = download();
                main.post(() -> listener.onLoad(request, new FileResponse<>(file)));
            } catch (IOException | RuntimeException e) {
                main.post(() -> listener.onError(request, e));
            }
        }).start();
    }

    private File download() throws IOException {
        URL source = new URL(url);
        String path = source.getPath();
        File folder = Environment.getExternalStoragePublicDirectory(directory);
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        HttpURLConnection connection = (HttpURLConnection) source.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("Cannot create " + folder);
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            connection.disconnect();
        }
        return file;
    }
}
