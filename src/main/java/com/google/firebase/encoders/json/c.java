/*
 * Stateless singleton ValueEncoder, reached through b(), that casts the value to Boolean and the
 * context to ValueEncoderContext, then passes both to JsonDataEncoderBuilder.access$1900.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

final class c implements ValueEncoder {

  private static final c a = new c();

  public static ValueEncoder b() {
    return a;
  }

  private c() {
  }

  @Override
  public void encode(Object obj, Object ctx) throws IOException {
    JsonDataEncoderBuilder.access$1900((Boolean) obj, (ValueEncoderContext) ctx);
  }
}
