package com.talvavik.stroboscopiccard.lib.mvp;

/**
 * 你可以理解为View的接口定义文件,
 *    具体的View的行为的抽象,比如显示数据,展示错误,显示加载中的进度条等
 *    作为Contract,每一个View相关的对象必须继承自它.
 */

public interface MVPBaseView {

}
