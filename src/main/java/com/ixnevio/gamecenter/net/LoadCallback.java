package com.ixnevio.gamecenter.net;

/**
 * Handed to ChannelDataLoader's fetch; the loader calls none of its members.
 */
public interface LoadCallback {
}
