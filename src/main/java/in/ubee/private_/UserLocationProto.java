/*
 * Builds the descriptor file for UserLocation on class load, with four other descriptor files as
 * dependencies. It then extracts the first message type and the reflection table, which
 * UserLocation and its builder both fetch through internalGetFieldAccessorTable.
 */
package in.ubee.private_;

public final class UserLocationProto {
	static final com.google.protobuf.Descriptors.Descriptor locationDescriptor;
	static com.google.protobuf.GeneratedMessage.FieldAccessorTable fieldAccessorTable;
	static com.google.protobuf.Descriptors.FileDescriptor fileDescriptor;

	static {
		java.lang.String[] descriptorData = {"", ""};
		com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner = new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
			@Override
			public com.google.protobuf.ExtensionRegistry assignDescriptors(com.google.protobuf.Descriptors.FileDescriptor root) {
				// Runs inside internalBuildGeneratedFileFrom, so fileDescriptor is already set
				// when getDescriptor is called just below.
				fileDescriptor = root;
				return null;
			}
		};

		com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[]{MagnetometerProto.getDescriptor(), ApMeasureProto.getDescriptor(), DeadreckoningProto.getDescriptor(), SessionProto.getDescriptor()}, assigner);

		locationDescriptor = (com.google.protobuf.Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
		// The nineteen names pair, in order, with the fields of locationDescriptor, and they are
		// bound to accessor methods when ensureFieldAccessorsInitialized first runs.
		fieldAccessorTable = new com.google.protobuf.GeneratedMessage.FieldAccessorTable(locationDescriptor, new java.lang.String[]{"UserData", "Url", "IndoorTimestamp", "ApMeasure", "Magnetometer", "RetailId", "OutdoorTimestamp", "Longitude", "Latitude", "GpsAccuracy", "IsoCountryAlpha3", "State", "City", "Neighbourhood", "Timestamp", "LocalUserPosition", "GlobalDeadreckoningPosition", "DeadReckoningSessionToken", "ScanOrientation"});
		MagnetometerProto.getDescriptor();
		ApMeasureProto.getDescriptor();
		DeadreckoningProto.getDescriptor();
		SessionProto.getDescriptor();
	}

	public static com.google.protobuf.Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

}
