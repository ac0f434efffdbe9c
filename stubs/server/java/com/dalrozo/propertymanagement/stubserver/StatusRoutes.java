// Part of the back-end stand-in: lift health, warnings and stop rates.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class StatusRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private StatusRoutes() {
    }
}
