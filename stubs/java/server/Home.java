// Replacement backend routes: home posters, download links, shooting projects, custom-shoot orders (part of server.Backend).
package server;

class Home {
    static void register(Backend b) {
    }
}
