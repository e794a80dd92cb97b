package com.minonia.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in part: the small XML reader and writer of the cloud stand-in server ({@link CloudStandIn}).
 * The reader is lenient on purpose: prefixes and namespaces are dropped, and a tag written with a
 * space after its bracket ("&lt; file&gt;", as the app's upload bodies do) is read as a tag.
 */
final class StandInXml {

    /** One element: its local name, attributes, children and text. */
    static final class Node {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<String, String>();
        final List<Node> children = new ArrayList<Node>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        /** The first child of that name, or null. */
        Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }

        /** All children of that name. */
        List<Node> all(String childName) {
            List<Node> result = new ArrayList<Node>();
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    result.add(child);
                }
            }
            return result;
        }

        /** The trimmed text of the first child of that name, or null when there is none or it is empty. */
        String text(String childName) {
            Node child = child(childName);
            if (child == null) {
                return null;
            }
            String value = child.text.toString().trim();
            return value.isEmpty() ? null : value;
        }

        String text() {
            return text.toString().trim();
        }

        /** The text of the children named childName, keyed by their "name" attribute. */
        Map<String, String> named(String childName) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            for (Node child : all(childName)) {
                if (child.attributes.get("name") != null) {
                    values.put(child.attributes.get("name"), child.text());
                }
            }
            return values;
        }
    }

    private StandInXml() {
    }

    /** Reads a document; returns its root element, or null when the bytes hold no element. */
    static Node parse(byte[] bytes) {
        String s = new String(bytes, StandardCharsets.UTF_8).replaceAll("<\\s+(/?)\\s*([A-Za-z])", "<$1$2");
        List<Node> stack = new ArrayList<Node>();
        Node root = null;
        int i = 0;
        while (i < s.length()) {
            int lt = s.indexOf('<', i);
            if (lt < 0) {
                break;
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).text.append(unescape(s.substring(i, lt)));
            }
            if (s.startsWith("<?", lt)) {
                i = end(s, "?>", lt);
            } else if (s.startsWith("<!--", lt)) {
                i = end(s, "-->", lt);
            } else if (s.startsWith("<![CDATA[", lt)) {
                int close = s.indexOf("]]>", lt);
                close = close < 0 ? s.length() : close;
                if (!stack.isEmpty()) {
                    stack.get(stack.size() - 1).text.append(s, lt + 9, close);
                }
                i = Math.min(s.length(), close + 3);
            } else if (s.startsWith("<!", lt)) {
                i = end(s, ">", lt);
            } else if (s.startsWith("</", lt)) {
                i = end(s, ">", lt);
                if (!stack.isEmpty()) {
                    stack.remove(stack.size() - 1);
                }
            } else {
                int gt = tagEnd(s, lt);
                String tag = s.substring(lt + 1, gt);
                boolean empty = tag.endsWith("/");
                if (empty) {
                    tag = tag.substring(0, tag.length() - 1);
                }
                Node node = readTag(tag.trim());
                if (stack.isEmpty()) {
                    if (root == null) {
                        root = node;
                    }
                } else {
                    stack.get(stack.size() - 1).children.add(node);
                }
                if (!empty) {
                    stack.add(node);
                }
                i = gt + 1;
            }
        }
        return root;
    }

    private static int end(String s, String marker, int from) {
        int at = s.indexOf(marker, from);
        return at < 0 ? s.length() : at + marker.length();
    }

    /** The index of the '&gt;' closing the tag that starts at lt, skipping quoted attribute values. */
    private static int tagEnd(String s, int lt) {
        char quote = 0;
        for (int i = lt + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
        }
        return s.length() - 1;
    }

    private static Node readTag(String tag) {
        int i = 0;
        while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
            i++;
        }
        Node node = new Node(local(tag.substring(0, i)));
        while (i < tag.length()) {
            while (i < tag.length() && Character.isWhitespace(tag.charAt(i))) {
                i++;
            }
            int eq = tag.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = tag.substring(i, eq).trim();
            int q = eq + 1;
            while (q < tag.length() && Character.isWhitespace(tag.charAt(q))) {
                q++;
            }
            if (q >= tag.length()) {
                break;
            }
            char quote = tag.charAt(q);
            int close = tag.indexOf(quote, q + 1);
            if (close < 0) {
                close = tag.length();
            }
            if (!name.startsWith("xmlns")) {
                node.attributes.put(local(name), unescape(tag.substring(q + 1, close)));
            }
            i = close + 1;
        }
        return node;
    }

    private static String local(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A writer that builds a document element by element. */
    static final class Writer {
        private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        /** Opens an element; attributes come as name, value pairs, and null values are left out. */
        Writer open(String name, String... attributes) {
            out.append('<').append(name);
            attributes(attributes);
            out.append('>');
            return this;
        }

        Writer close(String name) {
            out.append("</").append(name).append('>');
            return this;
        }

        /** An element holding only text; nothing is written for a null value. */
        Writer leaf(String name, Object value, String... attributes) {
            if (value != null) {
                out.append('<').append(name);
                attributes(attributes);
                out.append('>').append(escape(String.valueOf(value))).append("</").append(name).append('>');
            }
            return this;
        }

        /** An element with attributes only. */
        Writer empty(String name, String... attributes) {
            out.append('<').append(name);
            attributes(attributes);
            out.append("/>");
            return this;
        }

        private void attributes(String[] attributes) {
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i + 1] != null) {
                    out.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
                }
            }
        }

        @Override
        public String toString() {
            return out.toString();
        }
    }
}
