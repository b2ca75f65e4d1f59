/*
 * Keeps one process-wide monitor that listens for connectivity broadcasts and reports each change
 * to registered listeners as available or unavailable. The first getInstance call builds it, and
 * the constructor registers the receiver at once, so cm is set before isConnected can run.
 * stopMonitor unregisters the receiver and clears its field, and startMonitor registers again only
 * while that field is null, so the two can be called in any order without registering twice.
 */
package com.lorriza.apph.tips.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;

public class ConnectionMonitor {

	public interface ConnectionListener {
		void connectionAvailable(Context context);
		void connectionUnavailable(Context context);
	}
	
	/**
	 * addConnectionListener refuses duplicates. The receiver iterates this list directly, so a
	 * listener must not add or remove listeners from inside its callback.
	 */
	private ArrayList<ConnectionListener> listeners;
	private static ConnectionMonitor instance;
	/**
	 * The context is used only on the first call, when it becomes the context the receiver is
	 * registered on; later calls ignore it.
	 */
	public static ConnectionMonitor getInstance(Context context) {
		
		if (instance == null) {
			instance = new ConnectionMonitor(context);
		}
		return instance;
	}
	public static void startMonitor(Context context) {
		ConnectionMonitor monitor = getInstance(context);
		// after a stop, the receiver is registered again
		if (null == monitor.networkStateReceiver)
			monitor._startMonitor(context);
	}
	public static void stopMonitor(Context context) {
		ConnectionMonitor instance = getInstance(context);
		instance._stopMonitor(context);
	}

	private ConnectionMonitor(Context context) {
		listeners = new ArrayList<ConnectionListener>();
		_startMonitor(context);
	}

	/**
	 * True for a network that is still connecting as well as a connected one; false when there is
	 * no active network.
	 */
	public boolean isConnected() {
		
		boolean connected = false;
		
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (null != ni) {
			connected = ni.isConnectedOrConnecting();
		}
		
		return connected;
	}

	public void addConnectionListener(ConnectionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	public void removeConnectionListener(ConnectionListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	private ConnectivityManager cm;
	private BroadcastReceiver networkStateReceiver;
	
	private void _startMonitor(Context context) {
		
		cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final ConnectionMonitor monitor = this;
		
		networkStateReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				// Stays false when the extra is absent, so such broadcasts are reported as
				// available; a broadcast with no extras reaches no listener.
				boolean windy = false;

				if (null != intent && intent.getExtras() != null) {

					Bundle b = intent.getExtras();

					if (b.containsKey(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
						windy = b.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
					}

					for (ConnectionListener listener : monitor.listeners) {

						if (windy) {
							listener.connectionUnavailable(context);
						} else {
							listener.connectionAvailable(context);
						}
					}
				}
			}
		};

		IntentFilter iFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkStateReceiver, iFilter);
	}
	
	private void _stopMonitor(Context context) {
		
		// Clearing the field makes repeated stops no-ops, and lets startMonitor register the
		// receiver again.
		if (null != networkStateReceiver) {
			// Unregisters on the passed context, which has to be the one the receiver was
			// registered on.
			context.unregisterReceiver(networkStateReceiver);
			networkStateReceiver = null;
		}
	}

	
	
	
}
