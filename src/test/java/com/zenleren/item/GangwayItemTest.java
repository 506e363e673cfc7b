/*
 * Checks that the Gangway, fired from the main hand after a short draw, spawns exactly one
 * spectral arrow with fixed base damage and the critical flag, owned by the shooter, while taking
 * one arrow from an inventory slot and one point of bow durability.
 */
package com.zenleren.item;

import static org.junit.jupiter.api.Assertions.*;

import com.zenleren.TestGame;
import com.zenleren.registry.ModItems;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.SpectralArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class GangwayItemTest {
    /** Job 25: even a short draw shoots a critical spectral arrow of base damage 8, using one arrow. */
    @Test
    void shootsACriticalSpectralArrowOfDamage8() {
        ServerPlayer player = TestGame.joinAbyss(TestGame.boot(), "Archer");
        ItemStack bow = new ItemStack(ModItems.GANGWAY.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bow);
        player.getInventory().setItem(5, new ItemStack(Items.ARROW, 3));
        // The registered item is cast to BowItem so its releaseUsing can be called directly,
        // without running the tick-by-tick use cycle.
        BowItem item = (BowItem) bow.getItem();
        // released after 5 ticks of drawing: far from full charge
        item.releaseUsing(bow, player.level(), player, item.getUseDuration(bow, player) - 5);
        // The arrow is looked for right after release, within the player's box grown by 4 blocks,
        // before it can fly out of that range.
        List<SpectralArrow> arrows = player.level().getEntitiesOfClass(SpectralArrow.class, player.getBoundingBox().inflate(4));
        assertEquals(1, arrows.size());
        assertEquals(8.0D, arrows.get(0).getBaseDamage());
        assertTrue(arrows.get(0).isCritArrow());
        assertSame(player, arrows.get(0).getOwner());
        // Slot 5 started with 3 arrows, so 2 left proves exactly one was spent even on this weak
        // draw.
        assertEquals(2, player.getInventory().getItem(5).getCount());
        assertEquals(1, bow.getDamageValue());
    }
}
