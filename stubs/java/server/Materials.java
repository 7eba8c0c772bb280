// Replacement backend routes: the upload server (/material/...), background materials and panorama works (part of server.Backend).
package server;

class Materials {
    static void register(Backend b) {
    }
}
