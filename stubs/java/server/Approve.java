// Replacement backend routes: verification (approve) of users: status per user and category (part of server.Backend).
package server;

class Approve {
    static void register(Backend b) {
    }
}
