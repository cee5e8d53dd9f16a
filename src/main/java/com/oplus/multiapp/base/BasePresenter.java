/*
 * Lifecycle contract that presenters implement: one start call and one stop call.
 */
package com.oplus.multiapp.base;

public interface BasePresenter {
    void start();

    void stop();
}
