// Stand-in for NeoForge's class net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent: a mob's spawn is being finished; it can be called off.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        super(mob, level, spawnType);
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    /** The mob is not added to the level. */
    public void setSpawnCancelled(boolean cancel) {
        spawnCancelled = cancel;
    }
}
