// Stand-in for the game's Options: here only the cloud settings, at full clouds out to 12 chunks.
package net.minecraft.client;

public class Options {

    private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>(CloudStatus.FANCY);
    /// How far the clouds reach, in chunks.
    private final OptionInstance<Integer> cloudRange = new OptionInstance<>(12);

    public OptionInstance<CloudStatus> cloudStatus() {
        return this.cloudStatus;
    }

    public OptionInstance<Integer> cloudRange() {
        return this.cloudRange;
    }
}
