/*
 * Tracks Wi-Fi networks reported through a system callback and publishes, as a StateFlow, the
 * single gateway path in use. WifiLinkCallback changes pathsByNetwork while holding lock, then
 * calls publishState. publishState picks a path only when the map holds exactly one entry. It
 * emits a state with the next epoch only when the network handle or gateway differs from the
 * current one.
 */
package wifi;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class PhysicalWifiMonitor {
    /**
     * Guards pathsByNetwork; both callback methods hold it across the map change and the following
     * publishState call.
     */
    public final Object lock;
    public final LinkedHashMap pathsByNetwork;

    /**
     * The initial state uses epoch 0, and incrementAndGet makes the first published change epoch
     * 1.
     */
    public final AtomicLong epochCounter;
    public final MutableStateFlow stateFlow;
    /**
     * Read-only view of stateFlow for collectors.
     */
    public final StateFlow stateAsFlow;

    public PhysicalWifiMonitor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ConnectivityManager systemService = context.getSystemService(ConnectivityManager.class);
        this.lock = new Object();
        this.pathsByNetwork = new LinkedHashMap();
        this.epochCounter = new AtomicLong(0L);
        this.stateFlow = StateFlowKt.MutableStateFlow(new PhysicalWifiState());
        this.stateAsFlow = FlowKt.asStateFlow(this.stateFlow);
        // Wi-Fi transport, excluding VPNs
        NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(1).addCapability(15).build();
        WifiLinkCallback wifiLinkCallback = new WifiLinkCallback(this);
        // Registered last, after every field the callback touches has been assigned.
        systemService.registerNetworkCallback(networkRequest, wifiLinkCallback);
    }

    public static final void publishState(PhysicalWifiMonitor physicalWifiMonitor) {
        Object object;
        Collection collection = physicalWifiMonitor.pathsByNetwork.values();
        Intrinsics.checkNotNullExpressionValue(collection, "<get-values>(...)");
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
                // A second element resets the choice to null, matching the list branch.
                if (iterator.hasNext()) {
                    object = null;
                }
            } else {
                object = null;
            }
        }
        PhysicalWifiPath physicalWifiPath = (PhysicalWifiPath) object;
        MutableStateFlow stateFlow = physicalWifiMonitor.stateFlow;
        PhysicalWifiPath path = ((PhysicalWifiState)stateFlow.getValue()).path;
        // Compares only handle and gateway, not the Network object: if the current state has
        // handle 7 and gateway G and the new path is also 7 and G, nothing is emitted and the
        // epoch stays.
        if (Intrinsics.areEqual(path != null ? (Object)(path.networkHandle) : null, physicalWifiPath != null ? (Object)(physicalWifiPath.networkHandle) : null) && Intrinsics.areEqual(path != null ? path.gateway : null, physicalWifiPath != null ? physicalWifiPath.gateway : null)) {
            return;
        }
        // Any change, including a drop to null when the map empties or gains a second network,
        // gets a new epoch.
        stateFlow.setValue(new PhysicalWifiState(physicalWifiMonitor.epochCounter.incrementAndGet(), physicalWifiPath));
    }
}
