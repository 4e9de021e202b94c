// Stand-in for Cloud Storage's StorageReference: a path in the local folder that plays the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = trimSlashes(pathString);
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Copies the content behind the URI to this reference's file. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(file(), uri, metadata);
    }

    /** Removes this reference's file; fails if there is none. */
    public Task<Void> delete() {
        File file = file();
        if (file.isFile() && file.delete()) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }

    private File file() {
        return new File(storage.bucket(), path);
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
