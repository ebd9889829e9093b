// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's callers: the primary key field.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    /** Empty: the field name. An int/long id left 0 is autoincremented. */
    String column() default "";
}
