/*
 * Test helpers that start teamserver.TeamServer on a free loopback port, read its account from
 * stubs/teamserver.properties and build a preference store that points at that server. texts
 * flattens a widget tree into the strings a user would see, which the view and page tests compare.
 * The paths are relative to the working directory, so the tests have to run from the project
 * folder.
 */
package contrast.ide.eclipse;

import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.API_KEY;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.API_URL;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.SERVICE_KEY;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.USER_NAME;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/** The stand-in TeamServer on a free loopback port, its account, and the texts that widgets show. */
public class StandIn {

	public static HttpServer start() throws IOException {
		// Port 0 lets the system choose; callers read the real port from getAddress.
		return teamserver.TeamServer.start(Path.of("stubs"), 0);
	}

	public static Properties account() throws IOException {
		Properties account = new Properties();
		try (FileReader in = new FileReader("stubs/teamserver.properties")) {
			account.load(in);
		}
		return account;
	}

	/** A store with the stand-in's account, as the connection page saves it. */
	public static PreferenceStore store(HttpServer server) throws IOException {
		Properties account = account();
		PreferenceStore store = new PreferenceStore();
		// The server ignores whatever comes before /api/ng/, so /server plays no part in its
		// routing.
		store.setValue(API_URL, "http://localhost:" + server.getAddress().getPort() + "/server");
		store.setValue(USER_NAME, account.getProperty("username"));
		store.setValue(SERVICE_KEY, account.getProperty("serviceKey"));
		store.setValue(API_KEY, account.getProperty("apiKey"));
		return store;
	}

	/** The texts of the visible labels and styled texts below control, in order. */
	public static List<String> texts(Control control) {
		List<String> texts = new ArrayList<>();
		if (control instanceof Label) {
			texts.add(((Label) control).getText());
		} else if (control instanceof StyledText) {
			texts.add(((StyledText) control).getText());
		} else if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				// A hidden child is skipped together with its whole subtree, which leaves out the
				// pages a StackLayout is not showing; the control passed in is not itself checked.
				if (child.getVisible()) {
					texts.addAll(texts(child));
				}
			}
		}
		return texts;
	}
}
