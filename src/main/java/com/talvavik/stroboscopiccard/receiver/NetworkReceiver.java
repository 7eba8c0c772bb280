/*
 * Turns connectivity broadcasts into listener callbacks that fire on change. onReceive reads the
 * active network, compares it with two remembered flags, and notifies listeners only when the
 * connected or usable state flips. The mobile and Wi-Fi callbacks are the exception and fire on
 * every broadcast with a usable network. The private constructor leaves getInstance as the only
 * source, so one object holds the flags and the listener list.
 */
package com.talvavik.stroboscopiccard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.blankj.utilcode.utils.AppUtils;
import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听系统广播（网络连接）
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * 控制行为 连接/断开 是一次性的
     */
    private boolean isConnected;
    /**
     * 控制行为 切换网络 是一次性的
     */
    private boolean isAvailable;

    /**
     * Listeners are notified in the order they were added. A listener added twice is called twice,
     * and each remove drops one occurrence.
     */
    private List<OnNetworkListener> mOnNetworkListeners = new ArrayList<>();

    public static NetworkReceiver getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation guarantees that only one instance is created.
     */
    private static class InstanceHolder {
        private static NetworkReceiver sInstance = new NetworkReceiver();
    }

    private NetworkReceiver() {
    }

    public void addOnNetworkListener(OnNetworkListener onNetworkListener) {
        mOnNetworkListeners.add(onNetworkListener);
    }

    public boolean removeOnNetworkListener(OnNetworkListener onNetworkListener) {
        return mOnNetworkListeners.remove(onNetworkListener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means there is no default network at all, which is treated as a
        // disconnect.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            if (AppUtils.isAppForeground(context)) {
            }
            // The callback fires only on a change from connected to disconnected. A first
            // broadcast with no network while the flag is still false notifies nobody.
            if (isConnected) {
                for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                    onNetworkListener.onDisconnect();
                }
            }
            isConnected = false;
            LoLog.i("TAG", "网络未连接");
        } else {
            if (!isConnected) {
                for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                    onNetworkListener.onConnected();
                }
            }
            isConnected = true;
            //返回是否为可用的网络，isFailover:是否已经是系统接替网络
            if (info.isAvailable() && !info.isFailover()) {
                // Example with usable Wi-Fi: the first broadcast gives onConnected, onAvailable
                // and onWifiConnected, and an identical second broadcast gives only
                // onWifiConnected.
                if (!isAvailable) {
                    for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                        onNetworkListener.onAvailable();
                    }
                }
                isAvailable = true;
                // Every non-mobile network type, not just Wi-Fi, goes to onWifiConnected.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                        onNetworkListener.onMobileConnected();
                    }
                } else {
                    for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                        onNetworkListener.onWifiConnected();
                    }
                }
            } else {
                // isAvailable is not cleared on disconnect. After a drop and a reconnect to a
                // usable network, onConnected fires but onAvailable does not.
                if (isAvailable) {
                    for (OnNetworkListener onNetworkListener : mOnNetworkListeners) {
                        onNetworkListener.onNotAvailable();
                    }
                }
                isAvailable = false;
            }
        }
    }

    /**
     * Only onConnected and onDisconnect have to be implemented. The other hooks default to doing
     * nothing.
     */
    public static abstract class OnNetworkListener {
        /**
         * 连接上网络。WIFI、移动数据都可以
         */
        public abstract void onConnected();

        /**
         * 网络连接断开
         */
        public abstract void onDisconnect();

        /**
         * 网络不可用。切换到其他网络途中
         */
        public void onNotAvailable() {
        }

        /**
         * 网络可用。切换到其他网络状态稳定后
         */
        public void onAvailable() {
        }

        /**
         * 连接上Mobile数据
         */
        public void onMobileConnected() {
        }

        /**
         * 连接上WIFI
         */
        public void onWifiConnected() {
        }
    }
}
