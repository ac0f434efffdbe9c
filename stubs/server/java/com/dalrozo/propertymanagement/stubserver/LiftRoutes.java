// Part of the back-end stand-in: lifts, their live run data, breakdown reports of the lift box and the video monitor keys.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class LiftRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private LiftRoutes() {
    }
}
