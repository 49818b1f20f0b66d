package apistub;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A tiny streaming JSON writer for the stand-in API server: objects and arrays are opened with
 * {@link #obj()} / {@link #arr()} and closed with {@link #end()}; commas are inserted as needed.
 */
final class Json {
    private final StringBuilder out = new StringBuilder();
    private final Deque<Character> open = new ArrayDeque<>();
    private boolean needComma;

    Json obj() {
        return begin('{', '}');
    }

    Json arr() {
        return begin('[', ']');
    }

    Json end() {
        out.append(open.pop());
        needComma = true;
        return this;
    }

    Json key(String name) {
        separate();
        string(name);
        out.append(':');
        needComma = false;
        return this;
    }

    /** Writes a string, a number or a boolean. */
    Json value(Object v) {
        separate();
        if (v instanceof String) string((String) v);
        else out.append(v);
        needComma = true;
        return this;
    }

    Json put(String name, Object v) {
        return key(name).value(v);
    }

    @Override
    public String toString() {
        if (!open.isEmpty()) throw new IllegalStateException("unclosed JSON: " + open);
        return out.toString();
    }

    private Json begin(char opening, char closing) {
        separate();
        out.append(opening);
        open.push(closing);
        needComma = false;
        return this;
    }

    private void separate() {
        if (needComma) out.append(',');
    }

    private void string(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
