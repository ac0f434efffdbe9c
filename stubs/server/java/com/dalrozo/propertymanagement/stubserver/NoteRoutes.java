// Part of the back-end stand-in: notes (leave messages) on repairs, purchases and maintenance.
package com.dalrozo.propertymanagement.stubserver;

import java.util.Map;

final class NoteRoutes {
    static void register(Map<String, StubServer.Route> routes) {
    }

    private NoteRoutes() {
    }
}
