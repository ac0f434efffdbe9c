// Part of the back-end stand-in: faults, repair orders, overhauls and spare-part purchases.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class RepairRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private RepairRoutes() {
    }
}
