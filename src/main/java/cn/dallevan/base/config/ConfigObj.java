/*
 * Marks a configuration class with the key its JSON section is looked up under; it is kept at
 * runtime so ConfigManager can read it by reflection.
 */
package cn.dallevan.base.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)  
@Target({ElementType.TYPE})
public @interface ConfigObj {
    String value(); //配置项名称
}
