package chunk;

/**
 * Writes a chunk; ChunkState holds one. No member is called.
 */
public interface ChunkWriter {
}
