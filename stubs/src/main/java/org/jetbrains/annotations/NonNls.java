// Stand-in for the IDE's API: the NonNls annotation, kept in class files and read by nothing here.
package org.jetbrains.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNls {
  String value() default "";
}
