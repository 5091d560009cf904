package org.belnedex.dsurround.gui.overlay;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.belnedex.dsurround.Configuration;
import org.belnedex.dsurround.config.MarginPosition;
import org.belnedex.dsurround.lib.GameUtils;

/**
 * A live 3D head of the mob you are looking at, with a name, a health bar, and an effect row.
 * <p>
 * The panel reuses the now-playing toast sprite and sits in the top-left margin.
 * <p>
 * A look target is held between ticks rather than re-acquired: a one-tick break while a sight
 * line grazes an edge shouldn't flash the panel out.
 */
public final class TargetPortraitOverlay extends AbstractOverlay {

    private static final Identifier PANEL = Identifier.withDefaultNamespace("toast/now_playing");
    private static final Identifier BADGE_BACKGROUND = Identifier.withDefaultNamespace("hud/effect_background");

    // Gradient painted behind the head so it stands out from the dark frame.
    private static final int BACKDROP_TOP = 0xFF8C9AAE;
    private static final int BACKDROP_BOTTOM = 0xFF5C6778;

    // Vanilla's boss bar sprites, picked by colour.
    private record Bar(Identifier background, Identifier progress) {
        Bar(final String color) {
            this(
                    Identifier.withDefaultNamespace("boss_bar/" + color + "_background"),
                    Identifier.withDefaultNamespace("boss_bar/" + color + "_progress"));
        }
    }

    private static final Bar HOSTILE_BAR = new Bar("red");
    private static final Bar NEUTRAL_BAR = new Bar("yellow");
    private static final Bar PASSIVE_BAR = new Bar("green");

    // Portrait box size, in unscaled pixels.
    private static final int PORTRAIT_SIZE = 36;
    // Inset of the head and its backdrop from the portrait box edge.
    private static final int PORTRAIT_INSET = 4;

    /**
     * The info panel starts two pixels right of the 36-pixel portrait box.
     */
    private static final int INFO_LEFT = 38;
    // Info panel, widened to fit a long name.
    private static final int INFO_HEIGHT = 36;
    private static final int INFO_PADDING = 5;
    private static final int NAME_TOP = 7;
    private static final int BAR_TOP = 18;
    private static final int BAR_WIDTH = 100;
    private static final int BAR_HEIGHT = 10;
    private static final int BADGE_SIZE = 16;
    private static final int BADGE_ICON_INSET = 2;
    private static final int BADGE_GAP = 1;
    /**
     * Badges start two pixels below the 36-pixel-tall panels, at the panel's left edge.
     */
    private static final int BADGES_TOP = 38;
    private static final int MAX_BADGES = 8;

    // How far the sight line reaches, in blocks.
    static final double RANGE = 32d;
    // Ticks a target is kept after the sight line leaves it.
    static final int LINGER_TICKS = 60;
    // A lingering target farther than this (48 blocks, squared) is dropped.
    private static final double LOST_RANGE_SQ = 2304d;

    // Framing overrides for horses: how many blocks to fit and how far to lift the view.
    private static final float HORSE_BLOCKS = 0.95F;
    private static final float HORSE_LIFT = 0.20F;
    // A plain horse gets its own framing.
    private static final float PLAIN_HORSE_BLOCKS = 1.15F;
    /**
     * Horse is an AbstractHorse, so it is tested first wherever these values are picked.
     */
    private static final float PLAIN_HORSE_LIFT = 0.28F;

    private final Configuration.TargetPortraitOptions config;
    private final Configuration.CompassAndClockOptions margin;
    private final MarginLayout marginLayout;

    /**
     * -1 means no target. Render draws nothing until tick sets an id.
     */
    private int targetId = -1;
    private int lingering;
    private List<Holder<MobEffect>> badges = List.of();

    public TargetPortraitOverlay(final Configuration config, final MarginLayout marginLayout) {
        this.config = config.targetPortraitOptions;
        this.margin = config.compassAndClockOptions;
        this.marginLayout = marginLayout;
    }

    @Override
    public void tick(final Minecraft client) {
        // Clearing the id hides the panel right away when disabled or out of game.
        if (!this.config.enableTargetPortrait || !GameUtils.isInGame()) {
            this.targetId = -1;
            return;
        }

        // Relies on the in-game check above to ensure a player is present.
        final Player player = GameUtils.getPlayer().orElseThrow();

        final LivingEntity seen = lookedAt(player);
        if (seen != null) {
            this.targetId = seen.getId();
            // Each sighting resets the linger window to 60 ticks. The countdown only runs while
            // nothing is seen.
            this.lingering = LINGER_TICKS;
        } else if (this.lingering > 0) {
            this.lingering--;
        }

        // Re-resolved by id every tick, so a despawned or unloaded entity drops the panel.
        final LivingEntity target = target(client);
        // Linger expiry, death, or more than 48 blocks away clears both the target and its badges.
        if (target == null || this.lingering <= 0 || !target.isAlive()
                || target.distanceToSqr(player) > LOST_RANGE_SQ) {
            this.targetId = -1;
            this.badges = List.of();
            return;
        }

        // Badges are refreshed each tick while the target holds, not only on a new sighting.
        this.badges = this.config.showEffects ? TargetEffects.of(target) : List.of();
    }

    @Nullable
    private LivingEntity target(final Minecraft client) {
        return this.targetId < 0 || client.level == null
                ? null
                : client.level.getEntity(this.targetId) instanceof LivingEntity living ? living : null;
    }

    /**
     * The mob the player is aimed at, if any — nearest on the sight line, stopped short of a wall.
     */
    @Nullable
    private static LivingEntity lookedAt(final Player player) {
        final Vec3 eye = player.getEyePosition();
        final Vec3 view = player.getViewVector(1);
        // The ray reaches 32 blocks unless a block cuts it short.
        Vec3 end = eye.add(view.scale(RANGE));

        // Walls first, so an entity behind one is unreachable.
        final BlockHitResult block = player.level().clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // The ray uses outline shapes and ignores fluids, so water does not block the view of a
        // mob.
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation();
        }

        // Search area along the sight line, widened by a block.
        final AABB area = player.getBoundingBox().expandTowards(view.scale(RANGE)).inflate(1);
        // The last argument caps the hit distance squared at the shortened ray, so nothing past
        // the wall qualifies.
        final EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player, eye, end, area, e -> isTarget(e, player), eye.distanceToSqr(end));

        // Takes the first valid entity the shortened ray meets within the search box.
        return hit != null && hit.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Only pickable entities the player can see can be picked up. Invisible mobs are skipped
     * unless visible to this player.
     */
    private static boolean isTarget(final Entity entity, final Player player) {
        // Players and armor stands are left out.
        return entity instanceof LivingEntity
                && !(entity instanceof Player)
                && !(entity instanceof ArmorStand)
                && entity.isPickable()
                && !entity.isInvisibleTo(player);
    }

    @Override
    public void render(final GuiGraphicsExtractor context, final float partialTick) {
        if (!this.config.enableTargetPortrait)
            return;

        final LivingEntity target = target(Minecraft.getInstance());
        if (target == null)
            return;

        final float scale = (float) this.config.scale;
        // Left is the edge gap rounded to whole GUI pixels.
        final int left = Math.round(MarginLayout.EDGE_GAP);
        // Top-left belongs to the stack when that margin is in use (when it isn't, reach is 0 and
        // this lands on the edge gap).
        final int top = Math.round(Math.max(MarginLayout.EDGE_GAP, marginTop()));

        final Matrix3x2fStack pose = context.pose();
        pose.pushMatrix();
        pose.translate(left, top);
        pose.scale(scale, scale);

        // The frame and backdrop are drawn in scaled space, using unscaled layout constants.
        context.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL, 0, 0, PORTRAIT_SIZE, PORTRAIT_SIZE);
        context.fillGradient(PORTRAIT_INSET, PORTRAIT_INSET,
                PORTRAIT_SIZE - PORTRAIT_INSET, PORTRAIT_SIZE - PORTRAIT_INSET,
                BACKDROP_TOP, BACKDROP_BOTTOM);

        // drawHead applies the scale itself to screen coordinates. Leaving the scaled pose pushed
        // would scale the head twice.
        pose.popMatrix();
        drawHead(context, target, left, top, scale, partialTick);
        // The scaled pose is restored for the info panel, name, bar and badges.
        pose.pushMatrix();
        pose.translate(left, top);
        pose.scale(scale, scale);

        final var font = GameUtils.getTextRenderer();
        final Component name = target.getDisplayName();
        // Sizes the info panel to the name.
        final int infoWidth = Math.max(BAR_WIDTH, font.width(name)) + INFO_PADDING * 2;
        // Example: a 130-pixel name gives 130 + 10 = 140. Short names keep the 100 + 10 = 110
        // minimum.
        context.blitSprite(RenderPipelines.GUI_TEXTURED, PANEL, INFO_LEFT, 0, infoWidth, INFO_HEIGHT);

        final int textLeft = INFO_LEFT + INFO_PADDING;
        context.text(font, name, textLeft, NAME_TOP, 0xFFFFFFFF, true);

        final float health = Math.max(0f, target.getHealth());
        // A floor of 1 keeps barFill from dividing by zero.
        final float maxHealth = Math.max(1f, target.getMaxHealth());

        final Bar bar = barFor(target);
        context.blitSprite(RenderPipelines.GUI_TEXTURED, bar.background(), textLeft, BAR_TOP, BAR_WIDTH, BAR_HEIGHT);

        final int filled = barFill(health, maxHealth, BAR_WIDTH);
        if (filled > 0) {
            // The scissor clips the full-width progress sprite to the filled part, so it is cut
            // rather than stretched.
            context.enableScissor(textLeft, BAR_TOP, textLeft + filled, BAR_TOP + BAR_HEIGHT);
            context.blitSprite(RenderPipelines.GUI_TEXTURED, bar.progress(), textLeft, BAR_TOP, BAR_WIDTH, BAR_HEIGHT);
            context.disableScissor();
        }

        // Rounding up means a target with 0.5 health still shows 1, not 0.
        final String numbers = "%d / %d".formatted(Mth.ceil(health), Mth.ceil(maxHealth));
        context.text(font, numbers, textLeft + (BAR_WIDTH - font.width(numbers)) / 2, BAR_TOP + 1, 0xFFFFFFFF, true);

        // At most 8 badges, each 17 pixels apart. A full row spans 8 * 17 - 1 = 135 pixels.
        final int badgeCount = Math.min(this.badges.size(), MAX_BADGES);
        for (int i = 0; i < badgeCount; i++) {
            final int x = i * (BADGE_SIZE + BADGE_GAP);
            context.blitSprite(RenderPipelines.GUI_TEXTURED, BADGE_BACKGROUND, x, BADGES_TOP, BADGE_SIZE, BADGE_SIZE);
            context.blitSprite(RenderPipelines.GUI_TEXTURED, Hud.getMobEffectSprite(this.badges.get(i)),
                    x + BADGE_ICON_INSET, BADGES_TOP + BADGE_ICON_INSET,
                    BADGE_SIZE - BADGE_ICON_INSET * 2, BADGE_SIZE - BADGE_ICON_INSET * 2);
        }

        pose.popMatrix();
    }

    /**
     * Where the top-left margin stack's bottom edge lands plus the edge gap, or {@code 0} when the
     * stack isn't there, so the portrait keeps its edge gap.
     */
    private float marginTop() {
        // When the stack is elsewhere or hidden, 0 lets render fall back to the edge gap.
        if (!this.margin.showInMargin || this.margin.marginPosition != MarginPosition.TOP_LEFT)
            return 0f;
        // Example: reach 48 puts the portrait top at 48 + 6 = 54.
        return this.marginLayout.topLeftReach(MarginPosition.TOP_LEFT) + MarginLayout.EDGE_GAP;
    }

    /**
     * Draws the entity into the portrait window, framed around its head.
     */
    private static void drawHead(final GuiGraphicsExtractor context, final LivingEntity entity,
                                 final int left, final int top, final float scale, final float partialTick) {
        // These values are in screen pixels, because drawHead runs outside the scaled pose.
        final int inset = Math.round(PORTRAIT_INSET * scale);
        final int size = Math.round(PORTRAIT_SIZE * scale);
        final EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        final EntityRenderState renderState = dispatcher.getRenderer(entity).createRenderState(entity, partialTick);
        // No shadow or outline in the portrait.
        renderState.shadowPieces.clear();
        // Clearing shadow pieces and the outline colour keeps both out of the portrait.
        renderState.outlineColor = 0;

        // Face the body toward the viewer and undo the entity's own scale, so the head fills the
        // frame the same way regardless of size.
        if (renderState instanceof LivingEntityRenderState living) {
            living.bodyRot = 180f;
            living.yRot = 0f;
            // Pitch is kept while fall-flying and zeroed otherwise.
            if (living.pose != Pose.FALL_FLYING) {
                living.xRot = 0f;
            }
            // The bounding box is divided before scale is set to 1. In the other order the divide
            // would have no effect.
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1f;
        }

        final boolean horse = entity instanceof AbstractHorse;
        // Horse is checked before the broader AbstractHorse, so the plain-horse framing is not
        // hidden.
        final float blocks = entity instanceof Horse ? PLAIN_HORSE_BLOCKS
                : horse ? HORSE_BLOCKS
                : headBlocks(entity.getBbHeight(), entity.getBbWidth());
        // A half turn about Z turns the model upright for the GUI's downward y axis.
        final Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI);

        // Center the view on the eye height, lifted for horses.
        final float middle = entity.getEyeHeight() / entity.getScale()
                + (entity instanceof Horse ? PLAIN_HORSE_LIFT
                : horse ? HORSE_LIFT : 0f);

        // The eye height is divided by the entity scale to match the render state's scale of 1.
        final Vector3f translation = new Vector3f(0f, middle, 0f);

        // Pixels per block equal the window size divided by the blocks to fit. Example at scale 1:
        // (36 - 8) / 0.8775 is about 31.9.
        context.entity(renderState, (size - inset * 2) / blocks, translation, rotation, null,
                left + inset, top + inset, left + size - inset, top + size - inset);
    }

    /**
     * How many blocks of the target to fit in the portrait, following its bounding box and
     * clamped to a fixed range.
     */
    static float headBlocks(final float height, final float width) {
        // Example: height 1.95 and width 0.6 give max(0.8775, 0.42) = 0.8775. Height 0.7 and width
        // 0.4 give 0.315, which clamps up to 0.45.
        return Mth.clamp(Math.max(height * 0.45F, width * 0.70F), 0.45F, 1.60F);
    }

    /**
     * Pixels of a {@code width}-wide bar to fill for {@code health}: none when dead, otherwise
     * rounded and at least one.
     */
    static int barFill(final float health, final float maxHealth, final int width) {
        if (health <= 0f)
            return 0;
        // Example: width 100, health 7 of 20 fills 35. Health 0.05 of 20 rounds to 0 but shows 1,
        // and overheal caps at 100.
        return Mth.clamp(Math.round(width * health / maxHealth), 1, width);
    }

    private static Bar barFor(final LivingEntity entity) {
        // Red for hostile mobs, yellow for neutral ones, green for the rest.
        if (entity instanceof Enemy)
            return HOSTILE_BAR;
        // Enemy is checked first, so a mob that is both Enemy and NeutralMob gets the red bar.
        if (entity instanceof NeutralMob)
            return NEUTRAL_BAR;
        return PASSIVE_BAR;
    }
}
