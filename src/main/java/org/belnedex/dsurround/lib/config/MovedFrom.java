package org.belnedex.dsurround.lib.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/// Marks an option or group that was kept under other paths in older config files; their values are carried
/// over as the file is read.
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MovedFrom {

    /// The old dotted paths, tried in order.
    String[] value();

    /// Whether the old value replaces one already at the current path.
    boolean replaces() default false;

    /// `old=new` value pairs; none carries the value over unchanged.
    String[] values() default {};
}
