/*
 * Immutable file byte range made of a long start offset and an int length; equals and hashCode
 * compare both fields, so equal ranges match in collections.
 */
package lorriren.model.util.chunk;

public final class FileChunk {

  public static final FileChunk EMPTY = new FileChunk(0, 0);

  public final long start;
  public final int length;

  public FileChunk(long start, int length) {
    this.start = start;
    this.length = length;
  }

  @Override public final String toString() {
    return "FileChunk{" +
        "start=" + start +
        ", length=" + length +
        '}';
  }

  @Override public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FileChunk fileChunk = (FileChunk) o;

    if (start != fileChunk.start) return false;
    return length == fileChunk.length;
  }

  @Override public final int hashCode() {
    // Folds the 64-bit start into 32 bits by XORing its high and low halves.
    int result = (int) (start ^ (start >>> 32));
    result = 31 * result + length;
    return result;
  }
}
