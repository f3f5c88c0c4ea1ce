/*
 * Method annotation listing the int event IDs a method receives; runtime retention lets reflection
 * read it.
 */
package cn.dallevan.base.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {

    /**
     * 接收eventID
     */
    int[] event();
}
