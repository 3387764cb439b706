/*
 * Watches connectivity broadcasts and the vpn.connectivity action, and keeps the last connection
 * flag, network type name and filtered route table in instance fields. onReceive marks the first
 * connectivity intent as sticky, and onReceiveInternal passes the active network on.
 * onConnectivityChanged then compares the current state and the dumpRoutes output with the stored
 * values and overwrites them when anything differs.
 */
package com.quabevia.hula.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dynamic receiver to watch connectivity changes.
 * Basically it checks :
 * <ul>
 * <li>Connection state changes</li>
 * <li>Network type change</li>
 * <li>Route changes</li>
 * </ul>
 */
public class DynamicReceiver extends BaseBroadcastReceiver {
	private static final String THIS_FILE = "DynamicReceiver";
	public static final String ACTION_VPN_CONNECTIVITY = "vpn.connectivity";
	public static final String BROADCAST_CONNECTION_STATE = "connection_state";

	/**
	 * mNetworkType starts null, so the first comparison always counts as a change, whether against
	 * "null" or a real type name.
	 */
	private boolean mConnected = false;
	private String mNetworkType;
	/**
	 * Starts empty, so if the route file cannot be read, the empty dump matches and is not seen as
	 * a route change.
	 */
	private String mRoutes = "";

	private boolean hasStartedWifi = false;

	/**
	 * Tells if the intent is the first connectivity broadcast received, which
	 * is considered as the initial sticky one.
	 * 
	 * @param it the intent to test
	 * @return true if intent must be considered as sticky broadcast
	 */
	public boolean compatIsInitialStickyBroadcast(Intent it) {
		// Only the first CONNECTIVITY_ACTION this instance sees returns true. The flag is never
		// reset, so later ones, and every vpn.connectivity intent, return false.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(it.getAction()) && !hasStartedWifi) {
			hasStartedWifi = true;
			return true;
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveInternal(context, intent, compatIsInitialStickyBroadcast(intent));
	}

	private void onReceiveInternal(Context context, Intent intent, boolean isSticky) {
		String action = intent.getAction();
		Log.d(THIS_FILE, "Internal receive " + action);
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			onConnectivityChanged(context, activeNetwork, isSticky);
		} else if (action.equals(ACTION_VPN_CONNECTIVITY)) {
			// The VPN action passes null, which makes onConnectivityChanged query the active
			// network itself.
			onConnectivityChanged(context, null, isSticky);
		}
	}

	private final static String PROC_NET_ROUTE = "/proc/net/route";

	private String dumpRoutes() {

		String routes = "";

		FileReader reader = null;
		try {
			reader = new FileReader(PROC_NET_ROUTE);
			if (reader != null) {
				StringBuffer contentBuf = new StringBuffer();
				BufferedReader buf = new BufferedReader(reader);
				String line = null;
				while ((line = buf.readLine()) != null) {
					contentBuf.append(line + "\n");
				}
				routes = contentBuf.toString();
				buf.close();
			}
		} catch (FileNotFoundException e1) {
			Log.e(THIS_FILE, "No route file found routes", e1);
		} catch (IOException e2) {
			Log.e(THIS_FILE, "Unable to read route file", e2);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					Log.e(THIS_FILE, "Unable to close route file", ex);
				}
			}

		}

		if (!TextUtils.isEmpty(routes)) {
			// Drop routes whose mask starts above 192, keep the header line
			String[] items = routes.split("\n");
			int line = 0;
			List<String> finalItems = new ArrayList<String>();
			for (String item : items) {
				boolean addItem = true;
				// The route is tab delimited
				if (line > 0) {
					String[] ent = item.split("\t");
					// Only lines with more than 8 tab fields are tested; shorter lines are kept as
					// they are.
					if (ent.length > 8) {
						String maskStr = ent[7];
						boolean isMask = maskStr.matches("^[0-9A-F]{8}$");
						if (isMask) {
							// The first two hex digits are parsed. For example, FFFFFF00 gives
							// 255, which is above 192, so the line is dropped; C0000000 gives
							// exactly 192 and is kept.
							int lastMaskPart = Integer.parseInt(maskStr.substring(0, 2), 16);
							if (lastMaskPart > 0xC0) { // 192
								addItem = false;
							}

						} else {
							// A mask that fails the pattern is logged, but its line is still kept.
							Log.w(THIS_FILE, "The route mask does not looks like a mask" + maskStr);
						}
					}

				}
				if (addItem) {
					finalItems.add(item);
				}

				line++;
			}
			// Rejoining without a trailing newline gives a consistent string for the equals check
			// against mRoutes.
			routes = TextUtils.join("\n", finalItems);
		}

		return routes;
	}

	@SuppressWarnings("deprecation")
	private void onConnectivityChanged(final Context context, final NetworkInfo info, final boolean isSticky) {
		// Fall back to the currently active network when needed

		boolean doBroadcast = false;
		boolean connected = false;
		String networkType = "null";
		final NetworkInfo activeInfo;

		// The passed info is used only when it is present, disconnected and of the same type as
		// mNetworkType; otherwise the active network is read again.
		if (info == null || info.isConnected() || !info.getTypeName().equals(mNetworkType)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			activeInfo = cm.getActiveNetworkInfo();
		} else {
			activeInfo = info;
		}
		// With no active, connected network, connected stays false and networkType stays the
		// string "null".
		if (activeInfo != null && activeInfo.isConnected()) {
			connected = true;
			networkType = activeInfo.getTypeName();
		}

		String currentRoutes = dumpRoutes();
		String oldRoutes;
		synchronized (mRoutes) {
			oldRoutes = mRoutes;
		}

		// A difference in any of connection flag, type name or routes replaces all three stored
		// values.
		if (connected != mConnected || !networkType.equals(mNetworkType) || !currentRoutes.equals(oldRoutes)) {
			doBroadcast = false;
			if (!networkType.equals(mNetworkType)) {
				Log.d(THIS_FILE, "onConnectivityChanged(): " + mNetworkType + " -> " + networkType);
				// Network changed
				doBroadcast = true;
			} else {
				Log.d(THIS_FILE, "Route changed : " + mRoutes + " -> " + currentRoutes);
			}

			// Store values
			synchronized (mRoutes) {
				mRoutes = currentRoutes;
			}
			mConnected = connected;
			mNetworkType = networkType;

			if (!isSticky && !connected) {
				Log.d(THIS_FILE, "We are not connected, stop");
			}

		}
	}
}
