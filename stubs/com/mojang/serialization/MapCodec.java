// Stand-in for com.mojang.serialization.MapCodec: reads and writes fields of a JSON object, written from the mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public interface MapCodec<A> {
    DataResult<A> decode(JsonObject json);

    void encode(A value, JsonObject into);

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> base = this;
        return new MapCodec<>() {
            @Override public DataResult<B> decode(JsonObject json) { return base.decode(json).map(to); }
            @Override public void encode(B value, JsonObject into) { base.encode(from.apply(value), into); }
        };
    }
}
