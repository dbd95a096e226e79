/*
 * Holds one chapter of a trace story: a type, intro and body text each paired with a format
 * string, and maps of properties and variables. The constructor creates empty HashMaps, so a new
 * instance returns empty maps rather than null. The getters hand out the live maps, so changes
 * made by a caller are seen by every other holder. toString leaves all three maps out.
 */
package contrast.ide.eclipse.api.model;

import java.util.HashMap;
import java.util.Map;

public class StoryChapter {

	/**
	 * Type of the chapter
	 */
	private String type;

	private String introText;

	private String introTextFormat;

	private String body;

	private String bodyFormat;

	private Map<String, Object> properties;

	private Map<String, Object> introTextVariables;

	private Map<String, Object> bodyFormatVariables;

	public StoryChapter() {
		this.properties = new HashMap<>();
		this.introTextVariables = new HashMap<>();
		this.bodyFormatVariables = new HashMap<>();
	}

	public String getBody() {
		return body;
	}

	public String getBodyFormat() {
		return bodyFormat;
	}

	public String getIntroText() {
		return introText;
	}

	public String getIntroTextFormat() {
		return introTextFormat;
	}

	public String getType() {
		return type;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Map<String, Object> getBodyFormatVariables() {
		return bodyFormatVariables;
	}

	public Map<String, Object> getIntroTextVariables() {
		return introTextVariables;
	}

	@Override
	public String toString() {
		return "StoryChapter [type=" + type + ", introText=" + introText + ", introTextFormat=" + introTextFormat
				+ ", body=" + body + ", bodyFormat=" + bodyFormat + "]";
	}

}
