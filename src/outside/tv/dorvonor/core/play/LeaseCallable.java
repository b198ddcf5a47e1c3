/*
 * Zero-argument callback bound to one Lease: invoke calls Lease.scheduleBeat when kind is 0 and
 * Lease.heartbeatBeat for any other kind, returning the result.
 */
package tv.dorvonor.core.play;

public final class LeaseCallable implements o9.a_2 {
    public final int kind;
    public final Lease lease;

    public LeaseCallable(Lease lease, int kind) {
        this.kind = kind;
        this.lease = lease;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Lease.scheduleBeat(lease);
            default:
                return Lease.heartbeatBeat(lease);
        }
    }
}
