// Stand-in for the BusProvider that Otto's samples ship (not in the otto jar): hands out one
// Bus, which is used on the main thread.
package com.squareup.otto;

public final class BusProvider {

    private static Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
