package device;

import android.content.pm.PackageManager;
import android.net.LinkAddress;
import android.net.RouteInfo;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.android.internal.net.VpnConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the device's VPN framework behind {@code VpnService.Builder}: under Robolectric
 * {@code establish()} cannot reach the system's VPN service. This shadow hands back the read end of
 * {@code ParcelFileDescriptor.createPipe()} as the TUN, a real descriptor (Robolectric backs the pipe
 * with a temporary file; what the apps send into the VPN is written to {@link #appSide}), and keeps
 * the configuration the app built for it ({@link #config}: addresses, routes, DNS servers, MTU,
 * applications, underlying networks), as the system would apply it. An application the app names
 * must be installed, as on a device. The tests and the start install it with
 * {@code @Config(shadows = TunDevice.class)}.
 */
@Implements(VpnService.Builder.class)
public class TunDevice {
    /** The configuration of the last TUN established. */
    public static volatile VpnConfig config;
    /** The apps' side of the last TUN: packets written here reach the app's descriptor. */
    public static volatile ParcelFileDescriptor appSide;

    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        VpnConfig built = ReflectionHelpers.getField(builder, "mConfig");
        built.addresses = new ArrayList<>(ReflectionHelpers.<List<LinkAddress>>getField(builder, "mAddresses"));
        built.routes = new ArrayList<>(ReflectionHelpers.<List<RouteInfo>>getField(builder, "mRoutes"));
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        config = built;
        appSide = pipe[1];
        return pipe[0];
    }

    @Implementation
    protected void verifyApp(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
    }
}
