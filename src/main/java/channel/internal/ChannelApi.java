/*
 * Joins the Scope and SendChannel contracts into one type that declares no members of its own.
 */
package channel.internal;

import coroutines.Scope;

public interface ChannelApi extends Scope, SendChannel {
}
