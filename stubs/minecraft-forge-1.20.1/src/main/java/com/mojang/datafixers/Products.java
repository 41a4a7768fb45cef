// Stand-in for Mojang DataFixerUpper's com.mojang.datafixers.Products: the grouped fields of a record codec.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.datafixers.util.Function5;
import java.util.function.Function;

public interface Products {
    final class P5<F extends K1, T1, T2, T3, T4, T5> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;
        private final App<F, T3> t3;
        private final App<F, T4> t4;
        private final App<F, T5> t5;

        public P5(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4, App<F, T5> t5) {
            this.t1 = t1;
            this.t2 = t2;
            this.t3 = t3;
            this.t4 = t4;
            this.t5 = t5;
        }

        /** The five fields, each applied in turn to the curried function. */
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function5<T1, T2, T3, T4, T5, R> function) {
            App<F, Function<T1, Function<T2, Function<T3, Function<T4, Function<T5, R>>>>>> curried =
                    instance.point(a -> b -> c -> d -> e -> function.apply(a, b, c, d, e));
            return instance.ap(instance.ap(instance.ap(instance.ap(instance.ap(curried, t1), t2), t3), t4), t5);
        }
    }
}
