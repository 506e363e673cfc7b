// Stand-in for Mojang's library class com.mojang.datafixers.Products: groups of boxed values awaiting a constructor.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;

import java.util.function.Function;

public interface Products {
    final class P1<F extends K1, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        public <R> App<F, R> apply(Applicative<F, ?> instance, App<F, Function<T1, R>> function) {
            return instance.ap(function, t1);
        }
    }
}
