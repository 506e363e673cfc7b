// Stand-in for Mojang's library class com.mojang.datafixers.kinds.K1: marks a type constructor witness.
package com.mojang.datafixers.kinds;

public interface K1 {
}
