// Stub back end: the paths the start and the home tabs call (token, projects, home sections, wishes).
package com.selvavio.stub;

final class HomeRoutes {
    private HomeRoutes() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // A new token, not logged in; logging in binds it to an account.
        s.on("/upms/sso/getToken", req -> Answer.ok(Json.of("token", st.newToken(), "loginState", false)));
    }
}
