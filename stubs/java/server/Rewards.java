// Replacement backend routes: rewards, sign-ups and collections (part of server.Backend).
package server;

class Rewards {
    static void register(Backend b) {
    }
}
