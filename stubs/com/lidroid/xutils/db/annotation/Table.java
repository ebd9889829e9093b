// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: table name of a model.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /** Empty: the class name with '.' turned into '_'. */
    String name() default "";
}
