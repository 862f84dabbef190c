package com.renvavel.reader.model.bean;

/**
 * 基类的 bean
 */
public class BaseBean {
    /**
     * ok defaults to false, so a flag that was never set reads as not ok.
     */
    public boolean ok;
}
