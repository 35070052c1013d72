package app.virtual;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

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
