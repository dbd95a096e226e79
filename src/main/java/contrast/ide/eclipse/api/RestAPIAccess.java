/*
 * Builds TeamServer REST URLs, sends authenticated GET requests and maps the JSON replies onto
 * model classes with Gson. Each public data call first resolves the organization UUID through
 * organizationUrl, which costs one extra request, and then reads its own path below that
 * organization through read and get. get is the only method that talks HTTP. It turns an
 * unreachable server and any reply other than 200 into an IOException whose message can be shown
 * to the user. testConnection takes its settings as arguments rather than from a store, so values
 * that are not yet saved can be checked.
 */
package contrast.ide.eclipse.api;

import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.API_KEY;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.API_URL;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.SERVICE_KEY;
import static contrast.ide.eclipse.pref.ContrastConnectionPreferencePage.USER_NAME;

import com.contrastsecurity.models.Trace;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import contrast.ide.eclipse.api.model.TraceEvent;
import contrast.ide.eclipse.api.model.TraceEventDetailsBase;
import contrast.ide.eclipse.api.model.TraceEvents;
import contrast.ide.eclipse.api.model.TraceHttpRequest;
import contrast.ide.eclipse.api.model.TraceHttpRequestBase;
import contrast.ide.eclipse.api.model.TraceStory;
import contrast.ide.eclipse.api.model.TraceStoryBase;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Reads from the TeamServer's REST API. The data calls take the connection settings from a
 * preference store, under the connection page's keys, and each asks the user's default
 * organization first.
 */
public class RestAPIAccess {

	public static final RestAPIAccess DEFAULT = new RestAPIAccess();

	private final Gson gson = new Gson();

	/**
	 * Matches a reply of the form {"traces": [...]}; Gson fills the field by name, so a reply
	 * without that key leaves it null.
	 */
	private static class TraceList {
		List<Trace> traces;
	}

	/**
	 * @throws IOException with a readable message when the server refuses or can't be reached
	 */
	public void testConnection(String username, String apiKey, String serviceKey, String url) throws IOException {
		// Succeeds only when get sees HTTP 200 and the body holds the organization; the UUID
		// itself is dropped.
		organizationUuid(username, apiKey, serviceKey, url);
	}

	public List<Trace> getTraces(IPreferenceStore store) throws IOException {
		return read(store, organizationUrl(store) + "orgtraces/filter", TraceList.class).traces;
	}

	public TraceStory getStory(IPreferenceStore store, String traceUuid) throws IOException {
		return read(store, traceUrl(store, traceUuid) + "/story", TraceStoryBase.class).getStory();
	}

	/**
	 * The events, each with the details that the server gives for it.
	 */
	public TraceEvents getEvents(IPreferenceStore store, String traceUuid) throws IOException {
		String traceUrl = traceUrl(store, traceUuid);
		// One summary request, then one details request for each event, all under a trace URL
		// built once, so the organization is looked up only once here: two events cost four
		// requests in all.
		TraceEvents events = read(store, traceUrl + "/events/summary", TraceEvents.class);
		for (TraceEvent event : events.getEvents()) {
			String detailsUrl = traceUrl + "/events/" + event.getId() + "/details";
			event.setDetails(read(store, detailsUrl, TraceEventDetailsBase.class).getEvent());
		}
		return events;
	}

	public TraceHttpRequest getHttpRequest(IPreferenceStore store, String traceUuid) throws IOException {
		return read(store, traceUrl(store, traceUuid) + "/httprequest", TraceHttpRequestBase.class).getHttpRequest();
	}

	private String traceUrl(IPreferenceStore store, String traceUuid) throws IOException {
		return organizationUrl(store) + "traces/" + traceUuid;
	}

	private String organizationUrl(IPreferenceStore store) throws IOException {
		// A base B and organization UUID O give B/api/ng/O/; the callers append their relative
		// paths after that trailing slash.
		String url = store.getString(API_URL);
		return url + "/api/ng/" + organizationUuid(store.getString(USER_NAME), store.getString(API_KEY),
				store.getString(SERVICE_KEY), url) + "/";
	}

	private String organizationUuid(String username, String apiKey, String serviceKey, String url) throws IOException {
		String body = get(username, apiKey, serviceKey, url + "/api/ng/profile/organizations/default");
		// Expects {"organization":{"organization_uuid":...}}; a body that is not JSON or lacks
		// these members fails with an unchecked exception, not an IOException.
		return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("organization")
				.get("organization_uuid").getAsString();
	}

	private <T> T read(IPreferenceStore store, String url, Class<T> type) throws IOException {
		return gson.fromJson(
				get(store.getString(USER_NAME), store.getString(API_KEY), store.getString(SERVICE_KEY), url), type);
	}

	private String get(String username, String apiKey, String serviceKey, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Authorization carries the Base64 of username:serviceKey, and the API key goes alone in
		// its own header; teamserver.TeamServer rebuilds the same pair to compare them.
		String auth = username + ":" + serviceKey;
		connection.setRequestProperty("Authorization",
				Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
		connection.setRequestProperty("API-Key", apiKey);
		connection.setRequestProperty("Accept", "application/json");
		int status;
		try {
			// This is where a refused connection or unknown host first surfaces, so it is
			// rewrapped with the URL in the message.
			status = connection.getResponseCode();
		} catch (IOException e) {
			throw new IOException("Could not reach the TeamServer at " + url + ": " + e, e);
		}
		// A status of 400 or more carries its body on the error stream, which can be null; the
		// body is then empty.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		// Every status but 200 fails, other 2xx and 3xx included; a 401 becomes "(HTTP 401): "
		// followed by the server's text, which the preference page test looks for.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("The TeamServer refused the request (HTTP " + status + "): " + body.trim());
		}
		return body;
	}
}
