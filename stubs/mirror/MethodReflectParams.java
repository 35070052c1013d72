// Stand-in for the reflection mirror library's MethodReflectParams: a runtime annotation on a
// mirror field that holds the parameter types of the mirrored method as class names.
package mirror;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MethodReflectParams {
    String[] value();
}
