/*
 * Shared by the stand-ins (not part of the app): the small JSON reader and writer of the camera's
 * command channel (TCP 7878) and of the cloud stand-in's bodies and replies. The app splits what it
 * reads from the camera at every "}{" (amba/socket/JsonSocketReader), so this writer never puts
 * "}{" into a message. Plain Java, no library, so the stand-ins run with target/classes alone.
 */
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    /** Objects become LinkedHashMap, arrays List, numbers Long or Double. */
    public static Object parse(String text) {
        Json p = new Json(text);
        p.skipSpace();
        Object value = p.value();
        p.skipSpace();
        if (p.pos != text.length()) {
            throw new IllegalArgumentException("text after JSON value at " + p.pos);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    /** An empty or missing body reads as an empty object. */
    public static Map<String, Object> parseObject(String text) {
        if (text == null || text.trim().isEmpty()) return new LinkedHashMap<>();
        Object value = parse(text);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    /** A map in the order the arguments give: key, value, key, value... */
    public static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // An odd trailing argument is dropped, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeString(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object item : (List<?>) value) {
                if (!first) sb.append(',');
                first = false;
                write(sb, item);
            }
            sb.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            // Numbers go out through toString, so a Double keeps its point (2.0) and reads back as
            // Double, while a Long reads back as Long.
            sb.append(value);
        } else {
            // Any other object, such as an enum or a Character, is written as the string of its
            // toString.
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // Braces inside strings are escaped, so no value can hold the "}{" the app splits at.
                case '{': sb.append("\\u007b"); break;
                case '}': sb.append("\\u007d"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private char next() {
        if (pos >= text.length()) throw new IllegalArgumentException("unexpected end of JSON");
        return text.charAt(pos++);
    }

    private void expect(char c) {
        skipSpace();
        if (next() != c) throw new IllegalArgumentException("expected '" + c + "' at " + (pos - 1));
    }

    private Object value() {
        skipSpace();
        if (pos >= text.length()) throw new IllegalArgumentException("unexpected end of JSON");
        char c = text.charAt(pos);
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (next() != '"') throw new IllegalArgumentException("expected a key at " + (pos - 1));
                String key = string();
                expect(':');
                // A repeated key keeps its last value, in the place of its first.
                map.put(key, value());
                skipSpace();
                char d = next();
                if (d == '}') return map;
                if (d != ',') throw new IllegalArgumentException("expected ',' or '}' at " + (pos - 1));
            }
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(value());
                skipSpace();
                char d = next();
                if (d == ']') return list;
                if (d != ',') throw new IllegalArgumentException("expected ',' or ']' at " + (pos - 1));
            }
        }
        if (c == '"') {
            pos++;
            return string();
        }
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
        String number = text.substring(start, pos);
        if (number.isEmpty()) throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        // A number with a point or exponent becomes a Double and any other a Long: "12" gives 12L,
        // "1.5e3" gives 1500.0.
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return Double.parseDouble(number);
        }
        return Long.parseLong(number);
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = next();
            if (c == '"') return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = next();
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                default: sb.append(e);
            }
        }
    }
}
