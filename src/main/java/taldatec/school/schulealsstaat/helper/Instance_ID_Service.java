package taldatec.school.schulealsstaat.helper;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service for managing firebase-instanceId-service and save token to sharedPreferences
 */
public class Instance_ID_Service extends FirebaseInstanceIdService {

    /**
     * The key for the token in sharedPreferences
     */
    final String tokenPreferenceKey = "fcm_token";

    /**
     * Overriding onTokenRefresh-method for getting the token and saving it to sharedPreferences
     */
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The token may be null if none has been generated yet.
        String refreshToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Firedfd", "Refreshed token");

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Readers must use the same "fcm_token" key; putString with null removes the entry, and
        // apply() writes in the background.
        preferences.edit().putString(tokenPreferenceKey, refreshToken).apply();
    }
}
