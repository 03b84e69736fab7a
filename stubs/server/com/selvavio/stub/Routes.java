// Stub back end: registers every area's paths.
package com.selvavio.stub;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) {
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
