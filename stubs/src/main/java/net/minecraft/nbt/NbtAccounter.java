// Stand-in for the game's class net.minecraft.nbt.NbtAccounter: counts the bytes and nesting depth of an NBT read against limits.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final int MAX_DEPTH = 512;
    private final long quota;
    private long usage;
    private int depth;

    private NbtAccounter(long quota) {
        this.quota = quota;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        if (usage > quota) {
            throw new IllegalStateException("Tried to read NBT tag that was too big; tried to allocate: " + usage + " bytes where max allowed: " + quota);
        }
    }

    public void pushDepth() {
        if (++depth > MAX_DEPTH) throw new IllegalStateException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
    }

    public void popDepth() {
        depth--;
    }
}
