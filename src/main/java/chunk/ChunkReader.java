package chunk;

/**
 * Reads a chunk; ChunkState holds one. No member is called.
 */
public interface ChunkReader {
}
