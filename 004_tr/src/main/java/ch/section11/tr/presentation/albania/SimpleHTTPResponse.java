/*
 * Holds the outcome of an HTTP upload: a status code, an optional body and an optional failure
 * reason. The no-argument constructor leaves responseBody null rather than empty, so
 * getResponseBody returns null until setResponseBody has been called.
 */
package ch.section11.tr.presentation.albania;

import java.util.Optional;

public class SimpleHTTPResponse {
	private Optional<String> responseBody;
	private int status;
	/** Why the request failed before an answer came; empty when it got one. */
	private Optional<String> error = Optional.empty();

	public SimpleHTTPResponse(){
		super();
	}
	
	public SimpleHTTPResponse(String responseBody, int status) {
		super();
		this.responseBody = Optional.ofNullable(responseBody);
		this.status = status;
	}

	public Optional<String> getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = Optional.ofNullable(responseBody);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Optional<String> getError() {
		return error;
	}

	public void setError(String error) {
		this.error = Optional.ofNullable(error);
	}
}
