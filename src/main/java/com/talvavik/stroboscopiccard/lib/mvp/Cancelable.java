package com.talvavik.stroboscopiccard.lib.mvp;

/**
 * 可以取消异步操作的接口
 *
 */

public interface Cancelable {
    /**
     * 取消异步操作
     */
    void cancel();
}
