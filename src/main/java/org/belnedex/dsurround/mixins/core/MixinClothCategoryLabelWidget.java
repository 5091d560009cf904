package org.belnedex.dsurround.mixins.core;

import me.shedaniel.clothconfig2.gui.AbstractConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.math.Rectangle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes a click event on a Cloth Config sub-category label's name text work: a left click over
 * the label is resolved to the style under the cursor and handed to the config screen.
 */
@Mixin(targets = "me/shedaniel/clothconfig2/gui/entries/SubCategoryListEntry$CategoryLabelWidget")
public abstract class MixinClothCategoryLabelWidget {
	// Horizontal offset of the name text inside the label.
	@Unique
	private static final int NAME_OFFSET = 15;

	@Shadow(remap = false)
	@Final
	private Rectangle rectangle;

	@Shadow(remap = false)
	@Final
	SubCategoryListEntry this$0;

	/**
	 * require = 0 lets loading continue without the hook if the method is not found; HEAD and
	 * cancellable let a handled click return true early.
	 */
	@Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true, require = 0)
	private void dsurround$clickNameText(final MouseButtonEvent event, final boolean doubleClick, final CallbackInfoReturnable<Boolean> cir) {
		final double mouseX = event.x();
		final double mouseY = event.y();
		final int button = event.button();
		// Only button 0 inside the label's rectangle is handled; anything else falls through to
		// the original method.
		if (button != 0 || !this.rectangle.contains(mouseX, mouseY))
			return;
		final AbstractConfigScreen screen = this.this$0.getConfigScreen();
		if (screen == null)
			return;
		final Component name = this.this$0.getDisplayedFieldName();
		// X is measured from the start of the name text, e.g. a label at x 100 and a mouse at 130
		// give 130 - (100 + 15) = 15.
		final Style style = Minecraft.getInstance().font.getSplitter().componentStyleAtWidth(name, (int) mouseX - (this.rectangle.x + NAME_OFFSET));
		// The click is consumed only when a style is found, getClickEvent gives a value and the
		// screen reports it handled.
		if (style != null && style.getClickEvent() != null && screen.handleComponentClicked(style))
			cir.setReturnValue(true);
	}
}
