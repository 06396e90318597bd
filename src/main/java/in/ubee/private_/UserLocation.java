/*
 * Holds one user-location protobuf message: coordinates, timestamps, place strings, nested sensor
 * and dead-reckoning messages, and a repeated list of ApMeasure entries. A single int bitField
 * records which optional fields are present, and the parsing constructor, getSerializedSize,
 * writeTo and the builder's mergeFrom all read or set the same bit for each field. Instances come
 * from UserLocationParser, which reads wire tags one by one, or from UserLocationBuilder, whose
 * buildPartial copies its fields into a fresh object. The six string fields are typed Object
 * because they hold either a builder String or wire bytes.
 */
package in.ubee.private_;

public final class UserLocation extends com.google.protobuf.GeneratedMessage implements UserLocationOrBuilder {
	/**
	 * This field is static and not final. getParserForType returns it, and each parsePartialFrom
	 * call builds a new message from the stream.
	 */
	public static com.google.protobuf.Parser PARSER = new UserLocationParser();
	private static final UserLocation DEFAULT_INSTANCE = new UserLocation(true);

	static {
		// Without this, the object fields of DEFAULT_INSTANCE would stay null, because the
		// constructor used above assigns none of them.
		DEFAULT_INSTANCE.initFields();
	}

	final private com.google.protobuf.UnknownFieldSet unknownFields;
	/**
	 * Holds one presence bit per optional field. The bit values do not follow field numbers: field
	 * 1 retailId uses 16 and field 19 gpsAccuracy uses 256. apMeasures has no bit, so its list
	 * size alone shows whether it is present.
	 */
	int bitField;
	/**
	 * Raw list of ApMeasure. It is made unmodifiable after parsing and in buildPartial, and it is
	 * the shared emptyList in the default instance.
	 */
	java.util.List apMeasures;
	Magnetometer userData;
	long indoorTimestamp;
	long outdoorTimestamp;
	double longitude;
	double latitude;
	double gpsAccuracy;
	/**
	 * -1 means not yet computed. isInitialized caches 1 here, and getSerializedSize caches the
	 * byte count in the field below.
	 */
	private byte memoizedIsInitialized;
	private int memoizedSerializedSize;
	/**
	 * Each of these six holds a String when set through the builder or a ByteString when parsed.
	 * The matching getter converts a String to UTF-8 bytes once and stores the result back.
	 */
	Object url;
	Object retailId;
	Object isoCountryAlpha3;
	Object state;
	Object city;
	Object neighbourhood;
	long timestamp;
	DeadreckoningPosition localUserPosition;
	DeadreckoningPosition globalDeadreckoningPosition;
	long deadReckoningSessionToken;
	double scanOrientation;
	DeadReckoningSession magnetometer;

	/**
	 * Used by buildPartial, which then copies every field across, so only the memo markers and
	 * unknown fields are set here.
	 */
	private UserLocation(com.google.protobuf.GeneratedMessage.Builder builder) {
		super(builder);
		memoizedIsInitialized = -1;
		memoizedSerializedSize = -1;
		unknownFields = builder.getUnknownFields();
	}

	/**
	 * Reads tags until end of input (tag 0) or until parseUnknownField declines a tag, filling
	 * fields and presence bits as it goes.
	 */
	private UserLocation(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
		memoizedIsInitialized = -1;
		memoizedSerializedSize = -1;
		// Defaults go in first so that absent fields read as empty strings, zero and default
		// sub-messages instead of null.
		initFields();
		// Local bit 8 tracks only whether apMeasures has been replaced with a fresh ArrayList
		// during this parse; it never reaches bitField.
		int mutable_bitField0_ = 0;
		// Unrecognized tags are collected here and become the final unknownFields, so writeTo
		// emits them again.
		com.google.protobuf.UnknownFieldSet.Builder unknownFields = com.google.protobuf.UnknownFieldSet.newBuilder();
		try {
			boolean done = false;
			while (!done) {
				// each tag is (field number << 3) | wire type
				int tag = input.readTag();
				switch (tag) {
					case 0:
						done = true;
						break;

					// Field 1 with wire type 2 (1<<3|2 = 10). The raw bytes are kept as a
					// ByteString without UTF-8 decoding.
					case 10:
						com.google.protobuf.ByteString retailIdBytes = input.readBytes();
						bitField |= 16;
						retailId = retailIdBytes;
						break;

					// Tag 17 is field 2 with wire type 1, a fixed 8-byte double.
					case 17:
						bitField |= 64;
						longitude = input.readDouble();
						break;

					case 25:
						bitField |= 128;
						latitude = input.readDouble();
						break;

					case 34:
						// The first ApMeasure replaces the shared emptyList from initFields with a
						// mutable ArrayList, and later entries append to it.
						if ((mutable_bitField0_ & 8) != 8) {
							apMeasures = new java.util.ArrayList();
							mutable_bitField0_ |= 8;
						}
						apMeasures.add(input.readMessage(ApMeasure.PARSER, extensionRegistry));
						break;

					case 42: {
						Magnetometer.Builder subBuilder = null;
						// If field 5 was already seen, the new occurrence is merged into the
						// earlier one instead of replacing it, following the protobuf rule for a
						// singular message field that appears more than once.
						if ((bitField & 1) == 1) subBuilder = userData.toBuilder();
						userData = (Magnetometer) input.readMessage(Magnetometer.PARSER, extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom(userData);
							userData = subBuilder.buildPartial();
						}
						bitField |= 1;
						break;
					}
					case 50: {
						DeadreckoningPosition.Builder subBuilder = null;
						// Same merge-on-repeat handling as field 5, keyed on presence bit 0x4000.
						if ((bitField & 0x4000) == 16384) subBuilder = localUserPosition.toBuilder();
						localUserPosition = (DeadreckoningPosition) input.readMessage(DeadreckoningPosition.PARSER, extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom(localUserPosition);
							localUserPosition = subBuilder.buildPartial();
						}
						bitField |= 0x4000;
						break;
					}
					case 58: {
						DeadreckoningPosition.Builder subBuilder = null;
						if ((bitField & 0x8000) == 32768) subBuilder = globalDeadreckoningPosition.toBuilder();
						globalDeadreckoningPosition = (DeadreckoningPosition) input.readMessage(DeadreckoningPosition.PARSER, extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom(globalDeadreckoningPosition);
							globalDeadreckoningPosition = subBuilder.buildPartial();
						}
						bitField |= 0x8000;
						break;
					}
					// Tag 64 is field 8 read as a varint (8<<3|0).
					case 64:
						bitField |= 0x10000;
						deadReckoningSessionToken = input.readInt64();
						break;

					case 73:
						bitField |= 0x20000;
						scanOrientation = input.readDouble();
						break;

					case 80:
						bitField |= 4;
						indoorTimestamp = input.readInt64();
						break;

					case 90:
						com.google.protobuf.ByteString urlBytes = input.readBytes();
						bitField |= 2;
						url = urlBytes;
						break;

					case 98: {
						DeadReckoningSession.Builder subBuilder = null;
						if ((bitField & 8) == 8) subBuilder = magnetometer.toBuilder();
						magnetometer = (DeadReckoningSession) input.readMessage(DeadReckoningSession.PARSER, extensionRegistry);
						if (subBuilder != null) {
							subBuilder.mergeFrom(magnetometer);
							magnetometer = subBuilder.buildPartial();
						}
						bitField |= 8;
						break;
					}
					case 104:
						bitField |= 32;
						outdoorTimestamp = input.readInt64();
						break;

					case 112:
						bitField |= 0x2000;
						timestamp = input.readInt64();
						break;

					case 122:
						com.google.protobuf.ByteString stateBytes = input.readBytes();
						bitField |= 0x400;
						state = stateBytes;
						break;

					case 130:
						com.google.protobuf.ByteString cityBytes = input.readBytes();
						bitField |= 0x800;
						city = cityBytes;
						break;

					case 138:
						com.google.protobuf.ByteString neighbourhoodBytes = input.readBytes();
						bitField |= 0x1000;
						neighbourhood = neighbourhoodBytes;
						break;

					case 146:
						com.google.protobuf.ByteString isoCountryAlpha3Bytes = input.readBytes();
						bitField |= 0x200;
						isoCountryAlpha3 = isoCountryAlpha3Bytes;
						break;

					// Field 19 needs a two-byte tag, because 19<<3|1 = 153 is above the one-byte
					// limit of 127.
					case 153:
						bitField |= 256;
						gpsAccuracy = input.readDouble();
						break;

					default:
						// parseUnknownField stores the field in unknownFields, and a false return
						// ends the loop.
						if (!parseUnknownField(input, unknownFields,
								extensionRegistry, tag)) {
							done = true;
						}
						break;
				}
			}
		} catch (com.google.protobuf.InvalidProtocolBufferException e) {
			// The partly filled message travels with the exception, so callers can inspect what
			// was read before the failure.
			throw e.setUnfinishedMessage(this);
		} catch (java.io.IOException e) {
			// Other I/O failures are rewrapped, so callers only ever see
			// InvalidProtocolBufferException.
			throw new com.google.protobuf.InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
		} finally {
			// The finally block runs on success and failure alike, so even an unfinished message
			// gets an unmodifiable list and built unknown fields.
			if ((mutable_bitField0_ & 8) == 8) {
				apMeasures = java.util.Collections.unmodifiableList(apMeasures);
			}
			// The this qualifier is needed because the local builder shadows the final field of
			// the same name.
			this.unknownFields = unknownFields.build();
			makeExtensionsImmutable();
		}
	}

	/**
	 * Assigns no field values. Only DEFAULT_INSTANCE uses this constructor, and initFields follows
	 * it.
	 */
	private UserLocation(boolean noInit) {
		memoizedIsInitialized = -1;
		memoizedSerializedSize = -1;
		unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance();
	}

	public static UserLocationBuilder newBuilder() {
		return UserLocationBuilder.create();
	}

	/**
	 * These are the same values the builder's field initializers use, so a default message and an
	 * untouched builder agree.
	 */
	private void initFields() {
		userData = Magnetometer.getDefaultInstance();
		url = "";
		indoorTimestamp = 0;
		apMeasures = java.util.Collections.emptyList();
		magnetometer = DeadReckoningSession.getDefaultInstance();
		retailId = "";
		outdoorTimestamp = 0;
		longitude = 0.0D;
		latitude = 0.0D;
		gpsAccuracy = 0.0D;
		isoCountryAlpha3 = "";
		state = "";
		city = "";
		neighbourhood = "";
		timestamp = 0;
		localUserPosition = DeadreckoningPosition.getDefaultInstance();
		globalDeadreckoningPosition = DeadreckoningPosition.getDefaultInstance();
		deadReckoningSessionToken = 0;
		scanOrientation = 0;
	}

	/**
	 * Copies a prototype by merging it into an empty builder. Only fields whose presence bit is
	 * set are taken, plus all ApMeasure entries.
	 */
	public static UserLocationBuilder newBuilder(UserLocation prototype) {
		return newBuilder().mergeFrom(prototype);
	}

	public static UserLocation getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public boolean hasNeighbourhood() {
		// Presence is read from the bit, not the value, so an empty string set through setStreet
		// still counts as present.
		return (bitField & 0x1000) == 4096;
	}

	/**
	 * Converts a builder-supplied String to UTF-8 bytes on the first call and caches the
	 * ByteString in place, so later calls and getSerializedSize reuse it; for example, the String
	 * "abc" becomes 3 bytes.
	 */
	public com.google.protobuf.ByteString getNeighbourhood() {
		Object ref = neighbourhood;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			neighbourhood = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	public boolean hasTimestamp() {
		return (bitField & 0x2000) == 8192;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean hasLocalUserPosition() {
		return (bitField & 0x4000) == 16384;
	}

	public DeadreckoningPosition getLocalUserPosition() {
		return localUserPosition;
	}

	public boolean hasGlobalDeadreckoningPosition() {
		return (bitField & 0x8000) == 32768;
	}

	public DeadreckoningPosition getGlobalDeadreckoningPosition() {
		return globalDeadreckoningPosition;
	}

	public boolean hasDeadReckoningSessionToken() {
		return (bitField & 0x10000) == 65536;
	}

	public long getDeadReckoningSessionToken() {
		return deadReckoningSessionToken;
	}

	public boolean hasScanOrientation() {
		return (bitField & 0x20000) == 131072;
	}

	public double getScanOrientation() {
		return scanOrientation;
	}

	public UserLocationBuilder newBuilderForType() {
		return newBuilder();
	}

	/**
	 * Returns a new builder preloaded with this message's present fields. Edits to that builder do
	 * not change this message, since its list is the builder's own.
	 */
	public UserLocationBuilder toBuilder() {
		return newBuilder(this);
	}

	/**
	 * Creates a builder attached to a parent; it is reached through newBuilderForType(parent).
	 */
	protected UserLocationBuilder newBuilderInstance(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
		return new UserLocationBuilder(parent);
	}

	public UserLocation getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

	public boolean hasUserData() {
		return (bitField & 1) == 1;
	}

	public Magnetometer getUserData() {
		return userData;
	}

	public boolean hasUrl() {
		return (bitField & 2) == 2;
	}

	/**
	 * Same lazy String-to-ByteString conversion as getNeighbourhood.
	 */
	public com.google.protobuf.ByteString getUrl() {
		Object ref = url;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			url = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	public boolean hasIndoorTimestamp() {
		return (bitField & 4) == 4;
	}

	public com.google.protobuf.Parser getParserForType() {
		return PARSER;
	}

	public int getSerializedSize() {
		int i = memoizedSerializedSize;
		if (i != -1) return i;
		// Each field's size is its tag plus its payload. A present latitude adds
		// computeDoubleSize(3, ...) = 1 tag byte + 8 = 9, and a 3-byte retailId adds 1 + 1 length
		// byte + 3 = 5.
		int size = 0;
		if ((bitField & 16) == 16) size += com.google.protobuf.CodedOutputStream.computeBytesSize(1, getRetailId());
		if ((bitField & 64) == 64) size += com.google.protobuf.CodedOutputStream.computeDoubleSize(2, longitude);
		if ((bitField & 128) == 128) size += com.google.protobuf.CodedOutputStream.computeDoubleSize(3, latitude);
		// Every ApMeasure is counted regardless of bitField, and an empty list adds nothing.
		for (int index = 0; index < apMeasures.size(); index++) {
			size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, (com.google.protobuf.Message) apMeasures.get(index));
		}
		if ((bitField & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, userData);
		if ((bitField & 0x4000) == 16384) size += com.google.protobuf.CodedOutputStream.computeMessageSize(6, localUserPosition);
		if ((bitField & 0x8000) == 32768) size += com.google.protobuf.CodedOutputStream.computeMessageSize(7, globalDeadreckoningPosition);
		if ((bitField & 0x10000) == 65536) size += com.google.protobuf.CodedOutputStream.computeInt64Size(8, deadReckoningSessionToken);
		if ((bitField & 0x20000) == 131072) size += com.google.protobuf.CodedOutputStream.computeDoubleSize(9, scanOrientation);
		if ((bitField & 4) == 4) size += com.google.protobuf.CodedOutputStream.computeInt64Size(10, indoorTimestamp);
		if ((bitField & 2) == 2) size += com.google.protobuf.CodedOutputStream.computeBytesSize(11, getUrl());
		if ((bitField & 8) == 8) size += com.google.protobuf.CodedOutputStream.computeMessageSize(12, magnetometer);
		if ((bitField & 32) == 32) size += com.google.protobuf.CodedOutputStream.computeInt64Size(13, outdoorTimestamp);
		if ((bitField & 0x2000) == 8192) size += com.google.protobuf.CodedOutputStream.computeInt64Size(14, timestamp);
		if ((bitField & 0x400) == 1024) size += com.google.protobuf.CodedOutputStream.computeBytesSize(15, getState());
		if ((bitField & 0x800) == 2048) size += com.google.protobuf.CodedOutputStream.computeBytesSize(16, getCity());
		if ((bitField & 0x1000) == 4096) size += com.google.protobuf.CodedOutputStream.computeBytesSize(17, getNeighbourhood());
		if ((bitField & 0x200) == 512) size += com.google.protobuf.CodedOutputStream.computeBytesSize(18, getIsoCountryAlpha3());
		if ((bitField & 256) == 256) size += com.google.protobuf.CodedOutputStream.computeDoubleSize(19, gpsAccuracy);
		// Unknown fields kept from parsing are counted, so the size matches what writeTo emits.
		size += getUnknownFields().getSerializedSize();
		memoizedSerializedSize = size;
		return size;
	}

	public final com.google.protobuf.UnknownFieldSet getUnknownFields() {
		return unknownFields;
	}

	public long getIndoorTimestamp() {
		return indoorTimestamp;
	}

	public boolean hasMagnetometer() {
		return (bitField & 8) == 8;
	}

	protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
		// Fetches the reflection table from UserLocationProto. The first call binds its names to
		// the methods of both classes, and later calls reuse that binding.
		return UserLocationProto.fieldAccessorTable.ensureFieldAccessorsInitialized(UserLocation.class, UserLocationBuilder.class);
	}

	public final boolean isInitialized() {
		// No field is required here, so the first call caches 1 and the method always returns
		// true. As a result, build never rejects a message for missing fields.
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1) return true;
		if (isInitialized == 0) return false;
		memoizedIsInitialized = 1;
		return true;
	}

	public DeadReckoningSession getMagnetometer() {
		return magnetometer;
	}

	public boolean hasRetailId() {
		return (bitField & 16) == 16;
	}

	public com.google.protobuf.ByteString getRetailId() {
		Object ref = retailId;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			retailId = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	public boolean hasOutdoorTimestamp() {
		return (bitField & 32) == 32;
	}

	public long getOutdoorTimestamp() {
		return outdoorTimestamp;
	}

	protected com.google.protobuf.Message.Builder newBuilderForType(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
		return newBuilderInstance(parent);
	}

	public boolean hasLongitude() {
		return (bitField & 64) == 64;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasLatitude() {
		return (bitField & 128) == 128;
	}

	public double getLatitude() {
		return latitude;
	}

	public boolean hasGpsAccuracy() {
		return (bitField & 256) == 256;
	}

	public double getGpsAccuracy() {
		return gpsAccuracy;
	}

	public boolean hasIsoCountryAlpha3() {
		return (bitField & 0x200) == 512;
	}

	public com.google.protobuf.ByteString getIsoCountryAlpha3() {
		Object ref = isoCountryAlpha3;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			isoCountryAlpha3 = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	public boolean hasState() {
		return (bitField & 0x400) == 1024;
	}

	/**
	 * Delegates Java serialization to the replacement object that GeneratedMessage produces.
	 */
	protected Object writeReplace() throws java.io.ObjectStreamException {
		return super.writeReplace();
	}

	public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
		// Computes and caches the size first. Fields are then written in ascending field number
		// from 1 to 19, each ApMeasure as its own field-4 entry, with unknown fields last.
		getSerializedSize();
		if ((bitField & 16) == 16) output.writeBytes(1, getRetailId());
		if ((bitField & 64) == 64) output.writeDouble(2, longitude);
		if ((bitField & 128) == 128) output.writeDouble(3, latitude);
		for (int index = 0; index < apMeasures.size(); index++) {
			output.writeMessage(4, (com.google.protobuf.Message) apMeasures.get(index));
		}
		if ((bitField & 1) == 1) output.writeMessage(5, userData);
		if ((bitField & 0x4000) == 16384) output.writeMessage(6, localUserPosition);
		if ((bitField & 0x8000) == 32768) output.writeMessage(7, globalDeadreckoningPosition);
		if ((bitField & 0x10000) == 65536) output.writeInt64(8, deadReckoningSessionToken);
		if ((bitField & 0x20000) == 131072) output.writeDouble(9, scanOrientation);
		if ((bitField & 4) == 4) output.writeInt64(10, indoorTimestamp);
		if ((bitField & 2) == 2) output.writeBytes(11, getUrl());
		if ((bitField & 8) == 8) output.writeMessage(12, magnetometer);
		if ((bitField & 32) == 32) output.writeInt64(13, outdoorTimestamp);
		if ((bitField & 0x2000) == 8192) output.writeInt64(14, timestamp);
		if ((bitField & 0x400) == 1024) output.writeBytes(15, getState());
		if ((bitField & 0x800) == 2048) output.writeBytes(16, getCity());
		if ((bitField & 0x1000) == 4096) output.writeBytes(17, getNeighbourhood());
		if ((bitField & 0x200) == 512) output.writeBytes(18, getIsoCountryAlpha3());
		if ((bitField & 256) == 256) output.writeDouble(19, gpsAccuracy);
		getUnknownFields().writeTo(output);
	}

	public com.google.protobuf.ByteString getState() {
		Object ref = state;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			state = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	public boolean hasCity() {
		return (bitField & 0x800) == 2048;
	}

	public com.google.protobuf.ByteString getCity() {
		Object ref = city;
		com.google.protobuf.ByteString b;
		if (ref instanceof String) {
			b = com.google.protobuf.ByteString.copyFromUtf8((String) ref);
			city = b;
		} else b = (com.google.protobuf.ByteString) ref;
		return b;
	}

	/**
	 * Delegates to the stream constructor; AbstractParser provides the public parse methods on top
	 * of parsePartialFrom.
	 */
	static final class UserLocationParser extends com.google.protobuf.AbstractParser<UserLocation> {
		public UserLocation parsePartialFrom(com.google.protobuf.CodedInputStream input, com.google.protobuf.ExtensionRegistryLite extensionRegistry) throws com.google.protobuf.InvalidProtocolBufferException {
			return new UserLocation(input, extensionRegistry);
		}
	}

	/**
	 * Mutable mirror of the message fields, with its own presence bits using the same values.
	 * Setters store a value and set its bit, and buildPartial hands a snapshot to a new
	 * UserLocation.
	 */
	public static final class UserLocationBuilder extends com.google.protobuf.GeneratedMessage.Builder<UserLocationBuilder> implements UserLocationOrBuilder {
		private int bitField;
		/**
		 * Starts as a mutable ArrayList and only grows, through addApMeasure and mergeFrom.
		 */
		private java.util.List apMeasures = new java.util.ArrayList();
		private Magnetometer userData = Magnetometer.getDefaultInstance();
		private long indoorTimestamp;
		private long outdoorTimestamp;
		private double longitude;
		private double latitude;
		private double gpsAccuracy;
		private Object url = "";
		private Object retailId = "";
		private Object isoCountryAlpha3 = "";
		private Object state = "";
		private Object city = "";
		private Object neighbourhood = "";
		private long timestamp;
		private DeadreckoningPosition localUserPosition = DeadreckoningPosition.getDefaultInstance();
		private DeadreckoningPosition globalDeadreckoningPosition = DeadreckoningPosition.getDefaultInstance();
		private long deadReckoningSessionToken;
		private double scanOrientation;
		private DeadReckoningSession magnetometer = DeadReckoningSession.getDefaultInstance();

		private UserLocationBuilder() {
		}

		private UserLocationBuilder(com.google.protobuf.GeneratedMessage.BuilderParent parent) {
			super(parent);
		}

		private static UserLocationBuilder create() {
			return new UserLocationBuilder();
		}

		protected com.google.protobuf.GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return UserLocationProto.fieldAccessorTable.ensureFieldAccessorsInitialized(UserLocation.class, UserLocationBuilder.class);
		}

		public UserLocation getDefaultInstanceForType() {
			return UserLocation.getDefaultInstance();
		}

		public UserLocation build() {
			UserLocation result = buildPartial();
			if (!result.isInitialized()) throw newUninitializedMessageException(result);
			return result;
		}

		public UserLocation buildPartial() {
			UserLocation result = new UserLocation(this);
			// Presence bits are copied whole, so the has-methods on the result match the setters
			// that were called.
			result.bitField = bitField;
			// The list is copied so that later addApMeasure calls on this builder do not change a
			// message already built.
			result.apMeasures = java.util.Collections.unmodifiableList(new java.util.ArrayList(apMeasures));
			result.userData = userData;
			result.indoorTimestamp = indoorTimestamp;
			result.outdoorTimestamp = outdoorTimestamp;
			result.longitude = longitude;
			result.latitude = latitude;
			result.gpsAccuracy = gpsAccuracy;
			result.url = url;
			result.retailId = retailId;
			result.isoCountryAlpha3 = isoCountryAlpha3;
			result.state = state;
			result.city = city;
			result.neighbourhood = neighbourhood;
			result.timestamp = timestamp;
			result.localUserPosition = localUserPosition;
			result.globalDeadreckoningPosition = globalDeadreckoningPosition;
			result.deadReckoningSessionToken = deadReckoningSessionToken;
			result.scanOrientation = scanOrientation;
			result.magnetometer = magnetometer;
			onBuilt();
			return result;
		}

		public UserLocationBuilder mergeFrom(UserLocation other) {
			// Merging the shared default changes nothing, so the method returns early.
			if (other == UserLocation.getDefaultInstance()) return this;
			// Bits are ORed first, so a field already present here stays present even if other
			// lacks it; only fields present in other then overwrite.
			bitField |= other.bitField;
			// ApMeasure lists are concatenated rather than replaced; for example, 2 entries here
			// plus 3 in other give 5.
			apMeasures.addAll(other.apMeasures);
			// Sub-messages such as userData are replaced by the whole value from other, not merged
			// field by field.
			if (other.hasUserData()) userData = other.userData;
			if (other.hasIndoorTimestamp()) indoorTimestamp = other.indoorTimestamp;
			if (other.hasOutdoorTimestamp()) outdoorTimestamp = other.outdoorTimestamp;
			if (other.hasLongitude()) longitude = other.longitude;
			if (other.hasLatitude()) latitude = other.latitude;
			if (other.hasGpsAccuracy()) gpsAccuracy = other.gpsAccuracy;
			if (other.hasUrl()) url = other.url;
			if (other.hasRetailId()) retailId = other.retailId;
			if (other.hasIsoCountryAlpha3()) isoCountryAlpha3 = other.isoCountryAlpha3;
			if (other.hasState()) state = other.state;
			if (other.hasCity()) city = other.city;
			if (other.hasNeighbourhood()) neighbourhood = other.neighbourhood;
			if (other.hasTimestamp()) timestamp = other.timestamp;
			if (other.hasLocalUserPosition()) localUserPosition = other.localUserPosition;
			if (other.hasGlobalDeadreckoningPosition()) globalDeadreckoningPosition = other.globalDeadreckoningPosition;
			if (other.hasDeadReckoningSessionToken()) deadReckoningSessionToken = other.deadReckoningSessionToken;
			if (other.hasScanOrientation()) scanOrientation = other.scanOrientation;
			if (other.hasMagnetometer()) magnetometer = other.magnetometer;
			// Unknown fields from other are kept alongside this builder's own.
			mergeUnknownFields(other.getUnknownFields());
			onChanged();
			return this;
		}

		/** Field 5, user_data. */
		public UserLocationBuilder setMagnetometer(Magnetometer value) {
			// Sets presence bit 1, so hasUserData reports true on the built message and writeTo
			// emits field 5.
			userData = value;
			bitField |= 1;
			return this;
		}

		/**
		 * Any double is accepted, including NaN, and bit 128 makes writeTo emit field 3.
		 */
		public UserLocationBuilder setLatitude(double value) {
			latitude = value;
			bitField |= 128;
			return this;
		}

		public UserLocationBuilder setLongitude(double value) {
			longitude = value;
			bitField |= 64;
			return this;
		}

		/** Field 19, gps_accuracy. */
		public UserLocationBuilder setAccuracy(double value) {
			gpsAccuracy = value;
			bitField |= 256;
			return this;
		}

		public UserLocationBuilder setIndoorTimestamp(long value) {
			indoorTimestamp = value;
			bitField |= 4;
			return this;
		}

		/** Field 13, outdoor_timestamp. */
		public UserLocationBuilder setLocationTimestamp(long value) {
			outdoorTimestamp = value;
			bitField |= 32;
			return this;
		}

		/**
		 * Appends without touching bitField; entries are written as repeated field 4 in insertion
		 * order.
		 */
		public UserLocationBuilder addApMeasure(ApMeasure value) {
			apMeasures.add(value);
			return this;
		}

		/** Field 12. */
		public UserLocationBuilder setDeadReckoningSession(DeadReckoningSession value) {
			magnetometer = value;
			bitField |= 8;
			return this;
		}

		/** Field 18, iso_country_alpha3. */
		public UserLocationBuilder setCountry(String value) {
			isoCountryAlpha3 = value;
			bitField |= 0x200;
			return this;
		}

		public UserLocationBuilder setState(String value) {
			state = value;
			bitField |= 0x400;
			return this;
		}

		/**
		 * Any String, even an empty one, marks city as present through bit 0x800.
		 */
		public UserLocationBuilder setCity(String value) {
			city = value;
			bitField |= 0x800;
			return this;
		}

		/** Field 17, neighbourhood. */
		public UserLocationBuilder setStreet(String value) {
			// Bit 0x1000 is what hasNeighbourhood tests on the built message.
			neighbourhood = value;
			bitField |= 0x1000;
			return this;
		}
	}
}
