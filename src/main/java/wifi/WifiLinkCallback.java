package wifi;

import H2.k_2;

import O2.b_2;
import O2.d_2;
import O2.i_2;
import O2.l_2;
import O2.m_2;

import S2.b0_2;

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

import u2.n_2;
import u2.t_2;

/**
 * For each Wi-Fi network, records the gateway of its private IPv4 default route in owner's map,
 * always under owner.lock.
 */
public final class WifiLinkCallback extends ConnectivityManager.NetworkCallback {
    public final PhysicalWifiMonitor owner;

    public WifiLinkCallback(PhysicalWifiMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        k_2.e(network, "network");
        k_2.e(linkProperties, "linkProperties");
        Iterable routes = linkProperties.getRoutes();
        k_2.d(routes, "getRoutes(...)");
        ArrayList arrayList = new ArrayList(n_2.L0(routes, 10));
        for (Iterator it = routes.iterator(); it.hasNext(); ) {
            RouteInfo routeInfo = (RouteInfo)it.next();
            InetAddress gateway = routeInfo.getGateway();
            // A route without a gateway keeps a null gateway here.
            arrayList.add(new WifiRouteCandidate(gateway != null ? gateway.getHostAddress() : null, routeInfo.isDefaultRoute()));
        }
        // Gateways of default routes that are private IPv4 addresses, without duplicates
        m_2 routeSequence = new m_2(2, arrayList);
        DefaultRouteProperty defaultRouteProperty = DefaultRouteProperty.DEFAULT_ROUTE;
        d_2 gatewaySequence = i_2.h0(new d_2(routeSequence, true, defaultRouteProperty), GatewayProperty.GATEWAY);
        PrivateAddressChecker privateAddressChecker = PrivateAddressChecker.INSTANCE;
        b0_2 privateIpv4Filter = new b0_2(1, privateAddressChecker, PrivateAddressChecker.class, "isPrivateIpv4", "isPrivateIpv4(Ljava/lang/String;)Z", 0, 3);
        d_2 privateGateways = new d_2(gatewaySequence, true, privateIpv4Filter);
        l_2 selector = new l_2(2);
        b_2 distinctGateways = new b_2(privateGateways);
        Iterator iterator = new b_2(distinctGateways, selector);
        List list;
        // Collects the distinct gateways. Only the count and the first element are used below.
        if (!iterator.hasNext()) {
            list = t_2.d;
        } else {
            Object first = iterator.next();
            if (!iterator.hasNext()) {
                list = Z.d_2.y0(first);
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
        // The map update and the publish share one lock, so publishState always sees the map it
        // was called for.
        synchronized (physicalWifiMonitor.lock) {
            // Zero or several candidates drop the network rather than keeping a stale path.
            if (string == null) {
                physicalWifiMonitor.pathsByNetwork.remove(network);
            } else {
                Map map = physicalWifiMonitor.pathsByNetwork;
                long networkHandle = network.getNetworkHandle();
                // Each change stores a fresh path carrying the current network handle.
                map.put(network, new PhysicalWifiPath(network, networkHandle, string));
            }
            PhysicalWifiMonitor.publishState(physicalWifiMonitor);
        }
    }

    @Override
    public final void onLost(Network network) {
        k_2.e(network, "network");
        PhysicalWifiMonitor physicalWifiMonitor = this.owner;
        synchronized (physicalWifiMonitor.lock) {
            // Removing an absent network still republishes. Nothing is emitted if the chosen path
            // is unchanged.
            physicalWifiMonitor.pathsByNetwork.remove(network);
            PhysicalWifiMonitor.publishState(physicalWifiMonitor);
        }
    }
}
