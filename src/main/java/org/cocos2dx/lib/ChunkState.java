package org.cocos2dx.lib;

/**
 * Mutable state holder; reset() clears the counters and the buffer.
 */
class ChunkState {

	long timestamp;
	long position;
	long length;
	byte[] data;
	chunk.ChunkReader reader = null;
	chunk.ChunkWriter writer = null;

	ChunkState() {
    	reset();
	}

	/**
	 * Only counters and buffer clear; reader and writer stay set.
	 */
	void reset() {
    	timestamp = 0;
    	position = 0;
    	length = 0;
    	data = null;
	}

}
