// Stand-in for LitePal's org.litepal.annotation.Column: how an entity field maps to its column.
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** The column gets a UNIQUE constraint. */
    boolean unique() default false;

    /** Value the column takes when a row is stored without it. */
    String defaultValue() default "";

    /** The field is not stored. */
    boolean ignore() default false;

    /** The column gets an index. */
    boolean index() default false;
}
