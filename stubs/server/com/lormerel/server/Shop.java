// Stand-in backend, shop area: the shop page, receipt addresses and regions (jobs P1-P2).
package com.lormerel.server;

final class Shop {
    private Shop() {
    }

    static void register(final StandInServer s) {
    }
}
