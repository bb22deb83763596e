package com.solbebex.today2l;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

class AppNet {
	/**
	 * Check for network connectivity
	 *
	 * @return true if internet is available
	 */
	public static boolean internetAvail() {
	    ConnectivityManager ConnectionManager = (ConnectivityManager)AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    // The check looks only for a network in the CONNECTED state. It does not test whether any
	    // host is actually reachable.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		    if (ConnectionManager != null) {
		        NetworkInfo[] netInfo = ConnectionManager.getAllNetworkInfo(); // Get all networks
		        if (netInfo != null)  {
		            for (NetworkInfo ni : netInfo)  {
		                if (ni.getState() == NetworkInfo.State.CONNECTED) return true;
		            }
		        }
		    }
		    return false;
	    } else {
	    	// From API 21 the per-network API is used, since getAllNetworkInfo is deprecated
	    	// there.
	    	Network[] networks = ConnectionManager.getAllNetworks(); // Get all networks
	    	for (Network nwrk : networks) {
	    		// A network that went away after the listing has no info any more.
	    		NetworkInfo ni = ConnectionManager.getNetworkInfo(nwrk);
	    		if (ni != null && ni.getState().equals(NetworkInfo.State.CONNECTED)) return true;
	    	}
	    	return false;
	    }
	}
}
