package cn.dallevan.base.proguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 声明该注解的内容会被keep不被混淆
 */
@Retention(value = RetentionPolicy.CLASS)
public @interface KeepMe {
}
