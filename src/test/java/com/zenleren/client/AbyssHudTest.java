/*
 * Drives the Abyss HUD frame by frame and inspects what GuiGraphics recorded: strings, fills and
 * item icons. Each frame moves the one shared player, bumps its tick count and renders, so the
 * sequence of frames is the input. The HUD keeps a client-wide session whose deepest point is the
 * baseline for the ascent, which is shown against a limit that depends on the layer. Tests cover
 * the panel text, ranking of held whistles, ascent tracking across screens, scales, layers and
 * dimensions, and every case that draws nothing.
 */
package com.zenleren.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.zenleren.TestGame;
import com.zenleren.ZenleRen;
import com.zenleren.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AbyssHudTest {
    private Minecraft mc;
    private LocalPlayer player;

    @BeforeEach
    void setUp() {
        TestGame.boot();
        mc = Minecraft.getInstance();
        mc.level = new ClientLevel(ZenleRen.ABYSS_DIMENSION, -1024, 2048);
        // The player is also kept in a field, so frame keeps moving it even after a test replaces
        // or clears mc.player.
        mc.player = player = new LocalPlayer(mc.level, new GameProfile(UUID.randomUUID(), "Delver"));
        // The HUD's session is client-wide: a frame in layer 7 makes the next, higher frame start a new one.
        frame(-1000);
    }

    /** One client tick at height y, then one HUD frame. */
    private GuiGraphics frame(int y) {
        player.setPos(0.5, y, 0.5);
        // Without this increment, consecutive frames would share one tick count.
        player.tickCount++;
        return mc.renderGui();
    }

    private static List<String> texts(GuiGraphics graphics) {
        return graphics.getStrings().stream().map(GuiGraphics.DrawnString::text).toList();
    }

    private static boolean blank(GuiGraphics graphics) {
        // A frame counts as hidden only when nothing at all was drawn: no fills, no strings and no
        // items.
        return graphics.getFills().isEmpty() && graphics.getStrings().isEmpty() && graphics.getItems().isEmpty();
    }

    @Test
    void panelShowsLayerDepthWhistleAndAscent() {
        player.getInventory().add(new ItemStack(ModItems.BLUE_WHISTLE.get()));
        // Frames at 400 and then 390 make 390 the session's deepest point, so the frame at 396
        // shows an ascent of 396 − 390 = 6 against this layer's 20 m limit.
        frame(400);
        frame(390);
        GuiGraphics gui = frame(396);
        // A Blue Whistle gives access 2/7, and the layer at Y 396 lies beyond it, hence the last
        // line.
        assertEquals(List.of("ABYSS  //  EXPEDITION", "The Great Fault", "Depth 4650 m", "Y 396", "Whistle: Blue Whistle",
                "Access 2/7", "Ascent", "6 / 20 m", "Beyond your limit"), texts(gui));
        // The best whistle held is drawn as the first item icon.
        assertEquals(ModItems.BLUE_WHISTLE.get(), gui.getItems().get(0).stack().getItem());
        // 6 of 20 blocks fill 41 of the bar's 136 pixels, red as the layer is over the whistle's limit
        assertTrue(gui.getFills().contains(new GuiGraphics.Fill(68, 80, 109, 87, 0xFFE06056)));
    }

    @Test
    void bestWhistleAndPips() {
        // With no whistle the panel shows access 1/7 and draws no item icon.
        GuiGraphics none = frame(900);
        assertTrue(texts(none).containsAll(List.of("Whistle: No whistle", "Access 1/7", "Within limits")));
        assertTrue(none.getItems().isEmpty());
        assertTrue(none.getFills().contains(new GuiGraphics.Fill(20, 58, 36, 74, 0xFF34404B)));
        player.getInventory().add(new ItemStack(ModItems.RED_WHISTLE.get()));
        player.getInventory().add(new ItemStack(ModItems.BLACK_WHISTLE.get()));
        player.getInventory().add(new ItemStack(ModItems.MOON_WHISTLE.get()));
        // The three whistles were added out of rank order; the highest one held, Black, is the one
        // named, with access 5/7.
        GuiGraphics gui = frame(900);
        assertTrue(texts(gui).containsAll(List.of("Whistle: Black Whistle", "Access 5/7")));
        // pips in rank order: lit up to Black, White unlit
        int[] colors = {0xFFE05A5A, 0xFF5F8DDB, 0xFFE1D7B1, 0xFFB0B0B8, 0xFF3A4249};
        for (int i = 0; i < 5; i++) {
            // Pip i spans x 39 + 6i to 43 + 6i, so each pip is 4 pixels wide with a 2 pixel gap;
            // pip 4, the unlit White, covers 63 to 67.
            assertTrue(gui.getFills().contains(new GuiGraphics.Fill(39 + i * 6, 67, 43 + i * 6, 71, colors[i])), "pip " + i);
        }
        // Slot 40 is the offhand in the player inventory, so a whistle held there is also ranked.
        player.getInventory().setItem(40, new ItemStack(ModItems.WHITE_WHISTLE.get()));
        assertTrue(texts(frame(900)).contains("Whistle: White Whistle"));
    }

    @Test
    void ascentIsMeasuredFromTheSessionsDeepestPoint() {
        player.getInventory().add(new ItemStack(ModItems.MOON_WHISTLE.get()));
        frame(400);
        frame(410);
        // Climbing from 400 to 410 keeps 400 as the deepest point; dropping to 380 makes 380 the
        // new deepest, so the ascent reads 0.
        assertTrue(texts(frame(380)).contains("0 / 20 m"));
        // a frame with a screen open does not track; a too small window still does
        mc.screen = new Screen(Component.literal("Inventory")) {
        };
        // The open screen means y 300 must not become the deepest point.
        frame(300);
        mc.screen = null;
        // 396 − 380 = 16, which shows the frame at 300 was ignored.
        assertTrue(texts(frame(396)).contains("16 / 20 m"));
        mc.getWindow().setGuiScale(3.0D);
        // At GUI scale 3 the window is too small to draw the HUD, yet 360 still becomes the
        // deepest point.
        frame(360);
        mc.getWindow().setGuiScale(2.0D);
        GuiGraphics over = frame(396);
        // 396 − 360 = 36 is beyond the 20 m limit, while the bar below stays capped at 136 pixels.
        assertTrue(texts(over).contains("36 / 20 m"));
        // the bar fills at most its 136 pixels, gold within the whistle's limit
        assertTrue(over.getFills().contains(new GuiGraphics.Fill(68, 80, 204, 87, 0xFFD7A64E)));
        // climbing into a higher layer starts a new session there
        assertTrue(texts(frame(700)).contains("0 / 22 m"));
        // 705 − 700 = 5.
        assertTrue(texts(frame(705)).contains("5 / 22 m"));
    }

    @Test
    void ascentRestartsAfterLeavingTheAbyss() {
        frame(850);
        ClientLevel abyss = mc.level;
        mc.level = new ClientLevel(Level.OVERWORLD, -64, 384);
        frame(70);
        frame(70);
        mc.level = abyss;
        // After the overworld frames the ascent reads 0 rather than 950 − 850, so leaving the
        // Abyss ended the earlier session.
        assertTrue(texts(frame(950)).contains("0 / 24 m"));
    }

    @Test
    void hiddenCases() {
        // A normal frame at 400 draws something, so each blank result below comes from the single
        // change made just before it.
        assertFalse(blank(frame(400)));
        mc.options.hideGui = true;
        assertTrue(blank(frame(400)), "hideGui");
        mc.options.hideGui = false;
        mc.screen = new Screen(Component.literal("Inventory")) {
        };
        assertTrue(blank(frame(400)), "screen open");
        mc.screen = null;
        // 854x480 at GUI scale 2.7 is 317x178, under 180 high
        mc.getWindow().setGuiScale(2.7D);
        assertTrue(blank(frame(400)), "small window");
        mc.getWindow().setGuiScale(2.0D);
        mc.level = new ClientLevel(Level.OVERWORLD, -64, 384);
        assertTrue(blank(frame(400)), "outside the Abyss");
        mc.level = null;
        assertTrue(blank(frame(400)), "no level");
        mc.player = null;
        // With no player set, the GUI is rendered directly, skipping frame's move and tick step.
        assertTrue(blank(mc.renderGui()), "no player");
    }
}
