// Stand-in for the game's Player: a living entity of the player's kind, with a hotbar and an off hand, told the game's
// messages in chat.
package net.minecraft.world.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final float STANDING_EYE_HEIGHT = 1.62F;

    private final Inventory inventory = new Inventory();

    protected Player(final Level level) {
        super(EntityType.PLAYER, level);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    /// The off hand holds nothing in the stand-in game.
    public ItemStack getOffhandItem() {
        return ItemStack.EMPTY;
    }

    /// A message from the game to the player, shown in chat.
    public void sendSystemMessage(final Component message) {
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }
}
