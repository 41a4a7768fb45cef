// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.kinds.Applicative: lifts a value and applies lifted functions.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    <A> App<F, A> point(A a);

    <A, R> App<F, R> ap(App<F, Function<A, R>> func, App<F, A> arg);

    interface Mu {
    }
}
