package app.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * generate increasing long ids
 */
public class IdGenerator {
    private static final Pattern addressPattern = Pattern
            .compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
    private static AtomicLong lastId = new AtomicLong(-1);

    /**
     * Returns the next id; the first one is a random value from 10000 to 29999.
     */
    public static synchronized long nextId() {
        // Only the first call picks a random start; every later call just adds one.
        if (lastId.get() > 0) {
            return lastId.incrementAndGet();
        }
        // nextInt(30000) gives 0..29999, and values under 10000 get 10000 added, so 3 becomes
        // 10003. The first id is always in 10000..29999.
        long id = new Random(System.currentTimeMillis()).nextInt(30000);
        if (id < 0) id *= -1;
        if (id < 10000) id += 10000;
        lastId.set(id);
        return lastId.get();
    }
}
