/*
 * Describes one row of the panorama group editor: its id and title, plus an image given either as
 * a local path or as a server id with thumbnail, chosen by type. Unlike the reply classes, every
 * field has a setter. It is Serializable, so rows can be stored in a Bundle.
 */
package com.talvavik.stroboscopiccard.app.mine.been;

import java.io.Serializable;

/**
 * One row of the panorama group editor.
 */
public class Group implements Serializable {

    /**
     * Nothing here ties the fields to type: a type 1 row may leave id and thumb unset, and a type
     * 2 row may leave path unset.
     */
    private String id;
    private String title;
    /**
     * 1 local picture (path), 2 picture on the server (id and thumb).
     */
    private int type;
    private String path;
    private String thumb;
    private int imagePosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getImagePosition() {
        return imagePosition;
    }

    public void setImagePosition(int imagePosition) {
        this.imagePosition = imagePosition;
    }
}
