/*
 * Builds the protobuf file descriptor that defines Platform once, during class initialization, and
 * exposes it through getDescriptor.
 */
package in.ubee.private_;

public final class PlatformProto {
	static com.google.protobuf.Descriptors.FileDescriptor descriptor;

	static {
		java.lang.String[] descriptorData = {
			"\n\016platform.proto\022\004ubee*=\n\010Platform\022\013\n\007AN" +
			"DROID\020\000\022\007\n\003IOS\020\001\022\013\n\007WINDOWS\020\002\022\016\n\nBLACKBE" +
			"RRY\020\003B#\n\020in.ubee.private_B\rPlatformProto" +
			"P\001"
		};
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			@Override
			public com.google.protobuf.ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
				// This callback is the only place descriptor is set, and it runs inside
				// internalBuildGeneratedFileFrom, so getDescriptor returns non-null once the
				// static block has finished.
				descriptor = root;
				return null;
			}
		};

		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[]{}, assigner);

	}

	public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}
}
