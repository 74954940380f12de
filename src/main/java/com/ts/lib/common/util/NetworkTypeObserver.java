/*
 * Keeps the device's current network category and tells registered listeners when it changes. A
 * broadcast receiver registered in the constructor classifies each connectivity change into a
 * Network code; on API 29+ a 4G result is handed to a short-lived telephony listener that reports
 * 4G or 5G NSA instead. Every path ends in updateNetworkType, which compare-and-sets the shared
 * networkType under lock and, only on a change, marks networkUpdated and calls each live listener.
 * Listeners are held weakly, and the query methods all read networkType under the same lock.
 */
package com.ts.lib.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.ts.lib.common.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkTypeObserver implements Network {

    public static NetworkTypeObserver instance;

    /**
     * Only the first call's context is used to build the shared instance; contexts passed later
     * are ignored.
     */
    public static NetworkTypeObserver getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkTypeObserver.class) {
                if (instance == null) {
                    instance = new NetworkTypeObserver(context);
                }
            }
        }
        return instance;
    }

    public interface Listener {

        void onNetworkTypeChanged(@NetworkType int networkType, String typeDesc);
    }

    /**
     * Each instance registers its own receiver, so onReceive runs for every connectivity change
     * broadcast to this context.
     */
    public NetworkTypeObserver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new Receiver(), filter);
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<WeakReference<Listener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Zero-length array used only as a monitor guarding networkType.
     */
    public final byte[] lock = new byte[0];
    @NetworkType
    public int networkType = NETWORK_TYPE_UNKNOWN;
    /**
     * Becomes true after the first real change; register uses it to decide whether a new listener
     * gets the current value replayed.
     */
    public boolean networkUpdated;

    public final class Receiver extends BroadcastReceiver {

        private Receiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            @NetworkType
            int networkType;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            // Separates a failed or impossible query (no manager or SecurityException, reported as
            // unknown) from a query that found no connected network (reported as offline).
            boolean networkInfoQueried = false;
            if (connectivityManager != null) {
                try {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                    networkInfoQueried = true;
                } catch (SecurityException ignored) {
                    // the network type stays unknown
                }
            }
            if (!networkInfoQueried) {
                networkType = NETWORK_TYPE_UNKNOWN;
            } else if (networkInfo == null || !networkInfo.isConnected()) {
                networkType = NETWORK_TYPE_OFFLINE;//已断开网络
            } else {
                // The platform type is stored only briefly; the switch below always overwrites it
                // with a Network code.
                networkType = networkInfo.getType();
                switch (networkType) {
                    case ConnectivityManager.TYPE_WIFI:
                        networkType = NETWORK_TYPE_WIFI;
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        networkType = NETWORK_TYPE_ETHERNET;
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        networkType = NETWORK_TYPE_4G;//4G
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        switch (networkInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                                networkType = NETWORK_TYPE_2G;//2G
                                break;
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                networkType = NETWORK_TYPE_3G;//3G
                                break;
                            // IWLAN is counted as Wi-Fi.
                            case TelephonyManager.NETWORK_TYPE_IWLAN:
                                networkType = NETWORK_TYPE_WIFI;
                                break;
                            // The default case sits among other labels, but Java still tries every
                            // label first, so LTE and NR are matched before the fallback.
                            default:
                                networkType = NETWORK_TYPE_CELLULAR_UNKNOWN;//CELLULAR_UNKNOWN
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                networkType = NETWORK_TYPE_4G;//4G
                                break;
                            // NR maps to 5G SA only from API 29; below that it is reported as
                            // unknown.
                            case TelephonyManager.NETWORK_TYPE_NR:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    networkType = NETWORK_TYPE_5G_SA;
                                } else {
                                    networkType = NETWORK_TYPE_UNKNOWN;
                                }
                                break;
                        }
                        break;
                    default:
                        networkType = NETWORK_TYPE_OTHER;//other
                        break;
                }
            }
            // Disambiguate 4G and 5G.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Config.nsaDisambiguationDisabled && networkType == NETWORK_TYPE_4G) {
                try {
                    TelephonyManager telephonyManager = Assertions.checkNotNull((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
                    TelephonyManagerListener listener = new TelephonyManagerListener();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
                    } else {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                    }
                    telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                    return;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            updateNetworkType(NetworkTypeObserver.this, networkType);
        }
    }

    /**
     * Inner listener bound to the enclosing observer; each of its callbacks reports either 4G or
     * 5G NSA.
     */
    public class TelephonyManagerListener extends PhoneStateListener {
        public final NetworkTypeObserver observer = NetworkTypeObserver.this;

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // A null state becomes an empty string and so counts as 4G; 5G NSA is chosen only when
            // the state's text contains one of the two nrState markers.
            String serviceStateString = serviceState == null ? "" : serviceState.toString();
            boolean nrConnected = serviceStateString.contains("nrState=CONNECTED") || serviceStateString.contains("nrState=NOT_RESTRICTED");
            updateNetworkType(observer, nrConnected ? NETWORK_TYPE_5G_NSA : NETWORK_TYPE_4G);
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            int overrideNetworkType = telephonyDisplayInfo.getOverrideNetworkType();
            // Only the two NR NSA override types count as 5G; any other override is reported as
            // 4G.
            boolean is5g = overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                    || overrideNetworkType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE;
            updateNetworkType(observer, is5g ? NETWORK_TYPE_5G_NSA : NETWORK_TYPE_4G);
        }
    }

    public static final class Config {

        /**
         * Volatile so a call from any thread is seen by the receiver; nothing shown sets it back
         * to false.
         */
        public static volatile boolean nsaDisambiguationDisabled;

        public static void disable5GNsaDisambiguation() {
            nsaDisambiguationDisabled = true;
        }
    }


    /**
     * Cleared references are pruned first; removing inside the loop works because the
     * copy-on-write list iterates over a snapshot. The same listener added twice is held twice and
     * notified twice.
     */
    public void register(Listener listener) {
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() == null) {
                listeners.remove(ref);
            }
        }

        listeners.add(new WeakReference<>(listener));

        // The current type is read now, and the replay is posted to the main thread rather than
        // run inline.
        if (networkUpdated) {
            int currentNetworkType = getNetworkType();
            mainHandler.post(() -> {
                listener.onNetworkTypeChanged(currentNetworkType, getNetworkName(currentNetworkType));
            });
        }
    }


    /**
     * Removes every reference to the listener by identity; a null listener is ignored.
     */
    public void unRegister(Listener listener) {
        if (listener == null) return;
        for (WeakReference<Listener> ref : listeners) {
            if (ref.get() == listener) {
                Logger.i("NetworkTypeObserver--->unRegister.listener");
                listeners.remove(ref);//remove itself
            }
        }
    }

    @NetworkType
    public int getNetworkType() {
        synchronized (lock) {
            return networkType;
        }
    }

    /**
     * 网络连接情况
     */
    public boolean isConnected() {
        synchronized (lock) {
            if (networkType != NETWORK_TYPE_UNKNOWN && networkType != NETWORK_TYPE_OFFLINE) {
                return true;
            }
            return false;
        }
    }

    /* 判断wifi是否开启 */
    public boolean isWifiConnected() {
        synchronized (lock) {
            if (networkType == NETWORK_TYPE_WIFI) {
                return true;
            }
            return false;
        }
    }

    /* 判断 数据 或 其它网络 开启 */
    @Deprecated
    public boolean isMobileConnected() {
        // IWLAN was already mapped to Wi-Fi, so it returns false here.
        synchronized (lock) {
            return networkType == NETWORK_TYPE_2G || networkType == NETWORK_TYPE_3G
                    || networkType == NETWORK_TYPE_4G || networkType == NETWORK_TYPE_5G_SA
                    || networkType == NETWORK_TYPE_5G_NSA || networkType == NETWORK_TYPE_CELLULAR_UNKNOWN;
        }
    }

    /* 判断 Ethernet 网络开启 */
    public boolean isEthernetConnected() {
        synchronized (lock) {
            if (networkType == NETWORK_TYPE_ETHERNET) {
                return true;
            }
            return false;
        }
    }


    /**
     * The compare-and-set happens under the lock and an unchanged value returns at once without
     * notifying; listeners are then called outside the lock on the caller's thread, which can be
     * the receiver or a telephony callback, unlike register's replay on the main thread.
     */
    public static void updateNetworkType(NetworkTypeObserver observer, int networkType) {
        boolean notifyListeners;
        synchronized (observer.lock) {
            notifyListeners = observer.networkType != networkType;
            if (!notifyListeners) return;//没变化, 不通知尝听者
            observer.networkType = networkType;
        }

        //有变化
        observer.networkUpdated = true;
        String networkTypeDesc = observer.getNetworkName(networkType);
        Logger.d("网络有更新-->" + networkTypeDesc);
        for (WeakReference<Listener> listenerRef : observer.listeners) {
            Listener listener = listenerRef.get();
            if (listener != null) {
                listener.onNetworkTypeChanged(networkType, networkTypeDesc);
            } else {
                Logger.w("网络变化 listener refer 已回收");
                // A listener that has been garbage-collected is dropped from the list while the
                // loop continues over its snapshot.
                observer.listeners.remove(listenerRef);
            }
        }
    }


}
