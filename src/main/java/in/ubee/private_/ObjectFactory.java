/*
 * Supplies new instances to a pool when it has none to hand out.
 */
package in.ubee.private_;

public interface ObjectFactory<T> {
	T create();	
}
