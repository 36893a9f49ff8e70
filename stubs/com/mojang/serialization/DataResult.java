// Stand-in for com.mojang.serialization.DataResult: a value or an error message, written from the mod's calls.
package com.mojang.serialization;

import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<A> {
    private final A value;
    /** null on success. */
    private final Supplier<String> error;

    private DataResult(A value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <A> DataResult<A> success(A value) { return new DataResult<>(value, null); }

    /**
     * Unlike DataFixerUpper's DataResult, an error here never carries a partial result.
     */
    public static <A> DataResult<A> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public A getOrThrow() {
        if (error != null) throw new IllegalStateException(error.get());
        return value;
    }

    public <B> DataResult<B> map(Function<? super A, ? extends B> f) {
        return error == null ? success(f.apply(value)) : error(error);
    }

    public <B> DataResult<B> flatMap(Function<? super A, DataResult<B>> f) {
        return error == null ? f.apply(value) : error(error);
    }
}
