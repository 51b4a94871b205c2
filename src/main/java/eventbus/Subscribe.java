/*
 * Marks subscriber methods and is kept at runtime so that reflection can find it. threadMode picks
 * the delivery thread and defaults to MAIN_THREAD.
 */
package eventbus;

import com.vise.xsnow.event.inner.ThreadMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Subscribe {
    ThreadMode threadMode() default ThreadMode.MAIN_THREAD;
}
