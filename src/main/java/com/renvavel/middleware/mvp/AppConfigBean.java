/*
 * Empty class that declares no fields or methods.
 */
package com.renvavel.middleware.mvp;

public class AppConfigBean {
}
