// Stand-in for the game's class net.minecraft.world.entity.Mob: a living entity with a target and a home (no AI here).
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** Concrete here: the stand-in's plain mob for types with no class of their own. */
public class Mob extends LivingEntity {
    private LivingEntity target;
    private boolean canPickUpLoot;
    private boolean persistenceRequired;
    private BlockPos restrictCenter = new BlockPos(0, 0, 0);
    private float restrictRadius = -1.0F;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean canPickUpLoot() {
        return canPickUpLoot;
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
        this.canPickUpLoot = canPickUpLoot;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** Keeps the mob within radius of center (a radius of -1 means no limit). */
    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    /** Spawn-time setup; nothing varies by difficulty here. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        return groupData;
    }
}
