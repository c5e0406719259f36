package jump;

/**
 * A page's card template. The page DTOs (PageResult, PageCache) never keep one.
 */
public class JumpTargetBase {
}
