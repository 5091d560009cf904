package org.belnedex.dsurround.config.libraries.impl;

import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.level.block.Block;

import org.belnedex.dsurround.config.ItemClassType;

/**
 * What an item is, read the way it is used: by its usage animation, by its components, by the blocks it mines.
 */
final class ItemBehavior {

    private ItemBehavior() {
    }

    /**
     * A verdict and the one reason it offers.
     */
    record Classification(ItemClassType type, String reason) {

        static final Classification NONE = new Classification(ItemClassType.NONE, "nothing it does says");
    }

    /**
     * The reason is dropped; callers that need it use explain.
     */
    static ItemClassType classify(ItemStack stack) {
        return explain(stack).type();
    }

    static Classification explain(ItemStack stack) {
        // An empty stack gets NONE without its animation or components being read.
        if (stack.isEmpty()) {
            return Classification.NONE;
        }

        // The usage animation is tested first.
        switch (stack.getUseAnimation()) {
            case BOW:
                return new Classification(ItemClassType.BOW, "drawn like a bow");
            case CROSSBOW:
                return new Classification(ItemClassType.CROSSBOW, "loaded like a crossbow");
            case BLOCK:
                return new Classification(ItemClassType.SHIELD, "raised like a shield");
            case SPEAR:
            case TRIDENT:
                return new Classification(ItemClassType.SPEAR, "held like a spear");
            // Only drinks with potion contents count as potions.
            case DRINK:
                if (stack.has(DataComponents.POTION_CONTENTS)) {
                    return new Classification(ItemClassType.POTION, "a drink with potion contents");
                }
                // A drink without potion contents is not settled here. It falls through to the
                // component tests.
                break;
            default:
                break;
        }

        if (stack.has(DataComponents.CHARGED_PROJECTILES)) {
            return new Classification(ItemClassType.CROSSBOW, "charged with projectiles");
        }

        if (stack.has(DataComponents.BLOCKS_ATTACKS)) {
            return new Classification(ItemClassType.SHIELD, "blocks attacks");
        }

        if (stack.has(DataComponents.KINETIC_WEAPON) || stack.has(DataComponents.PIERCING_WEAPON)) {
            return new Classification(ItemClassType.SPEAR, "a kinetic or piercing weapon");
        }

        final Tool tool = stack.get(DataComponents.TOOL);
        if (tool != null) {
            // Axe is tested before pickaxe. A tool that mines both tags is an AXE.
            if (mines(tool, BlockTags.MINEABLE_WITH_AXE)) {
                return minesWith(ItemClassType.AXE, BlockTags.MINEABLE_WITH_AXE);
            }
            if (mines(tool, BlockTags.MINEABLE_WITH_PICKAXE)) {
                return minesWith(ItemClassType.PICKAXE, BlockTags.MINEABLE_WITH_PICKAXE);
            }
            // Shovels and hoes have no class of their own and count as TOOL.
            if (mines(tool, BlockTags.MINEABLE_WITH_SHOVEL)) {
                return minesWith(ItemClassType.TOOL, BlockTags.MINEABLE_WITH_SHOVEL);
            }
            if (mines(tool, BlockTags.MINEABLE_WITH_HOE)) {
                return minesWith(ItemClassType.TOOL, BlockTags.MINEABLE_WITH_HOE);
            }
        }

        // The Weapon component is tested last.
        if (stack.has(DataComponents.WEAPON)) {
            return new Classification(ItemClassType.SWORD, "a weapon");
        }

        return Classification.NONE;
    }

    /**
     * A classification naming the block tag the item's tool mines.
     */
    private static Classification minesWith(ItemClassType type, TagKey<Block> blocks) {
        return new Classification(type, "its tool mines #" + blocks.location());
    }

    static boolean mines(Tool tool, TagKey<Block> blocks) {
        for (var rule : tool.rules()) {
            // Only rules naming a block tag can match. A rule listing blocks directly never
            // matches, even when those blocks are in the tag.
            if (rule.blocks().unwrapKey().filter(blocks::equals).isPresent()) {
                return true;
            }
        }
        return false;
    }
}
