// Stand-in for the game's GameRenderer: the main camera, the main render target and the lightmap, and the frame:
// renderLevel sets up the camera, the projection, the view and the fog and hands the level to the level renderer;
// the tick moves the camera with its entity.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.commands.FrameLog;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class GameRenderer {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;
    private static final float FOV = 70.0F;
    private static final float NEAR = 0.05F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final RenderTarget mainRenderTarget = new TextureTarget("Main", WIDTH, HEIGHT, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT);
    private final GpuTextureView lightmap;
    private final GlobalSettingsUniform globalSettingsUniform = new GlobalSettingsUniform();
    private final ProjectionMatrixBuffer levelProjectionMatrixBuffer = new ProjectionMatrixBuffer("level");
    private final FogRenderer fogRenderer = new FogRenderer();

    public GameRenderer(final Minecraft minecraft) {
        this.minecraft = minecraft;
        final var device = RenderSystem.getDevice();
        this.lightmap = device.createTextureView(device.createTexture(() -> "Light Texture",
                GpuTexture.USAGE_TEXTURE_BINDING | GpuTexture.USAGE_RENDER_ATTACHMENT, GpuFormat.RGBA8_UNORM, 16, 16, 1, 1));
    }

    public Camera mainCamera() {
        return this.mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return this.mainRenderTarget;
    }

    public GpuTextureView lightmap() {
        return this.lightmap;
    }

    /// One frame: the level and the HUD over it, when the player is in one. What it draws goes into the frame log.
    public void render() {
        FrameLog.beginFrame();
        final var level = this.minecraft.level;
        final float partialTick = this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        this.globalSettingsUniform.update(WIDTH, HEIGHT, 0.75, level == null ? 0L : level.getGameTime(), partialTick, 0,
                this.mainCamera.position(), false);
        if (level != null && this.minecraft.player != null) {
            renderLevel();
            this.minecraft.gui.render(new GuiGraphicsExtractor(WIDTH, HEIGHT), this.minecraft.getDeltaTracker());
        }
        FrameLog.endFrame();
    }

    /// The camera follows its entity each tick, as it does between frames.
    public void tick() {
        this.mainCamera.setup(this.minecraft.player, 1.0F, projection());
    }

    private Matrix4f projection() {
        final float far = this.minecraft.levelRenderer.getRenderDistance() * 16.0F * 4.0F;
        return new Matrix4f().perspective(FOV * Mth.DEG_TO_RAD, (float) WIDTH / HEIGHT, NEAR, far, true);
    }

    public void renderLevel() {
        final float partialTick = this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        final Matrix4f projection = projection();
        this.mainCamera.setup(this.minecraft.player, partialTick, projection);
        RenderSystem.setProjectionMatrix(this.levelProjectionMatrixBuffer.getBuffer(projection));
        final Matrix4f modelView = this.mainCamera.getViewRotationMatrix(new Matrix4f());
        RenderSystem.setModelViewMatrix(modelView);
        this.fogRenderer.setupFog(this.minecraft.level, this.minecraft.options.getEffectiveRenderDistance(), partialTick);
        this.minecraft.levelRenderer.renderLevel(this.mainCamera, partialTick, modelView, projection);
    }
}
