/*
 * Renders one trace event as a column of wrapping labels: its description, code and location,
 * then, when details exist, class, method, object, return value and stack frames, closed by a
 * separator. The constructor leaves the section empty until buildUI adds the labels.
 */
package contrast.ide.eclipse.view;

import contrast.ide.eclipse.api.model.StacktraceEntry;
import contrast.ide.eclipse.api.model.TraceEvent;
import contrast.ide.eclipse.api.model.TraceEventDetails;

import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows one event of a trace and its details. The frame at last_custom_frame is marked with "» ".
 */
public class EventDetailSection extends Composite {

	private final TraceEvent event;

	public EventDetailSection(Composite parent, int style, TraceEvent event) {
		super(parent, style);
		this.event = event;
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setLayout(new GridLayout(1, false));
	}

	public void buildUI() {
		// line returns null for missing or empty text, hence the check before setting the banner
		// font.
		Label title = line(event.getTypeDescription());
		if (title != null) {
			title.setFont(JFaceResources.getBannerFont());
		}
		line(event.getCodeRecreation());
		line(event.getProbableStartLocation());

		TraceEventDetails details = event.getDetails();
		if (details == null) {
			return;
		}
		// The prefix keeps these texts non-empty, so they are shown even for a null value, which
		// then reads "Class: null".
		line("Class: " + details.getClassName());
		line("Method: " + details.getMethod());
		line("Object: " + details.getObject());
		line("Return: " + details.getReturnInfo());
		List<StacktraceEntry> frames = details.getStacktraces();
		if (frames != null) {
			for (int i = 0; i < frames.size(); i++) {
				// Frames count from 0, so a last_custom_frame of 1 marks the second frame; every
				// other frame gets three spaces in front instead.
				String mark = i == details.getLast_custom_frame() ? "» " : "   ";
				line(mark + frames.get(i).getDescription());
			}
		}
		new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	private Label line(String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		Label label = new Label(this, SWT.WRAP);
		label.setText(text);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return label;
	}
}
