package net.minecraft.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/// The tag files' rules: `#` takes in another tag's values; an id naming nothing is left out.
class TagLoaderTest {

    @Test
    void referencesAreFollowedAndUnknownIdsLeftOut(@TempDir final Path root) throws IOException {
        final Path folder = Files.createDirectories(root.resolve("data/test/tags/block"));
        Files.writeString(folder.resolve("ground.json"), """
                {"values": ["minecraft:dirt", "#test:sandy", "minecraft:nothing", "#test:none"]}""");
        Files.writeString(folder.resolve("sandy.json"), """
                {"values": ["minecraft:sand"]}""");

        final var tags = TagLoader.load(List.of(root), Registries.BLOCK, BuiltInRegistries.BLOCK);

        assertEquals(Set.of(Blocks.DIRT, Blocks.SAND), tags.get(TagKey.create(Registries.BLOCK, Identifier.parse("test:ground"))));
    }
}
