package core.channel;

/**
 * Maps the launching intent's "channel" extra to a new PayChannel; an unknown key gives null.
 */
public class ChannelRegistry {

    /** WeChat app payment: extras appid, partnerid, prepayid, package, noncestr, timestamp, sign. */
    public static final String CHANNEL_WECHAT = "wxpay";

    /** A gateway's payment page: extras url and, for a POST, post_data. */
    public static final String CHANNEL_WEB = "web";

    private static final ChannelRegistry INSTANCE = new ChannelRegistry();

    private ChannelRegistry() {
    }

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Each call gives a fresh channel, since the presenter releases the one it was given.
     */
    public PayChannel getChannel(String key) {

        if (CHANNEL_WECHAT.equals(key)) {
            return new WxPayChannel();
        }

        if (CHANNEL_WEB.equals(key)) {
            return new WebPayChannel();
        }

        return null;
    }
}
