// Stand-in for Cloud Storage's UploadTask: copies the content behind a URI into the local bucket
// folder on the main thread, telling progress listeners the bytes written.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * This stub has no pause, resume or cancel, which Cloud Storage's UploadTask offers.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private static final int CHUNK_SIZE = 64 * 1024;

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    /** Starts the copy once the caller has added its listeners (a post to the main thread). */
    UploadTask(final File target, final Uri content, final StorageMetadata metadata) {
        // The whole copy runs in one go on the main thread in this stub, unlike Cloud Storage,
        // which uploads in the background.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                upload(target, content, metadata);
            }
        });
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /** Uploads here are never paused, so the listener is never called. */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    private void upload(File target, Uri content, StorageMetadata metadata) {
        byte[] bytes;
        try {
            bytes = read(content);
        } catch (IOException | SecurityException e) {
            source.setException(e);
            return;
        }
        try {
            write(bytes, target, metadata);
        } catch (IOException e) {
            target.delete();
            source.setException(e);
            return;
        }
        String contentType = metadata == null ? null : metadata.getContentType();
        source.setResult(new TaskSnapshot(bytes.length, bytes.length,
                new StorageMetadata(contentType, Uri.fromFile(target))));
    }

    private void write(byte[] bytes, File target, StorageMetadata metadata) throws IOException {
        File folder = target.getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            int written = 0;
            do {
                int count = Math.min(CHUNK_SIZE, bytes.length - written);
                out.write(bytes, written, count);
                written += count;
                TaskSnapshot progress = new TaskSnapshot(written, bytes.length, metadata);
                for (OnProgressListener<? super TaskSnapshot> listener : new ArrayList<>(progressListeners)) {
                    listener.onProgress(progress);
                }
            } while (written < bytes.length);
        }
    }

    /**
     * The whole content is held in memory before anything is written, unlike Cloud Storage, which
     * streams the upload.
     */
    private static byte[] read(Uri content) throws IOException {
        try (InputStream in = FirebaseStorage.application().getContentResolver().openInputStream(content)) {
            if (in == null) {
                throw new FileNotFoundException("Cannot read " + content);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        }
    }

    // Task's methods, answered by the task of the TaskCompletionSource.

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return source.getTask().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    /** The state of an upload: bytes written so far, the total, and the metadata. */
    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        /** The upload's metadata; once it has succeeded, with the download URL. */
        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
