// Stand-in for Cloud Storage's OnPausedListener: told when an upload is paused.
package com.google.firebase.storage;

public interface OnPausedListener<T> {
    void onPaused(T snapshot);
}
