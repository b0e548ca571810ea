// Stand-in for the Go mobile runtime bridge that ships inside the xray core AAR (libv2ray), which
// no registry serves. It only keeps the context the core would be given.
package go;

public abstract class Seq {
    private static Object context;

    private Seq() {}

    public static void setContext(Object ctx) {
        context = ctx;
    }

    public static Object getContext() {
        return context;
    }
}
