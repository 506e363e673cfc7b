// Stand-in for Mojang's library class com.mojang.serialization.codecs.RecordCodecBuilder: builds a map codec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    // How this part reads its value out of the record's JSON object.
    private final BiFunction<JsonOps, JsonObject, DataResult<F>> decoder;

    private RecordCodecBuilder(BiFunction<JsonOps, JsonObject, DataResult<F>> decoder) {
        this.decoder = decoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    /**
     * The getter is dropped and only the decoder is kept, so codecs built here can only decode,
     * whereas the library's builder keeps the getter to encode records.
     */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(codec::decode);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            @Override
            public DataResult<O> decode(JsonOps ops, JsonObject input) {
                return record.decoder.apply(ops, input);
            }
        };
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {
        }

        public <A> App<RecordCodecBuilder.Mu<O>, A> stable(A a) {
            return new RecordCodecBuilder<>((ops, input) -> DataResult.success(a));
        }

        // Decodes the function part, then the argument, and applies one to the other.
        @Override
        public <A, R> App<RecordCodecBuilder.Mu<O>, R> ap(App<RecordCodecBuilder.Mu<O>, Function<A, R>> function,
                                                           App<RecordCodecBuilder.Mu<O>, A> arg) {
            RecordCodecBuilder<O, Function<A, R>> f = unbox(function);
            RecordCodecBuilder<O, A> a = unbox(arg);
            return new RecordCodecBuilder<>((ops, input) -> f.decoder.apply(ops, input)
                    .flatMap(fn -> a.decoder.apply(ops, input).map(fn)));
        }
    }
}
