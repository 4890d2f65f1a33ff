// Stand-in for the Baidu speech-translation SDK's Language enum (a() is the language code).
package f.a.a.a.i;

public enum a {
    Chinese("zh"),
    English("en");

    private final String code;

    a(String code) {
        this.code = code;
    }

    public String a() {
        return code;
    }
}
