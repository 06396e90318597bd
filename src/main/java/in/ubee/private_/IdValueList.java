/*
 * Keeps ids and values in two parallel lists, so the id at index i belongs to the value at index
 * i, and add is the only method here that appends to both. getIds and getValues return the live
 * lists, so any change made through them must keep both lists the same length.
 */
package in.ubee.private_;

import java.util.ArrayList;
import java.util.List;

public class IdValueList {

    private ArrayList idList;
    private ArrayList valueList;

    public IdValueList() {
        this.idList = new ArrayList();
        this.valueList = new ArrayList();
    }

    public long getId(int index) {
        // add boxes ids to Long, so this cast unboxes them back.
        return (long)idList.get(index);
    }

    public List getIds() {
        return idList;
    }

    public void add(long id, Object value) {
        this.idList.add(id);
        this.valueList.add(value);
    }

    public Object getValue(int i) {
        return this.valueList.get(i);
    }

    public List getValues() {
        return this.valueList;
    }

    public int size() {
        return this.idList.size();
    }

    public boolean isEmpty() {
        return this.idList.size() == 0;
    }

    public String toString() {
        return "IdAndValueList{mIdList=" + this.idList + ", mValueList=" + this.valueList + '}';
    }
}
