// Stand-in backend, home, money and coupons area: news, activities, top-up orders, recharge and consumption records, paying a consumption, coupons, points orders (jobs H1-H5, M1-M8).
package com.lormerel.server;

final class Money {
    private Money() {
    }

    static void register(final StandInServer s) {
    }
}
