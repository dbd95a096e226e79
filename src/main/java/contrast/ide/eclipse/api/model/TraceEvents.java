/*
 * Pairs a risk string with a list of trace events. toString prints each event through its own
 * toString, which leaves out the details.
 */
package contrast.ide.eclipse.api.model;

import java.util.List;

public class TraceEvents {

	private String risk;

	private List<TraceEvent> events;

	public String getRisk() {
		return risk;
	}

	public List<TraceEvent> getEvents() {
		return events;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("TraceEvents [risk=").append(risk).append(", events=").append(events)
				.append("]").toString();
	}

}
