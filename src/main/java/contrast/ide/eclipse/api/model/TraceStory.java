/*
 * Groups a trace id with the story's chapters and its risk. toString relies on their own toString,
 * which leave out the variable maps.
 */
package contrast.ide.eclipse.api.model;

import java.util.List;

public class TraceStory {

	private String traceId;

	private List<StoryChapter> chapters;

	private StoryRisk risk;

	public String getTraceId() {
		return traceId;
	}

	public List<StoryChapter> getChapters() {
		return chapters;
	}

	public StoryRisk getRisk() {
		return risk;
	}

	@Override
	public String toString() {
		return "TraceStory [traceId=" + traceId + ", chapters=" + chapters + ", risk=" + risk + "]";
	}

}
