/*
 * Adapts Platform.forNumber to the protobuf enum-lookup interface, so unknown numbers yield null.
 */
package in.ubee.private_;

final class PlatformInternalValueMap implements com.google.protobuf.Internal.EnumLiteMap {
	public Platform forNumber(int value) {
		return Platform.forNumber(value);
	}

	public com.google.protobuf.Internal.EnumLite findValueByNumber(int number) {
		return forNumber(number);
	}
}
