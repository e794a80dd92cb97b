package com.minonia.util;

/**
 * {@link Log} over android.util.Log. The message is String.valueOf of each part, concatenated in
 * order, or the first part used as a format string when it holds '%' specifiers for the others; when the last part is a Throwable it is also handed to android.util.Log, which prints its
 * stack trace. dForce writes at INFO level so that it shows where DEBUG output is filtered out.
 */
public class LogImpl implements Log {

    @Override
    public void d(String tag, Object... args) {
        android.util.Log.d(tag, format(args), throwableOf(args));
    }

    @Override
    public void dForce(String tag, Object... args) {
        android.util.Log.i(tag, format(args), throwableOf(args));
    }

    @Override
    public void i(String tag, Object... args) {
        android.util.Log.i(tag, format(args), throwableOf(args));
    }

    @Override
    public void w(String tag, Object... args) {
        android.util.Log.w(tag, format(args), throwableOf(args));
    }

    @Override
    public void e(String tag, Object... args) {
        android.util.Log.e(tag, format(args), throwableOf(args));
    }

    private static String format(Object... args) {
        if (args == null) {
            return "null";
        }
        if (args.length > 1 && args[0] instanceof String && ((String) args[0]).contains("%")) {
            try {
                return String.format((String) args[0], java.util.Arrays.copyOfRange(args, 1, args.length));
            } catch (java.util.IllegalFormatException e) {
                // not a format string: concatenated below
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(String.valueOf(arg));
        }
        return sb.toString();
    }

    private static Throwable throwableOf(Object... args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }
}
