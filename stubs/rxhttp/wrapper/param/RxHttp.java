// Stand-in for RxHttp's generated request factory (not in the registry).
package rxhttp.wrapper.param;

public final class RxHttp {

    private RxHttp() {
    }

    /**
     * A form POST to the server address + url.
     */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }
}
