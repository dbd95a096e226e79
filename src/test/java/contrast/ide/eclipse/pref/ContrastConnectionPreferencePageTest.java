/*
 * Builds the connection preference page on a fresh display over an in-memory PreferenceStore,
 * collects its text fields and buttons, and drives them as a user would. The tests check that OK
 * saves each field under its key and that Reset restores the URL. They also check that Test
 * Connection shows either success or the server's or network's error in a dialog, and sets
 * CON_VALID to match.
 */
package contrast.ide.eclipse.pref;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import contrast.ide.eclipse.StandIn;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ContrastConnectionPreferencePageTest {

	private Display display;
	private ContrastConnectionPreferencePage page;
	private final PreferenceStore store = new PreferenceStore();
	/** URL, user name, service key, API key: the page's fields in the order it makes them. */
	private final List<Text> fields = new ArrayList<>();
	private final List<Button> buttons = new ArrayList<>();

	@BeforeEach
	void openPage() {
		// A new display for each test, disposed after it, so the shells and dialogs of one test
		// are gone before the next.
		display = new Display();
		page = new ContrastConnectionPreferencePage();
		page.setPreferenceStore(store);
		page.createControl(new Shell(display));
		collect(page.getControl());
	}

	@AfterEach
	void close() {
		display.dispose();
	}

	/**
	 * Depth-first, so the fields come in the order the page creates them.
	 */
	private void collect(Control control) {
		if (control instanceof Text) {
			fields.add((Text) control);
		} else if (control instanceof Button) {
			buttons.add((Button) control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				collect(child);
			}
		}
	}

	private void press(String label) {
		// Takes the first button with exactly this text; get throws when none matches.
		// notifyListeners runs the selection listeners directly, without a real click.
		buttons.stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, new Event());
	}

	private void fill(String... values) {
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/** Presses Test Connection and returns the text of the dialog that it shows, once closed. */
	private String testConnection() {
		String[] shown = new String[1];
		// The timer is armed before the press, so it fires even if the dialog opens inside press
		// and runs its own event loop. It retries every 50 ms until a shell whose title starts
		// with Validation appears, then records that title and the shell's texts and closes it.
		display.timerExec(50, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getText().startsWith("Validation")) {
						shown[0] = shell.getText() + ": " + String.join(" ", StandIn.texts(shell));
						shell.close();
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
		press("Test Connection");
		// If the dialog comes later, this loop dispatches events for up to 20 seconds; on timeout
		// the result is null and the caller's assertion fails on it.
		long end = System.currentTimeMillis() + 20_000;
		while (shown[0] == null && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return shown[0];
	}

	@Test
	void storesTheFieldsUnderTheirKeysAndResetPutsTheDefaultUrlBack() {
		fill("http://localhost:1/server", "me", "service", "api");
		assertTrue(page.performOk());
		assertEquals("http://localhost:1/server", store.getString(ContrastConnectionPreferencePage.API_URL));
		assertEquals("me", store.getString(ContrastConnectionPreferencePage.USER_NAME));
		assertEquals("service", store.getString(ContrastConnectionPreferencePage.SERVICE_KEY));
		assertEquals("api", store.getString(ContrastConnectionPreferencePage.API_KEY));

		press("Reset");
		assertEquals("https://app.vendor.example/server", fields.get(0).getText());
	}

	@Test
	void testConnectionValidatesTheUnsavedFieldsAgainstTheTeamServer() throws Exception {
		HttpServer server = StandIn.start();
		try {
			Properties account = StandIn.account();
			fill("http://localhost:" + server.getAddress().getPort() + "/server", account.getProperty("username"),
					account.getProperty("serviceKey"), account.getProperty("apiKey"));
			// performOk was not called, so success has to come from the unsaved field texts;
			// CON_VALID is set in the store all the same.
			assertTrue(testConnection().contains("Successfully validated!"));
			assertTrue(store.getBoolean(ContrastConnectionPreferencePage.CON_VALID));

			// Index 3 is the API key field, so the server answers 401 with its own message, which
			// the dialog must show together with the status.
			fields.get(3).setText("wrong");
			String shown = testConnection();
			assertTrue(shown.startsWith("Validation error"), shown);
			assertTrue(shown.contains("401") && shown.contains("Unknown user name, service key or API key."), shown);
			assertFalse(store.getBoolean(ContrastConnectionPreferencePage.CON_VALID));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void testConnectionFailsWhereNothingListens() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port where, right after, nothing listens,
		// so the request fails when it tries to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Set to true first, so the final assertion shows that the failed test cleared it.
		store.setValue(ContrastConnectionPreferencePage.CON_VALID, true);
		fill("http://localhost:" + port + "/server", "me", "service", "api");
		String shown = testConnection();
		assertTrue(shown.startsWith("Validation error") && shown.contains("Could not reach"), shown);
		assertFalse(store.getBoolean(ContrastConnectionPreferencePage.CON_VALID));
	}
}
