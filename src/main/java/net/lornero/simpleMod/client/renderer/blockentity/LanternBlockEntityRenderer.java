/*
 * Draws the lantern of an alarm block entity, tinted by the entity's hex colour and its active/lit
 * state. Each call pushes the pose stack and, when the block has FACING, moves and turns the
 * lantern onto that face. It then picks an RGB tint from four cases: lit flash, dark flash phase,
 * active but far away, or idle. Only the Lantern part is rendered, full-bright, and the stack is
 * popped in a finally block.
 */
package net.lornero.simpleMod.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;

import net.lornero.simpleMod.AlarmsMod;
import net.lornero.simpleMod.blocks.AlarmBlock;
import net.lornero.simpleMod.blocks.entity.AlarmBlockEntity;
import net.lornero.simpleMod.client.models.LanternBlockEntityModel;
import net.lornero.simpleMod.utils.ColorUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.joml.Quaternionf;

public class LanternBlockEntityRenderer implements BlockEntityRenderer<AlarmBlockEntity> {

    /**
     * Built once per renderer from the registered layer. Only its Lantern part is drawn here.
     */
    public final LanternBlockEntityModel model;

    public LanternBlockEntityRenderer(BlockEntityRendererProvider.Context pContext) {
        model = new LanternBlockEntityModel(pContext.m_173582_(LanternBlockEntityModel.LAYER_LOCATION));
    }

    @Override
    public void m_6922_(AlarmBlockEntity entity, float partialTicks, PoseStack poseStack, @NotNull MultiBufferSource buffer, int light, int overlay) {
        BlockState state = entity.m_58900_();

        // The matching pop sits in the finally block, so the transform never leaks into later
        // renders, even if decoding or drawing throws.
        poseStack.m_85836_();
        try {
            // Without FACING, no translation or rotation is applied, so the lantern renders at the
            // block's own origin.
            if (state.m_61138_(AlarmBlock.FACING))
                applyFacingRotation(poseStack, state);


            Color color = ColorUtils.decodeHexColor(entity.hexColor);

            // Whether the lantern is on and flashing: the block entity's own flag, which the client's
            // copy carries. The block's ACTIVE state (isLit) is only the lit half of the flash.
            boolean isActive = entity.active;

            // The lit flag counts only while the entity is active, so an inactive lantern never
            // takes the bright branch.
            boolean isLit = entity.isLit() && isActive;

            boolean shouldRenderFlashing = isActive;

            LocalPlayer player;
            if (shouldRenderFlashing && (player = Minecraft.m_91087_().f_91074_) != null) {
                Vec3 playerPos = player.m_20182_();
                Vec3 alarmPos = Vec3.m_82512_(entity.m_58899_());
                // Squared distance avoids a square root. A player 70 blocks away gives 4900 >
                // 4096, so flashing stops. With no local player, flashing stays on.
                double distanceSq = playerPos.m_82557_(alarmPos);

                // Stop flashing beyond 64 blocks.
                if (distanceSq > 64 * 64) {
                    shouldRenderFlashing = false;
                }
            }

            float r, g, b;
            if (shouldRenderFlashing && isLit) {
                // Tripled and capped at 1. For example, #402010 gives about 0.753, 0.376 and
                // 0.188, and any channel of 86 or more saturates at 1.0.
                r = Math.min(1.0f, (color.getRed() / 255.0f) * 3.0f);
                g = Math.min(1.0f, (color.getGreen() / 255.0f) * 3.0f);
                b = Math.min(1.0f, (color.getBlue() / 255.0f) * 3.0f);
            } else if (shouldRenderFlashing && !isLit) {
                // The dark half of the flash renders the lantern black.
                r = 0.0f;
                g = 0.0f;
                b = 0.0f;
            } else if (isActive && !shouldRenderFlashing) {
                // Reached only when the distance check turned flashing off: a steady
                // half-brightness tint.
                r = (color.getRed() / 255.0f) * 0.5f;
                g = (color.getGreen() / 255.0f) * 0.5f;
                b = (color.getBlue() / 255.0f) * 0.5f;
            } else {
                // An inactive lantern gets a dim 30% tint.
                r = (color.getRed() / 255.0f) * 0.3f;
                g = (color.getGreen() / 255.0f) * 0.3f;
                b = (color.getBlue() / 255.0f) * 0.3f;
            }

            // Full-bright packed light.
            light = 15728880;

            // Color channels are 0..255, so every branch already lands in 0..1; this clamp holds
            // that range.
            r = Math.max(0.0f, Math.min(1.0f, r));
            g = Math.max(0.0f, Math.min(1.0f, g));
            b = Math.max(0.0f, Math.min(1.0f, b));

            // Full alpha, with the full-bright packed light set above.
            model.getLantern().m_104306_(poseStack, buffer.m_6299_(RenderType.m_234338_(AlarmsMod.textureLoc("textures/block/alarm_block/lantern_inside"))), light, overlay, r, g, b, 1.0f);

        } finally {
            poseStack.m_85849_();
        }
    }

    /**
     * Each case places the pivot 0.99 beyond the block centre (0.5) along the facing axis, for
     * example 1.49 or -0.49, centred on the other two axes. The translation is applied before the
     * rotation, so the rotation turns about the new point.
     */
    private void applyFacingRotation(PoseStack poseStack, BlockState state) {

        float xRot = 0F;
        float yRot = 0F;
        float zRot = 0F;
        Vec3 translation = Vec3.f_82478_;

        Direction direction = state.m_61143_(AlarmBlock.FACING);
        switch (direction) {
            case UP -> {
                //Top
                xRot = 180F;
                translation = new Vec3(0.5f, 1.49f, 0.5f);
            }
            case DOWN -> {
                //Bottom
                xRot = 0;
                translation = new Vec3(0.5f, -0.49f, 0.5f);
            }
            case EAST -> {
                //East
                xRot = 0F;
                yRot = 0F;
                zRot = 90F;
                translation = new Vec3(1.49f, 0.5f, 0.5f);
            }
            case WEST -> {
                //West
                xRot = 0F;
                yRot = 0F;
                zRot = -90F;
                translation = new Vec3(-0.49f, 0.5f, 0.5f);
            }
            case NORTH -> {
                //North
                xRot = 0f;
                yRot = 90f;
                zRot = 90F;
                translation = new Vec3(0.5f, 0.5f, -0.49f);
            }
            case SOUTH -> {
                //South
                xRot = 0f;
                yRot = 90f;
                zRot = -90F;
                translation = new Vec3(0.5f, 0.5f, 1.49f);
            }
        }

        poseStack.m_85837_(translation.f_82479_, translation.f_82480_, translation.f_82481_);
        // rotationYXZ expects radians in Y, X, Z order, hence the conversions from degrees.
        poseStack.m_252781_(new Quaternionf().rotationYXZ(
                (float) Math.toRadians(yRot),
                (float) Math.toRadians(xRot),
                (float) Math.toRadians(zRot)
        ));
    }

    /**
     * This and the two overrides below return the interface defaults unchanged.
     */
    @Override
    public boolean m_5932_(@NotNull AlarmBlockEntity pBlockEntity) {
        return BlockEntityRenderer.super.m_5932_(pBlockEntity);
    }

    @Override
    public int m_142163_() {
        return BlockEntityRenderer.super.m_142163_();
    }

    @Override
    public boolean m_142756_(@NotNull AlarmBlockEntity pBlockEntity, @NotNull Vec3 pCameraPos) {
        return BlockEntityRenderer.super.m_142756_(pBlockEntity, pCameraPos);
    }
}
