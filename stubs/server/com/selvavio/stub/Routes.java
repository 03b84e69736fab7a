// Stub back end: registers every area's paths.
package com.selvavio.stub;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
        HomeRoutes.register(s);
        AccountRoutes.register(s);
    }
}
