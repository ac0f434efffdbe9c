// Part of the back-end stand-in: trapped-passenger rescues.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class RescueRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private RescueRoutes() {
    }
}
