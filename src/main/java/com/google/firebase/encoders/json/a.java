/*
 * Stateless singleton ObjectEncoder: b() returns the one shared instance, and encode casts the
 * context to ObjectEncoderContext and passes both to JsonDataEncoderBuilder.access$1100.
 */
package com.google.firebase.encoders.json;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class a implements ObjectEncoder {

  private static final a a = new a();

  public static ObjectEncoder b() {
    return a;
  }

  private a() {
  }

  @Override
  public void encode(Object obj, Object ctx) throws IOException {
    JsonDataEncoderBuilder.access$1100(obj, (ObjectEncoderContext) ctx);
  }
}
