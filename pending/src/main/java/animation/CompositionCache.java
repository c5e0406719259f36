/*
 * Holds one process-wide cache from string keys to animation compositions, reached through
 * getInstance; every lookup and store goes to a single bounded cache created with a limit of 20. A
 * null key is never stored: getComposition returns null for it and putComposition ignores it.
 */
package animation;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import cache.BoundedCache;

import com.oplus.anim.AnimationComposition;

/**
 * Keeps a global cache of animation compositions mapped by a cache key.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CompositionCache {
  private static final CompositionCache INSTANCE = new CompositionCache();

  public static CompositionCache getInstance() {
    return INSTANCE;
  }

  @VisibleForTesting
  CompositionCache() {
  }

  private final BoundedCache<String, AnimationComposition> cache = new BoundedCache<>(20);

  @Nullable
  public AnimationComposition getComposition(@Nullable String cacheKey) {
    if (cacheKey == null) {
      return null;
    }
    return cache.get(cacheKey);
  }

  public void putComposition(@Nullable String cacheKey, AnimationComposition composition) {
    if (cacheKey == null) {
      return;
    }
    cache.put(cacheKey, composition);
  }
}
