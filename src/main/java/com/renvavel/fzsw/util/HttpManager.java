/*
 * Declares an empty class with no fields or methods.
 */
package com.renvavel.fzsw.util;

public class HttpManager {

}
