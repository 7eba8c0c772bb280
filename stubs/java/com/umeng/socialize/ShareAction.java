// Stands in for umeng's ShareAction: a plain share board, and Android's own share chooser for the web page.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        web = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA media) {
        platform = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    /** Lists the display list's platforms; the chosen one goes to the board listener. */
    public void open() {
        String[] names = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            names[i] = displayList[i].toSnsPlatform().mShowWord;
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boardListener.onclick(displayList[which].toSnsPlatform(), displayList[which]);
            }
        }).show();
    }

    /** Hands the page's title, description and URL to the system share chooser. */
    public void share() {
        if (activity == null || web == null || TextUtils.isEmpty(web.toUrl())) {
            callback.onError(platform, new IllegalStateException("没有可分享的链接"));
            return;
        }
        callback.onStart(platform);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, web.getTitle() + "\n" + web.getDescription() + "\n" + web.toUrl());
        // The chooser offers every installed app that accepts plain text, and the set platform
        // only names its title. Umeng's own share goes straight to that platform's app.
        activity.startActivity(Intent.createChooser(send, "分享到" + platform.toSnsPlatform().mShowWord));
        // onResult fires as soon as the chooser opens, whether or not anything is sent. Umeng
        // reports the result only after the chosen platform answers.
        callback.onResult(platform);
    }
}
