/*
 * Enumerates four platform values for protobuf messages, each with a descriptor index and a wire
 * number that are equal here. forNumber maps a number read from the wire to a constant, and
 * getValueDescriptor uses the index to pick the matching entry from the enum descriptor that
 * PlatformProto builds.
 */
package in.ubee.private_;

public enum Platform implements com.google.protobuf.ProtocolMessageEnum {
	ANDROID(0, 0),
	IOS(1, 1),
	WINDOWS(2, 2),
	BLACKBERRY(3, 3),;

	public final static com.google.protobuf.Descriptors.EnumDescriptor getDescriptor() {
		return (com.google.protobuf.Descriptors.EnumDescriptor) PlatformProto.getDescriptor().getEnumTypes().get(0);
	}

	private static com.google.protobuf.Internal.EnumLiteMap internalValueMap = new PlatformInternalValueMap();

	/**
	 * Returns null for any number outside 0 to 3, e.g. 4, so callers must treat null as an
	 * unrecognized value.
	 */
	public final static Platform forNumber(int value) {
		switch (value) {
			case 0:
				return ANDROID;
			case 1:
				return IOS;
			case 2:
				return WINDOWS;
			case 3:
				return BLACKBERRY;
			default:
				return null;
		}
	}

	public final com.google.protobuf.Descriptors.EnumDescriptor getDescriptorForType() {
		return getDescriptor();
	}

	private final static Platform[] VALUES = values();
	private final int index;
	private final int number;

	private Platform(int index, int value) {
		this.index = index;
		this.number = value;
	}

	public final com.google.protobuf.Descriptors.EnumValueDescriptor getValueDescriptor() {
		return (com.google.protobuf.Descriptors.EnumValueDescriptor) getDescriptor().getValues().get(index);
	}

	public final int getNumber() {
		return number;
	}
}
