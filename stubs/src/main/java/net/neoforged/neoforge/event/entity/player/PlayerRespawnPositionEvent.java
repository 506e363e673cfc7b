// Stand-in for NeoForge's class net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent: where a dead player will respawn.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.DimensionTransition;

public class PlayerRespawnPositionEvent extends PlayerEvent {
    private DimensionTransition dimensionTransition;
    private final boolean fromEndFight;
    private boolean copyOriginalSpawnPosition;

    public PlayerRespawnPositionEvent(ServerPlayer player, DimensionTransition dimensionTransition, boolean fromEndFight) {
        super(player);
        this.dimensionTransition = dimensionTransition;
        this.fromEndFight = fromEndFight;
        this.copyOriginalSpawnPosition = !dimensionTransition.missingRespawnBlock();
    }

    public DimensionTransition getDimensionTransition() {
        return dimensionTransition;
    }

    public void setDimensionTransition(DimensionTransition dimensionTransition) {
        this.dimensionTransition = dimensionTransition;
    }

    public boolean isFromEndFight() {
        return fromEndFight;
    }

    /** Whether the new player keeps the old one's respawn point. */
    public boolean copyOriginalSpawnPosition() {
        return copyOriginalSpawnPosition;
    }

    public void setCopyOriginalSpawnPosition(boolean copyOriginalSpawnPosition) {
        this.copyOriginalSpawnPosition = copyOriginalSpawnPosition;
    }
}
