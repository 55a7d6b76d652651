/*
 * Resume state for cancelActiveJobs: o stores the incoming value, sets the sign bit of label, and
 * returns the result of cancelActiveJobs(this).
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import java.util.Iterator;

public final class ProfileIteratorContinuation extends z2.c_2 {
    public Iterator iterator;
    public Object result;
    public final ClientVpnService service;
    public int label;

    public ProfileIteratorContinuation(ClientVpnService service, z2.c_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.cancelActiveJobs(this);
    }
}
