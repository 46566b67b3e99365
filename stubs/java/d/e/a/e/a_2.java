// Stand-in for the BLE library's exception (obfuscated name): why an operation failed.
package d.e.a.e;

public class a_2 extends Exception {

    private final int code;

    public a_2(int code, String description) {
        super(description);
        this.code = code;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description=" + getMessage() + "}";
    }
}
