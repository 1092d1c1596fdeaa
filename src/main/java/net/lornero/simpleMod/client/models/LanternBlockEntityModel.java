/*
 * Defines a two-part model for the alarm lantern. createBodyLayer builds a mesh on a 16x16 texture
 * with a "Lantern" cube and an empty "Light" part, and the constructor takes both parts back out
 * of the baked root by those same names. m_7695_ draws both parts with one pose, light and tint,
 * while the getters let a renderer draw a single part with its own tint.
 */
package net.lornero.simpleMod.client.models;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.lornero.simpleMod.AlarmsMod;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;

import org.jetbrains.annotations.NotNull;

public class LanternBlockEntityModel extends Model {

    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(AlarmsMod.resourceLoc("lantern_block_extra_model"), "main");

    private final ModelPart Lantern;
    private final ModelPart Light;


    public LanternBlockEntityModel(ModelPart root) {
        super(RenderType::m_110452_);
        // These strings must match the part names created in createBodyLayer, because the parts
        // are taken from the root by name.
        this.Lantern = root.m_171324_("Lantern");
        this.Light = root.m_171324_("Light");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The cube is 3.6 x 3.2 x 3.6 units, centred on its pivot (-1.8 to 1.8, -1.6 to 1.6). It
        // is shrunk by 0.05 on each side, and the pivot is offset 21.5 units on Y.
        partdefinition.m_171599_("Lantern", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.8F, -1.6F, -1.8F, 3.6F, 3.2F, 3.6F, new CubeDeformation(-0.05F)), PartPose.m_171419_(0.0F, 21.5F, 0.0F));
        // Light holds no cubes and sits at the default pose.
        partdefinition.m_171599_("Light", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        // The UV offset of 0,0 used above refers to this 16x16 texture size.
        return LayerDefinition.m_171565_(meshdefinition, 16, 16);
    }

    public void m_7695_(@NotNull PoseStack pPoseStack, @NotNull VertexConsumer pBuffer, int pPackedLight, int pPackedOverlay, float pRed, float pGreen, float pBlue, float pAlpha) {
        Lantern.m_104306_(pPoseStack, pBuffer, pPackedLight, pPackedOverlay, pRed, pGreen, pBlue, pAlpha);
        Light.m_104306_(pPoseStack, pBuffer, pPackedLight, pPackedOverlay, pRed, pGreen, pBlue, pAlpha);
    }

    public ModelPart getLantern() {
        return Lantern;
    }

    public ModelPart getLight() {
        return Light;
    }
}
