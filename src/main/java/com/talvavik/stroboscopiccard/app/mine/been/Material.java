package com.talvavik.stroboscopiccard.app.mine.been;

/**
 * One picture of a panorama work as sent to the server (material[] of the work).
 */
public class Material {

    private String id;
    private String title;
    private int position;

    public Material(String id, String title, int position) {
        this.id = id;
        this.title = title;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
