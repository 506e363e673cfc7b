// Stand-in for the game's class net.minecraft.world.level.ServerLevelAccessor: a level view that knows its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends BlockGetter {
    ServerLevel getLevel();
}
