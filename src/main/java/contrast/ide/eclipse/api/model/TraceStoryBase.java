/*
 * Wraps a single story. @SerializedName makes Gson read and write the field under the JSON member
 * "story".
 */
package contrast.ide.eclipse.api.model;

import com.google.gson.annotations.SerializedName;

public class TraceStoryBase {

	@SerializedName("story")
	private TraceStory traceStory;

	public TraceStory getStory() {
		return traceStory;
	}

	public void setStory(TraceStory traceStory) {
		this.traceStory = traceStory;
	}

}
