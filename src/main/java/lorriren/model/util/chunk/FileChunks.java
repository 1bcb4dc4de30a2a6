/*
 * Splits the missing byte ranges (gaps) of an upload into fixed-size chunks, works out a size from
 * the gaps, and reads one chunk's bytes from disk. Gaps arrive as {start, end} pairs;
 * createChunkListFromGaps clamps each pair to the file size and hands it to
 * createChunkListFromGap. readChunk first passes the chunk through verifyChunk, so an out-of-range
 * request gives a shorter or empty array.
 */
package lorriren.model.util.chunk;

import com.ss.android.common.util.MiscHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public final class FileChunks {

  private FileChunks() {
  }

  public static List<FileChunk> createChunkListFromGaps(long fileSize, long[][] gaps,
      int chunkSize) {
    List<FileChunk> chunks;
    if (gaps != null && gaps.length != 0) {
      chunks = new ArrayList<FileChunk>();
      for (long[] gap : gaps) {
        // Entries that do not hold exactly two values are skipped without error.
        if (gap.length == 2) {
          long start = Math.min(fileSize, gap[0]);
          long end = Math.min(fileSize, gap[1]);
          chunks.addAll(createChunkListFromGap(start, end, chunkSize));
        }
      }
    } else {
      chunks = new ArrayList<FileChunk>();
    }
    return chunks;
  }

  public static long getUploadedSizeByGaps(long fileSize, long[][] gaps) {
    if (gaps == null || gaps.length == 0) {
      // With no gaps the whole file size is returned.
      return fileSize;
    }

    long uploadedSize = 0;
    for (long[] gap : gaps) {
      if (gap.length == 2) {
        // Each gap counts as gap[1] - gap[0] + 1 bytes; e.g. fileSize 1000 with gaps {0,99} and
        // {500,599} returns 1000 - 200 = 800.
        uploadedSize += (gap[1] - gap[0] + 1);
      }
    }
    return fileSize - uploadedSize;
  }

  public static byte[] readChunk(File file, FileChunk chunk) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    FileInputStream inputStream = null;
    try {
      // Clamps the range to the file first.
      chunk = verifyChunk(file.length(), chunk);
      if (chunk.length <= 0) {
        return bos.toByteArray();
      }

      inputStream = new FileInputStream(file);
      inputStream.skip(chunk.start);

      byte[] buf = new byte[2048];
      int total = 0;
      int read = inputStream.read(buf);
      while (read >= 0) {
        // Trims the buffer that crosses the chunk's end; e.g. length 3000 takes 2048 bytes, then
        // 952 of the next read, and later reads write 0 bytes while the loop runs to end of file.
        if (total + read > chunk.length) {
          int needRead = chunk.length - total;
          bos.write(buf, 0, needRead);
          total = chunk.length;
        } else {
          bos.write(buf, 0, read);
          total += read;
        }
        read = inputStream.read(buf);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      // On any failure the partial data is dropped, so the caller gets an empty array rather than
      // a truncated chunk.
      bos.reset();
    } finally {
      if (inputStream != null) {
        MiscHelpers.closeQuietly(inputStream);
      }
    }
    return bos.toByteArray();
  }

  static List<FileChunk> createChunkListFromGap(long start, long end, int chunkSize) {
    List<FileChunk> list = new ArrayList<FileChunk>();
    // Cuts the range start to end (end excluded) into chunkSize pieces, the last one shorter; e.g.
    // 0 to 5000 with chunkSize 2048 gives (0,2048), (2048,2048), (4096,904). An empty or inverted
    // range gives an empty list.
    while (start < end) {
      long e = start + chunkSize;
      if (e > end) {
        e = end;
      }
      FileChunk fcw = new FileChunk(start, (int) (e - start));
      start = e;
      list.add(fcw);
    }
    return list;
  }

  static FileChunk verifyChunk(long fileLen, FileChunk src) {
    long reqStart = src.start;
    // A start at or past the end of the file, or a non-positive length, yields EMPTY.
    if (reqStart >= fileLen) {
      return FileChunk.EMPTY;
    }

    long reqLen = src.length;
    if (reqLen <= 0) {
      return FileChunk.EMPTY;
    }

    long start = Math.max(reqStart, 0);
    // A negative start becomes 0 and the end is capped at fileLen; e.g. fileLen 1000 with chunk
    // (900, 300) becomes (900, 100).
    long len = Math.min(fileLen, start + reqLen) - start;

    if (start != reqStart || len != reqLen) {
      return new FileChunk(start, (int) len);
    }

    return src;
  }
}
