/*
 * Looks up HTTP status codes in Spring's HttpStatus.
 */
package ch.section11.tr.util;

import org.springframework.http.HttpStatus;

/**
 * Reason phrases of the HTTP status codes.
 */
public final class HttpStatusCodes {

	private HttpStatusCodes() {
	}

	public static boolean isKnown(int code) {
		return HttpStatus.resolve(code) != null;
	}

	public static String reasonPhrase(int code) {
		// HttpStatus.valueOf throws IllegalArgumentException for an unknown code, so call isKnown
		// first.
		return HttpStatus.valueOf(code).getReasonPhrase();
	}
}
