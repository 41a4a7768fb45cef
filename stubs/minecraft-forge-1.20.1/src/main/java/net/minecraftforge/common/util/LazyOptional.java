// Stand-in for Forge 47's net.minecraftforge.common.util.LazyOptional: a value made on first use, until invalidated.
package net.minecraftforge.common.util;

import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private Supplier<? extends T> supplier;
    private T value;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) { return new LazyOptional<>(supplier); }

    public static <T> LazyOptional<T> empty() { return EMPTY.cast(); }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public synchronized <X extends Throwable> T orElseThrow(Supplier<? extends X> failure) throws X {
        // A null from the supplier is retried on the next call, while Forge throws
        // IllegalStateException for it.
        if (value == null && supplier != null) value = supplier.get();
        if (value == null) throw failure.get();
        return value;
    }

    public synchronized void invalidate() {
        supplier = null;
        value = null;
    }
}
