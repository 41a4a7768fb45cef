// Stand-in for Minecraft 1.20.1's net.minecraft.core.NonNullList: a list that refuses nulls (growable, or fixed size).
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) { this.list = list; }

    /** create: an empty growable list. */
    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>()); }

    /** withSize: a fixed-size list filled with {@code value}. */
    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> m_122780_(int size, E value) {
        Object[] items = new Object[size];
        Arrays.fill(items, Objects.requireNonNull(value));
        return new NonNullList<>(Arrays.asList((E[]) items));
    }

    @Override public E get(int index) { return list.get(index); }

    @Override public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

    @Override public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }

    @Override public int size() { return list.size(); }
}
