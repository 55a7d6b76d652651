/*
 * Handles system callbacks for the Wi-Fi network request and keeps the owner's per-network path
 * map current. On a link-properties change it builds one candidate per route and keeps distinct
 * default-route gateways that PrivateAddressChecker accepts. It records a path only if exactly one
 * gateway remains; otherwise it removes that network's entry. Each change and each lost network is
 * applied under the owner's lock, followed by publishState, so the published state follows the map
 * after every callback.
 */
package wifi;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.sequences.FilteringSequence;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;


import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.RouteInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.pairing.PrivateAddressChecker;


public final class WifiLinkCallback extends ConnectivityManager.NetworkCallback {
    public final PhysicalWifiMonitor owner;

    public WifiLinkCallback(PhysicalWifiMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(linkProperties, "linkProperties");
        Iterable routes = linkProperties.getRoutes();
        Intrinsics.checkNotNullExpressionValue(routes, "getRoutes(...)");
        // collectionSizeOrDefault pre-sizes the list to the route count, or 10 when routes isn't a
        // Collection.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(routes, 10));
        for (Iterator it = routes.iterator(); it.hasNext(); ) {
            RouteInfo routeInfo = (RouteInfo)it.next();
            // A null gateway is kept as null here and removed later by mapNotNull.
            InetAddress gateway = routeInfo.getGateway();
            arrayList.add(new WifiRouteCandidate(gateway != null ? gateway.getHostAddress() : null, routeInfo.isDefaultRoute()));
        }
        // Gateways of default routes that are private IPv4 addresses, without duplicates
        Sequence routeSequence = CollectionsKt.asSequence(arrayList);
        DefaultRouteProperty defaultRouteProperty = DefaultRouteProperty.DEFAULT_ROUTE;
        // The true flag keeps candidates the predicate accepts, so only default routes pass;
        // mapNotNull then drops null gateways.
        Sequence gatewaySequence = SequencesKt.mapNotNull(new FilteringSequence(routeSequence, true, defaultRouteProperty), GatewayProperty.GATEWAY);
        PrivateAddressChecker privateAddressChecker = PrivateAddressChecker.INSTANCE;
        Function1 privateIpv4Filter = gateway -> PrivateAddressChecker.isPrivateAddress((String) gateway);
        FilteringSequence privateGateways = new FilteringSequence(gatewaySequence, true, privateIpv4Filter);
        // Duplicates count once: two default routes via G and one non-default route via H give
        // [G].
        Sequence distinctGateways = SequencesKt.distinct(privateGateways);
        Iterator iterator = distinctGateways.iterator();
        List list;
        // Collects the sequence into a list; the loop runs only for two or more gateways.
        if (!iterator.hasNext()) {
            list = CollectionsKt.emptyList();
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                list = CollectionsKt.listOf(first);
            } else {
                ArrayList all = new ArrayList();
                all.add(first);
                while (iterator.hasNext()) {
                    all.add(iterator.next());
                }
                list = all;
            }
        }
        // Only a single candidate gateway identifies the path
        String string = list.size() == 1 ? (String)list.get(0) : null;
        PhysicalWifiMonitor physicalWifiMonitor = this.owner;
        synchronized (physicalWifiMonitor.lock) {
            // With no gateway or several, for example default gateways G and H, the network's
            // entry is removed, so it cannot supply a path.
            if (string == null) {
                physicalWifiMonitor.pathsByNetwork.remove(network);
            } else {
                Map map = physicalWifiMonitor.pathsByNetwork;
                long networkHandle = network.getNetworkHandle();
                // Replaces any earlier entry for this network, capturing its current handle.
                map.put(network, new PhysicalWifiPath(network, networkHandle, string));
            }
            // Runs while the lock is still held, so the map read and the state update stay ordered
            // against other callbacks.
            PhysicalWifiMonitor.publishState(physicalWifiMonitor);
        }
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        PhysicalWifiMonitor physicalWifiMonitor = this.owner;
        synchronized (physicalWifiMonitor.lock) {
            // Removing a network that isn't in the map changes nothing, and publishState then
            // returns without emitting.
            physicalWifiMonitor.pathsByNetwork.remove(network);
            PhysicalWifiMonitor.publishState(physicalWifiMonitor);
        }
    }
}
