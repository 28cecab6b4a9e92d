/*
 * Holds an int and a string, both set once by the constructor.
 */
package fenvedex.tools.xmascountdown;

public class Santa {

    int res;
    String txt;

    public Santa(int res, String txt) {
        this.res = res;
        this.txt = txt;
    }

}
