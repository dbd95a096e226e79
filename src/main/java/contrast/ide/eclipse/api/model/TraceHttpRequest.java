/*
 * Holds an HTTP request's plain text, its formatted text and the variables for that formatting. A
 * new instance returns an empty, live map rather than null.
 */
package contrast.ide.eclipse.api.model;

import java.util.HashMap;
import java.util.Map;

public class TraceHttpRequest {

	private String text;

	private String formattedText;

	private Map<String, Object> formattedTextVariables;

	public TraceHttpRequest() {
		this.formattedTextVariables = new HashMap<>();
	}

	public String getFormattedText() {
		return formattedText;
	}

	public Map<String, Object> getFormattedTextVariables() {
		return formattedTextVariables;
	}

	public String getText() {
		return text;
	}

}
