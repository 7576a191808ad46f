// Stand-in for Firebase Storage (UploadTask): the upload of bytes to a local file, already done.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** An upload; it succeeds with a TaskSnapshot once the bytes are written. */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) { super(task); }

    /** State of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() { }
    }
}
