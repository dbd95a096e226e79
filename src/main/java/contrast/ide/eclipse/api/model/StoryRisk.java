/*
 * Holds a risk's plain text, its formatted text and that text's variables. A new instance returns
 * an empty, live map rather than null, and toString leaves the map out.
 */
package contrast.ide.eclipse.api.model;

import java.util.HashMap;
import java.util.Map;

public class StoryRisk {

	private String text;

	private String formattedText;

	private Map<String, Object> formattedTextVariables;

	public StoryRisk() {
		this.formattedTextVariables = new HashMap<>();
	}

	public String getFormattedText() {
		return formattedText;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "StoryRisk [text=" + text + ", formattedText=" + formattedText + "]";
	}

	public Map<String, Object> getFormattedTextVariables() {
		return formattedTextVariables;
	}

}
