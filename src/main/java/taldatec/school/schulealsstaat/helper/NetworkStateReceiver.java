/*
 * Relays connectivity broadcasts to registered listeners. On each broadcast it checks the network
 * through BaseClass.isNetworkOk and calls networkAvailable or networkUnavailable on every
 * listener.
 */
package taldatec.school.schulealsstaat.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import taldatec.school.schulealsstaat.BaseClass;

import java.util.ArrayList;

/**
 * Receiver for CONNECTIVITY_ACTION that tells its listeners whether the network is there
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private ArrayList<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    /**
     * Every broadcast tells each listener the state found now.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = BaseClass.isNetworkOk(context);
        // Looping over a copy lets a listener add or remove listeners inside its callback without
        // a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            if (connected) listener.networkAvailable();
            else listener.networkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // No duplicate check: a listener added twice is told twice.
        listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }
}
