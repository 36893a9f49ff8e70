// Stand-in for com.mojang.serialization.MapCodec: reads a value from the fields of a JSON object, written from the mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public interface MapCodec<A> {
    DataResult<A> decode(JsonObject json);

    /** from is the way back for writing, which nothing here does. */
    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return json -> decode(json).map(to);
    }
}
