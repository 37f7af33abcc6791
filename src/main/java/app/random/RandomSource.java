/*
 * RandomBase implementation backed by the calling thread's ThreadLocalRandom, so each thread draws
 * from its own generator.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.nullsafety.NullChecks;
import app.randomness.RandomBase;

public final class RandomSource extends RandomBase {
    @Override
    public final int nextRandomInt() {
        // The upper bound is exclusive, so results run from 0 to 2147418111.
        return ThreadLocalRandom.current().nextInt(0, 2147418112);
    }

    @Override
    public final Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
