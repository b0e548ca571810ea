// Stand-in for the xray core AAR's controller (no registry serves that AAR). It follows
// startLoop/stopLoop like a core would and reports traffic totals that grow while it runs, in the
// core's "tag,direction,value;..." form; it proxies nothing.
package libv2ray;

public class CoreController {
    private final CoreCallbackHandler handler;
    private volatile boolean running;
    private long startedAt;
    private String config = "";

    CoreController(CoreCallbackHandler handler) {
        this.handler = handler;
    }

    public synchronized void startLoop(String configJson, int tunFd) throws Exception {
        if (running) throw new IllegalStateException("core already running");
        if (configJson == null || !configJson.trim().startsWith("{")) throw new IllegalArgumentException("invalid config");
        config = configJson;
        startedAt = System.currentTimeMillis();
        running = true;
        handler.startup();
        handler.onEmitStatus(0, "started, tun fd " + tunFd);
    }

    public synchronized void stopLoop() {
        if (!running) return;
        running = false;
        handler.shutdown();
    }

    public boolean isRunning() {
        return running;
    }

    /** Totals since start: about 2 KiB/s up and 16 KiB/s down on the "proxy" outbound. */
    public String queryAllOutboundTrafficStats() {
        if (!running) return "";
        long ms = System.currentTimeMillis() - startedAt;
        long up = ms * 2, down = ms * 16;
        return "proxy,uplink," + up + ";proxy,downlink," + down + ";direct,uplink,0;direct,downlink,0";
    }
}
