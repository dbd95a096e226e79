/*
 * Shows one trace's details on three pages of a NamedStackedPane: a story overview, a list of
 * events and the raw HTTP request. setTrace stores the trace data in fields that the inner page
 * classes read, then refreshes each page and switches to the overview. Each page creates its
 * container in getControl, reusing it until it is disposed, and rebuilds its content in refresh.
 * All story, property and request text passes through formatText before it is displayed.
 */
package contrast.ide.eclipse.view;

import com.contrastsecurity.models.Trace;

import contrast.ide.eclipse.api.model.StoryChapter;
import contrast.ide.eclipse.api.model.StoryRisk;
import contrast.ide.eclipse.api.model.TraceEvent;
import contrast.ide.eclipse.api.model.TraceEvents;
import contrast.ide.eclipse.api.model.TraceHttpRequest;
import contrast.ide.eclipse.api.model.TraceStory;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Owns the pane and the current trace data; the inner pages have no copies of their own and read
 * these fields each time they refresh.
 */
public class TraceView {

	private final NamedStackedPane pane;
	private TraceOverViewPage overViewPage = new TraceOverViewPage();
	private TraceEventsPage eventsPage = new TraceEventsPage();
	private TraceHTTPRequestPage httpRequestPage = new TraceHTTPRequestPage();
	protected Trace trace;
	protected TraceEvents traceEvents;
	protected TraceStory traceStory;
	private TraceHttpRequest httpRequest;

	/**
	 * Registers each page under its own key so that showPane can later select a page by its ID.
	 */
	public TraceView(Composite parent) {
		pane = new NamedStackedPane(parent);
		pane.add(overViewPage.getKey(), overViewPage);
		pane.add(eventsPage.getKey(), eventsPage);
		pane.add(httpRequestPage.getKey(), httpRequestPage);
	}

	public NamedStackedPane getPane() {
		return pane;
	}

	/**
	 * The fields are assigned before any refresh because each refresh reads them. The events and
	 * HTTP pages return early from refresh until getControl has built their widgets. The overview
	 * page uses base as the parent of its content, so its getControl must already have run.
	 */
	void setTrace(Trace trace, TraceStory story, TraceEvents traceEvents, TraceHttpRequest httpRequest) {
		this.httpRequest = httpRequest;
		this.trace = trace;
		this.traceEvents = traceEvents;
		this.traceStory = story;
		overViewPage.refresh();
		eventsPage.refresh();
		httpRequestPage.refresh();
		pane.showPane(TraceOverViewPage.ID);
	}

	class TraceOverViewPage implements NamedStackedPane.StackedPage {

		/**
		 * Used by the body-text click handler to look up and open the class named in a chapter.
		 */
		JDTOpenType openType = new JDTOpenType();
		public static final String ID = "OVERVIEW";
		private ScrolledComposite base;
		private Composite data;

		@Override
		public Control getControl(Composite parent) {
			// A new ScrolledComposite is built only when none exists or the old one was disposed;
			// otherwise the same widget is returned.
			if (base == null || base.isDisposed()) {
				base = new ScrolledComposite(parent, SWT.V_SCROLL);
				base.setBackground(pane.getParent().getBackground());
				base.addControlListener(new ControlListener() {
					@Override
					public void controlResized(ControlEvent e) {
						// The content composite is given a size explicitly here and in refresh,
						// because the ScrolledComposite is not set to expand or resize its
						// content.
						if (data != null && !data.isDisposed()) {
							data.setSize(data.computeSize(SWT.DEFAULT, SWT.DEFAULT));
						}
					}

					@Override
					public void controlMoved(ControlEvent e) {
					}
				});
			}
			return base;
		}

		/**
		 * Disposes the previous content and builds a new column, with one block per story chapter
		 * and the risk text at the end. Each block can hold an intro label, a bordered body text,
		 * a properties box and a blank spacer.
		 */
		public void refresh() {
			if (data != null) {
				data.dispose();
			}
			data = new Composite(base, SWT.NONE);
			data.setBackground(pane.getParent().getBackground());
			data.setLayout(new GridLayout(1, false));

			List<StoryChapter> chapters = traceStory.getChapters();
			for (final StoryChapter storyChapter : chapters) {
				final String introText = storyChapter.getIntroText();
				if (introText != null && !introText.isEmpty()) {
					Label intro = new Label(data, SWT.WRAP);
					intro.setText(formatText(introText));
					intro.setBackground(data.getBackground());
				}
				String body = storyChapter.getBody();
				if (body != null && !body.isEmpty()) {
					Composite holder = new Composite(data, SWT.BORDER);
					FillLayout layout = new FillLayout();
					layout.marginWidth = 10;
					layout.marginHeight = 10;
					holder.setLayout(layout);
					final StyledText bodyText = new StyledText(holder, SWT.MULTI | SWT.READ_ONLY);
					bodyText.setBackground(holder.getBackground());
					bodyText.setText(formatText(body));
					GridData holderData = new GridData(GridData.FILL_HORIZONTAL);
					holder.setLayoutData(holderData);

					if (storyChapter.getBodyFormatVariables().containsKey("className")) {
						final String classname = (String) storyChapter.getBodyFormatVariables().get("className");
						final String lineStr = (String) storyChapter.getBodyFormatVariables().get("line");
						StyleRange style = new StyleRange();
						style.underline = true;
						style.underlineStyle = SWT.UNDERLINE_LINK;

						// The pairs are start and length, so for a body of 120 characters this is
						// {0, 120}, which covers the full text.
						int[] ranges = new int[] { 0, bodyText.getCharCount() };
						StyleRange[] styles = new StyleRange[] { style };
						bodyText.setStyleRanges(ranges, styles);

						bodyText.addListener(SWT.MouseDown, new Listener() {
							@Override
							public void handleEvent(Event event) {
								try {
									// getOffsetAtLocation throws IllegalArgumentException when the
									// point is not over a character, so clicks on empty space are
									// caught below and do nothing.
									int offset = bodyText.getOffsetAtLocation(new Point(event.x, event.y));
									StyleRange styleAtOffset = bodyText.getStyleRangeAtOffset(offset);
									if (styleAtOffset != null && styleAtOffset.underline
											&& styleAtOffset.underlineStyle == SWT.UNDERLINE_LINK) {
										int lineNumber = 0;
										try {
											lineNumber = Integer.parseInt(lineStr);
										} catch (NumberFormatException e) {}
										openType.startSourceSearch(classname, lineNumber);
									}
								} catch(IllegalArgumentException e) {
								}
							}
						});
					}
				}

				// Only the first key of the properties map is shown; its value is not displayed.
				if (storyChapter.getType().equals("properties") && !storyChapter.getProperties().isEmpty()) {
					Composite holder = new Composite(data, SWT.BORDER);
					FillLayout layout = new FillLayout();
					layout.marginWidth = 10;
					layout.marginHeight = 10;
					holder.setLayout(layout);
					final StyledText propertyText = new StyledText(holder, SWT.MULTI | SWT.READ_ONLY);
					propertyText.setBackground(holder.getBackground());
					propertyText.setText(formatText(storyChapter.getProperties().keySet().iterator().next()));
					holder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				}

				// A label holding a single space separates one chapter from the next.
				Label empty = new Label(data, SWT.WRAP);
				empty.setBackground(data.getBackground());
				empty.setText(" ");
			}

			StoryRisk risk = traceStory.getRisk();
			String text = risk.getText();
			if (text != null && !text.isEmpty()) {
				Label riskLabel = new Label(data, SWT.WRAP);
				riskLabel.setText(formatText(text));
				riskLabel.setBackground(data.getBackground());
			}

			base.setContent(data);
			data.setSize(data.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}

		@Override
		public String getKey() {
			return ID;
		}

	}

	class TraceEventsPage implements NamedStackedPane.StackedPage {
		public static final String ID = "EVENTS";
		private ScrolledComposite base;
		private Composite data;

		@Override
		public Control getControl(Composite parent) {
			if (base == null || base.isDisposed()) {
				base = new ScrolledComposite(parent, SWT.V_SCROLL);
				base.setBackground(pane.getParent().getBackground());
				base.addControlListener(new ControlListener() {

					@Override
					public void controlResized(ControlEvent e) {
						if (data != null && !data.isDisposed()) {
							// The preferred height is kept, but the width is forced to the
							// viewport width so the sections wrap instead of scrolling sideways.
							// For example, a viewport 400 wide and a preferred size of 650x900
							// give 400x900. Before the first layout the width is 0, so the
							// preferred width is used.
							Point computeSize = data.computeSize(SWT.DEFAULT, SWT.DEFAULT);
							if (base.getSize().x > 0)
								computeSize.x = base.getSize().x;
							data.setSize(computeSize);
						}
					}

					@Override
					public void controlMoved(ControlEvent e) {
					}
				});
				// Called here because refresh returns early while base is still null, so a trace
				// set earlier is drawn when the page is first shown.
				refresh();
			}

			return base;
		}

		public void refresh() {
			if (base == null)
				return;

			if (data != null) {
				data.dispose();
			}
			data = new Composite(base, SWT.NONE);
			data.setBackground(pane.getParent().getBackground());
			GridLayout layout = new GridLayout(1, false);
			layout.verticalSpacing = 5;
			data.setLayout(layout);

			List<TraceEvent> events = traceEvents.getEvents();
			// With no events the page shows only this label; the loop below then adds nothing.
			if (events.size() == 0) {
				Label label = new Label(data, SWT.NONE);
				label.setText("Not available.");
			}

			for (TraceEvent traceEvent : events) {
				// Each event gets its own section, stretched to the page width and filled by
				// buildUI.
				EventDetailSection detailSection = new EventDetailSection(data, SWT.NONE, traceEvent);
				detailSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				detailSection.setBackground(pane.getParent().getBackground());
				detailSection.buildUI();
			}

			base.setContent(data);
			Point computeSize = data.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			if (base.getSize().x > 0)
				computeSize.x = base.getSize().x;
			data.setSize(computeSize);
		}

		@Override
		public String getKey() {
			return ID;
		}
	}

	class TraceHTTPRequestPage implements NamedStackedPane.StackedPage {
		public static final String ID = "HTTP_REQUEST";
		Composite holder;
		StyledText requestText;

		@Override
		public Control getControl(Composite parent) {
			// Widgets are rebuilt only when the text widget is missing or disposed. The holder is
			// returned and the text widget fills it, inside a 10-pixel margin.
			if (requestText == null || requestText.isDisposed()) {
				holder = new Composite(parent, SWT.BORDER);
				FillLayout layout = new FillLayout();
				layout.marginWidth = 10;
				layout.marginHeight = 10;
				holder.setLayout(layout);
				requestText = new StyledText(holder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
				requestText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				holder.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				holder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				refresh();
			}
			return holder;
		}

		public void refresh() {
			// Before getControl runs there is nothing to update; the text is filled in once the
			// widget is created.
			if (requestText == null || requestText.isDisposed()) {
				return;
			}
			if (httpRequest != null) {
				requestText.setText(formatText(httpRequest.getText()));
			} else {
				requestText.setText("Not available.");
			}
		}

		@Override
		public String getKey() {
			return ID;
		}
	}

	/**
	 * The braces are escaped because they are regex metacharacters. Each "{{{nl}}}" marker becomes
	 * a single space, so "a{{{nl}}}b" is shown as "a b".
	 */
	String formatText(String text) {
		return text.replaceAll("\\{\\{\\{nl\\}\\}\\}", " ");
	}
}
