// Stand-in for the xray core AAR's entry points (no registry serves that AAR). It keeps the
// environment it is given and hands out stand-in controllers; it proxies nothing.
package libv2ray;

public abstract class Libv2ray {
    static String assetPath;
    static String xudpKey;
    static SocketProtector protector;

    private Libv2ray() {}

    public static void initCoreEnv(String envPath, String key) {
        assetPath = envPath;
        xudpKey = key;
    }

    public static void registerSocketProtector(SocketProtector p) {
        protector = p;
    }

    public static CoreController newCoreController(CoreCallbackHandler handler) {
        return new CoreController(handler);
    }

    public static String checkVersionX() {
        return "Lib v2ray stand-in, Xray-core stand-in 1.0";
    }
}
