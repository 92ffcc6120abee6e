/*
 * A process-wide singleton, built by init from the application context, registers a receiver for
 * connectivity broadcasts. Each broadcast reads the active network again and passes it, or null
 * when nothing is connected, to every listener in the public list. accessNetwork is the gate
 * before network use: it picks denied, granted or a confirm dialog from the same active network,
 * the session flag mobileAllowed and the mobile setting in SettingsPrefs.current. getInstance is
 * null before init and after release.
 */
package com.jalvelia.excalibur.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalvelia.excalibur.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the connectivity changes from {@link #init} to {@link #release} and hands
 * them to its listeners; asks before the app uses a mobile network.
 */
public class NetworkMonitor {

    private static final Logger logger = LoggerFactory.getLogger(NetworkMonitor.class);

    private static NetworkMonitor instance;

    public interface NetworkListener {
        /**
         * info is the active network, null when there is none.
         */
        void onNetworkChanged(NetworkInfo info);
    }

    /**
     * The receiver walks this list with a for-each loop on the main thread, so a listener must not
     * add or remove listeners from inside onNetworkChanged.
     */
    public final List<NetworkListener> listeners = new ArrayList<NetworkListener>();

    /**
     * Set once the user has said yes to a mobile network; it holds until the process ends.
     */
    public boolean mobileAllowed = false;

    private final Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are not read; the manager is asked afresh, so every listener
            // sees the same connected-or-null result that accessNetwork would see.
            NetworkInfo info = getActiveNetwork();
            logger.debug("network changed. info = {}", info);
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(info);
            }
        }
    };

    private NetworkMonitor(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        // The application context keeps the singleton from holding on to an activity that has
        // ended.
        instance = new NetworkMonitor(context.getApplicationContext());
        instance.context.registerReceiver(instance.receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void release() {
        if (instance != null) {
            instance.context.unregisterReceiver(instance.receiver);
            instance = null;
        }
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, is treated as
        // none.
        return info != null && info.isConnected() ? info : null;
    }

    /**
     * With no network it says so and runs denied; on Wi-Fi, or on a mobile network that the
     * setting or an earlier yes allows, it runs granted; on any other mobile network it asks
     * first. Null runnables are skipped.
     */
    public void accessNetwork(Activity activity, final Runnable granted, final Runnable denied) {
        NetworkInfo info = getActiveNetwork();
        if (info == null) {
            ToastUtil.show(activity, activity.getString(R.string.network_unavailable), Toast.LENGTH_SHORT);
            run(denied);
        } else if (info.getType() != ConnectivityManager.TYPE_MOBILE || mobileAllowed
                || SettingsPrefs.current.isMobileUseable()) {
            // Any non-mobile type, Wi-Fi for example, passes without asking.
            run(granted);
        } else {
            // The dialog can't be dismissed by back or an outside touch, so one of granted or
            // denied runs once a button is pressed.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.tips)
                    .setMessage(R.string.mobile_network_tips)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before granted runs, so later calls in this process skip the
                            // dialog, even one made from inside granted.
                            mobileAllowed = true;
                            run(granted);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            run(denied);
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    private static void run(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
