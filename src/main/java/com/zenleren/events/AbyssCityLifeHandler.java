/*
 * Spawns and maintains a fixed cast of named, invulnerable villagers in the abyss city, and routes
 * players' clicks on them to depth contracts, paid services and whistle upgrades. Each server
 * player tick in the abyss dimension first advances any active contract. Every 100 ticks near the
 * city it then makes sure one villager exists per role and removes outdated "scribe" villagers.
 * Villagers carry their role as a string in their persistent data, and the interaction handler
 * dispatches on it. All contract progress lives in the player's persistent data under the
 * zenleren.city_* keys, so it is shared between the tick hook, the guild handler and the supply
 * and scout services.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.WhistleItem;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssCity;
import com.zenleren.world.layer.AbyssLayer;
import com.zenleren.world.layer.AbyssLayers;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** City NPCs: guild contracts, trader offers and services. */
public final class AbyssCityLifeHandler {

    /**
     * Key in a villager's persistent data that holds its role string; an empty value means the
     * villager is not a city NPC.
     */
    private static final String NPC_ROLE = "zenleren.city_npc_role";
    /**
     * Player persistent-data keys for the single contract a player can hold at a time; they are
     * written together when a contract is accepted and partly reset on completion.
     */
    private static final String CONTRACT_ACTIVE = "zenleren.city_contract_active";
    private static final String CONTRACT_TARGET_Y = "zenleren.city_contract_target_y";
    private static final String CONTRACT_TARGET_LAYER = "zenleren.city_contract_target_layer";
    private static final String CONTRACT_REACHED = "zenleren.city_contract_reached";
    /**
     * Running total of finished contracts; never reset here, and read by contract numbering,
     * whistle upgrade requirements and the scout report.
     */
    private static final String CONTRACTS_COMPLETED = "zenleren.city_contracts_completed";
    private static final String CONTRACT_TYPE = "zenleren.city_contract_type";
    private static final String CONTRACT_RELIC_START = "zenleren.city_contract_relic_start";
    private static final String CONTRACT_RELIC_REQUIRED = "zenleren.city_contract_relic_required";
    private static final String CONTRACT_PACK_CLAIMED = "zenleren.city_contract_pack_claimed";
    /**
     * Ticks between city upkeep passes, which is five seconds at the normal rate of 20 ticks per
     * second.
     */
    private static final int CITY_CHECK_INTERVAL = 100;

    /**
     * Role identifiers stored under NPC_ROLE; they also select the spawn spots, trade lists and
     * display names.
     */
    private static final String GUILD = "guild";
    private static final String SUPPLY = "supply";
    private static final String RELIC = "relic";
    private static final String MEDIC = "medic";
    private static final String COOK = "cook";
    private static final String SMITH = "smith";
    private static final String SCOUT = "scout";

    private AbyssCityLifeHandler() {
    }

    /**
     * Server-side player tick: contract progress runs every tick anywhere in the abyss, while NPC
     * upkeep only runs on the check interval and near the city.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.level().isClientSide() || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            return;
        }
        // Runs before the interval and proximity check, so reaching the target depth is noticed on
        // the exact tick it happens, far below the city.
        tickContract(player);

        // Skips upkeep on 99 of every 100 ticks, and entirely when the player is outside the city
        // area, so scans only happen when someone is there to see the NPCs.
        if (player.tickCount % CITY_CHECK_INTERVAL != 0 || !isNearCity(player)) {
            return;
        }

        // Each call is a no-op when a villager with that role already exists, so repeated passes
        // keep exactly the missing roles topped up rather than stacking duplicates.
        ServerLevel level = player.serverLevel();
        ensureNpc(level, GUILD, VillagerProfession.LIBRARIAN);
        ensureNpc(level, SUPPLY, VillagerProfession.FARMER);
        ensureNpc(level, RELIC, VillagerProfession.CLERIC);
        ensureNpc(level, MEDIC, VillagerProfession.LEATHERWORKER);
        ensureNpc(level, COOK, VillagerProfession.BUTCHER);
        ensureNpc(level, SMITH, VillagerProfession.TOOLSMITH);
        ensureNpc(level, SCOUT, VillagerProfession.CARTOGRAPHER);
        removeLegacyScribes(level);
    }

    /**
     * Right-click on a villager in the abyss; only main-hand clicks count, so the off-hand repeat
     * of the same click is ignored.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || player.level().isClientSide() || !ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())
                || event.getHand() != InteractionHand.MAIN_HAND
                || !(event.getTarget() instanceof Villager villager)) {
            return;
        }

        // Plain villagers get an empty role and keep their normal behaviour.
        String role = getNpcRole(villager);
        if (role.isEmpty()) {
            return;
        }

        // Cancelling the event suppresses the villager's trading screen. Guild and medic always
        // cancel; supply, smith and scout cancel only while crouching. Relic and cook never
        // cancel, so they always open their trade lists.
        if (GUILD.equals(role)) {
            event.setCanceled(true);
            // Crouch-clicking the guildmaster tries a whistle upgrade; a normal click manages the
            // contract.
            if (player.isCrouching()) {
                tryUpgradeWhistle(player);
            } else {
                handleGuild(player);
            }
        } else if (MEDIC.equals(role)) {
            event.setCanceled(true);
            handleMedic(player);
        } else if (SUPPLY.equals(role) && player.isCrouching()) {
            event.setCanceled(true);
            handleSupplyService(player);
        } else if (SMITH.equals(role) && player.isCrouching()) {
            event.setCanceled(true);
            handleSmithService(player);
        } else if (SCOUT.equals(role) && player.isCrouching()) {
            event.setCanceled(true);
            handleScoutService(player);
        }
    }

    /**
     * Creates the villager for a role only when findNpc finds none; if no standing spot or entity
     * can be made, it silently gives up until the next pass.
     */
    private static void ensureNpc(ServerLevel level, String role, VillagerProfession profession) {
        if (findNpc(level, role) != null) return;
        BlockPos cityCenter = AbyssCity.getCenterPosition();
        BlockPos spawn = findStandingSpot(level, cityCenter, role);
        if (spawn == null) return;

        // The guild and medic roles fall to the empty default branch below, so they get no trades;
        // their clicks are handled by the interaction event instead.
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) return;
        villager.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        // Keeps the villager wandering within 48 blocks of the city centre.
        villager.restrictTo(AbyssCity.getCenterPosition(), 48);
        // Level 5 is the highest villager level, so the trades are not gated behind leveling.
        villager.setVillagerData(new VillagerData(VillagerType.PLAINS, profession, 5));
        villager.setCustomName(npcName(role));
        villager.setCustomNameVisible(true);
        villager.setPersistenceRequired();
        villager.setInvulnerable(true);
        villager.setCanPickUpLoot(false);
        // The role tag is what findNpc and getNpcRole rely on to recognise this villager on later
        // passes and clicks.
        villager.getPersistentData().putString(NPC_ROLE, role);

        switch (role) {
            case SUPPLY -> villager.setOffers(createSupplyOffers());
            case RELIC -> villager.setOffers(createRelicOffers());
            case COOK -> villager.setOffers(createCookOffers());
            case SMITH -> villager.setOffers(createSmithOffers());
            case SCOUT -> villager.setOffers(createScoutOffers());
            default -> {
            }
        }
        level.addFreshEntity(villager);
    }

    /**
     * Searches the city footprint for a villager with the given role. Untagged villagers whose
     * custom name matches a known legacy name are tagged on the spot, which migrates them in place
     * instead of spawning a second copy.
     */
    private static Villager findNpc(ServerLevel level, String role) {
        BlockPos origin = AbyssCity.getOrigin();
        int width = AbyssCity.getWidth();
        int length = AbyssCity.getLength();
        // City footprint plus a 48-block margin, over the city's vertical band
        AABB box = new AABB(origin.getX() - 48, 933.0, origin.getZ() - 48,
                origin.getX() + width + 48, 1019.0, origin.getZ() + length + 48);
        // The predicate writes the tag as a side effect while filtering, so every matching legacy
        // villager in the box is migrated even though only the first match is returned.
        Villager villager = level.getEntitiesOfClass(Villager.class, box, candidate -> {
            String existingRole = candidate.getPersistentData().getString(NPC_ROLE);
            if (role.equals(existingRole)) return true;
            String legacyRole = legacyRoleFor(candidate);
            if (role.equals(legacyRole)) {
                candidate.getPersistentData().putString(NPC_ROLE, role);
                return true;
            }
            return false;
        }).stream().findFirst().orElse(null);
        // Resets the name to the translatable key on each check, so a legacy villager with a fixed
        // literal name is shown in the viewer's language from then on.
        if (villager != null) {
            villager.setCustomName(npcName(role));
            villager.setCustomNameVisible(true);
        }
        return villager;
    }

    /**
     * Resolves the role for a clicked villager: the stored tag wins, otherwise the legacy name
     * lookup result is stored and returned, and unknown villagers return an empty string.
     */
    private static String getNpcRole(Villager villager) {
        String role = villager.getPersistentData().getString(NPC_ROLE);
        if (!role.isEmpty()) return role;
        String legacyRole = legacyRoleFor(villager);
        if (!legacyRole.isEmpty()) villager.getPersistentData().putString(NPC_ROLE, legacyRole);
        return legacyRole;
    }

    /**
     * Maps the fixed English and Russian display names to role ids; anything else, including no
     * custom name, yields an empty string.
     */
    private static String legacyRoleFor(Villager villager) {
        if (!villager.hasCustomName()) return "";
        String name = villager.getCustomName().getString();
        return switch (name) {
            case "Guildmaster", "Комендант гильдии" -> GUILD;
            case "Expedition Supplies Trader", "Торговец припасами" -> SUPPLY;
            case "Relic Appraiser", "Оценщик реликвий" -> RELIC;
            case "Expedition Medic", "Лекарь экспедиции" -> MEDIC;
            case "Expedition Cook", "Повар экспедиции" -> COOK;
            case "Abyss Blacksmith", "Кузнец Бездны" -> SMITH;
            case "Abyss Scout", "Разведчик Бездны" -> SCOUT;
            default -> "";
        };
    }

    /**
     * Translatable names, so each client renders the name in its own language; unknown roles fall
     * back to the vanilla villager name.
     */
    private static Component npcName(String role) {
        return switch (role) {
            case GUILD -> Component.translatable("npc.zenleren.guildmaster");
            case SUPPLY -> Component.translatable("npc.zenleren.supply_trader");
            case RELIC -> Component.translatable("npc.zenleren.relic_appraiser");
            case MEDIC -> Component.translatable("npc.zenleren.expedition_medic");
            case COOK -> Component.translatable("npc.zenleren.expedition_cook");
            case SMITH -> Component.translatable("npc.zenleren.abyss_blacksmith");
            case SCOUT -> Component.translatable("npc.zenleren.abyss_scout");
            default -> Component.translatable("entity.minecraft.villager");
        };
    }

    /**
     * Discards every villager tagged with the retired "scribe" role inside the same box that
     * findNpc searches.
     */
    private static void removeLegacyScribes(ServerLevel level) {
        BlockPos origin = AbyssCity.getOrigin();
        int width = AbyssCity.getWidth();
        int length = AbyssCity.getLength();
        AABB box = new AABB(origin.getX() - 48, 933.0, origin.getZ() - 48,
                origin.getX() + width + 48, 1019.0, origin.getZ() + length + 48);
        for (Villager villager : level.getEntitiesOfClass(Villager.class, box, candidate ->
                "scribe".equals(candidate.getPersistentData().getString(NPC_ROLE)))) {
            villager.discard();
        }
    }

    /**
     * Horizontal test is the city footprint padded by 48 blocks on every side. The vertical band
     * is 929 to 1009, which is slightly lower than the 933 to 1019 entity search box.
     */
    private static boolean isNearCity(ServerPlayer player) {
        BlockPos origin = AbyssCity.getOrigin();
        int width = AbyssCity.getWidth();
        int length = AbyssCity.getLength();
        double x = player.getX();
        double z = player.getZ();
        return x >= origin.getX() - 48 && x <= origin.getX() + width + 48
                && z >= origin.getZ() - 48 && z <= origin.getZ() + length + 48
                && player.getY() >= 929.0 && player.getY() <= 1009.0;
    }

    /**
     * Each role has six candidate offsets from the city centre, for example the supply trader east
     * at (8, 0) and the relic appraiser west at (-8, 0). They are tried in order, and the first
     * one with a valid spot within 7 blocks wins; null means none of the six worked.
     */
    private static BlockPos findStandingSpot(ServerLevel level, BlockPos center, String role) {
        int[][] spots = switch (role) {
            case GUILD -> new int[][]{{0, 0}, {2, 0}, {0, 2}, {-2, 0}, {0, -2}, {3, 2}};
            case SUPPLY -> new int[][]{{8, 0}, {9, 1}, {7, -1}, {10, 2}, {8, -2}, {6, 0}};
            case RELIC -> new int[][]{{-8, 0}, {-9, 1}, {-7, -1}, {-10, 2}, {-8, -2}, {-6, 0}};
            case MEDIC -> new int[][]{{0, 8}, {1, 9}, {-1, 7}, {2, 10}, {-2, 6}, {0, 6}};
            case COOK -> new int[][]{{8, -8}, {9, -7}, {7, -9}, {10, -6}, {6, -10}, {8, -6}};
            case SMITH -> new int[][]{{-8, -8}, {-9, -7}, {-7, -9}, {-10, -6}, {-6, -10}, {-8, -6}};
            case SCOUT -> new int[][]{{0, -8}, {1, -9}, {-1, -7}, {2, -10}, {-2, -6}, {0, -6}};
            default -> new int[][]{{0, 8}, {1, 9}, {-1, 7}, {2, 10}, {-2, 6}, {0, 6}};
        };
        for (int[] offset : spots) {
            BlockPos point = findStandingSpotNear(level, new BlockPos(center.getX() + offset[0], center.getY(), center.getZ() + offset[1]), 7);
            if (point != null) return point;
        }
        return null;
    }

    /**
     * Scans upward from the city base to Y 994 inside a disc of the given radius and returns the
     * first solid floor with 11 air blocks above it. The result is 10 blocks above the floor, so
     * the villager spawns in the air and falls onto it.
     */
    private static BlockPos findStandingSpotNear(ServerLevel level,
            BlockPos center,
            int radius) {
        int minY = AbyssCity.CITY_BASE_Y;
        int maxY = 994;
        final int SPAWN_ABOVE_FLOOR = 10;
        // Y is the outer loop, so the lowest qualifying floor anywhere in the disc is chosen
        // before any higher one near the centre.
        for (int y = minY; y <= maxY; y++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Circular rather than square area: with radius 7, the corner (7, 7) gives 98
                    // > 49 and is skipped, while (7, 0) gives 49 and is kept.
                    if (dx * dx + dz * dz > radius * radius) continue;
                    BlockPos floor = new BlockPos(center.getX() + dx, y, center.getZ() + dz);
                    BlockState state = level.getBlockState(floor);
                    if (!state.isSolidRender(level, floor)) continue;

                    boolean clear = true;
                    // Checks offsets 1 through 11, one block more than the spawn height, so the
                    // block at spawn height and the one above it (the villager's two-block body)
                    // are both air.
                    for (int offset = 1; offset <= SPAWN_ABOVE_FLOOR + 1; offset++) {
                        if (!level.getBlockState(floor.above(offset)).isAir()) {
                            clear = false;
                            break;
                        }
                    }
                    if (clear) return floor.above(SPAWN_ABOVE_FLOOR);
                }
            }
        }
        return null;
    }

    /**
     * Each offer below uses offer() with emeralds as the price: for example, 1 emerald buys 8
     * bread. Uses are capped at 999 per offer.
     */
    private static MerchantOffers createSupplyOffers() {
        MerchantOffers offers = new MerchantOffers();
        offers.add(offer(Items.EMERALD, 1, Items.BREAD, 8, 999, 1));
        offers.add(offer(Items.EMERALD, 2, Items.COOKED_BEEF, 8, 999, 1));
        offers.add(offer(Items.EMERALD, 1, Items.TORCH, 16, 999, 1));
        offers.add(offer(Items.EMERALD, 2, Items.LADDER, 16, 999, 1));
        offers.add(offer(Items.EMERALD, 3, Items.ARROW, 16, 999, 2));
        return offers;
    }

    /**
     * The addRelicSale entries are buybacks: the player hands over one relic and receives
     * emeralds, for example one life reverberating stone for 7 emeralds and 4 villager XP.
     */
    private static MerchantOffers createRelicOffers() {
        MerchantOffers offers = new MerchantOffers();
        addRelicSale(offers, ModItems.LIFE_REVERBERATING_STONE.get(), 7, 4);
        addRelicSale(offers, ModItems.STAR_COMPASS.get(), 4, 4);
        addRelicSale(offers, ModItems.SCALE_UMBRELLA.get(), 5, 4);
        addRelicSale(offers, ModItems.THOUSAND_MEN_PIN.get(), 6, 4);
        addRelicSale(offers, ModItems.SUN_SPHERE.get(), 8, 5);
        addRelicSale(offers, ModItems.BLAZE_REAP.get(), 8, 5);
        addRelicSale(offers, ModItems.CURSE_WARDING_BOX.get(), 12, 6);
        addRelicSale(offers, ModItems.GHOST_SEEK.get(), 12, 6);
        addRelicSale(offers, ModItems.GENTLE_KNOCK.get(), 10, 6);
        addRelicSale(offers, ModItems.TOMORROW_SIGNAL.get(), 10, 6);
        addRelicSale(offers, ModItems.PRINCESS_BOSOM.get(), 8, 5);
        addRelicSale(offers, ModItems.MERMAID_BURP.get(), 10, 6);
        addRelicSale(offers, ModItems.FAR_CARESS.get(), 14, 7);
        addRelicSale(offers, ModItems.FRUITFUL_ORB.get(), 14, 7);
        addRelicSale(offers, ModItems.NIL_FOUNT.get(), 12, 7);
        addRelicSale(offers, ModItems.UNHEARD_BELL.get(), 16, 8);
        addRelicSale(offers, ModItems.FORGETTER.get(), 10, 6);
        addRelicSale(offers, ModItems.GOLD_SHAKER.get(), 10, 6);
        addRelicSale(offers, ModItems.FOG_WEAVE.get(), 9, 5);
        addRelicSale(offers, ModItems.MYTHOGRAPHER.get(), 6, 5);
        addRelicSale(offers, ModItems.GRIM_REAPER.get(), 10, 5);
        addRelicSale(offers, ModItems.THIRD_WORKS.get(), 10, 6);
        addRelicSale(offers, ModItems.GANGWAY.get(), 14, 7);
        addRelicSale(offers, ModItems.SPARAGMOS.get(), 16, 8);
        addRelicSale(offers, ModItems.STAR_THREAD.get(), 14, 7);
        addRelicSale(offers, ModItems.ROCK_TOP.get(), 7, 4);
        addRelicSale(offers, ModItems.COLD_FANTOCCINI.get(), 18, 8);
        addRelicSale(offers, ModItems.SHINY_SWARM.get(), 16, 8);
        addRelicSale(offers, ModItems.HARD_SCRUB.get(), 14, 7);
        addRelicSale(offers, ModItems.CANOPY_UNTO_DAWN.get(), 18, 8);
        addRelicSale(offers, ModItems.AIR_DUMPLING.get(), 8, 5);
        addRelicSale(offers, ModItems.PRISM_LENS.get(), 10, 6);
        addRelicSale(offers, ModItems.ECHOING_EGG.get(), 10, 6);
        addRelicSale(offers, ModItems.APSENTI.get(), 14, 7);
        addRelicSale(offers, ModItems.GOREBAG.get(), 14, 7);
        addRelicSale(offers, ModItems.ORIGIN_GUIDING_LIGHT.get(), 14, 7);
        addRelicSale(offers, ModItems.MUSCLE_DRESS.get(), 14, 7);
        addRelicSale(offers, ModItems.POPPLE_GUN.get(), 16, 8);
        addRelicSale(offers, ModItems.CRADLE_OF_GREED.get(), 18, 8);

        // These four entries go the other way: the player pays emeralds for fragments or relics.
        // The star compass and mythographer therefore appear both as sale and purchase offers.
        offers.add(offer(Items.EMERALD, 6, ModItems.RELIC_FRAGMENT.get(), 1, 999, 4));
        offers.add(offer(Items.EMERALD, 10, ModItems.WHISTLE_FRAGMENT.get(), 1, 999, 5));
        offers.add(offer(Items.EMERALD, 8, ModItems.STAR_COMPASS.get(), 1, 999, 6));
        offers.add(offer(Items.EMERALD, 12, ModItems.MYTHOGRAPHER.get(), 1, 999, 7));
        return offers;
    }

    /**
     * Builds a one-relic-for-emeralds offer with 999 uses and the same 0.05 price multiplier used
     * by offer().
     */
    private static void addRelicSale(MerchantOffers offers, Item relic, int emeralds, int xp) {
        offers.add(new MerchantOffer(new ItemCost(relic), new ItemStack(Items.EMERALD, emeralds), 999, xp, 0.05f));
    }

    private static MerchantOffers createCookOffers() {
        MerchantOffers offers = new MerchantOffers();
        offers.add(offer(Items.EMERALD, 1, Items.BREAD, 8, 999, 1));
        offers.add(offer(Items.EMERALD, 2, Items.COOKED_SALMON, 8, 999, 1));
        offers.add(offer(Items.EMERALD, 2, Items.BAKED_POTATO, 12, 999, 1));
        offers.add(offer(Items.EMERALD, 3, Items.PUMPKIN_PIE, 6, 999, 1));
        offers.add(offer(Items.EMERALD, 3, Items.GOLDEN_CARROT, 4, 999, 2));
        return offers;
    }

    private static MerchantOffers createSmithOffers() {
        MerchantOffers offers = new MerchantOffers();
        offers.add(offer(Items.EMERALD, 4, Items.IRON_PICKAXE, 1, 999, 2));
        offers.add(offer(Items.EMERALD, 4, Items.IRON_AXE, 1, 999, 2));
        offers.add(offer(Items.EMERALD, 3, Items.IRON_SHOVEL, 1, 999, 1));
        offers.add(offer(Items.EMERALD, 5, Items.IRON_SWORD, 1, 999, 2));
        offers.add(offer(Items.EMERALD, 5, Items.SHIELD, 1, 999, 2));
        return offers;
    }

    private static MerchantOffers createScoutOffers() {
        MerchantOffers offers = new MerchantOffers();
        offers.add(offer(Items.EMERALD, 1, Items.PAPER, 16, 999, 1));
        offers.add(offer(Items.EMERALD, 3, Items.COMPASS, 1, 999, 2));
        offers.add(offer(Items.EMERALD, 4, Items.MAP, 1, 999, 3));
        offers.add(offer(Items.EMERALD, 5, Items.SPYGLASS, 1, 999, 4));
        offers.add(offer(Items.EMERALD, 28, ModItems.ORIGIN_GUIDING_LIGHT.get(), 1, 999, 6));
        return offers;
    }

    /**
     * Shared builder for emerald-priced purchases: inputCount of the input item buys outputCount
     * of the output, with a fixed 0.05 price multiplier.
     */
    private static MerchantOffer offer(Item input, int inputCount, Item output, int outputCount, int maxUses, int xp) {
        return new MerchantOffer(new ItemCost(input, inputCount), new ItemStack(output, outputCount), maxUses, xp, 0.05f);
    }

    /**
     * Guild click on an active contract either completes it, reminds the player to return, or
     * reports progress. Without an active contract it issues a new one from the player's allowed
     * depth and completed count.
     */
    private static void handleGuild(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(CONTRACT_ACTIVE)) {
            int targetY = data.getInt(CONTRACT_TARGET_Y);
            int targetLayer = data.getInt(CONTRACT_TARGET_LAYER);
            String type = data.getString(CONTRACT_TYPE);
            // Completion requires both that the target depth was reached earlier (set by
            // tickContract) and that the player is back near the city.
            if (data.getBoolean(CONTRACT_REACHED) && isNearCity(player)) {
                if ("recovery".equals(type)) {
                    int start = data.getInt(CONTRACT_RELIC_START);
                    // Only fragments gained since acceptance count. If 5 were held at acceptance
                    // and 7 are held now, recovered is 2; losing fragments clamps the count at 0
                    // rather than going negative.
                    int required = Math.max(1, data.getInt(CONTRACT_RELIC_REQUIRED));
                    int current = countItem(player, ModItems.RELIC_FRAGMENT.get());
                    int recovered = Math.max(0, current - start);
                    if (recovered < required) {
                        player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_recovery_missing", required - recovered));
                        return;
                    }
                    // Removal cannot come up short here because the count check above guarantees
                    // at least the required amount, but a false result still aborts before any
                    // reward is paid.
                    if (!removeItem(player, ModItems.RELIC_FRAGMENT.get(), required)) return;
                }
                int emeralds = contractReward(type, targetLayer);
                give(player, new ItemStack(Items.EMERALD, emeralds));
                // Extra rewards scale with depth: a whistle fragment from layer 2 (two for
                // recovery contracts) and a relic fragment from layer 4.
                if (targetLayer >= 2) give(player, new ItemStack(ModItems.WHISTLE_FRAGMENT.get(), "recovery".equals(type) ? 2 : 1));
                if (targetLayer >= 4) give(player, new ItemStack(ModItems.RELIC_FRAGMENT.get(), 1));
                data.putBoolean(CONTRACT_ACTIVE, false);
                data.putBoolean(CONTRACT_REACHED, false);
                // Clears the reached and supply-pack flags so the next contract starts fresh;
                // target and relic keys are left as they are and overwritten when a new contract
                // is accepted.
                data.putBoolean(CONTRACT_PACK_CLAIMED, false);
                data.putInt(CONTRACTS_COMPLETED, data.getInt(CONTRACTS_COMPLETED) + 1);
                player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_complete", emeralds));
            } else if (data.getBoolean(CONTRACT_REACHED)) {
                player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_return"));
            } else {
                // Target not reached yet: recovery progress is shown capped at the requirement,
                // for example 3 of 2 is shown as 2 of 2.
                if ("recovery".equals(type)) {
                    int required = Math.max(1, data.getInt(CONTRACT_RELIC_REQUIRED));
                    int start = data.getInt(CONTRACT_RELIC_START);
                    int recovered = Math.max(0, countItem(player, ModItems.RELIC_FRAGMENT.get()) - start);
                    player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_recovery_active", targetLayer, targetY, Math.min(required, recovered), required));
                } else {
                    player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_active", targetLayer, targetY));
                }
            }
            return;
        }

        // Target is the deepest layer the player may enter, at least 1 and capped at 7.
        int maxLayer = Math.max(1, AbyssProgression.maxAllowedLayer(player));
        int targetLayer = Math.min(7, maxLayer);
        int contractNumber = data.getInt(CONTRACTS_COMPLETED) + 1;
        // Contracts alternate by number, so with 0 completed the next is number 1 and a descent,
        // and number 2 is a recovery, but only from layer 2 down; on layer 1 every contract is a
        // descent.
        String type = (contractNumber % 2 == 0 && targetLayer >= 2) ? "recovery" : "descent";
        int targetY = contractTargetY(targetLayer, contractNumber);
        // Required fragments are half the target layer, at least 1: layers 1 to 7 need 1, 1, 1, 2,
        // 2, 3, 3.
        int relicRequired = Math.max(1, Math.min(4, targetLayer / 2));
        data.putBoolean(CONTRACT_ACTIVE, true);
        data.putInt(CONTRACT_TARGET_Y, targetY);
        data.putInt(CONTRACT_TARGET_LAYER, targetLayer);
        data.putString(CONTRACT_TYPE, type);
        data.putBoolean(CONTRACT_REACHED, false);
        // Snapshot of held relic fragments, the baseline for counting recovered ones.
        data.putInt(CONTRACT_RELIC_START, countItem(player, ModItems.RELIC_FRAGMENT.get()));
        data.putInt(CONTRACT_RELIC_REQUIRED, relicRequired);
        data.putBoolean(CONTRACT_PACK_CLAIMED, false);
        player.sendSystemMessage(Component.translatable(
                "recovery".equals(type) ? "message.zenleren.city_contract_recovery_accept" : "message.zenleren.city_contract_accept",
                targetLayer, targetY, relicRequired));
    }

    /**
     * Picks a target height inside the layer and rotates through three depths per layer as
     * contracts accumulate. Expects targetLayer between 1 and the number of layers, since it
     * indexes the list with targetLayer - 1.
     */
    private static int contractTargetY(int targetLayer, int contractNumber) {
        AbyssLayer layer = AbyssLayers.ALL_LAYERS.get(targetLayer - 1);
        int top = layer.topY();
        int bottom = layer.bottomY();
        int span = Math.max(1, top - bottom);
        int baseOffset = Math.max(16, span / 3);
        // For a layer from Y 900 down to 780: span 120 and baseOffset 40. Cycle 0 gives 860, cycle
        // 1 gives 900 - 80 = 820, and cycle 2 gives 780 + 24 = 804.
        int cycle = (contractNumber - 1) % 3;
        int targetY = switch (cycle) {
            case 0 -> top - baseOffset;
            case 1 -> top - Math.max(8, span * 2 / 3);
            default -> bottom + Math.max(8, span / 5);
        };
        // Layer 1 ignores the rotation and always uses this fixed height, though it is still
        // clamped below.
        if (targetLayer == 1) {
            targetY = 785;
        }
        // Keeps the target at least 4 blocks inside the layer on both ends; in the example above
        // the range is 784 to 896.
        return Math.max(layer.bottomY() + 4, Math.min(layer.topY() - 4, targetY));
    }

    /**
     * Emerald reward is 3 plus twice the layer, with 3 more for recovery contracts: layer 3 pays 9
     * for a descent and 12 for a recovery.
     */
    private static int contractReward(String type, int targetLayer) {
        int base = 3 + targetLayer * 2;
        return "recovery".equals(type) ? base + 3 : base;
    }

    /**
     * Crouch-click on the supply trader sells one expedition pack per active contract for 2
     * emeralds; the pack size grows with the contract's target layer.
     */
    private static void handleSupplyService(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(CONTRACT_ACTIVE)) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_supply_no_contract"));
            return;
        }
        // Reset only when a contract completes, so a second pack cannot be bought for the same
        // contract.
        if (data.getBoolean(CONTRACT_PACK_CLAIMED)) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_supply_pack_claimed"));
            return;
        }
        int cost = 2;
        if (countItem(player, Items.EMERALD) < cost) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_supply_pack_cost", cost));
            return;
        }
        removeItem(player, Items.EMERALD, cost);
        // For layer 4, the pack is 12 bread, 24 torches, 12 ladders and 4 glow berries; bread
        // stops growing at layer 4, torches at layer 8 and ladders at layer 8.
        int layer = Math.max(1, data.getInt(CONTRACT_TARGET_LAYER));
        give(player, new ItemStack(Items.BREAD, 8 + Math.min(4, layer)));
        give(player, new ItemStack(Items.TORCH, 16 + Math.min(16, layer * 2)));
        give(player, new ItemStack(Items.LADDER, 8 + Math.min(8, layer)));
        if (layer >= 4) give(player, new ItemStack(Items.GLOW_BERRIES, 4));
        data.putBoolean(CONTRACT_PACK_CLAIMED, true);
        AbyssAdvancementHandler.markCityService(player, AbyssAdvancementHandler.SERVICE_SUPPLY);
        player.sendSystemMessage(Component.translatable("message.zenleren.city_supply_pack"));
    }

    /**
     * Crouch-click on the smith repairs the main-hand item by up to 128 durability points per paid
     * use; empty hands, unbreakable items and undamaged items are refused without charge.
     */
    private static void handleSmithService(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty() || !held.isDamageableItem() || held.getDamageValue() <= 0) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_smith_nothing"));
            return;
        }
        // Cost is 1 plus max durability divided by 256, clamped to 1 to 8: a 250-durability item
        // costs 1 emerald, 1561 costs 7, and 2031 costs 8.
        int cost = Math.max(1, Math.min(8, 1 + held.getMaxDamage() / 256));
        if (countItem(player, Items.EMERALD) < cost) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_smith_cost", cost));
            return;
        }
        removeItem(player, Items.EMERALD, cost);
        // Repairs 128 points, or the whole damage if less, so a heavily worn item needs several
        // visits.
        int repaired = Math.min(128, held.getDamageValue());
        held.setDamageValue(held.getDamageValue() - repaired);
        AbyssAdvancementHandler.markCityService(player, AbyssAdvancementHandler.SERVICE_SMITH);
        player.sendSystemMessage(Component.translatable("message.zenleren.city_smith_repaired", repaired));
    }

    /**
     * Crouch-click on the scout gives a free status report and marks the service for advancements.
     * The current layer index is raised to at least 1, and an inactive contract reports target
     * layer 0.
     */
    private static void handleScoutService(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int layer = Math.max(1, AbyssProgression.layerIndex(AbyssProgression.currentLayer(player)));
        int bestDepth = data.getInt("zenleren.expedition_best_depth");
        int completed = data.getInt(CONTRACTS_COMPLETED);
        boolean contract = data.getBoolean(CONTRACT_ACTIVE);
        AbyssAdvancementHandler.markCityService(player, AbyssAdvancementHandler.SERVICE_SCOUT);
        player.sendSystemMessage(Component.translatable("message.zenleren.city_scout_report",
                AbyssProgression.maxAllowedLayer(player), layer, bestDepth, completed,
                contract ? data.getInt(CONTRACT_TARGET_LAYER) : 0));
    }

    /**
     * Crouch-click on the guildmaster forges the next whistle rank, following the chain RED, BLUE,
     * MOON, BLACK, WHITE. It returns false when the player has no whistle, already has white, or
     * an item removal fails, and true when it either forges the whistle or only reports the
     * requirements.
     */
    private static boolean tryUpgradeWhistle(ServerPlayer player) {
        WhistleItem.Rank current = WhistleItem.highestRank(player);
        if (current == null || current == WhistleItem.Rank.WHITE) return false;
        WhistleItem.Rank next = switch (current) {
            case RED -> WhistleItem.Rank.BLUE;
            case BLUE -> WhistleItem.Rank.MOON;
            case MOON -> WhistleItem.Rank.BLACK;
            case BLACK -> WhistleItem.Rank.WHITE;
            case WHITE -> WhistleItem.Rank.WHITE;
        };
        // The three tables give the price of reaching each rank: for example, BLACK costs 6
        // fragments, 6 emeralds and 4 completed contracts. RED is never a target, so its zeros are
        // not used.
        int fragmentCost = switch (next) {
            case RED -> 0;
            case BLUE -> 3;
            case MOON -> 4;
            case BLACK -> 6;
            case WHITE -> 8;
        };
        int emeraldCost = switch (next) {
            case RED -> 0;
            case BLUE -> 2;
            case MOON -> 4;
            case BLACK -> 6;
            case WHITE -> 10;
        };
        int contractRequirement = switch (next) {
            case RED -> 0;
            case BLUE -> 1;
            case MOON -> 2;
            case BLACK -> 4;
            case WHITE -> 7;
        };
        int contracts = player.getPersistentData().getInt(CONTRACTS_COMPLETED);
        int fragments = countItem(player, ModItems.WHISTLE_FRAGMENT.get());
        int emeralds = countItem(player, Items.EMERALD);
        // Any shortfall only reports the full requirement list; nothing is taken.
        if (contracts < contractRequirement || fragments < fragmentCost || emeralds < emeraldCost) {
            player.sendSystemMessage(Component.translatable("message.zenleren.city_whistle_requirements",
                    Component.translatable("whistle.zenleren." + next.id()), fragmentCost, emeraldCost, contractRequirement));
            return true;
        }
        if (!removeItem(player, ModItems.WHISTLE_FRAGMENT.get(), fragmentCost) || !removeItem(player, Items.EMERALD, emeraldCost)) {
            return false;
        }
        // If the current-rank whistle cannot be found to consume, the fragments and emeralds just
        // taken are given back before failing.
        if (!removeWhistle(player, current)) {
            give(player, new ItemStack(ModItems.WHISTLE_FRAGMENT.get(), fragmentCost));
            give(player, new ItemStack(Items.EMERALD, emeraldCost));
            return false;
        }
        give(player, whistleStack(next));
        player.sendSystemMessage(Component.translatable("message.zenleren.city_whistle_forged", Component.translatable("whistle.zenleren." + next.id())));
        // The level-up sound pitch rises with the new rank's tier by 0.08 per tier.
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8f, 1.1f + next.tier() * 0.08f);
        return true;
    }

    /**
     * Fresh single whistle item for a rank; used only for the newly forged upgrade.
     */
    private static ItemStack whistleStack(WhistleItem.Rank rank) {
        return switch (rank) {
            case RED -> new ItemStack(ModItems.RED_WHISTLE.get());
            case BLUE -> new ItemStack(ModItems.BLUE_WHISTLE.get());
            case MOON -> new ItemStack(ModItems.MOON_WHISTLE.get());
            case BLACK -> new ItemStack(ModItems.BLACK_WHISTLE.get());
            case WHITE -> new ItemStack(ModItems.WHITE_WHISTLE.get());
        };
    }

    /**
     * Sums the stack sizes of the item across every inventory slot.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Shrinks matching stacks in slot order until the amount is taken. On a shortfall the stacks
     * it found are still consumed and it returns false, so callers count first.
     */
    private static boolean removeItem(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        return remaining == 0;
    }

    /**
     * Consumes one whistle of exactly the given rank: first the first match among inventory slots,
     * otherwise the off-hand item; returns false if neither holds one.
     */
    private static boolean removeWhistle(ServerPlayer player, WhistleItem.Rank rank) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.getItem() instanceof WhistleItem whistle && whistle.rank() == rank) {
                stack.shrink(1);
                return true;
            }
        }
        ItemStack offhand = player.getOffhandItem();
        if (offhand.getItem() instanceof WhistleItem whistle && whistle.rank() == rank) {
            offhand.shrink(1);
            return true;
        }
        return false;
    }

    /**
     * Latches the reached flag once the player's block Y is at or below the target; after that the
     * early return stops any further checks or messages for this contract.
     */
    private static void tickContract(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.getBoolean(CONTRACT_ACTIVE) || data.getBoolean(CONTRACT_REACHED)) return;
        int targetY = data.getInt(CONTRACT_TARGET_Y);
        if (player.getBlockY() <= targetY) {
            data.putBoolean(CONTRACT_REACHED, true);
            player.sendSystemMessage(Component.translatable("message.zenleren.city_contract_reached", data.getInt(CONTRACT_TARGET_LAYER)));
        }
    }

    /**
     * Free full restore: health, food level 20 with saturation 8, air, and removal of the listed
     * harmful effects; other effects are left in place.
     */
    private static void handleMedic(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        player.getFoodData().setFoodLevel(20);
        player.getFoodData().setSaturation(8.0f);
        player.setAirSupply(player.getMaxAirSupply());
        player.removeEffect(MobEffects.POISON);
        player.removeEffect(MobEffects.WITHER);
        player.removeEffect(MobEffects.HUNGER);
        player.removeEffect(MobEffects.WEAKNESS);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.DIG_SLOWDOWN);
        player.removeEffect(MobEffects.BLINDNESS);
        player.removeEffect(MobEffects.CONFUSION);
        player.removeEffect(MobEffects.DARKNESS);
        player.removeEffect(MobEffects.BAD_OMEN);
        AbyssAdvancementHandler.markCityService(player, AbyssAdvancementHandler.SERVICE_MEDIC);
        player.sendSystemMessage(Component.translatable("message.zenleren.city_medic_healed"));
        player.serverLevel().playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.4f, 1.7f);
    }

    /**
     * Puts the stack into the inventory, or drops it at the player's feet when it does not fit, so
     * rewards and refunds are not lost.
     */
    private static void give(ServerPlayer player, ItemStack stack) {
        if (!player.addItem(stack)) player.drop(stack, false);
    }
}
