// Stand-in backend, fleet area: the owner's drivers and cars, driver applications, car options, car GPS position, traffic tickets (jobs F1-F9).
package com.lormerel.server;

final class Fleet {
    private Fleet() {
    }

    static void register(final StandInServer s) {
    }
}
