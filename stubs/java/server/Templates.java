// Replacement backend routes: card templates, saving the own card, and each user's card page (part of server.Backend).
package server;

class Templates {
    static void register(Backend b) {
    }
}
