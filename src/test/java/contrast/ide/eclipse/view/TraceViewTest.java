/*
 * Starts teamserver.TeamServer and a fresh display for each test. Traces are read through
 * RestAPIAccess on the test thread and handed to TraceView.setTrace, as VulnerabilitiesView does
 * from its Job. Each page is then brought to the top and read through StandIn.texts, which sees
 * only the visible page.
 */
package contrast.ide.eclipse.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.contrastsecurity.models.Trace;
import com.sun.net.httpserver.HttpServer;

import contrast.ide.eclipse.StandIn;
import contrast.ide.eclipse.api.RestAPIAccess;

import java.util.List;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Traces read from the stand-in TeamServer through RestAPIAccess and shown through TraceView. */
class TraceViewTest {

	private Display display;
	private HttpServer server;
	private PreferenceStore store;
	private TraceView view;

	@BeforeEach
	void open() throws Exception {
		server = StandIn.start();
		store = StandIn.store(server);
		display = new Display();
		view = new TraceView(new Shell(display));
	}

	@AfterEach
	void close() {
		display.dispose();
		server.stop(0);
	}

	private void show(Trace trace) throws Exception {
		RestAPIAccess api = RestAPIAccess.DEFAULT;
		// Story, events and request are read in that order, each call with its own organization
		// lookup.
		view.setTrace(trace, api.getStory(store, trace.getUuid()), api.getEvents(store, trace.getUuid()),
				api.getHttpRequest(store, trace.getUuid()));
	}

	private List<String> page(String id) {
		view.getPane().showPane(id);
		// Only the control on top of the pane's StackLayout is visible, so the texts come from
		// that page alone.
		return StandIn.texts(view.getPane());
	}

	@Test
	void showsTheFullTraceOnItsThreePages() throws Exception {
		List<Trace> traces = RestAPIAccess.DEFAULT.getTraces(store);
		assertEquals(2, traces.size());
		assertEquals("SQL Injection from \"id\" Parameter on \"/demo/user\" page", traces.get(0).getTitle());
		show(traces.get(0));

		// Right after setTrace, before any showPane call, the pane already shows the overview
		// texts, which this checks; the " " entries lie between its sections.
		assertEquals(List.of("The query is built in this method:", "demo.UserDao.findUser(UserDao.java:6)", " ",
				"The \"id\" parameter reached a SQL query:", "SELECT * FROM users WHERE id = '1'", " ",
				"The server was running:", "JDBC driver org.h2.Driver", " ",
				"An attacker could read or change any row of the users table."), StandIn.texts(view.getPane()));

		List<String> events = page(TraceView.TraceEventsPage.ID);
		// Two "Class: " lines mean that both events received details; the lines marked » are the
		// frames at each event's last_custom_frame.
		assertEquals(2, events.stream().filter(text -> text.startsWith("Class: ")).count());
		assertTrue(events.containsAll(List.of("Creation", "String id = request.getParameter(\"id\");",
				"demo.UserServlet.doGet(UserServlet.java:25)", "Class: javax.servlet.ServletRequest",
				"Method: getParameter", "Object: RequestFacade@1a2b", "Return: 1",
				"   org.apache.catalina.connector.RequestFacade.getParameter(RequestFacade.java:1106)",
				"» demo.UserServlet.doGet(UserServlet.java:25)", "Trigger", "Class: java.sql.Statement",
				"» demo.UserDao.findUser(UserDao.java:6)", "   demo.UserServlet.doGet(UserServlet.java:26)")), events.toString());

		assertEquals(List.of("GET /demo/user?id=1 HTTP/1.1 Host: localhost:8080"), page(TraceView.TraceHTTPRequestPage.ID));
	}

	@Test
	void showsNotAvailableForATraceWithoutEventsOrRequest() throws Exception {
		List<Trace> traces = RestAPIAccess.DEFAULT.getTraces(store);
		// The first trace is needed only to get the events and request pages built.
		show(traces.get(0));
		page(TraceView.TraceEventsPage.ID);
		page(TraceView.TraceHTTPRequestPage.ID);
		// The pages exist now, so this trace rebuilds them in place.
		show(traces.get(1));
		assertEquals(List.of("MD5 was used to hash passwords.", " ", "MD5 hashes can be reversed by brute force."),
				StandIn.texts(view.getPane()));
		// For a trace with neither events nor request, each of these pages shows only "Not
		// available."
		assertEquals(List.of("Not available."), page(TraceView.TraceEventsPage.ID));
		assertEquals(List.of("Not available."), page(TraceView.TraceHTTPRequestPage.ID));
	}
}
