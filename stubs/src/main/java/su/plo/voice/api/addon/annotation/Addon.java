// Stand-in for Plasmo Voice's @Addon: what an add-on is, read by the add-on loader.
package su.plo.voice.api.addon.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import su.plo.voice.api.addon.AddonLoaderScope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Addon {
    String id();

    String name();

    AddonLoaderScope scope();

    String version();

    String[] authors();
}
