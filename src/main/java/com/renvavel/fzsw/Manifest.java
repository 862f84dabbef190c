package com.renvavel.fzsw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission string built from the application id with a JPUSH_MESSAGE suffix.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.renvavel.novel.permission.JPUSH_MESSAGE";
  }
}
