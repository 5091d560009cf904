package org.belnedex.dsurround.config.libraries.impl;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.belnedex.dsurround.config.TrackedGround;
import org.belnedex.dsurround.config.block.BlockInfo;
import org.belnedex.dsurround.config.libraries.IBlockLibrary;
import org.belnedex.dsurround.eventing.IReloadEvent;
import org.belnedex.dsurround.lib.logging.IModLog;
import org.belnedex.dsurround.lib.resources.ResourceUtilities;

/// The block configuration, read from `blocks.json` in every namespace of the resource packs: an object from block
/// id to `{"takesFootprints": true, "tracks": "SAND", "tracksMudWhenWet": true}`, each member optional. A later file
/// replaces what an earlier one said of a block.
public final class BlockLibrary implements IBlockLibrary {

    private static final String FILE = "blocks.json";

    private final IModLog logger;
    private volatile Map<Block, BlockInfo> blocks = Map.of();

    public BlockLibrary(final IModLog logger) {
        this.logger = logger;
        IReloadEvent.EVENT.register(this::reload);
    }

    @Override
    public BlockInfo getBlockInfo(final BlockState state) {
        return this.blocks.getOrDefault(state.getBlock(), BlockInfo.NONE);
    }

    private void reload(final ResourceUtilities resources, final IReloadEvent.Scope scope) {
        // The configuration names blocks by id, so new tags leave it as it is.
        if (scope == IReloadEvent.Scope.TAGS)
            return;
        final Map<Block, BlockInfo> read = new HashMap<>();
        for (final var found : resources.findModResources(ExtraCodecs.JSON, FILE))
            for (final var entry : found.resourceContent().getAsJsonObject().entrySet()) {
                final Identifier id = Identifier.tryParse(entry.getKey());
                final Block block = id == null ? null : BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
                if (block == null) {
                    this.logger.warn("%s names no known block: %s", FILE, entry.getKey());
                    continue;
                }
                final JsonObject info = entry.getValue().getAsJsonObject();
                read.put(block, new BlockInfo(flag(info, "takesFootprints"),
                        info.has("tracks") ? TrackedGround.valueOf(info.get("tracks").getAsString()) : null,
                        flag(info, "tracksMudWhenWet")));
            }
        this.blocks = Map.copyOf(read);
    }

    private static boolean flag(final JsonObject info, final String name) {
        return info.has(name) && info.get(name).getAsBoolean();
    }
}
