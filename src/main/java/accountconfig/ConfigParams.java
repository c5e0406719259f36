/*
 * Public mutable fields; the strings start null and the ints start at zero.
 */
package accountconfig;

public class ConfigParams {
    public String appId = null;
    public String appSecret = null;
    public String userToken = null;
    public int maxSize;
    public int retryCount;
    public int timeoutMs;
}
