/*
 * Runs the abyss curse for players in the abyss dimension, server side only. Each tick, timers
 * count down, hollowed debuffs are kept going and layer 6 or deeper is blocked without a white
 * whistle. Layer changes are announced, and the climb from the player's deepest Y since the last
 * curse is measured; climbing a layer's trigger distance applies that layer's effects and moves
 * the baseline up to the current Y. All state lives in the player's persistent data under the keys
 * declared here: leaving the dimension clears the tracking keys, and death carries only the
 * progression keys over. A white-whistle dive to layer 6 or deeper, followed by climbing back
 * above layer 6's top, marks the player hollowed, and nothing in this file clears that mark.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.WhistleItem;
import com.zenleren.world.generator.AbyssShape;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "zenleren")
public final class AbyssCurseHandler {
    /**
     * Persistent-data keys. The public ones can be read from other classes; the private ones below
     * are used only in this handler.
     */
    public static final String LAST_Y = "zenleren.last_y";
    /**
     * The ascent baseline: the lowest Y reached since the last curse or reset. It only moves down,
     * except when a curse lifts it to the current Y.
     */
    public static final String DEEPEST_Y = "zenleren.deepest_y";
    public static final String ASCENT_PROGRESS = "zenleren.ascent_progress";
    /**
     * Ticks left before another curse can land; it is set to 140 after every curse, including one
     * absorbed by a shield.
     */
    public static final String CURSE_COOLDOWN = "zenleren.curse_cooldown";
    /**
     * Any positive value absorbs the next curse and is then set back to 0.
     */
    public static final String CURSE_SHIELD = "zenleren.curse_shield";
    /**
     * Set once a white-whistle holder is at layer 6 or deeper. It is copied across death and never
     * cleared in this class.
     */
    public static final String LAST_DIVE = "zenleren.last_dive";
    public static final String HOLLOWED = "zenleren.hollowed";

    /**
     * A value of 0 means no layer recorded yet, because getInt returns 0 for a missing key.
     */
    private static final String LAST_LAYER = "zenleren.last_layer";
    /**
     * Countdown until the hollowed debuffs are renewed.
     */
    private static final String HOLLOW_TICK = "zenleren.hollow_tick";
    /**
     * True once the three-quarter warning has been shown for the current climb. It is cleared on a
     * new depth or after a curse.
     */
    private static final String CURSE_WARNING = "zenleren.curse_warning";

    /**
     * Ticks until the next gate damage; it is decremented in tickTimers.
     */
    private static final String WHITE_WHISTLE_GATE_COOLDOWN = "zenleren.white_whistle_gate_cooldown";
    /**
     * Makes the gate message show once per stay in gated depth. It is reset as soon as the gate no
     * longer applies.
     */
    private static final String WHITE_WHISTLE_GATE_WARNING = "zenleren.white_whistle_gate_warning";

    /**
     * The Y at the top of layer 6. Rising above it after the last dive triggers hollowing.
     */
    private static final int SIXTH_LAYER_TOP = AbyssLayers.LAYER_6.topY();
    private static final int SAFE_FIFTH_LAYER_Y = AbyssLayers.LAYER_5.topY() - 1;

    private AbyssCurseHandler() {
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Only death respawns are handled here, and only the keys listed below are copied to the
        // new player. Tracking keys such as the ascent baseline are not copied, so handleAscent
        // re-seeds them on the first abyss tick.
        if (!event.isWasDeath()) {
            return;
        }

        Player original = event.getOriginal();
        Player replacement = event.getEntity();
        CompoundTag oldData = original.getPersistentData();
        CompoundTag newData = replacement.getPersistentData();

        newData.putBoolean(LAST_DIVE, oldData.getBoolean(LAST_DIVE));
        newData.putBoolean(HOLLOWED, oldData.getBoolean(HOLLOWED));
        newData.putInt("zenleren.installed_pins", oldData.getInt("zenleren.installed_pins"));
        newData.putBoolean("zenleren.starter_whistle", oldData.getBoolean("zenleren.starter_whistle"));
        newData.putBoolean(AbyssEntryHandler.INTRO_COMPLETE, oldData.getBoolean(AbyssEntryHandler.INTRO_COMPLETE));
        newData.putBoolean(AbyssEntryHandler.ENTRY_PENDING, oldData.getBoolean(AbyssEntryHandler.ENTRY_PENDING));
        newData.putInt(AbyssEntryHandler.ENTRY_VERSION, oldData.getInt(AbyssEntryHandler.ENTRY_VERSION));
        copyStarThreadAnchor(oldData, newData);
    }

    /**
     * Writes the anchor position and its three n-prefixed values only when the old player was
     * anchored. Otherwise nothing is written.
     */
    private static void copyStarThreadAnchor(CompoundTag oldData, CompoundTag newData) {
        if (!oldData.getBoolean("zenleren.star_thread_anchored")) {
            return;
        }
        newData.putBoolean("zenleren.star_thread_anchored", true);
        newData.putInt("zenleren.star_thread_x", oldData.getInt("zenleren.star_thread_x"));
        newData.putInt("zenleren.star_thread_y", oldData.getInt("zenleren.star_thread_y"));
        newData.putInt("zenleren.star_thread_z", oldData.getInt("zenleren.star_thread_z"));
        newData.putInt("zenleren.star_thread_nx", oldData.getInt("zenleren.star_thread_nx"));
        newData.putInt("zenleren.star_thread_ny", oldData.getInt("zenleren.star_thread_ny"));
        newData.putInt("zenleren.star_thread_nz", oldData.getInt("zenleren.star_thread_nz"));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Clearing tracking on leaving means a later return starts with a fresh baseline, and the
        // first layer is recorded silently instead of being announced.
        if (!ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            resetTracking(player);
            return;
        }
        // Creative and spectator players skip the whole tick, including the timers, so their
        // cooldowns stay where they were.
        if (player.isCreative() || player.isSpectator()) {
            return;
        }

        // Timers and hollowed upkeep run before the gate check so they still happen on ticks when
        // the gate returns early.
        AbyssProgression.ensureStarterWhistle(player);
        tickTimers(player);
        maintainHollowedState(player);

        AbyssLayer currentLayer = AbyssProgression.currentLayer(player);
        int layerIndex = AbyssProgression.layerIndex(currentLayer);
        WhistleItem.Rank rank = WhistleItem.highestRank(player);
        // With no whistle the limit is layer 1, so layer 2 and deeper count as over the limit.
        int maxLayer = rank == null ? 1 : rank.maxLayer();
        boolean overLimit = layerIndex > maxLayer;

        // While gated, ascent tracking, layer announcements and last-dive marking are all skipped,
        // so the baseline and the recorded layer keep their old values.
        if (enforceLastDiveGate(player, layerIndex, rank)) {
            return;
        }

        announceLayerTransition(player, currentLayer, layerIndex, overLimit);
        handleAscent(player, layerIndex, overLimit);
        markLastDive(player, layerIndex, rank);
    }

    /**
     * The curse warning, the shield, the hollowed state and the gate keys are left in place.
     */
    private static void resetTracking(Player player) {
        player.getPersistentData().remove(LAST_Y);
        player.getPersistentData().remove(DEEPEST_Y);
        player.getPersistentData().remove(ASCENT_PROGRESS);
        player.getPersistentData().remove(CURSE_COOLDOWN);
        player.getPersistentData().remove(LAST_LAYER);
    }

    private static void tickTimers(Player player) {
        CompoundTag data = player.getPersistentData();
        int cooldown = data.getInt(CURSE_COOLDOWN);
        if (cooldown > 0) {
            data.putInt(CURSE_COOLDOWN, cooldown - 1);
        }
        int gateCooldown = data.getInt(WHITE_WHISTLE_GATE_COOLDOWN);
        if (gateCooldown > 0) {
            data.putInt(WHITE_WHISTLE_GATE_COOLDOWN, gateCooldown - 1);
        }
    }

    /**
     * Returns true when the player is at layer 6 or deeper without a white whistle. tickTimers
     * runs earlier in the same tick, so damage lands every 40 ticks: 1.0 at layer 6, 1.5 at layer
     * 7 and deeper.
     */
    private static boolean enforceLastDiveGate(Player player, int layerIndex, WhistleItem.Rank rank) {
        if (layerIndex < 6 || rank == WhistleItem.Rank.WHITE) {
            player.getPersistentData().putBoolean(WHITE_WHISTLE_GATE_WARNING, false);
            return false;
        }

        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(WHITE_WHISTLE_GATE_WARNING)) {
            data.putBoolean(WHITE_WHISTLE_GATE_WARNING, true);
            player.displayClientMessage(Component.translatable("message.zenleren.white_whistle_required"), true);
        }
        if (data.getInt(WHITE_WHISTLE_GATE_COOLDOWN) <= 0) {
            float damage = layerIndex >= 7 ? 1.5F : 1.0F;
            player.hurt(player.level().damageSources().magic(), damage);
            data.putInt(WHITE_WHISTLE_GATE_COOLDOWN, 40);
        }
        return true;
    }

    /**
     * The first tick after a reset or a death only seeds the baseline, so no curse and no
     * hollowing can happen on that tick.
     */
    private static void handleAscent(Player player, int layerIndex, boolean overLimit) {
        int currentY = player.getBlockY();
        CompoundTag data = player.getPersistentData();
        if (!data.contains(LAST_Y) || !data.contains(DEEPEST_Y)) {
            data.putInt(LAST_Y, currentY);
            data.putInt(DEEPEST_Y, currentY);
            data.putInt(ASCENT_PROGRESS, 0);
            return;
        }

        int deepestY = data.getInt(DEEPEST_Y);
        if (currentY < deepestY) {
            data.putInt(DEEPEST_Y, currentY);
            data.putInt(ASCENT_PROGRESS, 0);
            data.putBoolean(CURSE_WARNING, false);
        } else {
            int ascent = currentY - deepestY;
            data.putInt(ASCENT_PROGRESS, Math.max(0, ascent));
            int needed = triggerDistanceForLayer(layerIndex, overLimit);
            // Example: layer 1 within the limit needs 24, so the warning fires at an ascent of 18
            // and shows 6 remaining. Over the limit at layer 3, the need is 14 and the warning
            // fires at 10 (14*3/4 in integer math). The floor of 1 keeps the threshold positive.
            if (ascent >= Math.max(1, needed * 3 / 4) && !data.getBoolean(CURSE_WARNING)) {
                data.putBoolean(CURSE_WARNING, true);
                player.displayClientMessage(Component.translatable("message.zenleren.curse_warning", Math.max(0, needed - ascent)), true);
            }
            // The baseline is reset even when applyCurse returns early because of a cooldown or a
            // shield, so a full distance must be climbed again before the next curse.
            if (ascent >= needed) {
                applyCurse(player, layerIndex, overLimit);
                data.putInt(DEEPEST_Y, currentY);
                data.putInt(ASCENT_PROGRESS, 0);
                data.putBoolean(CURSE_WARNING, false);
            }
        }

        // Climbing back above the sixth layer after the last dive hollows the player
        // A curse this tick moved the baseline up to the current Y, so the deepest point the
        // player came from is the lower of the old and the new baseline.
        int effectiveDeepestY = Math.min(deepestY, data.getInt(DEEPEST_Y));
        // The HOLLOWED check makes this transition happen only once.
        if (data.getBoolean(LAST_DIVE)
                && !data.getBoolean(HOLLOWED)
                && currentY > SIXTH_LAYER_TOP
                && effectiveDeepestY <= SIXTH_LAYER_TOP) {
            becomeHollowed(player);
        }
        // Written every tick, though this method only checks whether the key is present.
        data.putInt(LAST_Y, currentY);
    }


    private static void markLastDive(Player player, int layerIndex, WhistleItem.Rank rank) {
        if (layerIndex >= 6 && rank == WhistleItem.Rank.WHITE) {
            player.getPersistentData().putBoolean(LAST_DIVE, true);
        }
    }

    /**
     * The debuffs are applied on the tick the countdown reads 0, and then the countdown restarts
     * at 40. That gives a renewal every 41 ticks; each effect lasts 80 ticks, so the effects never
     * lapse.
     */
    private static void maintainHollowedState(Player player) {
        if (!player.getPersistentData().getBoolean(HOLLOWED)) {
            return;
        }
        int countdown = player.getPersistentData().getInt(HOLLOW_TICK);
        if (countdown > 0) {
            player.getPersistentData().putInt(HOLLOW_TICK, countdown - 1);
            return;
        }
        // The effects show no particles but do show an icon. An amplifier of 1 means Weakness at
        // level II.
        player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 80, 0, false, false, true));
        player.getPersistentData().putInt(HOLLOW_TICK, 40);
    }

    /**
     * Setting the countdown to 0 makes the next tick's maintainHollowedState apply the debuffs at
     * once. It runs before handleAscent, so it cannot fire within this same tick.
     */
    private static void becomeHollowed(Player player) {
        player.getPersistentData().putBoolean(HOLLOWED, true);
        player.getPersistentData().putInt(HOLLOW_TICK, 0);
        player.hurt(player.level().damageSources().magic(), 6.0F);
        player.displayClientMessage(Component.translatable("message.zenleren.hollowed"), false);
    }

    private static void announceLayerTransition(Player player, AbyssLayer layer, int layerIndex, boolean overLimit) {
        int last = player.getPersistentData().getInt(LAST_LAYER);
        if (last == 0) {
            player.getPersistentData().putInt(LAST_LAYER, layerIndex);
            return;
        }
        // Going deeper announces the new layer, plus an unauthorized-depth line when over the
        // limit. Going up announces the layer number just left.
        if (last == layerIndex) {
            return;
        }
        if (layerIndex > last) {
            player.displayClientMessage(Component.translatable("message.zenleren.layer_enter", layerIndex, Component.translatable("layer.zenleren." + layer.id())), false);
            if (overLimit) {
                player.displayClientMessage(Component.translatable("message.zenleren.unauthorized_depth"), false);
            }
        } else {
            player.displayClientMessage(Component.translatable("message.zenleren.layer_leave", last), false);
        }
        player.getPersistentData().putInt(LAST_LAYER, layerIndex);
    }

    /**
     * Public variant that takes the over-limit flag from AbyssProgression.isOverLimit instead of
     * the rank check used in onPlayerTick.
     */
    public static int triggerDistanceForPlayer(Player player) {
        int base = triggerDistanceForLayer(AbyssProgression.layerIndex(AbyssProgression.currentLayer(player)));
        if (AbyssProgression.isOverLimit(player)) {
            // Example: layer 3's base of 20 scales to round(14.4) = 14; layer 7's base of 12
            // scales to round(8.64) = 9.
            return Math.max(6, Math.round(base * 0.72F));
        }
        return base;
    }

    private static int triggerDistanceForLayer(int layerIndex, boolean overLimit) {
        int base = triggerDistanceForLayer(layerIndex);
        return overLimit ? Math.max(6, Math.round(base * 0.72F)) : base;
    }

    public static int triggerDistanceForLayer(int layerIndex) {
        // The index is clamped to 1..7, so 0 or below uses 24 and 8 or above uses 12. The distance
        // shrinks by 2 blocks per layer.
        return switch (Math.max(1, Math.min(7, layerIndex))) {
            case 1 -> 24;
            case 2 -> 22;
            case 3 -> 20;
            case 4 -> 18;
            case 5 -> 16;
            case 6 -> 14;
            default -> 12;
        };
    }

    private static BlockPos findSafeReturnPoint(Player player) {
        int y = SAFE_FIFTH_LAYER_Y;
        int centerX = (int) Math.floor(AbyssShape.getCenterX(y));
        int centerZ = (int) Math.floor(AbyssShape.getCenterZ(y));
        BlockPos fallback = new BlockPos(centerX, y, centerZ);
        int minRadius = Math.max(180, AbyssLayers.LAYER_5.baseRadius() - 180);
        int maxRadius = AbyssLayers.LAYER_5.baseRadius() + 80;

        for (int radius = minRadius; radius <= maxRadius; radius += 2) {
            for (int degree = 0; degree < 360; degree += 6) {
                double radians = Math.toRadians(degree);
                int x = centerX + (int) Math.round(Math.cos(radians) * radius);
                int z = centerZ + (int) Math.round(Math.sin(radians) * radius);
                BlockPos feet = new BlockPos(x, y, z);
                if (isSafeStandPoint(player, feet)) {
                    return feet;
                }
            }
        }

        for (int dx = -48; dx <= 48; dx++) {
            for (int dz = -48; dz <= 48; dz++) {
                BlockPos feet = fallback.offset(dx + 500, 0, dz);
                if (isSafeStandPoint(player, feet)) {
                    return feet;
                }
            }
        }
        return fallback.offset(500, 0, 0);
    }

    private static boolean isSafeStandPoint(Player player, BlockPos feet) {
        Level level = player.level();
        BlockPos below = feet.below();
        BlockPos head = feet.above();
        BlockState floor = level.getBlockState(below);
        return level.getBlockState(feet).isAir()
                && level.getBlockState(head).isAir()
                && floor.isSolidRender(level, below)
                && !floor.is(Blocks.MAGMA_BLOCK)
                && !floor.is(Blocks.CAMPFIRE)
                && !floor.is(Blocks.SOUL_CAMPFIRE);
    }

    /**
     * Order matters: an active cooldown blocks the curse entirely, and only after that can a
     * shield absorb it, so a shield is not spent during a cooldown.
     */
    private static void applyCurse(Player player, int layerIndex, boolean overLimit) {
        int existingCooldown = player.getPersistentData().getInt(CURSE_COOLDOWN);
        if (existingCooldown > 0) {
            return;
        }
        // A curse shield absorbs one curse
        if (player.getPersistentData().getInt(CURSE_SHIELD) > 0) {
            // The whole shield value is cleared, whatever it was, and the same 140-tick cooldown
            // as a real curse starts.
            player.getPersistentData().putInt(CURSE_SHIELD, 0);
            player.getPersistentData().putInt(CURSE_COOLDOWN, 140);
            player.displayClientMessage(Component.translatable("message.zenleren.curse_blocked"), true);
            return;
        }

        // Over the limit, every effect lasts 15% longer; amplifiers and damage do not change.
        int overLimitScale = overLimit ? 115 : 100;
        switch (layerIndex) {
            case 1 -> add(player, MobEffects.CONFUSION, 80, 0, overLimitScale);
            case 2 -> {
                add(player, MobEffects.CONFUSION, 120, 0, overLimitScale);
                add(player, MobEffects.WEAKNESS, 80, 0, overLimitScale);
            }
            case 3 -> {
                add(player, MobEffects.CONFUSION, 140, 0, overLimitScale);
                add(player, MobEffects.BLINDNESS, 40, 0, overLimitScale);
                add(player, MobEffects.WEAKNESS, 100, 0, overLimitScale);
            }
            case 4 -> {
                add(player, MobEffects.CONFUSION, 140, 0, overLimitScale);
                add(player, MobEffects.MOVEMENT_SLOWDOWN, 120, 0, overLimitScale);
                hurt(player, 1.0F);
            }
            case 5 -> {
                add(player, MobEffects.BLINDNESS, 100, 0, overLimitScale);
                add(player, MobEffects.CONFUSION, 170, 0, overLimitScale);
                add(player, MobEffects.WEAKNESS, 120, 0, overLimitScale);
                hurt(player, 1.0F);
            }
            case 6 -> {
                add(player, MobEffects.MOVEMENT_SLOWDOWN, 180, 1, overLimitScale);
                add(player, MobEffects.WITHER, 80, 0, overLimitScale);
                add(player, MobEffects.WEAKNESS, 180, 1, overLimitScale);
                hurt(player, 2.0F);
            }
            // Covers layer 7 and any index outside 1..6.
            default -> {
                add(player, MobEffects.BLINDNESS, 120, 0, overLimitScale);
                add(player, MobEffects.WITHER, 120, 1, overLimitScale);
                add(player, MobEffects.MOVEMENT_SLOWDOWN, 220, 2, overLimitScale);
                hurt(player, 3.0F);
            }
        }
        player.getPersistentData().putInt(CURSE_COOLDOWN, 140);
        player.displayClientMessage(Component.translatable("message.zenleren.curse", layerIndex), true);
    }

    /**
     * Integer math truncates: 120 base ticks at 115 gives 138. Every effect lasts at least 20
     * ticks.
     */
    private static void add(Player player, Holder<MobEffect> effect, int baseTicks, int amplifier, int overLimitScale) {
        int ticks = Math.max(20, baseTicks * overLimitScale / 100);
        player.addEffect(new MobEffectInstance(effect, ticks, amplifier));
    }

    private static void hurt(Player player, float amount) {
        player.hurt(player.level().damageSources().magic(), amount);
    }
}
