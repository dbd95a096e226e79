/*
 * Holds one event of a trace: its id, an importance flag, a type and its description, two
 * code-recreation strings, the probable start location, a request snapshot and a linked details
 * object. Only details has a setter, so it is the one part that code holding an instance can
 * replace. toString prints every field except details.
 */
package contrast.ide.eclipse.api.model;

public class TraceEvent {

	private long id;

	private boolean important;

	private String type;

	private String typeDescription;

	// fragment of code to recreate part of the vulnerability
	private String codeRecreation;

	// raw recreation info
	private String rawCodeRecreation;

	// where vulnerability starts
	private String probableStartLocation;

	// snapshot of request
	private String htmlDataSnapshot;

	/**
	 * Null until something assigns it; toString skips it, so logging an event never walks into the
	 * details or their stack frames.
	 */
	private TraceEventDetails details;

	public long getId() {
		return id;
	}

	public boolean isImportant() {
		return important;
	}

	public String getType() {
		return type;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

	public String getCodeRecreation() {
		return codeRecreation;
	}

	public String getRawCodeRecreation() {
		return rawCodeRecreation;
	}

	public String getProbableStartLocation() {
		return probableStartLocation;
	}

	public String getHtmlDataSnapshot() {
		return htmlDataSnapshot;
	}

	public TraceEventDetails getDetails() {
		return details;
	}

	public void setDetails(TraceEventDetails details) {
		this.details = details;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("TraceEvent [id=").append(id);
		b.append(", important=").append(important);
		b.append(", type=").append(type);
		b.append(", typeDescription=").append(typeDescription);
		b.append(", codeRecreation=").append(codeRecreation);
		b.append(", rawCodeRecreation=").append(rawCodeRecreation);
		b.append(", probableStartLocation=").append(probableStartLocation);
		b.append(", htmlDataSnapshot=").append(htmlDataSnapshot);
		b.append("]");
		return b.toString();
	}

}
