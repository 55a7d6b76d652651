/*
 * Prepares a socket to the Host. protect keeps it out of the VPN, and when a Wi-Fi path is known
 * the socket is also bound to that network.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import wifi.PhysicalWifiPath;

import java.net.Socket;

public final class PhysicalWifiSocketBinder {
    public final ClientVpnService service;
    public final PhysicalWifiPath path;

    public PhysicalWifiSocketBinder(ClientVpnService service, PhysicalWifiPath path) {
        this.service = service;
        this.path = path;
    }

    public final boolean protectAndBind(Socket hostSocket) {
        if (!this.service.protect(hostSocket)) {
            // A socket that could not be protected is never bound.
            return false;
        }
        PhysicalWifiPath physicalWifiPath = this.path;
        if (physicalWifiPath == null) {
            // Without a path the protected socket counts as ready and stays on whatever network
            // the system picks.
            return true;
        }
        Object runCatching;
        try {
            physicalWifiPath.network.bindSocket(hostSocket);
            runCatching = Boolean.TRUE;
        } catch (Throwable th) {
            runCatching = th;
        }
        if (runCatching instanceof Throwable) {
            this.service.getRuntime().log("Unable to bind a protected Host socket to physical Wi-Fi");
            runCatching = Boolean.FALSE;
        }
        return (Boolean) runCatching;
    }
}
