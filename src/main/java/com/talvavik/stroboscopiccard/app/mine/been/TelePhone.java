package com.talvavik.stroboscopiccard.app.mine.been;

import android.graphics.Bitmap;

/**
 * One contact read from the phone book.
 */
public class TelePhone {

    private String name;
    private String number;
    private Bitmap photo;
    /**
     * 1 may be added, 2 already in the card case.
     */
    private int type = 1;

    public TelePhone(String name, String number, Bitmap photo) {
        this.name = name;
        this.number = number;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
