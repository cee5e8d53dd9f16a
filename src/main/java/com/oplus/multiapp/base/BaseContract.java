/*
 * Groups the MVP contract: a presenter that adds init to start and stop, plus a view.
 */
package com.oplus.multiapp.base;

/**
 * Base contract for mvp
 */
public interface BaseContract {
    interface Presenter extends BasePresenter {
        void init();
        @Override
        void start();
        @Override
        void stop();
    }

    interface View<T> extends BaseView { }
}
