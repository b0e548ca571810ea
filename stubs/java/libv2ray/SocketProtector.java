// Stand-in for the xray core AAR's socket protector interface (no registry serves that AAR): the
// core asks it to keep its own sockets out of the VPN tunnel.
package libv2ray;

public interface SocketProtector {
    boolean protect(long fd);
}
