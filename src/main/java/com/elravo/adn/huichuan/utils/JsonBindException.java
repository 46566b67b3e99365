/*
 * Checked exception carrying any JsonBinder failure as its cause.
 */
package com.elravo.adn.huichuan.utils;

public final class JsonBindException extends Exception {


    public JsonBindException(Exception e) {
        super(e);
    }

}
