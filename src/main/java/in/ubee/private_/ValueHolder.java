/*
 * Holds one mutable Object reference, read and replaced through getValue and setValue, with no
 * synchronization.
 */
package in.ubee.private_;

public class ValueHolder {

    private Object value;

    public ValueHolder() {
    }

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
