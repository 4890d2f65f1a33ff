// Stand-in for IdealRecorder's StatusListener (recording callbacks, delivered on the main thread).
package l.a.a;

public class b {

    public void f() {
    }

    public void g() {
    }

    public void c(short[] data, int volume) {
    }

    public void b(String path) {
    }

    public void a(String error) {
    }
}
