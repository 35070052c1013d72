package app.virtual;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;

/**
 * Encoder for resources of type {@code T}.
 *
 * @param <T> The type of the resource's content.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
    /**
     * Returns the {@link EncodeStrategy} to determine the way the encoder writes the
     * data.
     */
    @NonNull
    EncodeStrategy getEncodeStrategy(@NonNull Key options);
}
