package app.metadata;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import app.di.MetadataDecoder;
import app.media.AspectRatio;
import app.util.ByteReader;

public final class EventMessageDecoder extends MetadataDecoder {

  @Override
  @SuppressWarnings("ByteBufferBackingArray")
  public Metadata decode(AspectRatio input, ByteBuffer buffer) {
    // The backing array is read directly, so the buffer must be array-backed; only bytes before
    // its limit are read.
    ByteReader reader = new ByteReader(buffer.array(), buffer.limit());
    String schemeIdUri = Objects.requireNonNull(reader.readString());
    String value = Objects.requireNonNull(reader.readString());
    long durationMs = reader.readLong();
    long id = reader.readLong();
    // The rest of the buffer is the message payload.
    int messageDataOffset = reader.position;
    int messageDataSize = reader.limit - reader.position;
    // Copies the payload into a new array; e.g. limit 40 and position 30 after the header gives 10
    // payload bytes.
    byte[] messageData = Arrays.copyOfRange(reader.data, messageDataOffset,messageDataOffset + messageDataSize);
    return new Metadata(
            new EventMessage(
                    schemeIdUri,value,durationMs,id,messageData));
  }
}
