// Stand-in backend, gas-station area: the gas-station API (stations around a point, by district, favourites, by keyword, along a route) (jobs G1-G5).
package com.lormerel.server;

final class Stations {
    private Stations() {
    }

    static void register(final StandInServer s) {
    }
}
