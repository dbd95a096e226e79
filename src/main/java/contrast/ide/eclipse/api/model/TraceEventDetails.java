package contrast.ide.eclipse.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Subset of public data in the rest api's trace.events[:].event object. See the
 * rest api for details.
 * 
 *
 */
public class TraceEventDetails {

	private String object;

	private String method;

	private List<StacktraceEntry> stacktraces;

	/**
	 * "class" and "return" are Java keywords. These fields therefore take other names and are
	 * mapped to the payload keys with SerializedName.
	 */
	@SerializedName("class")
	private String className;

	@SerializedName("return")
	private String returnInfo;

	/**
	 * The snake-case name matches the payload key directly. An absent value reads as 0, which is
	 * also a valid frame index.
	 */
	private int last_custom_frame;

	public String getObject() {
		return object;
	}

	public String getMethod() {
		return method;
	}

	public List<StacktraceEntry> getStacktraces() {
		return stacktraces;
	}

	public String getClassName() {
		return className;
	}

	public String getReturnInfo() {
		return returnInfo;
	}

	/**
	 * Each trace provides code frames to help identify where problem areas stem
	 * from. This will tell you the index of the exact frame where the issue
	 * occurred.
	 * 
	 * @return an int representing the index of the exact stack frame where this
	 *         trace/event occurred.
	 */
	public int getLast_custom_frame() {
		return last_custom_frame;
	}

}
