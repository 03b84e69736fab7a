// Stub back end: registers every area's paths.
package com.selvavio.stub;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
        // Each path is registered by one area only (a later registration would replace an earlier one).
        ProjectRoutes.register(s);
        HomeRoutes.register(s);
        WalletRoutes.register(s);
        InvoiceRoutes.register(s);
        TeamRoutes.register(s);
        MonthRoutes.register(s);
        PairRoutes.register(s);
        WishRoutes.register(s);
        RuralRoutes.register(s);
        AccountRoutes.register(s);
    }
}
