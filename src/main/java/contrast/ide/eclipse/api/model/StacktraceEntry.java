package contrast.ide.eclipse.api.model;

/**
 * Simple pojo to store parts of a stack frame that we grab from the json
 * payload.
 * 
 *
 */
public class StacktraceEntry {

	/**
	 * There are no setters. Values arrive only through JSON deserialization, so the field names
	 * must match the payload keys.
	 */
	private String description;

	private String type;

	/**
	 * 
	 * @return the text of the stack frame.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Use this to determine whether an entry is from our code or a 3rd party's.
	 * 
	 * @return a string indicating where the code is from.
	 */
	public String getType() {
		return this.type;
	}

}
