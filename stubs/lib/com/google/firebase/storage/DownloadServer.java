// Stand-in for Firebase Storage's download server: answers the https download URLs StorageReference hands out.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The process's https handler: https://{@link #HOST}/path is read from the local file of that stored path, every
 * other https URL goes on to the JDK's own handler. The host ends in .invalid, so it is never looked up.
 */
final class DownloadServer extends URLStreamHandler {
    static final String HOST = "firebase-storage.invalid";
    private static boolean installed;
    private final URL jdk;

    private DownloadServer(URL jdk) { this.jdk = jdk; }

    static synchronized void install() {
        if (installed) return;
        installed = true;
        try {
            URL jdk = new URL("https://" + HOST + "/");
            URL.setURLStreamHandlerFactory(p -> p.equals("https") ? new DownloadServer(jdk) : null);
        } catch (MalformedURLException | Error e) {
            // a factory is set already (by this stand-in in an earlier sandbox): it answers these URLs
        }
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return HOST.equals(u.getHost()) ? new Download(u) : new URL(jdk, u.toExternalForm()).openConnection();
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy p) throws IOException {
        return HOST.equals(u.getHost()) ? new Download(u) : new URL(jdk, u.toExternalForm()).openConnection(p);
    }

    @Override
    protected int getDefaultPort() { return 443; }

    /** A GET of a stored object: 200 with its bytes, or 404. */
    private static final class Download extends HttpURLConnection {
        private final File file;

        Download(URL u) {
            super(u);
            file = StorageReference.file(u.getPath());
        }

        @Override
        public void connect() { connected = true; }

        @Override
        public int getResponseCode() { return file.isFile() ? HTTP_OK : HTTP_NOT_FOUND; }

        @Override
        public InputStream getInputStream() throws IOException {
            if (!file.isFile()) throw new FileNotFoundException(url.toString());
            return new FileInputStream(file);
        }

        @Override
        public long getContentLengthLong() { return file.length(); }

        @Override
        public int getContentLength() { return (int) file.length(); }

        @Override
        public String getContentType() { return "image/jpeg"; }

        @Override
        public void disconnect() { }

        @Override
        public boolean usingProxy() { return false; }
    }
}
