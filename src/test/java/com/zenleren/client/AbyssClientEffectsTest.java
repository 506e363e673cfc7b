/*
 * Checks how client fog distances and fog colour change with the player's height in the Abyss
 * dimension. Each helper moves the one shared player and then asks Minecraft for fog or colour
 * from fixed base inputs, so every expected value is a base input scaled by a factor that depends
 * on the layer. The last test checks the cases that must leave the base values untouched: water
 * and lava fog, a camera on another entity, and a player outside the Abyss.
 */
package com.zenleren.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.zenleren.TestGame;
import com.zenleren.ZenleRen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssClientEffectsTest {
    /**
     * These are the base near and far planes passed to renderFog, and each fog expectation is one
     * of them times a factor.
     */
    private static final float NEAR = 8.0F;
    private static final float FAR = 96.0F;
    private Minecraft mc;

    @BeforeEach
    void setUp() {
        TestGame.boot();
        mc = Minecraft.getInstance();
        mc.level = new ClientLevel(ZenleRen.ABYSS_DIMENSION, -1024, 2048);
        mc.player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Cave Raider"));
    }

    private float[] fogAt(int y) {
        mc.player.setPos(0.5, y, 0.5);
        return mc.renderFog(FogType.NONE, NEAR, FAR);
    }

    private float[] colorAt(int y) {
        mc.player.setPos(0.5, y, 0.5);
        // The base colour 0.7, 0.8, 0.9 is expected back unchanged wherever the Abyss tint does
        // not apply.
        return mc.computeFogColor(0.7F, 0.8F, 0.9F);
    }

    @Test
    void fogClosesInAndDarkensInTheGoblet() {
        // At y 0 the expected near plane is 8 × 0.78 = 6.24 and the far plane is 96 × 0.68 =
        // 65.28.
        assertArrayEquals(new float[] {NEAR * 0.78F, FAR * 0.68F}, fogAt(0), 1e-4F);
        assertArrayEquals(new float[] {0.32F, 0.358F, 0.38F}, colorAt(0), 1e-4F);
    }

    @Test
    void fogFactorPerLayerWithNearPlaneCapped() {
        // Six sample heights, paired by index with the far and near factors below.
        int[] ys = {900, 700, 400, -550, -700, -1000};
        float[] far = {0.95F, 0.82F, 0.74F, 0.60F, 0.52F, 0.45F};
        // the near plane gets 0.10 more, capped at 1: layer 1 keeps it
        float[] near = {1.0F, 0.92F, 0.84F, 0.70F, 0.62F, 0.55F};
        for (int i = 0; i < ys.length; i++) {
            // For example, at y 700 the expected values are 8 × 0.92 = 7.36 for the near plane and
            // 96 × 0.82 = 78.72 for the far plane.
            assertArrayEquals(new float[] {NEAR * near[i], FAR * far[i]}, fogAt(ys[i]), 1e-4F, "y " + ys[i]);
        }
        // colour: layer 1 lightest, the Final Ring darkest, both above the floors
        assertArrayEquals(new float[] {0.395F, 0.442F, 0.47F}, colorAt(900), 1e-4F);
        assertArrayEquals(new float[] {0.245F, 0.274F, 0.29F}, colorAt(-1000), 1e-4F);
    }

    @Test
    void otherFogLeftAlone() {
        mc.player.setPos(0.5, -700, 0.5);
        // Water and lava fog must come back exactly as given, even this deep in the Abyss.
        assertArrayEquals(new float[] {0.25F, 3.0F}, mc.renderFog(FogType.WATER, 0.25F, 3.0F), "water");
        assertArrayEquals(new float[] {0.0F, 1.0F}, mc.renderFog(FogType.LAVA, 0.0F, 1.0F), "lava");
        // spectating another entity
        Villager villager = EntityType.VILLAGER.create(mc.level);
        villager.setPos(0.5, -700, 0.5);
        // With the camera on a villager at the same spot, the base values are expected, so the
        // effect follows the camera being the player.
        mc.setCameraEntity(villager);
        assertArrayEquals(new float[] {NEAR, FAR}, fogAt(-700), "spectating");
        assertArrayEquals(new float[] {0.7F, 0.8F, 0.9F}, colorAt(-700), "spectating");
        // Resetting the camera lets the following checks see the player again.
        mc.setCameraEntity(null);
        // outside the Abyss at the same height
        mc.player = new LocalPlayer(new ClientLevel(Level.OVERWORLD, -64, 384), new GameProfile(UUID.randomUUID(), "Cave Raider"));
        // Only the player's level is switched here; mc.level still holds the Abyss level, so the
        // unscaled result ties the effect to the player's own level.
        assertArrayEquals(new float[] {NEAR, FAR}, fogAt(-700), "overworld");
        assertArrayEquals(new float[] {0.7F, 0.8F, 0.9F}, colorAt(-700), "overworld");
    }
}
