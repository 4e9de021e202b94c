// Stand-in for Cloud Storage's StorageMetadata: the content type of an upload and, once stored, its
// download URL.
package com.google.firebase.storage;

import android.net.Uri;

public class StorageMetadata {
    private final String contentType;
    private final Uri downloadUrl;

    StorageMetadata(String contentType, Uri downloadUrl) {
        this.contentType = contentType;
        this.downloadUrl = downloadUrl;
    }

    String getContentType() {
        return contentType;
    }

    /** The URL the stored file can be loaded from; null before it is stored. */
    public Uri getDownloadUrl() {
        return downloadUrl;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(contentType, null);
        }
    }
}
