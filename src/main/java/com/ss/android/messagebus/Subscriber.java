/*
 * A method annotation kept at run time so that registration can find it by reflection. tag
 * defaults to the bus's default tag and mode defaults to the main thread.
 */
package com.ss.android.messagebus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method that EventBus.register files under the parameter type and tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default MessageType.DEFUALT_TAG;

    ThreadMode mode() default ThreadMode.MAIN;
}
