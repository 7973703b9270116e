/*
 * Stateless singleton ValueEncoder, reached through b(), that casts the value to String and the
 * context to ValueEncoderContext, then passes both to JsonDataEncoderBuilder.access$1300.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class b implements ValueEncoder {

  private static final b a = new b();

  public static ValueEncoder b() {
    return a;
  }

  private b() {
  }

  @Override
  public void encode(Object obj, Object ctx) throws IOException {
    JsonDataEncoderBuilder.access$1300(((String) obj), (ValueEncoderContext) ctx);
  }
}
