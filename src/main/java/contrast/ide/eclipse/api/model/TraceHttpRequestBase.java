package contrast.ide.eclipse.api.model;

/**
 * This is a simple base wrapper that holds a reference to an http request for
 * a trace.
 *
 */
public class TraceHttpRequestBase {

	/**
	 * The snake-case name matches the payload key "http_request". The field is package-private.
	 */
	TraceHttpRequest http_request;

	public TraceHttpRequest getHttpRequest() {
		return http_request;
	}

}
