// Stand-in for the game's CommonComponents: texts many screens share.
package net.minecraft.network.chat;

public final class CommonComponents {

    public static final Component GUI_DONE = Component.translatable("gui.done");
    public static final Component ELLIPSIS = Component.literal("...");

    private CommonComponents() {
    }
}
