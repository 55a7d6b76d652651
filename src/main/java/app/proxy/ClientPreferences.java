/*
 * Immutable value object carrying one snapshot of the client settings, with value-based equals,
 * hashCode and toString over all nine fields. The constructor rejects null for every reference
 * field. copy builds a new instance that takes routing, packages, disconnect behaviour, MTU and
 * performance values from its arguments and keeps the original's reconnect flag, DNS mode and
 * resolver list. The MTU range and resolver rules are not enforced here; the repository enforces
 * them when it saves an instance.
 */
package app.proxy;

import app.pairing.DnsMode;
import app.pairing.NetworkPolicyAction;
import app.pairing.PowerMode;
import app.pairing.ProxyScope;

import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class ClientPreferences {
    public final ProxyScope routingMode;
    /**
     * Saved as the sorted package names joined by newlines, so the order within the set does not
     * change what is stored.
     */
    public final Set selectedPackages;
    public final NetworkPolicyAction disconnectBehavior;
    public final boolean automaticMtu;
    /**
     * Saving rejects values outside 1280..1500 inclusive, even when automaticMtu is true.
     */
    public final int manualMtu;
    public final PowerMode performanceProfile;
    public final boolean reconnectEnabled;
    public final DnsMode dnsMode;
    /**
     * Must pass ClientPreferenceKeys.isValidDnsResolverList before it can be saved, and is
     * persisted as one newline-joined string.
     */
    public final List dnsResolvers;

    public ClientPreferences(ProxyScope routingMode, Set selectedPackages, NetworkPolicyAction disconnectBehavior,
            boolean automaticMtu, int manualMtu, PowerMode performanceProfile, boolean reconnectEnabled, DnsMode dnsMode,
            List dnsResolvers) {
        Intrinsics.checkNotNullParameter(routingMode, "routingMode");
        Intrinsics.checkNotNullParameter(selectedPackages, "selectedPackages");
        Intrinsics.checkNotNullParameter(disconnectBehavior, "disconnectBehavior");
        Intrinsics.checkNotNullParameter(performanceProfile, "performanceProfile");
        Intrinsics.checkNotNullParameter(dnsMode, "dnsMode");
        Intrinsics.checkNotNullParameter(dnsResolvers, "dnsResolvers");
        this.routingMode = routingMode;
        this.selectedPackages = selectedPackages;
        this.disconnectBehavior = disconnectBehavior;
        this.automaticMtu = automaticMtu;
        this.manualMtu = manualMtu;
        this.performanceProfile = performanceProfile;
        this.reconnectEnabled = reconnectEnabled;
        this.dnsMode = dnsMode;
        this.dnsResolvers = dnsResolvers;
    }

    /** The recovery's name for {@link #disconnectBehavior}. */
    public final NetworkPolicyAction getNetworkPolicy() {
        return this.disconnectBehavior;
    }

    public static ClientPreferences copy(ClientPreferences original, ProxyScope routingMode, Set selectedPackages,
            NetworkPolicyAction disconnectBehavior, boolean automaticMtu, int manualMtu, PowerMode performanceProfile) {
        // Reading original here throws NullPointerException for a null original before any
        // argument check runs. A null selectedPackages is caught by the constructor instead.
        boolean reconnectEnabled = original.reconnectEnabled;
        DnsMode dnsMode = original.dnsMode;
        List dnsResolvers = original.dnsResolvers;
        original.getClass();
        Intrinsics.checkNotNullParameter(routingMode, "routingMode");
        Intrinsics.checkNotNullParameter(disconnectBehavior, "disconnectBehavior");
        Intrinsics.checkNotNullParameter(performanceProfile, "performanceProfile");
        Intrinsics.checkNotNullParameter(dnsMode, "dnsMode");
        Intrinsics.checkNotNullParameter(dnsResolvers, "dnsResolvers");
        return new ClientPreferences(routingMode, selectedPackages, disconnectBehavior, automaticMtu, manualMtu,
                performanceProfile, reconnectEnabled, dnsMode, dnsResolvers);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientPreferences)) {
            return false;
        }
        ClientPreferences other = (ClientPreferences) o;
        ProxyScope otherRoutingMode = other.routingMode;
        // Enum fields compare by identity, which works because each constant is a single instance.
        // The set and list use their own equals, so two sets with the same packages in a different
        // order are equal.
        if (this.routingMode != otherRoutingMode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.selectedPackages, other.selectedPackages)) {
            return false;
        }
        if (this.disconnectBehavior != other.disconnectBehavior) {
            return false;
        }
        if (this.automaticMtu != other.automaticMtu) {
            return false;
        }
        if (this.manualMtu != other.manualMtu) {
            return false;
        }
        if (this.performanceProfile != other.performanceProfile) {
            return false;
        }
        if (this.reconnectEnabled != other.reconnectEnabled) {
            return false;
        }
        if (this.dnsMode != other.dnsMode) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dnsResolvers, other.dnsResolvers)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in the same order that equals checks them, multiplying the running
        // value by 31 at each step; the boolean and int fields go through helper calls.
        int routingModeHash = this.routingMode.hashCode() * 31;
        int selectedHash = (this.selectedPackages.hashCode() + routingModeHash) * 31;
        int disconnectHash = B.e_2.e((this.disconnectBehavior.hashCode() + selectedHash) * 31, 31, this.automaticMtu);
        int mtuHash = B.e_2.b(this.manualMtu, disconnectHash, 31);
        int profileHash = B.e_2.e((this.performanceProfile.hashCode() + mtuHash) * 31, 31, this.reconnectEnabled);
        int dnsModeHash = (this.dnsMode.hashCode() + profileHash) * 31;
        return this.dnsResolvers.hashCode() + dnsModeHash;
    }

    @Override
    public final String toString() {
        // Prints the package set and the resolver list through their own toString, so logging an
        // instance shows every resolver string.
        return "ClientPreferences(routingMode=" + this.routingMode + ", selectedPackages=" + this.selectedPackages + ", disconnectBehavior=" + this.disconnectBehavior
                + ", automaticMtu=" + this.automaticMtu + ", manualMtu=" + this.manualMtu + ", performanceProfile=" + this.performanceProfile + ", reconnectEnabled=" + this.reconnectEnabled
                + ", dnsMode=" + this.dnsMode + ", dnsResolvers=" + this.dnsResolvers + ")";
    }
}
