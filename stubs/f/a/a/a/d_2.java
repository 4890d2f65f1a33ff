// Stand-in for the Baidu speech-translation SDK's TransAsrConfig (app id and secret key).
package f.a.a.a;

public class d_2 {
    final String appId;
    final String secretKey;

    public d_2(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }
}
