/*
 * Two distinct instances of a MetadataDecoder subclass with an empty body, so code can tell them
 * apart only by identity.
 */
package app.quadavik.ui;

import app.di.MetadataDecoder;

public final class MetadataDecoders extends MetadataDecoder {
    public static final MetadataDecoders INSTANCE_A = new MetadataDecoders();
    public static final MetadataDecoders INSTANCE_B = new MetadataDecoders();
}
