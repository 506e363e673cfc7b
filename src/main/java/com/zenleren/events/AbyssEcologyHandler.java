/*
 * Drives a creature ecology in the abyss dimension by re-skinning vanilla mobs as abyss species,
 * and plays layer-dependent ambient sounds around each player. A post-tick hook on each surviving
 * server player in the abyss runs creature behaviours every 10 ticks, tries one spawn every 30
 * ticks, and runs the ambient check, which gates itself to every 20 ticks. A spawn picks a species
 * for the player's layer, searches random nearby positions that pass the layer, region and footing
 * checks, then creates, tags and tunes the mob. The species id and name key written into each
 * mob's persistent data tie spawning caps, behaviours and particles together. The player's own
 * persistent data holds the ambient cooldown.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.generator.AbyssRegion;
import com.zenleren.world.generator.AbyssRegionMap;
import com.zenleren.world.generator.AbyssShape;
import com.zenleren.world.layer.AbyssLayers;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class AbyssEcologyHandler {
    /**
     * Holds the species translation key; behaviours fall back to it when the species tag is empty,
     * and either tag being non-empty marks a mob as an abyss creature.
     */
    private static final String VARIANT_TAG = "zenleren.abyss_variant";
    /**
     * Holds the species id, which is the only tag the per-species spawn caps count.
     */
    private static final String SPECIES_TAG = "zenleren.abyss_species";
    /**
     * Key in the player's persistent data holding the ticks left before the next ambient attempt;
     * a missing key reads as 0, so the first check is eligible at once.
     */
    private static final String AMBIENT_COOLDOWN = "zenleren.ecology_ambient_cooldown";
    private static final int AMBIENT_CHECK_INTERVAL = 20;
    /**
     * After a sound plays, the cooldown is drawn uniformly from 240 to 420 inclusive; after a
     * failed chance roll it is always 240.
     */
    private static final int MIN_AMBIENT_COOLDOWN = 240;
    private static final int MAX_AMBIENT_COOLDOWN = 420;
    private static final int CREATURE_BEHAVIOR_INTERVAL = 10;
    private static final int CREATURE_SPAWN_INTERVAL = 30;
    /**
     * Counting box for the spawn caps, inflated 36 blocks around the player's bounding box.
     */
    private static final int LOCAL_CREATURE_RADIUS = 36;
    /**
     * When 12 or more tagged mobs are in that box, no spawn is attempted.
     */
    private static final int LOCAL_CREATURE_CAP = 12;
    /**
     * Particles use a squared distance of 4 * 4 * 1.5 = 24, which is about 4.9 blocks.
     */
    private static final double CREATURE_EFFECT_RADIUS = 4.0;

    private AbyssEcologyHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Passes only server players in the abyss dimension who are not spectators or in creative
        // mode.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide() || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension()) || player.isSpectator() || player.isCreative()) {
            return;
        }

        // On multiples of 30 both this and the spawn branch run, behaviours first, so a mob
        // spawned on that tick is first handled on a later behaviour pass.
        if (player.tickCount % CREATURE_BEHAVIOR_INTERVAL == 0) {
            applyCreatureBehaviors(player);
        }
        if (player.tickCount % CREATURE_SPAWN_INTERVAL == 0) {
            trySpawnCreature(player);
        }
        // Called every tick; the 20-tick gating happens inside.
        handleAmbient(player);
    }

    private static void trySpawnCreature(ServerPlayer player) {
        // Continues on about 80% of calls, and never while the player stands inside a city safety
        // zone.
        if (player.getRandom().nextFloat() > 0.80F || AbyssCity.isInsideSafetyZone(player.blockPosition())) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // This one list serves both the total cap and every per-species cap; it is not refreshed
        // during the loop, which is why at most one mob is spawned per call.
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(LOCAL_CREATURE_RADIUS), mob -> !mob.isRemoved() && isAbyssCreature(mob));
        if (nearby.size() >= LOCAL_CREATURE_CAP) return;

        int layer = AbyssRegionMap.getLayerIndex(player.getBlockY());
        // Up to 24 attempts, each with its own species roll and up to 12 column probes in
        // findSpawnPosition.
        for (int attempt = 0; attempt < 24; attempt++) {
            Species species = chooseSpeciesForLayer(player, layer, attempt);
            if (species == null) continue;
            BlockPos candidate = findSpawnPosition(player, species);
            if (candidate == null) continue;
            int candidateLayer = AbyssRegionMap.getLayerIndex(candidate.getY());
            AbyssRegion candidateRegion = AbyssRegionMap.getRegion(candidate.getX(), candidate.getY(), candidate.getZ());
            // Re-checks the chosen position against the player's layer, the region rules and the
            // footing rules before spawning.
            if (candidateLayer != layer || !isSpeciesAllowedAt(species, candidateLayer, candidateRegion) || !canSpawnSpecies(level, candidate, species)) continue;
            int existing = countSpecies(nearby, species.id);
            // The dragon is capped at 1 within the counting box and every other species at 3,
            // counted by species tag only.
            int cap = species == Species.TURBINID_DRAGON ? 1 : 3;
            if (existing >= cap) continue;
            spawnSpecies(level, candidate, species);
            return;
        }
    }

    /**
     * Returns null for a layer outside 1 to 7, which makes the caller skip the attempt.
     */
    private static Species chooseSpeciesForLayer(ServerPlayer player, int layer, int attempt) {
        float roll = player.getRandom().nextFloat();
        // On attempts 3, 7, 11 and so on, a fixed species per layer is used instead of the
        // weighted roll, so the layer's staple species gets regular tries even when rolled picks
        // keep failing region checks.
        if (attempt % 4 == 3) {
            return switch (layer) {
                case 1 -> Species.HAMMERBEAK;
                case 2 -> Species.SILKFANG;
                case 3 -> Species.HAMMERBEAK;
                case 4 -> Species.SHROOMBEAR;
                case 5 -> Species.DEMONFISH;
                case 6 -> Species.DEEP_REAPER;
                case 7 -> Species.DEEP_REAPER;
                default -> null;
            };
        }
        // Cumulative thresholds: for example on layer 3 a roll of 0.5 passes 0.18 and 0.38, stops
        // below 0.60 and yields MADOKAJACK; on layer 6 only rolls under 0.05 give the dragon.
        if (layer == 1) {
            return roll < 0.55F ? Species.HAMMERBEAK : Species.SILKFANG;
        }
        if (layer == 2) {
            if (roll < 0.32F) return Species.SILK_HUNTER;
            if (roll < 0.68F) return Species.SILKFANG;
            return Species.HAMMERBEAK;
        }
        if (layer == 3) {
            if (roll < 0.18F) return Species.NERITANTAN;
            if (roll < 0.38F) return Species.AMAKAGAME;
            if (roll < 0.60F) return Species.MADOKAJACK;
            if (roll < 0.76F) return Species.CRIMSON_SPLITJAW;
            return Species.HAMMERBEAK;
        }
        if (layer == 4) {
            if (roll < 0.18F) return Species.SHROOMBEAR;
            if (roll < 0.38F) return Species.CORPSE_WEEPER;
            if (roll < 0.58F) return Species.ORB_PIERCER;
            if (roll < 0.76F) return Species.DEMONFISH;
            return Species.HAMMERBEAK;
        }
        if (layer == 5) {
            if (roll < 0.55F) return Species.DEMONFISH;
            if (roll < 0.78F) return Species.HAMASHIRAMA;
            return Species.FOOTING_SLICER;
        }
        if (layer == 6) {
            if (roll < 0.05F) return Species.TURBINID_DRAGON;
            if (roll < 0.38F) return Species.HOLLOW_WATCHER;
            return Species.DEEP_REAPER;
        }
        if (layer == 7) {
            return roll < 0.45F ? Species.NERITANTAN : Species.DEEP_REAPER;
        }
        return null;
    }

    /**
     * Returns the first position that passes isValidEcologyCandidate, or null after 12 random
     * columns.
     */
    private static BlockPos findSpawnPosition(ServerPlayer player, Species species) {
        ServerLevel level = player.serverLevel();
        int baseY = player.getBlockY();
        for (int i = 0; i < 12; i++) {
            // Offsets range from -24 to 24 on each horizontal axis.
            int dx = player.getRandom().nextInt(49) - 24;
            int dz = player.getRandom().nextInt(49) - 24;
            // Rejects columns closer than 8 blocks horizontally: dx 5 and dz 6 give 61, which is
            // under 64, so that column is skipped.
            if (dx * dx + dz * dz < 64) continue;
            // Probe height lies within 16 blocks above or below the player.
            int probeY = baseY + player.getRandom().nextInt(33) - 16;
            if (species.aquatic) {
                // Aquatic species scan 21 heights from 8 above down to 12 below the probe, taking
                // the highest valid one.
                for (int y = probeY + 8; y >= probeY - 12; y--) {
                    if (y < abyssLayersBottom() || y >= AbyssShape.SKY_LIMIT) continue;
                    BlockPos pos = new BlockPos(player.getBlockX() + dx, y, player.getBlockZ() + dz);
                    if (isValidEcologyCandidate(level, pos, player, species)) return pos;
                }
            } else if (isAirborneSpecies(species)) {
                // Airborne species try a single height 5 to 15 blocks above the player, capped at
                // 952 and held at least 2 above the range bottom.
                int y = Math.max(abyssLayersBottom() + 2, Math.min(952, baseY + 5 + player.getRandom().nextInt(11)));
                BlockPos pos = new BlockPos(player.getBlockX() + dx, y, player.getBlockZ() + dz);
                if (isValidEcologyCandidate(level, pos, player, species)) return pos;
            } else {
                // Ground species scan 37 heights from 18 above down to 18 below the probe, so the
                // highest valid floor in the column wins.
                for (int y = probeY + 18; y >= probeY - 18; y--) {
                    // Needs one block of room above the range bottom because the footing check
                    // reads the block underneath.
                    if (y < abyssLayersBottom() + 1 || y >= AbyssShape.SKY_LIMIT) continue;
                    BlockPos pos = new BlockPos(player.getBlockX() + dx, y, player.getBlockZ() + dz);
                    if (isValidEcologyCandidate(level, pos, player, species)) return pos;
                }
            }
        }
        return null;
    }

    /**
     * The switch expression must cover every Species constant, so adding a constant without a case
     * here will not compile. SILKFANG, HAMASHIRAMA and DEEP_REAPER depend on layer only, and
     * DEMONFISH has separate region sets for layers 4 and 5.
     */
    private static boolean isSpeciesAllowedAt(Species species, int layer, AbyssRegion region) {
        return switch (species) {
            case HAMMERBEAK -> layer >= 1 && layer <= 4 && region != AbyssRegion.CAVE_GALLERY && region != AbyssRegion.GREAT_FAULT;
            case SILKFANG -> layer == 1 || layer == 2;
            case SILK_HUNTER -> layer == 2 && (region == AbyssRegion.GIANT_FOREST || region == AbyssRegion.INVERTED_FOREST);
            case NERITANTAN -> (layer == 3 && (region == AbyssRegion.CAVE_GALLERY || region == AbyssRegion.GREAT_FAULT)) || (layer == 7 && region == AbyssRegion.DEEP_VOID);
            case HAMASHIRAMA -> layer == 5;
            case MADOKAJACK -> layer == 3 && region == AbyssRegion.GREAT_FAULT;
            case CRIMSON_SPLITJAW -> layer >= 1 && layer <= 3 && (region == AbyssRegion.CLIFFS || region == AbyssRegion.GREAT_FAULT);
            case AMAKAGAME -> layer == 3 && region == AbyssRegion.CAVE_GALLERY;
            case DEMONFISH -> layer == 4 ? (region == AbyssRegion.GOBLET_JUNGLE || region == AbyssRegion.WET_CANYON || region == AbyssRegion.FLOWER_GARDEN) : layer == 5 && (region == AbyssRegion.SEA_SHELF || region == AbyssRegion.ICE_REEF);
            case CORPSE_WEEPER -> layer == 4 && (region == AbyssRegion.GOBLET_JUNGLE || region == AbyssRegion.WET_CANYON || region == AbyssRegion.FLOWER_GARDEN);
            case SHROOMBEAR -> layer == 4 && (region == AbyssRegion.GOBLET_JUNGLE || region == AbyssRegion.WET_CANYON);
            case ORB_PIERCER -> layer == 4 && (region == AbyssRegion.GOBLET_JUNGLE || region == AbyssRegion.WET_CANYON || region == AbyssRegion.FLOWER_GARDEN);
            case FOOTING_SLICER -> layer == 5 && (region == AbyssRegion.SEA_SHELF || region == AbyssRegion.ICE_REEF || region == AbyssRegion.CRYSTAL_FIELD);
            case TURBINID_DRAGON -> layer == 6 && (region == AbyssRegion.ANCIENT_RUINS || region == AbyssRegion.GEOTHERMAL || region == AbyssRegion.ABANDONED_CITY);
            case HOLLOW_WATCHER -> layer == 6 && (region == AbyssRegion.ANCIENT_RUINS || region == AbyssRegion.CRYSTAL_FIELD || region == AbyssRegion.ABANDONED_CITY);
            case DEEP_REAPER -> layer >= 6;
        };
    }

    /**
     * Lower Y bound for every spawn search and check, taken from the bottom of layer 7.
     */
    private static int abyssLayersBottom() {
        return AbyssLayers.LAYER_7.bottomY();
    }

    /**
     * Combines the height range, a same-layer-as-player rule, the safety zone, the species' region
     * rule and its physical spawn conditions.
     */
    private static boolean isValidEcologyCandidate(ServerLevel level, BlockPos pos, ServerPlayer player, Species species) {
        if (pos.getY() < abyssLayersBottom() || pos.getY() >= AbyssShape.SKY_LIMIT) {
            return false;
        }
        if (AbyssRegionMap.getLayerIndex(pos.getY()) != AbyssRegionMap.getLayerIndex(player.getBlockY())) {
            return false;
        }
        if (AbyssCity.isInsideSafetyZone(pos)) {
            return false;
        }
        AbyssRegion region = AbyssRegionMap.getRegion(pos.getX(), pos.getY(), pos.getZ());
        return isSpeciesAllowedAt(species, AbyssRegionMap.getLayerIndex(pos.getY()), region)
                && canSpawnSpecies(level, pos, species);
    }

    /**
     * Airborne handling is chosen by vanilla entity type, which currently covers HAMMERBEAK,
     * MADOKAJACK and CRIMSON_SPLITJAW.
     */
    private static boolean isAirborneSpecies(Species species) {
        return species.type == EntityType.PARROT || species.type == EntityType.PHANTOM || species.type == EntityType.VEX;
    }

    /**
     * Aquatic species need water in both the spawn block and the block above. Airborne species
     * need two stacked blocks with no collision and no fluid. Ground species need a non-colliding
     * feet block above a sturdy top face that is not water.
     */
    private static boolean canSpawnSpecies(ServerLevel level, BlockPos pos, Species species) {
        if (!AbyssShape.isInsideAbyss(pos.getX(), pos.getY(), pos.getZ())) return false;
        if (species.aquatic) return waterAt(level, pos) && waterAt(level, pos.above());
        if (isAirborneSpecies(species)) return isAirSpace(level, pos) && isAirSpace(level, pos.above()) && !AbyssCity.isInsideSafetyZone(pos);
        BlockState feet = level.getBlockState(pos);
        BlockState below = level.getBlockState(pos.below());
        if (!feet.getCollisionShape(level, pos).isEmpty()) return false;
        if (below.getFluidState().is(FluidTags.WATER)) return false;
        return below.isFaceSturdy(level, pos.below(), Direction.UP);
    }

    private static boolean isAirSpace(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty() && level.getFluidState(pos).isEmpty();
    }

    private static boolean waterAt(ServerLevel level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    /**
     * Quietly does nothing if the entity type cannot create an instance.
     */
    private static void spawnSpecies(ServerLevel level, BlockPos pos, Species species) {
        Mob mob = species.type.create(level);
        if (mob == null) return;
        // Centres the mob on the block and gives it a random yaw.
        mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        // Tags are written before the mob joins the world, so later scans in the same server tick
        // already count it.
        mob.getPersistentData().putString(VARIANT_TAG, species.nameKey);
        mob.getPersistentData().putString(SPECIES_TAG, species.id);
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
        mob.setCanPickUpLoot(false);
        mob.setCustomName(Component.translatable(species.nameKey));
        mob.setCustomNameVisible(false);
        // Tuning runs after finalizeSpawn, so it scales whatever base values finalizeSpawn left,
        // and before addFreshEntity, so the mob enters the world at its final stats.
        tune(mob, species);
        if (species == Species.CRIMSON_SPLITJAW || species == Species.MADOKAJACK) {
            mob.setNoGravity(false);
        }
        level.addFreshEntity(mob);
    }

    /**
     * Missing tags read as an empty string, so mobs carrying only the variant tag count toward the
     * total cap but never toward any species cap.
     */
    private static int countSpecies(List<Mob> mobs, String speciesId) {
        int count = 0;
        for (Mob mob : mobs) {
            if (speciesId.equals(mob.getPersistentData().getString(SPECIES_TAG))) {
                count++;
            }
        }
        return count;
    }

    private static boolean isAbyssCreature(Mob mob) {
        return !mob.getPersistentData().getString(SPECIES_TAG).isEmpty() || !mob.getPersistentData().getString(VARIANT_TAG).isEmpty();
    }

    /**
     * Scans tagged mobs within 16 blocks of the player's bounding box. Effect durations of 15 to
     * 40 ticks outlast or roughly match the 10-tick pass interval, so an effect stays on while the
     * player remains in range. Effects are created as ambient with hidden particles.
     */
    private static void applyCreatureBehaviors(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        List<Mob> nearby = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(16.0), AbyssEcologyHandler::isAbyssCreature);
        for (Mob mob : nearby) {
            String species = mob.getPersistentData().getString(SPECIES_TAG);
            String legacy = mob.getPersistentData().getString(VARIANT_TAG);
            double distanceSq = mob.distanceToSqr(player);
            // Keys on the species id, or on the name key for mobs tagged only with the variant;
            // the second label in each case matches that fallback.
            switch (species.isEmpty() ? legacy : species) {
                case "silkfang", "entity.zenleren.silkfang" -> {
                    // Distances here are squared: 12 is about 3.5 blocks and 16 is 4 blocks.
                    if (distanceSq <= 12.0 && player.hasLineOfSight(mob)) {
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 30, 0, true, false));
                    }
                }
                case "corpse_weeper", "entity.zenleren.corpse_weaver" -> {
                    if (distanceSq <= 16.0) player.addEffect(new MobEffectInstance(MobEffects.POISON, 35, 0, true, false));
                }
                case "orb_piercer", "entity.zenleren.orb_piercer" -> {
                    if (distanceSq <= 16.0) {
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0, true, false));
                        mob.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 25, 0, true, false));
                    }
                }
                case "footing_slicer", "entity.zenleren.footing_slicer" -> {
                    if (distanceSq <= 12.0) player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0, true, false));
                }
                case "turbinid_dragon", "entity.zenleren.turbinid_dragon" -> {
                    if (distanceSq <= 14.0) {
                        player.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 0, true, false));
                        // This method only runs on multiples of 10, so this fires on every fourth
                        // pass, every 40 ticks.
                        if (player.tickCount % 40 == 0) {
                            mob.swing(InteractionHand.MAIN_HAND, true);
                            // Passing mob minus player as the direction pushes the player away
                            // from the mob with strength 0.55.
                            player.knockback(0.55, mob.getX() - player.getX(), mob.getZ() - player.getZ());
                        }
                    }
                }
                case "demonfish", "entity.zenleren.demonfish" -> {
                    // 64 squared means within 8 blocks, and only while the player is in water or a
                    // bubble column.
                    if (distanceSq <= 64.0 && player.isInWaterOrBubble()) {
                        player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 30, 0, true, false));
                    }
                }
                case "crimson_splitjaw", "entity.zenleren.crimson_splitjaw" -> {
                    // Unlike the other cases this compares against 14 squared, so it reaches 14
                    // blocks, and it only sets the target when the mob is not already targeting
                    // this player.
                    if (distanceSq <= 14.0 * 14.0 && mob.getTarget() != player) mob.setTarget(player);
                }
                case "hamashirama" -> {
                    if (distanceSq <= 16.0 && player.isInWaterOrBubble()) {
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 15, 0, true, false));
                    }
                }
                default -> {
                }
            }
            if (player.tickCount % CREATURE_BEHAVIOR_INTERVAL == 0 && distanceSq <= CREATURE_EFFECT_RADIUS * CREATURE_EFFECT_RADIUS * 1.5) {
                String id = species.isEmpty() ? legacy : species;
                ParticleOptions particle = particleFor(id);
                // Each mob close enough has a 30% chance per pass to emit one particle at a little
                // over half its height.
                if (particle != null && player.getRandom().nextFloat() < 0.30F) {
                    level.sendParticles(particle, mob.getX(), mob.getY() + mob.getBbHeight() * 0.55, mob.getZ(), 1, 0.15, 0.2, 0.15, 0.01);
                }
            }
        }
    }

    /**
     * Matches the id against every species' id or name key and returns that species' particle; the
     * two fallback keys are only reached when nothing matches, and null means no particle.
     */
    private static ParticleOptions particleFor(String id) {
        for (Species species : Species.values()) {
            if (species.id.equals(id) || species.nameKey.equals(id)) {
                return species.particle;
            }
        }
        return switch (id) {
            case "entity.zenleren.corpse_weaver" -> ParticleTypes.WITCH;
            case "entity.zenleren.orb_piercer" -> ParticleTypes.CRIT;
            default -> null;
        };
    }

    private static void handleAmbient(ServerPlayer player) {
        // Every 20 ticks the cooldown drops by 20, so a cooldown of 240 spans 12 checks before the
        // next attempt.
        CompoundTag data = player.getPersistentData();
        if (player.tickCount % AMBIENT_CHECK_INTERVAL != 0) return;
        int cooldown = data.getInt(AMBIENT_COOLDOWN);
        if (cooldown > 0) {
            data.putInt(AMBIENT_COOLDOWN, cooldown - AMBIENT_CHECK_INTERVAL);
            return;
        }
        int y = player.getBlockY();
        // No ambient sound at or above the sky limit or outside the abyss shape.
        if (y >= AbyssShape.SKY_LIMIT || !AbyssShape.isInsideAbyss(player.getBlockX(), y, player.getBlockZ())) return;
        int layer = AbyssRegionMap.getLayerIndex(y);
        AbyssRegion region = AbyssRegionMap.getRegion(player.getBlockX(), y, player.getBlockZ());
        // Plays on about 23% of eligible checks; a miss waits the minimum cooldown.
        if (player.getRandom().nextFloat() > 0.23F) {
            data.putInt(AMBIENT_COOLDOWN, MIN_AMBIENT_COOLDOWN);
            return;
        }
        // Sea-shelf and ice-reef regions take precedence over the layer branches. Below them the
        // order is layer 6 or deeper, then layer 3 or deeper, then the layer 2 forests, and
        // everything else gets the quiet bat sound.
        if (region == AbyssRegion.SEA_SHELF || region == AbyssRegion.ICE_REEF) {
            // A null player argument sends the sound to everyone nearby, including this player.
            // Pitch is randomised within a band, here 0.75 to 0.95.
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.WATER_AMBIENT, SoundSource.AMBIENT, 0.85F, 0.75F + player.getRandom().nextFloat() * 0.2F);
        } else if (layer >= 6) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.65F, 0.55F + player.getRandom().nextFloat() * 0.2F);
            if (layer == 6 && player.getRandom().nextFloat() < 0.22F) {
                player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.AMBIENT, 0.35F, 0.65F + player.getRandom().nextFloat() * 0.25F);
            }
        } else if (layer >= 3) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.AMBIENT_CAVE.value(), SoundSource.AMBIENT, 0.55F, 0.75F + player.getRandom().nextFloat() * 0.25F);
        } else if (layer == 2 && (region == AbyssRegion.GIANT_FOREST || region == AbyssRegion.INVERTED_FOREST)) {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BEE_LOOP, SoundSource.AMBIENT, 0.22F, 0.7F + player.getRandom().nextFloat() * 0.3F);
        } else {
            player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.BAT_TAKEOFF, SoundSource.AMBIENT, 0.16F, 0.65F + player.getRandom().nextFloat() * 0.3F);
        }
        data.putInt(AMBIENT_COOLDOWN, MIN_AMBIENT_COOLDOWN + player.getRandom().nextInt(MAX_AMBIENT_COOLDOWN - MIN_AMBIENT_COOLDOWN + 1));
    }

    /**
     * Speed and damage are multiplied, armor is added, and each is skipped when the mob lacks that
     * attribute.
     */
    private static void tune(Mob mob, Species species) {
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.setBaseValue(speed.getBaseValue() * species.speedMultiplier);
        AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.setBaseValue(damage.getBaseValue() * species.damageMultiplier);
        AttributeInstance armor = mob.getAttribute(Attributes.ARMOR);
        if (armor != null) armor.setBaseValue(armor.getBaseValue() + species.armorBonus);
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            // Maximum health is only raised, never lowered: a base of 20 with a species maximum of
            // 52 becomes 52, while a base of 60 stays 60. The mob is then healed to the full
            // value, including modifiers.
            health.setBaseValue(Math.max(health.getBaseValue(), species.maxHealth));
            mob.setHealth((float) health.getValue());
        }
    }

    /**
     * Each constant ties together the tag id, the translation key, the vanilla entity used as the
     * body, the aquatic flag that selects the water search and water check, tuning multipliers,
     * armor bonus, minimum maximum health and a behaviour particle.
     */
    private enum Species {
        HAMMERBEAK("hammerbeak", "entity.zenleren.hammerbeak", EntityType.PARROT, false, true, false, 0.32F, 1.0, 1.0, 0.0, 8.0, ParticleTypes.POOF),
        SILKFANG("silkfang", "entity.zenleren.silkfang", EntityType.SPIDER, false, false, true, 0.22F, 1.14, 1.08, 1.0, 16.0, ParticleTypes.CRIT),
        SILK_HUNTER("silk_hunter", "entity.zenleren.silk_hunter", EntityType.CAVE_SPIDER, false, false, true, 0.16F, 1.18, 1.1, 1.0, 14.0, ParticleTypes.FALLING_SPORE_BLOSSOM),
        NERITANTAN("neritantan", "entity.zenleren.neritantan", EntityType.RABBIT, false, true, false, 0.30F, 1.10, 1.0, 0.0, 10.0, ParticleTypes.HAPPY_VILLAGER),
        HAMASHIRAMA("hamashirama", "entity.zenleren.hamashirama", EntityType.AXOLOTL, true, true, false, 0.34F, 1.10, 1.0, 0.0, 12.0, ParticleTypes.BUBBLE),
        MADOKAJACK("madokajack", "entity.zenleren.madokajack", EntityType.PHANTOM, false, false, true, 0.30F, 1.10, 1.18, 1.0, 28.0, ParticleTypes.CLOUD),
        CRIMSON_SPLITJAW("crimson_splitjaw", "entity.zenleren.crimson_splitjaw", EntityType.VEX, false, false, true, 0.12F, 1.12, 1.22, 1.0, 24.0, ParticleTypes.FLAME),
        AMAKAGAME("amakagame", "entity.zenleren.amakagame", EntityType.SILVERFISH, false, false, true, 0.24F, 1.12, 1.0, 0.0, 10.0, ParticleTypes.PORTAL),
        DEMONFISH("demonfish", "entity.zenleren.demonfish", EntityType.GUARDIAN, true, false, true, 0.34F, 1.10, 1.18, 3.0, 32.0, ParticleTypes.BUBBLE),
        CORPSE_WEEPER("corpse_weeper", "entity.zenleren.corpse_weeper", EntityType.CAVE_SPIDER, false, false, true, 0.32F, 1.14, 1.10, 1.0, 18.0, ParticleTypes.WITCH),
        SHROOMBEAR("shroombear", "entity.zenleren.shroombear", EntityType.MOOSHROOM, false, true, false, 0.26F, 0.90, 1.0, 0.0, 24.0, ParticleTypes.FALLING_SPORE_BLOSSOM),
        ORB_PIERCER("orb_piercer", "entity.zenleren.orb_piercer", EntityType.POLAR_BEAR, false, false, true, 0.24F, 1.05, 1.30, 5.0, 52.0, ParticleTypes.CRIT),
        FOOTING_SLICER("footing_slicer", "entity.zenleren.footing_slicer", EntityType.ZOGLIN, false, false, true, 0.18F, 1.00, 1.26, 6.0, 58.0, ParticleTypes.ASH),
        TURBINID_DRAGON("turbinid_dragon", "entity.zenleren.turbinid_dragon", EntityType.RAVAGER, false, false, true, 0.07F, 0.88, 1.42, 10.0, 120.0, ParticleTypes.END_ROD),
        HOLLOW_WATCHER("hollow_watcher", "entity.zenleren.hollow_watcher", EntityType.ENDERMAN, false, false, true, 0.22F, 1.05, 1.14, 4.0, 36.0, ParticleTypes.ENCHANT),
        DEEP_REAPER("deep_reaper", "entity.zenleren.deep_reaper", EntityType.WITHER_SKELETON, false, false, true, 0.24F, 1.05, 1.15, 2.0, 28.0, ParticleTypes.SOUL);

        final String id;
        final String nameKey;
        /**
         * The vanilla entity created for this species; the airborne types among these also decide
         * the airborne search path.
         */
        final EntityType<? extends Mob> type;
        final boolean aquatic;
        final boolean passive;
        final boolean hostile;
        final float weight;
        final double speedMultiplier;
        final double damageMultiplier;
        final double armorBonus;
        final double maxHealth;
        final ParticleOptions particle;

        Species(String id, String nameKey, EntityType<? extends Mob> type, boolean aquatic, boolean passive, boolean hostile, float weight, double speedMultiplier, double damageMultiplier, double armorBonus, double maxHealth, ParticleOptions particle) {
            this.id = id;
            this.nameKey = nameKey;
            this.type = type;
            this.aquatic = aquatic;
            this.passive = passive;
            this.hostile = hostile;
            this.weight = weight;
            this.speedMultiplier = speedMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.armorBonus = armorBonus;
            this.maxHealth = maxHealth;
            this.particle = particle;
        }
    }
}
