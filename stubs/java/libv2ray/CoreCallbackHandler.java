// Stand-in for the xray core AAR's callback interface (no registry serves that AAR).
package libv2ray;

public interface CoreCallbackHandler {
    long startup();

    long shutdown();

    long onEmitStatus(long code, String status);
}
