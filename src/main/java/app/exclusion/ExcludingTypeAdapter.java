package app.exclusion;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * The adapter that Excluder returns for an excluded type: it skips the value in the excluded
 * direction and hands the other direction to the next factory's adapter, looked up on first use.
 */
final class ExcludingTypeAdapter extends TypeAdapter<Object> {
    private final Excluder excluder;
    private final boolean skipDeserialize;
    private final boolean skipSerialize;
    private final Gson gson;
    private final TypeToken typeToken;
    private TypeAdapter<Object> delegate;

    ExcludingTypeAdapter(Excluder excluder, boolean skipDeserialize, boolean skipSerialize, Gson gson, TypeToken typeToken) {
        this.excluder = excluder;
        this.skipDeserialize = skipDeserialize;
        this.skipSerialize = skipSerialize;
        this.gson = gson;
        this.typeToken = typeToken;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        if (this.skipDeserialize) {
            in.skipValue();
            return null;
        }
        return this.delegate().read(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (this.skipSerialize) {
            out.nullValue();
            return;
        }
        this.delegate().write(out, value);
    }

    private TypeAdapter<Object> delegate() {
        if (this.delegate == null) {
            this.delegate = this.gson.getDelegateAdapter(this.excluder, this.typeToken);
        }
        return this.delegate;
    }
}
