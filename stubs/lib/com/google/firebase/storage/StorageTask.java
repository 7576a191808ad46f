// Stand-in for Firebase Storage (StorageTask): wraps a finished play-services Task for the listeners the app adds.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/** A storage operation; listeners run on the main thread like a Task's. */
public class StorageTask<R> {
    private final Task<R> task;

    StorageTask(Task<R> task) { this.task = task; }

    public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
