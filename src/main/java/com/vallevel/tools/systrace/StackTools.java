package com.vallevel.tools.systrace;

/**
 * Call stacks rendered as text for the provider traces.
 */
public final class StackTools {

	private StackTools() {
	}

	/** The stack of the code that called the method calling this one. */
	public static String getCallerStack() {
		return render(new Throwable().getStackTrace(), 2);
	}

	/** The stack of the method calling this one. */
	public static String currentStack() {
		return render(new Throwable().getStackTrace(), 1);
	}

	private static String render(StackTraceElement[] stack, int skip) {
		StringBuilder sb = new StringBuilder();
		for (int i = skip; i < stack.length; i++) {
			sb.append("\n\tat ").append(stack[i]);
		}
		return sb.toString();
	}
}
