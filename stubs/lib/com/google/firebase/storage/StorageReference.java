// Stand-in for Firebase Storage (StorageReference): a path whose bytes are kept in a local file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/** A stored object's path; its download URL is an https URL that DownloadServer answers from the local file holding its bytes. */
public class StorageReference {
    private final String path;

    StorageReference(String path) { this.path = path; }

    public StorageReference child(String path) {
        StringBuilder b = new StringBuilder(this.path);
        for (String s : path.split("/")) if (!s.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(s);
        return new StorageReference(b.toString());
    }

    static File file(String path) { return new File(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"), path); }

    public UploadTask putBytes(byte[] bytes) {
        File f = file(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File f = file(path);
        if (!f.isFile()) return Tasks.forException(new FileNotFoundException(path));
        DownloadServer.install();
        return Tasks.forResult(Uri.parse("https://" + DownloadServer.HOST + "/" + path));
    }
}
