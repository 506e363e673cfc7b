/*
 * Draws an expedition panel in the top-left corner while the local player is in the Abyss. It
 * shows the layer, depth and Y, the best whistle carried with the layer it allows, and an ascent
 * bar. The bar measures the climb from the lowest Y seen this session against the curse trigger
 * distance for the layer. Each frame, render first updates the dimension and deepest-Y tracking
 * kept in static fields, then reads a whistle cache that rescans the inventory at most once per
 * player tick.
 */
package com.zenleren.client;

import com.zenleren.ZenleRen;
import com.zenleren.events.AbyssCurseHandler;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.WhistleItem;
import com.zenleren.world.layer.AbyssLayer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Subscribes on the mod bus because RegisterGuiLayersEvent is fired there; the layer callback then
 * runs every frame.
 */
@EventBusSubscriber(modid = ZenleRen.MODID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class AbyssHud {

    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath(ZenleRen.MODID, "abyss_hud");

    private static final int PANEL_X = 8;
    private static final int PANEL_Y = 8;
    private static final int PANEL_W = 206;
    private static final int PANEL_H = 101;
    /**
     * Lowest block Y seen since the last session reset, and the base that ascent is measured from;
     * it stays Integer.MAX_VALUE until updateClientTracking stores a Y.
     */
    private static int sessionDeepestY = Integer.MAX_VALUE;

    /**
     * Layer index from the previous tracked frame, or -1 before the first one;
     * updateClientTracking resets the session when the index drops below it.
     */
    private static int lastLayer = -1;
    /**
     * Hash of the previous frame's dimension id. Long.MIN_VALUE can never equal a widened int
     * hash, so the first tracked Abyss frame always resets the session.
     */
    private static long lastDimensionKey = Long.MIN_VALUE;

    /**
     * The cache is keyed on the player instance and its tickCount; a null rank with an EMPTY stack
     * means no whistle was found.
     */
    private static LocalPlayer cachedWhistlePlayer;
    private static int cachedWhistleTick = Integer.MIN_VALUE;
    private static WhistleItem.Rank cachedWhistleRank;
    private static ItemStack cachedWhistleStack = ItemStack.EMPTY;

    private AbyssHud() {
    }

    @SubscribeEvent
    public static void register(RegisterGuiLayersEvent event) {
        // Drawn after the vanilla hotbar layer, so the panel sits above it.
        event.registerAbove(VanillaGuiLayers.HOTBAR, LAYER_ID, AbyssHud::render);
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();

        // A frame outside the Abyss is the dimension change that restarts the session on return.
        if (minecraft.level != null && !ZenleRen.ABYSS_DIMENSION.equals(minecraft.level.dimension())) {
            lastDimensionKey = minecraft.level.dimension().location().hashCode();
        }

        // Tracking only runs past this check, so Abyss frames with a hidden GUI or an open screen
        // neither update nor reset the deepest Y.
        if (minecraft.player == null
                || minecraft.level == null
                || !ZenleRen.ABYSS_DIMENSION.equals(minecraft.level.dimension())
                || minecraft.options.hideGui
                || minecraft.screen != null) {
            return;
        }

        updateClientTracking(minecraft);

        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        // Tracking has already run, so a window this small keeps sessionDeepestY current; only the
        // drawing is skipped.
        if (screenWidth < 300 || screenHeight < 180) {
            return;
        }

        int x = PANEL_X;
        int y = PANEL_Y;

        // Main panel + border.
        graphics.fill(x, y, x + PANEL_W, y + PANEL_H, 0xB0101218);
        // A gold top edge 2 px thick, with the other three edges in a darker brown.
        graphics.fill(x, y, x + PANEL_W, y + 2, 0xFFE0B36A);
        graphics.fill(x, y + PANEL_H - 2, x + PANEL_W, y + PANEL_H, 0xFF513B26);
        graphics.fill(x, y, x + 2, y + PANEL_H, 0xFF513B26);
        graphics.fill(x + PANEL_W - 2, y, x + PANEL_W, y + PANEL_H, 0xFF513B26);

        Component title = Component.literal("ABYSS  //  EXPEDITION");
        graphics.drawString(minecraft.font, title, x + 10, y + 7, 0xFFF2D29A, true);
        graphics.fill(x + 10, y + 19, x + PANEL_W - 10, y + 20, 0xFF53483B);

        AbyssLayer layer = AbyssProgression.currentLayer(minecraft.player);
        int layerIndex = AbyssProgression.layerIndex(layer);
        int depth = AbyssProgression.depth(minecraft.player);
        WhistleItem.Rank rank = cachedWhistleRank(minecraft.player);
        // With no whistle, access counts as layer 1.
        int maxLayer = rank == null ? 1 : rank.maxLayer();

        graphics.drawString(minecraft.font, Component.translatable("layer.zenleren." + layer.id()), x + 10, y + 26, 0xFFF5F5F5, true);
        graphics.drawString(minecraft.font, Component.translatable("hud.zenleren.hud_depth", depth), x + 10, y + 40, 0xFFBFC9D3, false);
        graphics.drawString(minecraft.font, Component.literal("Y " + minecraft.player.getBlockY()), x + 112, y + 40, 0xFF7F8B96, false);

        drawWhistle(minecraft, graphics, x + 10, y + 51, cachedWhistleStack, rank, maxLayer);
        graphics.drawString(
                minecraft.font,
                Component.translatable(
                        "hud.zenleren.hud_whistle",
                        rank == null ? Component.translatable("whistle.zenleren.none") : Component.translatable("whistle.zenleren." + rank.id())
                ),
                x + 34,
                y + 55,
                whistleColor(rank),
                true
        );

        // The panel turns to its red state when the current layer index exceeds the whistle's
        // limit; for example, carrying no whistle (limit 1) at layer index 2.
        boolean unauthorized = maxLayer < layerIndex;
        // Clamped at 0, so standing below the recorded deepest Y shows no ascent.
        int ascent = Math.max(0, minecraft.player.getBlockY() - sessionDeepestY);
        // The floor of 1 keeps the division defined when the curse handler returns 0 or less.
        int trigger = Math.max(1, AbyssCurseHandler.triggerDistanceForLayer(layerIndex));
        float ascentRatio = Math.min(1.0F, ascent / (float) trigger);

        // The fixed 7 is shown as the total after maxLayer.
        graphics.drawString(
                minecraft.font,
                Component.translatable("hud.zenleren.hud_layer_access", maxLayer, 7),
                x + 112,
                y + 55,
                unauthorized ? 0xFFFF7468 : 0xFF9AA6B2,
                false
        );

        graphics.drawString(minecraft.font, Component.translatable("hud.zenleren.hud_ascent"), x + 10, y + 72, 0xFF9AA6B2, false);
        int barX = x + 60;
        int barY = y + 72;
        int barW = 136;
        // With deepest Y -40, current Y -10 and trigger 60, ascent is 30, ratio is 0.5 and the
        // fill is 68 of 136 px; the ratio cap stops the fill from passing the bar.
        int fillW = Math.round(barW * ascentRatio);
        graphics.fill(barX, barY, barX + barW, barY + 7, 0xFF202832);
        if (fillW > 0) {
            int fillColor = unauthorized ? 0xFFE06056 : 0xFFD7A64E;
            graphics.fill(barX, barY, barX + fillW, barY + 7, fillColor);
        }
        // The 1 px highlight is drawn last so it sits over the fill.
        graphics.fill(barX, barY, barX + barW, barY + 1, 0xFF4C5863);
        String load = ascent + " / " + trigger + " m";
        graphics.drawString(minecraft.font, load, x + 10, y + 84, 0xFFD3DAE0, false);
        Component state = unauthorized
                ? Component.translatable("hud.zenleren.hud_unauthorized")
                : Component.translatable("hud.zenleren.hud_ready");
        graphics.drawString(minecraft.font, state, x + 96, y + 84, unauthorized ? 0xFFFF7468 : 0xFF7DAF7B, false);
    }

    /**
     * Shows the whistle icon, or a grey 16 px placeholder when none is carried, followed by one
     * pip per rank.
     */
    private static void drawWhistle(Minecraft minecraft, GuiGraphics graphics, int x, int y, ItemStack stack, WhistleItem.Rank rank, int maxLayer) {
        if (!stack.isEmpty()) {
            graphics.renderItem(stack, x, y - 4);
        } else {
            graphics.fill(x + 2, y - 1, x + 18, y + 15, 0xFF34404B);
        }

        int pipX = x + 21;
        // The whistle colour switch covers all rank constants, so five pips are drawn, each 4 px
        // wide and spaced 6 px apart.
        for (int i = 0; i < WhistleItem.Rank.values().length; i++) {
            WhistleItem.Rank pipRank = WhistleItem.Rank.values()[i];
            // A pip lights when that rank's layer limit fits within the current one, so every rank
            // up to the held whistle's limit shows lit.
            boolean unlocked = pipRank.maxLayer() <= maxLayer;
            graphics.fill(pipX + i * 6, y + 8, pipX + i * 6 + 4, y + 12, unlocked ? whistleColor(pipRank) : 0xFF3A4249);
        }
    }

    /**
     * Each whistle has its own colour.
     */
    private static int whistleColor(WhistleItem.Rank rank) {
        if (rank == null) return 0xFF8A939B;
        return switch (rank) {
            case RED -> 0xFFE05A5A;
            case BLUE -> 0xFF5F8DDB;
            case MOON -> 0xFFE1D7B1;
            case BLACK -> 0xFFB0B0B8;
            case WHITE -> 0xFFF4F4F4;
        };
    }

    private static WhistleItem.Rank cachedWhistleRank(LocalPlayer player) {
        // Frames within the same tick reuse the previous scan; a new tick or a new player object
        // triggers a rescan from scratch.
        if (cachedWhistlePlayer != player || cachedWhistleTick != player.tickCount) {
            cachedWhistlePlayer = player;
            cachedWhistleTick = player.tickCount;
            cachedWhistleRank = null;
            cachedWhistleStack = ItemStack.EMPTY;

            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                // The strict tier comparison keeps the first slot found when two whistles share a
                // tier.
                if (stack.getItem() instanceof WhistleItem whistle
                        && (cachedWhistleRank == null || whistle.rank().tier() > cachedWhistleRank.tier())) {
                    cachedWhistleRank = whistle.rank();
                    cachedWhistleStack = stack;
                }
            }

            // The offhand is checked after the slots and replaces the result only with a strictly
            // higher tier.
            ItemStack offhand = player.getOffhandItem();
            if (offhand.getItem() instanceof WhistleItem whistle
                    && (cachedWhistleRank == null || whistle.rank().tier() > cachedWhistleRank.tier())) {
                cachedWhistleRank = whistle.rank();
                cachedWhistleStack = offhand;
            }
        }

        return cachedWhistleRank;
    }

    private static void updateClientTracking(Minecraft minecraft) {
        // The dimension id's int hash is widened to long so it compares with the field's
        // Long.MIN_VALUE start.
        long dimensionKey = minecraft.level.dimension().location().hashCode();
        int y = minecraft.player.getBlockY();
        int layer = AbyssProgression.layerIndex(AbyssProgression.currentLayer(minecraft.player));

        // On entering from another dimension, or on moving to a lower layer index, the session
        // restarts at the current Y and the ascent drops to 0.
        if (dimensionKey != lastDimensionKey || layer < lastLayer) {
            sessionDeepestY = y;
        }

        // From then on, the deepest Y only moves down, tracking the minimum Y reached.
        if (sessionDeepestY == Integer.MAX_VALUE || y < sessionDeepestY) {
            sessionDeepestY = y;
        }

        // These are saved last so the next frame compares against this frame's values.
        lastDimensionKey = dimensionKey;
        lastLayer = layer;
    }
}
