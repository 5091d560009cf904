// Part of the loader's stand-in: the platform agent of the java agent host; reports the client side and lets the host change Mixin's phase.
package net.neoforged.fml.loading.mixin;

import java.util.Collection;
import java.util.List;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.util.Constants;
import org.spongepowered.asm.util.IConsumer;

/** Mixin creates this agent itself and hands it the phase consumer in {@link #wire}. */
public class HostPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    private static volatile IConsumer<Phase> phaseConsumer;

    /** Moves Mixin to the given phase; configs added with Mixins.addConfiguration apply only from DEFAULT on. */
    static void gotoPhase(Phase phase) {
        phaseConsumer.accept(phase);
    }

    @Override public void init() {}
    @Override public String getSideName() { return Constants.SIDE_CLIENT; }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }

    @Override
    @SuppressWarnings("deprecation")
    public void wire(Phase phase, IConsumer<Phase> consumer) {
        super.wire(phase, consumer);
        phaseConsumer = consumer;
    }
}
