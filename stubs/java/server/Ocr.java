// Replacement backend routes: the card-recognition (OCR) service (part of server.Backend).
package server;

class Ocr {
    static void register(Backend b) {
    }
}
