/*
 * Changes client fog inside the Abyss. Both listeners act only when the camera follows the local
 * player in the Abyss dimension. Each maps the player's block Y to a layer index through
 * AbyssLayers and AbyssProgression, then shrinks fog distances and darkens fog colour as that
 * index rises.
 */
package com.zenleren.client;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = ZenleRen.MODID, value = Dist.CLIENT)
public final class AbyssClientEffects {

    private AbyssClientEffects() {
    }

    @SubscribeEvent
    public static void onFog(ViewportEvent.RenderFog event) {
        // Spectating another entity or a null camera entity fails this pattern, so fog stays
        // vanilla.
        if (!(event.getCamera().getEntity() instanceof LocalPlayer player)) {
            return;
        }

        if (!player.level().dimension().equals(ZenleRen.ABYSS_DIMENSION)) {
            return;
        }

        // Only plain air fog is scaled; water, lava and other fog types keep their own distances.
        if (event.getType() == FogType.NONE) {
            final int y = player.getBlockY();
            final int layer = AbyssProgression.layerIndex(AbyssLayers.getLayerForY(y));
            // Indices 1 to 6 get their own factor, and any other index falls to 0.45; for example,
            // layer 3 scales the far plane by 0.74.
            final float factor = switch (layer) {
                case 1 -> 0.95F;
                case 2 -> 0.82F;
                case 3 -> 0.74F;
                case 4 -> 0.68F;
                case 5 -> 0.60F;
                case 6 -> 0.52F;
                default -> 0.45F;
            };

            event.scaleFarPlaneDistance(factor);
            // The near plane stays 0.10 above the far factor, capped at 1; layer 3 gives 0.84 and
            // layer 1 gives 1.0, which leaves the near plane unchanged.
            event.scaleNearPlaneDistance(Math.min(1.0F, factor + 0.10F));
            // The renderer only uses the changed distances of a cancelled event.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        if (!(event.getCamera().getEntity() instanceof LocalPlayer player)) {
            return;
        }

        if (!player.level().dimension().equals(ZenleRen.ABYSS_DIMENSION)) {
            return;
        }

        int layer = AbyssProgression.layerIndex(AbyssLayers.getLayerForY(player.getBlockY()));
        // Each channel falls linearly with the index down to a floor; layer 4 gives red 0.32,
        // green 0.358 and blue 0.38, and the floors take over only from index 10.
        event.setRed(Math.max(0.18F, 0.42F - layer * 0.025F));
        event.setGreen(Math.max(0.19F, 0.47F - layer * 0.028F));
        event.setBlue(Math.max(0.21F, 0.50F - layer * 0.030F));
    }
}
