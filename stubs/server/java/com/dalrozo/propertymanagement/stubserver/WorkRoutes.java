// Part of the back-end stand-in: doing maintenance: finding the lift, its items, submitting.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class WorkRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private WorkRoutes() {
    }
}
