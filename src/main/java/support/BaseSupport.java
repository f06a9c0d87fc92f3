package support;

/**
 * Common base of the support holders such as logging.LogPaths. It holds no state; subclasses
 * only group their constants under it.
 */
public class BaseSupport {

    protected BaseSupport() {
    }
}
