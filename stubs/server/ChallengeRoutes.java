// Stand-in for the app's backend (the maker's server cannot be had): the routes of one part of the
// app. It is run by the README's start and by the tests.
package server;

final class ChallengeRoutes {

    private ChallengeRoutes() {
    }

    static void register(StubServer server) {
    }
}
