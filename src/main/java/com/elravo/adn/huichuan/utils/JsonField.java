/*
 * Field annotation kept at runtime so it can be read through reflection. Neither member has a
 * default, so every use must give both key and type.
 */
package com.elravo.adn.huichuan.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives a field its JSON key in JsonBinder, and for a list field its element class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
    String key();

    Class<?> type();
}
