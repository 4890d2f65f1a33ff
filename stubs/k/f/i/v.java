// Stand-in for RxHttp's generated request factory (not in the registry).
package k.f.i;

public final class v {

    private v() {
    }

    /**
     * A form POST to the server address + url.
     */
    public static x q(String url) {
        return new x(url);
    }
}
