/*
 * Registers the mod's items under the zenleren namespace through one deferred item register. Each
 * public field pairs a registry name with a factory that receives the Item.Properties built beside
 * it and returns the item. The resulting DeferredItem is the handle that other code, such as the
 * creative tab, calls get() on after registration. Static fields initialize in source order when
 * the class loads, so ITEMS exists before any registerItem call uses it. The properties set stack
 * size, durability and the color of the item name.
 */
package com.zenleren.registry;

import com.zenleren.item.AirDumplingItem;
import com.zenleren.item.ApsentiItem;
import com.zenleren.item.BlazeReapItem;
import com.zenleren.item.CanopyUntoDawnItem;
import com.zenleren.item.ColdFantocciniItem;
import com.zenleren.item.CradleOfGreedItem;
import com.zenleren.item.CurseWardingBoxItem;
import com.zenleren.item.EchoingEggItem;
import com.zenleren.item.FarCaressItem;
import com.zenleren.item.FogWeaveItem;
import com.zenleren.item.ForgetterItem;
import com.zenleren.item.FruitfulOrbItem;
import com.zenleren.item.GangwayItem;
import com.zenleren.item.GentleKnockItem;
import com.zenleren.item.GhostSeekItem;
import com.zenleren.item.GoldShakerItem;
import com.zenleren.item.GorebagItem;
import com.zenleren.item.GrimReaperItem;
import com.zenleren.item.HardScrubItem;
import com.zenleren.item.LifeReverberatingStoneItem;
import com.zenleren.item.MermaidBurpItem;
import com.zenleren.item.MuscleDressItem;
import com.zenleren.item.MythographerItem;
import com.zenleren.item.NilFountItem;
import com.zenleren.item.OriginGuidingLightItem;
import com.zenleren.item.PoppleGunItem;
import com.zenleren.item.PrincessBosomItem;
import com.zenleren.item.PrismLensItem;
import com.zenleren.item.RelicFragmentItem;
import com.zenleren.item.RockTopItem;
import com.zenleren.item.ScaleUmbrellaItem;
import com.zenleren.item.ShinySwarmItem;
import com.zenleren.item.SparagmosItem;
import com.zenleren.item.StarCompassItem;
import com.zenleren.item.StarThreadItem;
import com.zenleren.item.SunSphereItem;
import com.zenleren.item.ThirdWorksItem;
import com.zenleren.item.ThousandMenPinItem;
import com.zenleren.item.TomorrowSignalItem;
import com.zenleren.item.UnheardBellItem;
import com.zenleren.item.WhistleFragmentItem;
import com.zenleren.item.WhistleItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All mod items. */
public final class ModItems {
    /**
     * Private, so the class serves only as a holder of static registrations and cannot be
     * instantiated from outside.
     */
    private ModItems() {}

    /**
     * This namespace and each name below form ids like zenleren:red_whistle, which saved worlds
     * and inventories store. Renaming an id orphans existing stacks; renaming the Java field does
     * not.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("zenleren");

    // ---- Whistles ----

    public static final DeferredItem<WhistleItem> RED_WHISTLE = ITEMS.registerItem("red_whistle",
            p -> new WhistleItem(p, WhistleItem.Rank.RED),
            new Item.Properties().stacksTo(1));

    /**
     * The five whistles share WhistleItem and differ only in the Rank passed to its constructor.
     * That is why they use a lambda, while the other entries pass a constructor reference that
     * takes just the properties. Each rank still gets its own id and field.
     */
    public static final DeferredItem<WhistleItem> BLUE_WHISTLE = ITEMS.registerItem("blue_whistle",
            p -> new WhistleItem(p, WhistleItem.Rank.BLUE),
            new Item.Properties().stacksTo(1));

    /**
     * Rank is the only per-whistle value; stack size 1 and the default COMMON rarity are the same
     * for all five.
     */
    public static final DeferredItem<WhistleItem> MOON_WHISTLE = ITEMS.registerItem("moon_whistle",
            p -> new WhistleItem(p, WhistleItem.Rank.MOON),
            new Item.Properties().stacksTo(1));

    public static final DeferredItem<WhistleItem> BLACK_WHISTLE = ITEMS.registerItem("black_whistle",
            p -> new WhistleItem(p, WhistleItem.Rank.BLACK),
            new Item.Properties().stacksTo(1));

    /**
     * WHITE_WHISTLE also supplies the creative tab icon, so removing or renaming this field breaks
     * ModCreativeTabs in two places.
     */
    public static final DeferredItem<WhistleItem> WHITE_WHISTLE = ITEMS.registerItem("white_whistle",
            p -> new WhistleItem(p, WhistleItem.Rank.WHITE),
            new Item.Properties().stacksTo(1));

    // ---- Other items ----

    public static final DeferredItem<LifeReverberatingStoneItem> LIFE_REVERBERATING_STONE =
            ITEMS.registerItem("life_reverberating_stone",
                    LifeReverberatingStoneItem::new,
                    new Item.Properties().stacksTo(1));

    /**
     * With no durability call this item has no damage bar; stacksTo(1) alone keeps it at one per
     * slot.
     */
    public static final DeferredItem<StarCompassItem> STAR_COMPASS =
            ITEMS.registerItem("star_compass",
                    StarCompassItem::new,
                    new Item.Properties().stacksTo(1));

    /**
     * durability(768) sets the maximum damage the stack can take, the joint highest in this class
     * along with GRIM_REAPER. Damageable items stack only to one, so stacksTo(1) agrees with it.
     */
    public static final DeferredItem<ScaleUmbrellaItem> SCALE_UMBRELLA =
            ITEMS.registerItem("scale_umbrella",
                    ScaleUmbrellaItem::new,
                    new Item.Properties().stacksTo(1).durability(768));

    /**
     * One of three entries that stack above one, the others being the two fragments; a full slot
     * holds 16 pins.
     */
    public static final DeferredItem<ThousandMenPinItem> THOUSAND_MEN_PIN =
            ITEMS.registerItem("thousand_men_pin",
                    ThousandMenPinItem::new,
                    new Item.Properties().stacksTo(16));

    /**
     * Rarity sets the color of the item name: UNCOMMON is yellow, RARE aqua and EPIC light purple.
     * Entries with no rarity call, such as the whistles, stay COMMON.
     */
    public static final DeferredItem<SunSphereItem> SUN_SPHERE =
            ITEMS.registerItem("sun_sphere",
                    SunSphereItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.UNCOMMON));

    public static final DeferredItem<BlazeReapItem> BLAZE_REAP =
            ITEMS.registerItem("blaze_reap",
                    BlazeReapItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.EPIC));

    public static final DeferredItem<CurseWardingBoxItem> CURSE_WARDING_BOX =
            ITEMS.registerItem("curse_warding_box",
                    CurseWardingBoxItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    /**
     * Each DeferredItem is typed to its concrete class, so get() on GHOST_SEEK returns a
     * GhostSeekItem without a cast.
     */
    public static final DeferredItem<GhostSeekItem> GHOST_SEEK =
            ITEMS.registerItem("ghost_seek", GhostSeekItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.EPIC));

    public static final DeferredItem<GentleKnockItem> GENTLE_KNOCK =
            ITEMS.registerItem("gentle_knock", GentleKnockItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.RARE));

    /**
     * TOMORROW_SIGNAL, CURSE_WARDING_BOX, FOG_WEAVE, STAR_THREAD and ORIGIN_GUIDING_LIGHT set a
     * rarity but no durability, so none of them has a damage bar.
     */
    public static final DeferredItem<TomorrowSignalItem> TOMORROW_SIGNAL =
            ITEMS.registerItem("tomorrow_signal", TomorrowSignalItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    public static final DeferredItem<PrincessBosomItem> PRINCESS_BOSOM =
            ITEMS.registerItem("princess_bosom", PrincessBosomItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.RARE));

    public static final DeferredItem<MermaidBurpItem> MERMAID_BURP =
            ITEMS.registerItem("mermaid_burp", MermaidBurpItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.RARE));

    public static final DeferredItem<FarCaressItem> FAR_CARESS =
            ITEMS.registerItem("far_caress", FarCaressItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.EPIC));

    /**
     * 96 is the maximum damage value. The durability bar shows the remaining share, so after 24
     * points of damage it shows 72 of 96, three quarters full.
     */
    public static final DeferredItem<FruitfulOrbItem> FRUITFUL_ORB =
            ITEMS.registerItem("fruitful_orb", FruitfulOrbItem::new,
                    new Item.Properties().stacksTo(1).durability(96).rarity(Rarity.EPIC));

    public static final DeferredItem<NilFountItem> NIL_FOUNT =
            ITEMS.registerItem("nil_fount", NilFountItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.EPIC));

    /**
     * At 64, this is the smallest durability in the class; the largest, 768, is twelve times as
     * much.
     */
    public static final DeferredItem<UnheardBellItem> UNHEARD_BELL =
            ITEMS.registerItem("unheard_bell", UnheardBellItem::new,
                    new Item.Properties().stacksTo(1).durability(64).rarity(Rarity.EPIC));

    public static final DeferredItem<ForgetterItem> FORGETTER =
            ITEMS.registerItem("forgetter", ForgetterItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.RARE));

    public static final DeferredItem<GoldShakerItem> GOLD_SHAKER =
            ITEMS.registerItem("gold_shaker", GoldShakerItem::new,
                    new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.RARE));

    public static final DeferredItem<FogWeaveItem> FOG_WEAVE =
            ITEMS.registerItem("fog_weave", FogWeaveItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.RARE));

    public static final DeferredItem<MythographerItem> MYTHOGRAPHER =
            ITEMS.registerItem("mythographer", MythographerItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.RARE));

    // ---- Fragments ----

    public static final DeferredItem<WhistleFragmentItem> WHISTLE_FRAGMENT = ITEMS.registerItem("whistle_fragment",
            WhistleFragmentItem::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON));
    /**
     * Both fragments stack to 16 and differ only in rarity, UNCOMMON versus RARE.
     */
    public static final DeferredItem<RelicFragmentItem> RELIC_FRAGMENT = ITEMS.registerItem("relic_fragment",
            RelicFragmentItem::new,
            new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    public static final DeferredItem<GrimReaperItem> GRIM_REAPER =
            ITEMS.registerItem("grim_reaper", GrimReaperItem::new,
                    new Item.Properties().stacksTo(1).durability(768).rarity(Rarity.EPIC));

    public static final DeferredItem<ThirdWorksItem> THIRD_WORKS =
            ITEMS.registerItem("third_works", ThirdWorksItem::new,
                    new Item.Properties().stacksTo(1).durability(320).rarity(Rarity.EPIC));

    public static final DeferredItem<GangwayItem> GANGWAY =
            ITEMS.registerItem("gangway", GangwayItem::new,
                    new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.EPIC));

    /**
     * 80 is the second-lowest durability here, after UNHEARD_BELL's 64, and the only one that is
     * not a multiple of 32.
     */
    public static final DeferredItem<SparagmosItem> SPARAGMOS =
            ITEMS.registerItem("sparagmos", SparagmosItem::new,
                    new Item.Properties().stacksTo(1).durability(80).rarity(Rarity.EPIC));

    public static final DeferredItem<StarThreadItem> STAR_THREAD =
            ITEMS.registerItem("star_thread", StarThreadItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static final DeferredItem<RockTopItem> ROCK_TOP =
            ITEMS.registerItem("rock_top", RockTopItem::new,
                    new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.RARE));

    public static final DeferredItem<ColdFantocciniItem> COLD_FANTOCCINI =
            ITEMS.registerItem("cold_fantoccini", ColdFantocciniItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.EPIC));

    public static final DeferredItem<ShinySwarmItem> SHINY_SWARM =
            ITEMS.registerItem("shiny_swarm", ShinySwarmItem::new,
                    new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.RARE));

    public static final DeferredItem<HardScrubItem> HARD_SCRUB =
            ITEMS.registerItem("hard_scrub", HardScrubItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.RARE));

    public static final DeferredItem<CanopyUntoDawnItem> CANOPY_UNTO_DAWN =
            ITEMS.registerItem("canopy_unto_dawn", CanopyUntoDawnItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.EPIC));

    public static final DeferredItem<AirDumplingItem> AIR_DUMPLING =
            ITEMS.registerItem("air_dumpling", AirDumplingItem::new,
                    new Item.Properties().stacksTo(1).durability(96).rarity(Rarity.RARE));

    public static final DeferredItem<PrismLensItem> PRISM_LENS =
            ITEMS.registerItem("prism_lens", PrismLensItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.RARE));

    public static final DeferredItem<EchoingEggItem> ECHOING_EGG =
            ITEMS.registerItem("echoing_egg", EchoingEggItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.RARE));

    public static final DeferredItem<ApsentiItem> APSENTI =
            ITEMS.registerItem("apsenti", ApsentiItem::new,
                    new Item.Properties().stacksTo(1).durability(160).rarity(Rarity.EPIC));

    public static final DeferredItem<GorebagItem> GOREBAG =
            ITEMS.registerItem("gorebag", GorebagItem::new,
                    new Item.Properties().stacksTo(1).durability(256).rarity(Rarity.EPIC));

    public static final DeferredItem<OriginGuidingLightItem> ORIGIN_GUIDING_LIGHT =
            ITEMS.registerItem("origin_guiding_light", OriginGuidingLightItem::new,
                    new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static final DeferredItem<MuscleDressItem> MUSCLE_DRESS =
            ITEMS.registerItem("muscle_dress", MuscleDressItem::new,
                    new Item.Properties().stacksTo(1).durability(128).rarity(Rarity.EPIC));

    public static final DeferredItem<PoppleGunItem> POPPLE_GUN =
            ITEMS.registerItem("popple_gun", PoppleGunItem::new,
                    new Item.Properties().stacksTo(1).durability(192).rarity(Rarity.EPIC));

    /**
     * Adding an item means adding a new field with a lowercase id that no other field uses, since
     * registering the same name twice throws when the class loads. The item also needs an accept
     * call in ModCreativeTabs to show in the tab.
     */
    public static final DeferredItem<CradleOfGreedItem> CRADLE_OF_GREED =
            ITEMS.registerItem("cradle_of_greed", CradleOfGreedItem::new,
                    new Item.Properties().stacksTo(1).durability(96).rarity(Rarity.EPIC));
}
