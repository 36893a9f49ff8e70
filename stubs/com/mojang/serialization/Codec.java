// Stand-in for com.mojang.serialization.Codec: reads and writes values as JSON (com.google.gson), written from the mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonPrimitive::getAsBoolean, JsonPrimitive::new);
    Codec<Integer> INT = primitive("int", p -> p.isNumber() && p.getAsDouble() == p.getAsInt(), JsonPrimitive::getAsInt, JsonPrimitive::new);
    Codec<Long> LONG = primitive("long", p -> p.isNumber() && p.getAsDouble() == p.getAsLong(), JsonPrimitive::getAsLong, JsonPrimitive::new);
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonPrimitive::getAsString, JsonPrimitive::new);

    DataResult<A> parse(JsonElement json);

    JsonElement encode(A value);

    private static <A> Codec<A> primitive(String name, Predicate<JsonPrimitive> accepts, Function<JsonPrimitive, A> read,
            Function<A, JsonElement> write) {
        return new Codec<>() {
            @Override public DataResult<A> parse(JsonElement json) {
                return json != null && json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())
                        ? DataResult.success(read.apply(json.getAsJsonPrimitive())) : DataResult.error(() -> "Not a " + name + ": " + json);
            }
            @Override public JsonElement encode(A value) { return write.apply(value); }
        };
    }

    /** Converts after reading (the conversion may fail) and before writing. */
    default <B> Codec<B> comapFlatMap(Function<? super A, DataResult<B>> to, Function<? super B, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override public DataResult<B> parse(JsonElement json) { return base.parse(json).flatMap(to); }
            @Override public JsonElement encode(B value) { return base.encode(from.apply(value)); }
        };
    }

    /** Reads only values the check accepts. */
    default Codec<A> validate(Function<? super A, DataResult<A>> check) {
        return comapFlatMap(check, a -> a);
    }

    /** This codec as the named field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> base = this;
        return new MapCodec<>() {
            @Override public DataResult<A> decode(JsonObject json) {
                return json.has(name) ? base.parse(json.get(name)) : DataResult.error(() -> "No key " + name + " in " + json);
            }
            @Override public void encode(A value, JsonObject into) { into.add(name, base.encode(value)); }
        };
    }
}
