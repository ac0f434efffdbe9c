// Part of the back-end stand-in: staff, attendance and the company's workers.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class MemberRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private MemberRoutes() {
    }
}
