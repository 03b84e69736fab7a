// Stub back end: registers every area's paths.
package com.selvavio.stub;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
        // First, so that an area's own registration of a path the project screens share replaces it.
        ProjectRoutes.register(s);
        HomeRoutes.register(s);
    }
}
