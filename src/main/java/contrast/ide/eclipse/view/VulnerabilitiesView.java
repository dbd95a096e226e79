/*
 * Splits the view into a list of trace titles and a TraceView, with toolbar actions for the
 * TraceView's three pages, Refresh and Settings. loadTraces fills the list from a Job. Selecting a
 * title starts loadTrace, which fetches the story, events and HTTP request and hands them to
 * TraceView.setTrace. Widget and field updates run through asyncExec on the display, and the page
 * actions are enabled only once a trace has been set.
 */
package contrast.ide.eclipse.view;

import com.contrastsecurity.models.Trace;

import contrast.ide.eclipse.ContrastLog;
import contrast.ide.eclipse.ContrastPlugin;
import contrast.ide.eclipse.api.RestAPIAccess;
import contrast.ide.eclipse.api.model.TraceEvents;
import contrast.ide.eclipse.api.model.TraceHttpRequest;
import contrast.ide.eclipse.api.model.TraceStory;
import contrast.ide.eclipse.pref.ContrastConnectionPreferencePage;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the organization's traces and shows the selected one in a TraceView. Everything is read
 * from the TeamServer off the UI thread, with the settings of the connection page.
 */
public class VulnerabilitiesView extends ViewPart {

	private org.eclipse.swt.widgets.List titles;
	private TraceView traceView;
	/**
	 * Same order as the list's items, so a selection index indexes this list; each refresh
	 * replaces it as a whole.
	 */
	private List<Trace> traces;
	/**
	 * Built during construction, before createPartControl runs; each action reads traceView only
	 * when it is run, so traceView need not exist yet.
	 */
	private final Action[] pageActions = { pageAction("Overview", TraceView.TraceOverViewPage.ID),
			pageAction("Events", TraceView.TraceEventsPage.ID),
			pageAction("HTTP Request", TraceView.TraceHTTPRequestPage.ID) };

	@Override
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		titles = new org.eclipse.swt.widgets.List(sash, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		traceView = new TraceView(sash);
		// The list takes one third of the width and the TraceView two thirds.
		sash.setWeights(1, 2);
		titles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (titles.getSelectionIndex() >= 0) {
					loadTrace(traces.get(titles.getSelectionIndex()));
				}
			}
		});

		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		for (Action action : pageActions) {
			// The events page can't be built before a trace is set.
			action.setEnabled(false);
			toolBar.add(action);
		}
		toolBar.add(new Action("Refresh") {
			@Override
			public void run() {
				loadTraces();
			}
		});
		toolBar.add(new Action("Settings") {
			@Override
			public void run() {
				ContrastConnectionPreferencePage.openPage();
			}
		});
		loadTraces();
	}

	private Action pageAction(String text, String pageId) {
		return new Action(text) {
			@Override
			public void run() {
				traceView.getPane().showPane(pageId);
			}
		};
	}

	private void loadTraces() {
		// The store is fetched on the calling thread; the Job only passes it on to RestAPIAccess.
		IPreferenceStore store = ContrastPlugin.getDefault().getPreferenceStore();
		Job.create("Loading traces", monitor -> {
			try {
				List<Trace> list = RestAPIAccess.DEFAULT.getTraces(store);
				// Widgets may only be touched on the UI thread, so the field and the items are
				// swapped there together; on any failure the old list stays and the error goes
				// only to the log.
				titles.getDisplay().asyncExec(() -> {
					traces = list;
					titles.setItems(list.stream().map(Trace::getTitle).toArray(String[]::new));
				});
			} catch (Exception e) {
				ContrastLog.log(e);
			}
		}).schedule();
	}

	private void loadTrace(Trace trace) {
		IPreferenceStore store = ContrastPlugin.getDefault().getPreferenceStore();
		Job.create("Loading trace " + trace.getUuid(), monitor -> {
			try {
				TraceStory story = RestAPIAccess.DEFAULT.getStory(store, trace.getUuid());
				// Three requests in a row; if any of them fails, nothing is shown and the page
				// actions keep their state.
				TraceEvents events = RestAPIAccess.DEFAULT.getEvents(store, trace.getUuid());
				TraceHttpRequest request = RestAPIAccess.DEFAULT.getHttpRequest(store, trace.getUuid());
				titles.getDisplay().asyncExec(() -> {
					traceView.setTrace(trace, story, events, request);
					for (Action action : pageActions) {
						action.setEnabled(true);
					}
				});
			} catch (Exception e) {
				ContrastLog.log(e);
			}
		}).schedule();
	}

	@Override
	public void setFocus() {
		titles.setFocus();
	}
}
