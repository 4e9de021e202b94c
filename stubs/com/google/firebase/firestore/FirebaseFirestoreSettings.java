// Stand-in for Cloud Firestore's FirebaseFirestoreSettings: the options the app sets on the database
// (the stand-in keeps its documents in memory whatever they say).
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
