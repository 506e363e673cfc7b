/*
 * Grants this mod's advancements on the server by re-checking player state every tenth tick and
 * after each trade with a villager. refreshMilestones checks the dimension and layer, counters
 * kept in persistent data, the whistle rank and the relics held, and grants every advancement
 * whose condition holds. Two progress records persist as bitmasks in player data: city services
 * used, set by trades with role-tagged villagers, and relics ever held, where each bit is a
 * position in RELICS. award resolves ids in the "zenleren" namespace and quietly does nothing for
 * ids with no loaded advancement.
 */
package com.zenleren.events;

import com.zenleren.ZenleRen;
import com.zenleren.gameplay.AbyssProgression;
import com.zenleren.item.WhistleItem;
import com.zenleren.registry.ModItems;
import com.zenleren.world.generator.AbyssIdoFrontGenerator;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredItem;

@EventBusSubscriber(modid = "zenleren")
public final class AbyssAdvancementHandler {
    /**
     * Checks run only on ticks where tickCount is a multiple of this, so once per 10 ticks per
     * player.
     */
    private static final int CHECK_INTERVAL = 10;
    /**
     * Persistent-data key for an int holding the OR of every SERVICE_* bit this player has used.
     */
    private static final String CITY_SERVICES_USED = "zenleren.advancement_city_services";
    /**
     * Persistent-data key for a long mask in which bit i means RELICS[i] has been held at least
     * once.
     */
    private static final String RELICS_DISCOVERED = "zenleren.advancement_relics_discovered";

    /**
     * Each service is a distinct power of two, so services OR into one int and Integer.bitCount
     * gives how many distinct ones were used.
     */
    public static final int SERVICE_SUPPLY = 1;
    public static final int SERVICE_MEDIC = 2;
    public static final int SERVICE_SMITH = 4;
    public static final int SERVICE_SCOUT = 8;
    public static final int SERVICE_COOK = 16;
    public static final int SERVICE_RELIC_APPRAISER = 32;

    /**
     * Array order fixes each relic's bit in the saved mask, so reordering or inserting entries
     * reassigns progress that is already stored. Bits are 1L << i in a long, so the list can map
     * at most 64 relics; it holds 39.
     */
    private static final DeferredItem<?>[] RELICS = {
            ModItems.LIFE_REVERBERATING_STONE, ModItems.STAR_COMPASS, ModItems.SCALE_UMBRELLA,
            ModItems.THOUSAND_MEN_PIN, ModItems.SUN_SPHERE, ModItems.BLAZE_REAP,
            ModItems.CURSE_WARDING_BOX, ModItems.GHOST_SEEK, ModItems.GENTLE_KNOCK,
            ModItems.TOMORROW_SIGNAL, ModItems.PRINCESS_BOSOM, ModItems.MERMAID_BURP,
            ModItems.FAR_CARESS, ModItems.FRUITFUL_ORB, ModItems.NIL_FOUNT,
            ModItems.UNHEARD_BELL, ModItems.FORGETTER, ModItems.GOLD_SHAKER,
            ModItems.FOG_WEAVE, ModItems.MYTHOGRAPHER, ModItems.GRIM_REAPER,
            ModItems.THIRD_WORKS, ModItems.GANGWAY, ModItems.SPARAGMOS,
            ModItems.STAR_THREAD, ModItems.ROCK_TOP, ModItems.COLD_FANTOCCINI,
            ModItems.SHINY_SWARM, ModItems.HARD_SCRUB, ModItems.CANOPY_UNTO_DAWN,
            ModItems.AIR_DUMPLING, ModItems.PRISM_LENS, ModItems.ECHOING_EGG,
            ModItems.APSENTI, ModItems.GOREBAG, ModItems.ORIGIN_GUIDING_LIGHT,
            ModItems.MUSCLE_DRESS, ModItems.POPPLE_GUN, ModItems.CRADLE_OF_GREED
    };

    private AbyssAdvancementHandler() {}

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Only server-side, non-spectator players are checked, and only on throttled ticks.
        if (event.getEntity() instanceof ServerPlayer player
                && !player.level().isClientSide
                && !player.isSpectator()
                && player.tickCount % CHECK_INTERVAL == 0) {
            refreshMilestones(player);
        }
    }

    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        // Client calls and merchants that are not a Villager, such as wandering traders, return
        // here.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide
                || !(event.getAbstractVillager() instanceof Villager villager)) return;
        // A missing key reads as an empty string, so villagers without a city role stop at the
        // next line.
        String role = villager.getPersistentData().getString("zenleren.city_npc_role");
        if (role.isEmpty()) return;
        switch (role) {
            case "cook" -> markCityService(player, SERVICE_COOK);
            case "supply" -> markCityService(player, SERVICE_SUPPLY);
            case "smith" -> markCityService(player, SERVICE_SMITH);
            case "scout" -> markCityService(player, SERVICE_SCOUT);
            case "relic" -> {
                MerchantOffer offer = event.getMerchantOffer();
                // The appraiser counts only for offers whose first cost is not an emerald; a null
                // offer counts as nothing.
                if (offer != null && !offer.getCostA().is(Items.EMERALD)) {
                    markCityService(player, SERVICE_RELIC_APPRAISER);
                    award(player, "relic_appraiser");
                }
            }
            default -> {
            }
        }
        // Re-checks every milestone at once instead of waiting for the next throttled tick. Any
        // non-empty role reaches this, including unrecognised ones.
        refreshMilestones(player);
    }

    /**
     * ORs in the bit and counts distinct bits, so repeating a service never raises the count.
     * Example: SUPPLY, then COOK, then SMITH gives 1|16|4 = 21, bitCount 3, granting
     * orth_services_1 and orth_services_3. Lower tiers are requested again on each call.
     */
    public static void markCityService(ServerPlayer player, int serviceBit) {
        var data = player.getPersistentData();
        int used = data.getInt(CITY_SERVICES_USED);
        data.putInt(CITY_SERVICES_USED, used | serviceBit);
        int count = Integer.bitCount(used | serviceBit);
        if (count >= 1) award(player, "orth_services_1");
        if (count >= 3) award(player, "orth_services_3");
        if (count >= 5) award(player, "orth_services_5");
    }

    public static void refreshMilestones(ServerPlayer player) {
        // Clamped to at least 1. The loop below starts at 2, so layer 1 grants no layer_ id, while
        // layer 4 grants layer_2, layer_3 and layer_4.
        int layer = Math.max(1, AbyssProgression.layerIndex(AbyssProgression.currentLayer(player)));
        if (ZenleRen.ABYSS_DIMENSION.equals(player.level().dimension())) {
            award(player, "delver_path");
            award(player, "first_descent");
            for (int i = 2; i <= layer; i++) award(player, "layer_" + i);
            // Depends only on the player's current block position.
            if (AbyssIdoFrontGenerator.isNear(player.getBlockX(), player.getBlockY(), player.getBlockZ())) {
                award(player, "ido_front");
            }
        }
        var data = player.getPersistentData();
        // Absent counters read as 0, so they grant nothing.
        int returns = data.getInt("zenleren.expedition_return_count");
        int contracts = data.getInt("zenleren.city_contracts_completed");
        if (returns >= 1) award(player, "first_return");
        if (returns >= 5) award(player, "five_returns");
        if (returns >= 10) award(player, "ten_returns");
        if (contracts >= 1) award(player, "first_contract");
        if (contracts >= 5) award(player, "five_contracts");
        if (contracts >= 10) award(player, "ten_contracts");
        // Whistle and relic checks run in any dimension, not just the Abyss.
        whistleProgress(player);
        relicProgress(player);
    }

    private static void whistleProgress(ServerPlayer player) {
        WhistleItem.Rank rank = WhistleItem.highestRank(player);
        // A null rank means no whistle was found, so nothing is granted.
        if (rank == null) return;
        // Each rank grants its own advancement and those of every lower tier, in the order blue,
        // moon, black, white.
        switch (rank) {
            case BLACK -> {
                award(player, "blue_whistle");
                award(player, "moon_whistle");
                award(player, "black_whistle");
            }
            case MOON -> {
                award(player, "blue_whistle");
                award(player, "moon_whistle");
            }
            case WHITE -> {
                award(player, "blue_whistle");
                award(player, "moon_whistle");
                award(player, "black_whistle");
                award(player, "white_whistle");
            }
            case BLUE -> award(player, "blue_whistle");
        }
    }

    private static void relicProgress(ServerPlayer player) {
        var data = player.getPersistentData();
        long mask = data.getLong(RELICS_DISCOVERED);
        // The original value is kept so the tag is written only when a new bit appears.
        long original = mask;
        // One bit per RELICS entry, kept once the relic has been held
        for (int i = 0; i < RELICS.length; i++) {
            Item item = RELICS[i].get();
            // Bits are only ever set, never cleared, so a relic still counts after it is dropped
            // or used up.
            if (hasItem(player, item)) mask |= (1L << i);
        }
        if (mask != original) data.putLong(RELICS_DISCOVERED, mask);
        // Example: bits 0, 1 and 5 set give 3, which grants first_relic only.
        int unique = Long.bitCount(mask);
        if (unique >= 1) award(player, "first_relic");
        if (unique >= 5) award(player, "relics_5");
        if (unique >= 15) award(player, "relics_15");
        if (unique >= 30) award(player, "relics_30");
        // Needs every one of the 39 listed relics.
        if (unique >= RELICS.length) award(player, "master_relics");

        // These four depend on holding the item now, not on the saved mask.
        if (hasItem(player, ModItems.STAR_COMPASS.get())) award(player, "star_compass");
        if (hasItem(player, ModItems.BLAZE_REAP.get())) award(player, "blaze_reap");
        if (hasItem(player, ModItems.SPARAGMOS.get())) award(player, "sparagmos");
        if (hasItem(player, ModItems.CURSE_WARDING_BOX.get())) award(player, "curse_box");
    }

    /**
     * Scans each slot the inventory reports; in vanilla's Inventory that includes armor and
     * offhand slots.
     */
    private static boolean hasItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) return true;
        }
        return false;
    }

    /**
     * Grants the criterion named "done", so each advancement needs a criterion with that name.
     * Returns false when the id has no advancement.
     */
    private static boolean award(ServerPlayer player, String id) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("zenleren", id);
        AdvancementHolder advancement = player.getServer().getAdvancements().get(location);
        return advancement != null && player.getAdvancements().award(advancement, "done");
    }
}
