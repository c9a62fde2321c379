// Stand-in for the uni-app host's annotation marking a module method callable from JavaScript
// (io.dcloud, supplied by the host app at run time, not by any registry).
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {

    /** True when the host must call the method on the UI thread. */
    boolean uiThread() default true;
}
