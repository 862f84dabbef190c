/*
 * Empty class with no members beyond what Object provides.
 */
package com.renvavel.middleware.mvp;

public class BasePresenter {
}
