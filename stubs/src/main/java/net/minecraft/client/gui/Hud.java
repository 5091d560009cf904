// Stand-in for the game's Hud: whether the whole HUD is hidden (F1), and the sprites of mob effects.
package net.minecraft.client.gui;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return this.hidden;
    }

    /// F1 shows or hides the HUD.
    public void toggleHidden() {
        this.hidden = !this.hidden;
    }

    /// The HUD sprite of an effect: `mob_effect/<path>` in its namespace.
    public static Identifier getMobEffectSprite(final Holder<MobEffect> effect) {
        final var id = BuiltInRegistries.MOB_EFFECT.getKey(effect.value());
        return Identifier.fromNamespaceAndPath(id.getNamespace(), "mob_effect/" + id.getPath());
    }
}
