// Stand-in for the game's class net.minecraft.nbt.NbtIo: reads gzip'd binary NBT (big-endian, modified-UTF-8 names) into tags.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Offers only readCompressed. Its byte count charges payloads alone: a string costs 2 plus its
 * char count, and an array costs 4 plus its element bytes. The game's readers add a fixed overhead
 * for each tag, so the same quota limits a different figure here.
 */
public class NbtIo {
    private NbtIo() {
    }

    // The root must be a named compound; its name is read and dropped.
    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        byte type = data.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return (CompoundTag) readPayload(data, type, accounter);
    }

    private static Tag readPayload(DataInput in, byte type, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE: accounter.accountBytes(1); return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: accounter.accountBytes(2); return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: accounter.accountBytes(4); return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: accounter.accountBytes(8); return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: {
                String value = in.readUTF();
                accounter.accountBytes(2L + value.length());
                return StringTag.valueOf(value);
            }
            case Tag.TAG_BYTE_ARRAY: {
                byte[] array = new byte[length(in, 1, accounter)];
                in.readFully(array);
                return new ByteArrayTag(array);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] array = new int[length(in, 4, accounter)];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return new IntArrayTag(array);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] array = new long[length(in, 8, accounter)];
                for (int i = 0; i < array.length; i++) array[i] = in.readLong();
                return new LongArrayTag(array);
            }
            case Tag.TAG_LIST: {
                accounter.pushDepth();
                byte elementType = in.readByte();
                int size = length(in, 4, accounter);
                if (elementType == Tag.TAG_END && size > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(in, elementType, accounter));
                accounter.popDepth();
                return list;
            }
            case Tag.TAG_COMPOUND: {
                accounter.pushDepth();
                CompoundTag compound = new CompoundTag();
                byte entryType;
                while ((entryType = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(2L + key.length());
                    compound.put(key, readPayload(in, entryType, accounter));
                }
                accounter.popDepth();
                return compound;
            }
            default:
                throw new IOException("Invalid tag id: " + type);
        }
    }

    // Reads an element count and accounts for the elements it announces.
    private static int length(DataInput in, int elementBytes, NbtAccounter accounter) throws IOException {
        int length = in.readInt();
        if (length < 0) throw new IOException("Negative length " + length);
        accounter.accountBytes(4L + (long) elementBytes * length);
        return length;
    }
}
