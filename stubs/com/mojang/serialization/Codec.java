// Stand-in for com.mojang.serialization.Codec: reads values from JSON (com.google.gson), written from the mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean);
    Codec<Integer> INT = primitive("int", p -> p.isNumber() && p.getAsDouble() == p.getAsInt(), JsonPrimitive::getAsInt);
    Codec<Long> LONG = primitive("long", p -> p.isNumber() && p.getAsDouble() == p.getAsLong(), JsonPrimitive::getAsLong);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString);

    DataResult<A> parse(JsonElement json);

    private static <A> Codec<A> primitive(String name, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> read) {
        return json -> json != null && json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())
                ? DataResult.success(read.apply(json.getAsJsonPrimitive())) : DataResult.error(() -> "Not a " + name + ": " + json);
    }

    /** Reads only values the check accepts. */
    default Codec<A> validate(Function<? super A, DataResult<A>> check) {
        return json -> parse(json).flatMap(check);
    }

    /** This codec as the named field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return json -> json.has(name) ? parse(json.get(name)) : DataResult.error(() -> "No key " + name + " in " + json);
    }
}
