package vn.norvavan.sdk.adx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Singleton manager for accessing shared network state.
 */
class SharedNetworkManager  {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SharedNetworkManager manager;
    private boolean permitted;
    private static final String permission = "android.permission.ACCESS_NETWORK_STATE";

    /**
     * Private constructor.
     */
    private SharedNetworkManager(Context context) {
        // Checked only once, when the instance is created. A permission change later is not seen.
        permitted =
                (context.getPackageManager().checkPermission(permission,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns a SharedNetworkManager singleton instance.
     */
    static SharedNetworkManager getInstance(Context context) {
        // Only the first caller's context decides the permission. Contexts passed later are
        // ignored here.
        if (manager == null) manager = new SharedNetworkManager(context);
        return manager;
    }

    /**
     * Returns a current network connection status.
     *
     * @param context  apps context.
     * @return whether a network connection is present.
     */
    boolean isConnected(Context context) {
        // Without the permission, the network state can't be read. Assuming a connection lets
        // requests go ahead.
        if (!permitted) return true;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as offline.
        return (activeNetwork != null) && activeNetwork.isConnected();
    }
}
