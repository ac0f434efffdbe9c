// Part of the back-end stand-in: patrols.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class PatrolRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private PatrolRoutes() {
    }
}
