/*
 * Lets a Robolectric test make Firestore reads and adds fail for chosen collections, as if the
 * school's server could not be reached. The shadow of Query intercepts get(), and the shadow of
 * CollectionReference inherits it and also intercepts add(). Each intercepted call looks up the
 * query's collection name in the static set refused. If the name is there, the call returns an
 * already failed task; if not, the call runs the real method through a reflector.
 */
package taldatec.school.schulealsstaat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The school's server refusing the requests on some collections, as when it can't be reached: their
 * queries and new documents fail as Firestore's tasks do. Tests name the collections in
 * {@link #refused} and take these shadows with @Config(shadows = ...).
 */
public class RefusingServer {
    /**
     * Static, so every shadow instance and every test in the same class loader sees the same
     * names.
     */
    static final Set<String> refused = new HashSet<>();

    /**
     * Built anew on each call, so each refused request gets its own failed task.
     */
    private static <T> Task<T> refusal() {
        return Tasks.forException(new FirebaseFirestoreException("Der Server ist nicht erreichbar"));
    }

    @Implements(value = Query.class, isInAndroidSdk = false)
    public static class ShadowQuery {
        @RealObject
        Query query;

        String collection() {
            return reflector(QueryReflector.class, query).getCollection();
        }

        @Implementation
        protected Task<QuerySnapshot> get() {
            // The @Direct reflector call runs Query's own get(); calling query.get() here would
            // enter this shadow again and recurse.
            return refused.contains(collection()) ? RefusingServer.<QuerySnapshot>refusal() : reflector(QueryReflector.class, query).get();
        }
    }

    @Implements(value = CollectionReference.class, isInAndroidSdk = false)
    public static class ShadowCollectionReference extends ShadowQuery {
        @Implementation
        protected Task<DocumentReference> add(Object data) {
            return refused.contains(collection()) ? RefusingServer.<DocumentReference>refusal()
                    : reflector(CollectionReflector.class, query).add(data);
        }
    }

    @ForType(Query.class)
    interface QueryReflector {
        /**
         * Reads the private field named collection directly, since Query offers no getter for it.
         */
        @Accessor("collection")
        String getCollection();

        @Direct
        Task<QuerySnapshot> get();
    }

    @ForType(CollectionReference.class)
    interface CollectionReflector {
        @Direct
        Task<DocumentReference> add(Object data);
    }
}
