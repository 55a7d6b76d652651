package wifi;

import H2.k_2;

import V2.C_2;
import V2.M_2;
import V2.y_2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Publishes the single physical Wi-Fi path as a state flow. pathsByNetwork is only touched while
 * holding lock.
 */
public final class PhysicalWifiMonitor {
    public final Object lock;
    public final LinkedHashMap pathsByNetwork;

    public final AtomicLong epochCounter;
    public final M_2 stateFlow;
    public final y_2 stateAsFlow;

    public PhysicalWifiMonitor(Context context) {
        k_2.e(context, "context");
        ConnectivityManager systemService = context.getSystemService(ConnectivityManager.class);
        this.lock = new Object();
        this.pathsByNetwork = new LinkedHashMap();
        // Published states get epochs starting at 1. The initial state has epoch 0 and no path.
        this.epochCounter = new AtomicLong(0L);
        this.stateFlow = C_2.b(new PhysicalWifiState());
        this.stateAsFlow = new y_2(this.stateFlow);
        // Wi-Fi transport, excluding VPNs
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(1).addCapability(15).build();
        WifiLinkCallback wifiLinkCallback = new WifiLinkCallback(this);
        // Registered last, because callbacks may arrive on another thread at once and need the
        // lock, map and flow already set.
        systemService.registerNetworkCallback(networkRequest, wifiLinkCallback);
    }

    /**
     * Callers hold lock, since this reads pathsByNetwork.
     */
    public static final void publishState(PhysicalWifiMonitor physicalWifiMonitor) {
        Object object;
        Collection collection = physicalWifiMonitor.pathsByNetwork.values();
        k_2.d(collection, "<get-values>(...)");
        Iterable iterable = collection;
        // The path is known only when exactly one network has one
        if (iterable instanceof List) {
            if (((List) iterable).size() == 1) {
                object = ((List)iterable).get(0);
            } else {
                object = null;
            }
        } else {
            Iterator iterator = iterable.iterator();
            if (iterator.hasNext()) {
                object = iterator.next();
                if (iterator.hasNext()) {
                    object = null;
                }
            } else {
                object = null;
            }
        }
        PhysicalWifiPath physicalWifiPath = (PhysicalWifiPath) object;
        M_2 stateFlow = physicalWifiMonitor.stateFlow;
        PhysicalWifiPath path = ((PhysicalWifiState)stateFlow.getValue()).path;
        // Compares only the handle and gateway, ignoring epoch. Both-null counts as unchanged, so
        // repeats publish nothing and leave the epoch alone.
        if (k_2.a(path != null ? (Object)(path.networkHandle) : null, physicalWifiPath != null ? (Object)(physicalWifiPath.networkHandle) : null) && k_2.a(path != null ? path.gateway : null, physicalWifiPath != null ? physicalWifiPath.gateway : null)) {
            return;
        }
        // The epoch advances only on a real change.
        stateFlow.k(null, new PhysicalWifiState(physicalWifiMonitor.epochCounter.incrementAndGet(), physicalWifiPath));
    }
}
