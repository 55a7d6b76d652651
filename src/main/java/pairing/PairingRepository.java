/*
 * Holds the DeviceStore that PairingSession reads the device id from and saves the paired host
 * into; a null store is rejected at construction.
 */
package pairing;

import app.device.DeviceStore;
import kotlin.jvm.internal.Intrinsics;

public final class PairingRepository {
    public final DeviceStore repository;

    public PairingRepository(DeviceStore deviceStore) {
        Intrinsics.checkNotNullParameter(deviceStore, "repository");
        this.repository = deviceStore;
    }
}
