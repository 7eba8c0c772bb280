/*
 * View contract that adds calls to show and hide a loading indicator.
 */
package com.talvavik.stroboscopiccard.lib.mvp;

public interface MVPBaseProgressView extends MVPBaseView {
    void showLoading();
    void hideLoading();
}
