/*
 * Every plugin callback but postApply keeps Mixin's defaults: no setup, every listed mixin applies
 * to every target, no extra mixins, and the config's own refmap setting.
 */
package org.belnedex.dsurround.mixinutils;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/// The plugin of the mod's mixin config: hands every mixed target class to [OptionalHook] so the start can
/// tell which optional hooks applied.
public final class MixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(final String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        return true;
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond the config's list.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
        // Runs after each mixin is applied, so OptionalHook gets the mixin's name along with the
        // class as it stands after the change.
        OptionalHook.record(mixinClassName, targetClass);
    }
}
