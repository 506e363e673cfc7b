// Stand-in for NeoForge's class net.neoforged.neoforge.event.entity.living.MobSpawnEvent: a mob about to spawn somewhere.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class MobSpawnEvent extends EntityEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;
    private final MobSpawnType spawnType;

    protected MobSpawnEvent(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        super(mob);
        this.mob = mob;
        this.level = level;
        this.spawnType = spawnType;
    }

    /** The game's returns Mob; a supertype here so `instanceof Mob mob` compiles on Java 17. */
    public LivingEntity getEntity() {
        return mob;
    }

    public ServerLevelAccessor getLevel() {
        return level;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    /** Whether the mob may spawn at its position. */
    public static class PositionCheck extends MobSpawnEvent {
        private Result result = Result.DEFAULT;

        public PositionCheck(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level, spawnType);
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            DEFAULT,
            FAIL
        }
    }
}
