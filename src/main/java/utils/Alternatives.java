/*
 * Immutable holder for four strings, a to d, each set once by the constructor and read back by its
 * own getter.
 */
package utils;

public class Alternatives {
    private final String a;
    private final String b;
    private final String c;
    private final String d;

    public Alternatives(String a, String b, String c, String d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public String getA() { return a; }
    public String getB() { return b; }
    public String getC() { return c; }
    public String getD() { return d; }
}
