// Part of the back-end stand-in: maintenance plans, records, ratings and reminders.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class MaintenanceRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private MaintenanceRoutes() {
    }
}
