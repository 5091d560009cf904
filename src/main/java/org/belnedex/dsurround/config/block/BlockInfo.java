package org.belnedex.dsurround.config.block;

import org.jetbrains.annotations.Nullable;

import org.belnedex.dsurround.config.TrackedGround;

/// What the block configuration says of a block: whether footprints press into it, the ground that feet stepping on
/// it carry onward (none if `null`), and whether it leaves mud on the feet when wet.
public record BlockInfo(boolean takesFootprints, @Nullable TrackedGround tracks, boolean tracksMudWhenWet) {

    /// A block the configuration doesn't name.
    public static final BlockInfo NONE = new BlockInfo(false, null, false);
}
