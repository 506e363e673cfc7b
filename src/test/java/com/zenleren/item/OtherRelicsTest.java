/*
 * Checks three things about the relic items: that each id in a table resolves to a class of
 * matching name whose tooltip holds the expected translated lines, that three timed relics wear by
 * one point per use and then refuse during their cooldown, and that the curse warding box absorbs
 * one ascent curse and then lets the next through. The table is one space-separated string read in
 * pairs. Each test boots a server and joins a fresh player through TestGame.joinAbyss.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.events.AbyssCurseHandler;
import com.zenleren.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OtherRelicsTest {
    // id, grade and depth of each of the 34 classes (scale_umbrella is no graded relic)
    private static final String RELICS = "air_dumpling 21 apsenti 14 blaze_reap 14 canopy_unto_dawn 14 cold_fantoccini 16"
            + " cradle_of_greed 16 curse_warding_box 14 echoing_egg 22 far_caress 15 fog_weave 21 fruitful_orb 15"
            + " gentle_knock 21 ghost_seek 11 gold_shaker 22 gorebag 15 grim_reaper 11 hard_scrub 23"
            + " life_reverberating_stone 43 mermaid_burp 23 muscle_dress 15 nil_fount 16 origin_guiding_light 14"
            + " popple_gun 14 princess_bosom 21 prism_lens 22 rock_top 21 shiny_swarm 25 sparagmos 15 star_compass 41"
            + " sun_sphere 31 third_works 13 tomorrow_signal 22 unheard_bell 16 scale_umbrella 0";

    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeEach
    void boot() {
        server = TestGame.boot();
        player = TestGame.joinAbyss(server, "diver");
    }

    private static String text(String key, Object... args) {
        // Resolves a key with arguments through the loaded language, so the expected lines come
        // out as the same English the item produces.
        return Component.translatable(key, args).getString();
    }

    @Test
    void eachRelicExistsWithItsGradeDepthAndTooltip() {
        String[] parts = RELICS.split(" ");
        // 34 ids times two tokens; a token missing or extra in RELICS fails here before the loop
        // can pair an id with the wrong code.
        assertEquals(68, parts.length);
        for (int i = 0; i < parts.length; i += 2) {
            String id = parts[i];
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("zenleren", id));
            StringBuilder cls = new StringBuilder();
            // Capitalises each underscore-separated word, so gentle_knock becomes GentleKnock and
            // is then expected as GentleKnockItem.
            for (String word : id.split("_")) cls.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            assertEquals(cls + "Item", item.getClass().getSimpleName(), id);
            List<Component> lines = new ArrayList<>();
            item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
            List<String> expected = new ArrayList<>();
            // A one-character code such as scale_umbrella's 0 would throw at charAt(1), so such an
            // entry must not be an AbyssRelicItem.
            if (item instanceof AbyssRelicItem) {
                int grade = parts[i + 1].charAt(0) - '0', depth = parts[i + 1].charAt(1) - '0';
                // The grade is passed as a literal component and the depth as a plain int, the
                // argument forms the items' lines must match to compare equal.
                expected.add(text("tooltip.zenleren.relic_grade", Component.literal("" + grade)));
                expected.add(text("tooltip.zenleren.relic_depth", depth));
            }
            expected.add(text("tooltip.zenleren." + id));
            // An unknown key renders as the key itself on both sides, so without this check a
            // missing translation could still pass the comparison.
            assertTrue(Language.getInstance().has("tooltip.zenleren." + id), id);
            assertEquals(expected, lines.stream().map(Component::getString).toList(), id);
        }
    }

    @Test
    void timedRelicsAreWornAndThenWaitForTheirCooldown() {
        // Each row is item, message key and the message's one argument, where null means the
        // message is built with no argument.
        Object[][] uses = {{ModItems.APSENTI.get(), "message.zenleren.apsenti", 30}, {ModItems.GOREBAG.get(), "message.zenleren.gorebag", 30},
                {ModItems.PRINCESS_BOSOM.get(), "message.zenleren.princess_bosom", null}};
        for (Object[] use : uses) {
            ItemStack stack = new ItemStack((Item) use[0]);
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            assertEquals(InteractionResult.CONSUME, player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND));
            assertEquals(1, player.getMainHandItem().getDamageValue());
            String told = use[2] == null ? text((String) use[1]) : text((String) use[1], use[2]);
            assertEquals(told, TestGame.messages(player).get(TestGame.messages(player).size() - 1));
            // An immediate second use returns PASS and adds no wear, showing the first use set a
            // cooldown.
            assertEquals(InteractionResult.PASS, player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND));
            assertEquals(1, player.getMainHandItem().getDamageValue(), "refused on cooldown");
        }
    }

    @Test
    void theCurseWardingBoxShieldsOneCurseOfAscent() {
        ItemStack box = new ItemStack(ModItems.CURSE_WARDING_BOX.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, box);
        player.gameMode.useItem(player, player.level(), box, InteractionHand.MAIN_HAND);
        // The use stores a shield count of 1 in the player's persistent data under the handler's
        // key.
        assertEquals(1, player.getPersistentData().getInt(AbyssCurseHandler.CURSE_SHIELD));
        player.teleportTo(player.getX(), 900, player.getZ());
        // Two ticks at 900 first, so the jump to 924 is a rise from a height the server has
        // already ticked at.
        TestGame.tick(server, 2);
        player.teleportTo(player.getX(), 924, player.getZ()); // 24 blocks up on layer 1
        TestGame.tick(server, 1);
        assertTrue(TestGame.messages(player).contains(text("message.zenleren.curse_blocked")));
        assertNull(player.getEffect(MobEffects.CONFUSION));
        assertSame(box.getItem(), player.getMainHandItem().getItem(), "the box is kept");
        player.teleportTo(player.getX(), 900, player.getZ());
        // After 200 ticks back at 900 the same 24-block climb strikes with confusion, so the box
        // covered a single curse.
        TestGame.tick(server, 200);
        player.teleportTo(player.getX(), 924, player.getZ());
        TestGame.tick(server, 1);
        assertNotNull(player.getEffect(MobEffects.CONFUSION), "the next curse strikes");
    }
}
