/*
 * Maps a reflected Java field to the name string used for it.
 */
package cn.dallevan.base.gson;

import java.lang.reflect.Field;

public interface FieldNamingStrategy {

    public String translateName(Field f);
}
