/*
 * Completion callback for one of the service's three monitoring jobs. The id chosen at
 * construction picks which running flag and job field it resets. The Throwable it receives is
 * ignored, so cancellation, failure and normal completion are all treated alike.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

public final class ClearJobReference implements Function1<Throwable, Unit> {
    public final int id;
    public final ClientVpnService service;
    public final Job job;

    public ClearJobReference(ClientVpnService service, Job job, int id) {
        this.id = id;
        this.service = service;
        this.job = job;
    }

    // Runs when a monitoring job completes: clears its running flag and forgets the job if it is still the current one
    @Override
    public final Unit invoke(Throwable cause) {
        ClientVpnService service = this.service;
        Job job = this.job;
        // Id 0 is the tunnel monitor and 1 the bridge monitor; any other id falls to the Wi-Fi
        // monitor.
        switch (this.id) {
            case 0:
                service.tunnelMonitorRunning.set(false);
                synchronized (service.jobLock) {
                    // The identity check under jobLock stops the old job's completion from
                    // clearing a newer job that was stored after this one was replaced.
                    if (service.tunnelMonitorJob == job) {
                        service.tunnelMonitorJob = null;
                    }
                }
                return Unit.INSTANCE;
            case 1:
                service.bridgeMonitorRunning.set(false);
                synchronized (service.jobLock) {
                    if (service.bridgeMonitorJob == job) {
                        service.bridgeMonitorJob = null;
                    }
                }
                return Unit.INSTANCE;
            default:
                service.wifiMonitorRunning.set(false);
                synchronized (service.jobLock) {
                    if (service.wifiMonitorJob == job) {
                        service.wifiMonitorJob = null;
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
