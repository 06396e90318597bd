/*
 * Declares no members of its own; the message and its builder both implement it.
 */
package in.ubee.private_;

public interface UserLocationOrBuilder extends com.google.protobuf.MessageOrBuilder {

}
