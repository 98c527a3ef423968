/*
 * Part of the stand-in for the app's remote HTTP API (R.string.api_production), which cannot be had.
 * A compact JSON reader and writer (JDK only): objects become LinkedHashMap, arrays ArrayList, numbers
 * Long or Double, plus String, Boolean and null.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	static Object parse(String text) {
		Json reader = new Json(text);
		Object value = reader.value();
		reader.space();
		if (reader.pos != text.length())
			throw reader.error("trailing text");
		return value;
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private Object value() {
		space();
		if (pos >= text.length())
			throw error("unexpected end");
		char c = text.charAt(pos);
		if (c == '{') {
			pos++;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			space();
			if (peek('}'))
				return map;
			do {
				space();
				String key = string();
				space();
				expect(':');
				map.put(key, value());
				space();
			} while (peek(','));
			expect('}');
			return map;
		}
		if (c == '[') {
			pos++;
			List<Object> list = new ArrayList<Object>();
			space();
			if (peek(']'))
				return list;
			do {
				list.add(value());
				space();
			} while (peek(','));
			expect(']');
			return list;
		}
		if (c == '"')
			return string();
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
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0)
			pos++;
		String number = text.substring(start, pos);
		if (number.length() == 0)
			throw error("unexpected character");
		// Unlike standard JSON, which allows any size of number, a number with no '.', 'e' or 'E'
		// becomes a Long, so a value outside the Long range throws NumberFormatException instead
		// of being read as a Double.
		if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0)
			return Long.valueOf(number);
		return Double.valueOf(number);
	}

	private String string() {
		expect('"');
		StringBuilder out = new StringBuilder();
		while (true) {
			if (pos >= text.length())
				throw error("unterminated string");
			char c = text.charAt(pos++);
			if (c == '"')
				return out.toString();
			if (c != '\\') {
				out.append(c);
				continue;
			}
			char e = text.charAt(pos++);
			switch (e) {
			case 'b': out.append('\b'); break;
			case 'f': out.append('\f'); break;
			case 'n': out.append('\n'); break;
			case 'r': out.append('\r'); break;
			case 't': out.append('\t'); break;
			case 'u':
				out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			// Any other escaped character is kept as it is, so \q reads as q, while the JSON
			// grammar rejects escapes it does not define.
			default: out.append(e);
			}
		}
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean peek(char c) {
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c))
			throw error("expected '" + c + "'");
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException("JSON: " + message + " at " + pos);
	}

	@SuppressWarnings("unchecked")
	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof String) {
			out.append('"');
			String s = (String) value;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\')
					out.append('\\').append(c);
				else if (c < 0x20 || c > 0x7e)
					out.append(String.format("\\u%04x", (int) c));
				else
					out.append(c);
			}
			out.append('"');
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
				if (!first)
					out.append(',');
				first = false;
				write(entry.getKey(), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object element : (List<Object>) value) {
				if (!first)
					out.append(',');
				first = false;
				write(element, out);
			}
			out.append(']');
		} else {
			// Number or Boolean
			out.append(value.toString());
		}
	}
}
