/*
 * Empty interface with no methods, so implementing it adds no obligations.
 */
package com.renvavel.middleware.mvp;

public interface  BaseModel {
}
