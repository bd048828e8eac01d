// Stand-in backend, freight area: offers, grabbing and paying, orders in transit with load and sign, finished orders (jobs K1-K4).
package com.lormerel.server;

final class Freight {
    private Freight() {
    }

    static void register(final StandInServer s) {
    }
}
