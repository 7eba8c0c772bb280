// Replacement backend routes: card case, people search, friend requests (part of server.Backend).
package server;

class Cards {
    static void register(Backend b) {
    }
}
