/*
 * Contract for views that show and hide a loading indicator on request.
 */
package com.renvavel.middleware.mvp;

public interface BaseView {

    void showLoading();
    void hideLoading();


}
