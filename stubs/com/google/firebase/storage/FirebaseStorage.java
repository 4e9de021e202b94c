// Stand-in for Cloud Storage's FirebaseStorage: the bucket is a folder in the app's files dir, and a
// stored file's download URL is its file: URI.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The reference of a download URL this storage gave out. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String root = bucket().getAbsolutePath() + "/";
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith(root)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + fullUrl);
        }
        return new StorageReference(this, path.substring(root.length()));
    }

    File bucket() {
        return new File(application().getFilesDir(), "storage");
    }

    /** The running application; no caller hands the storage a context. */
    static Context application() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application == null) {
                throw new IllegalStateException("No application is running");
            }
            return (Context) application;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            throw new IllegalStateException("Cannot reach the application", e);
        }
    }
}
