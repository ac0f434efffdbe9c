// Part of the back-end stand-in: annual inspections.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class InspectionRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private InspectionRoutes() {
    }
}
