// Stand-in for the game's class net.minecraft.server.level.ServerPlayerGameMode: a server player's game mode and item use.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        gameModeForPlayer.updatePlayerAbilities(player.getAbilities());
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** False when already in that mode. */
    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = gameType;
        gameType.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    /** Right-click with stack in hand: refused for spectators and while on cooldown; the returned stack goes into the hand. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
        if (result.getResult() == InteractionResult.FAIL) {
            return InteractionResult.FAIL;
        }
        ItemStack held = result.getObject();
        player.setItemInHand(hand, held.isEmpty() ? ItemStack.EMPTY : held);
        return result.getResult();
    }
}
