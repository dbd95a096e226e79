package contrast.ide.eclipse.api.model;

/**
 * Wrapper for a payload whose top-level key is "event".
 */
public class TraceEventDetailsBase {

	private TraceEventDetails event;

	/**
	 * @return the {@link TraceEventDetails} instance.
	 */
	public TraceEventDetails getEvent() {
		return this.event;
	}

}
