// Stand-in for Mojang's library class com.mojang.datafixers.kinds.Applicative: combines boxed values and functions.
package com.mojang.datafixers.kinds;

import com.mojang.datafixers.Products;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu extends Applicative.Mu> {
    interface Mu extends K1 {
    }

    <A, R> App<F, R> ap(App<F, Function<A, R>> function, App<F, A> arg);

    // Declared on Kind1 in the library; here directly.
    default <T1> Products.P1<F, T1> group(App<F, T1> t1) {
        return new Products.P1<>(t1);
    }
}
