/*
 * Decodes one event message sample into media3 Metadata. It reads two null-terminated strings and
 * two longs from the start of the buffer, then keeps every byte after them as the payload. The
 * result is a Metadata holding a single EventMessage.
 */
package app.metadata;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;

public final class EventMessageDecoder extends SimpleMetadataDecoder {

  @Override
  @SuppressWarnings("ByteBufferBackingArray")
  public Metadata decode(MetadataInputBuffer input, ByteBuffer buffer) {
    // Wraps the buffer's backing array up to its limit, starting at index 0. The buffer must
    // therefore be array-backed, with its data beginning at the start of that array.
    ParsableByteArray reader = new ParsableByteArray(buffer.array(), buffer.limit());
    // readNullTerminatedString returns null only when no bytes are left. requireNonNull turns that
    // case into a NullPointerException.
    String schemeIdUri = Objects.requireNonNull(reader.readNullTerminatedString());
    String value = Objects.requireNonNull(reader.readNullTerminatedString());
    // Each readLong consumes 8 bytes, big-endian. The first value is passed as the EventMessage
    // duration and the second as its id.
    long durationMs = reader.readLong();
    long id = reader.readLong();
    // The rest of the buffer is the message payload.
    int messageDataOffset = reader.getPosition();
    // For example, with a limit of 40 and 30 bytes consumed by the header, the payload is the last
    // 10 bytes. A header that fills the buffer gives an empty array.
    int messageDataSize = reader.limit() - reader.getPosition();
    byte[] messageData = Arrays.copyOfRange(reader.getData(), messageDataOffset,messageDataOffset + messageDataSize);
    return new Metadata(
            new EventMessage(
                    schemeIdUri,value,durationMs,id,messageData));
  }
}
