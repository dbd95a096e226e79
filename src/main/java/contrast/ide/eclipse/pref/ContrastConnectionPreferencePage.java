/*
 * Builds a grid preference page that keeps a server address, user name, service key and API key in
 * the plugin's preference store under the string constants below. It also adds a button that
 * restores the default address and a button that tests a connection. The test reads the text in
 * the editors, not the stored values, and uses the default address when the field is blank. It
 * calls RestAPIAccess.DEFAULT.testConnection inside a forked ProgressMonitorDialog, writes the
 * outcome to the CON_VALID flag, and reports it in a dialog posted back to the display. init must
 * run before the page is shown, because it binds the store and sets the defaults; openPage does
 * this itself.
 */
package contrast.ide.eclipse.pref;

import contrast.ide.eclipse.ContrastLog;
import contrast.ide.eclipse.ContrastPlugin;
import contrast.ide.eclipse.api.RestAPIAccess;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ContrastConnectionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Used in three places: as the store default set in init, by the Reset button, and when the
	 * test finds the address field blank.
	 */
	private static final String DEFAULT_URL = "https://app.vendor.example/server";

	/**
	 * Keys into the shared preference store. The first four are bound to field editors. CON_VALID
	 * has no editor and is written only by the connection test.
	 */
	public static final String USER_NAME = "username";
	public static final String API_KEY = "apiKey";
	public static final String SERVICE_KEY = "serviceKey";
	public static final String API_URL = "apiUrl";
	public static final String CON_VALID = "connValid";

	public ContrastConnectionPreferencePage() {
		// In GRID mode the column count is the largest getNumberOfControls among the fields, so
		// the address editor below makes the grid three columns wide.
		super(GRID);
	}

	@Override
	public void createFieldEditors() {

		// Reporting one more control than the standard two reserves a third column for the Reset
		// button. The text then spans numColumns - 2 cells, which is 3 - 2 = 1 in a three-column
		// grid, so label, text and button fill one row.
		final StringFieldEditor apiUrl = new StringFieldEditor(API_URL, "  &TeamServer:", getFieldEditorParent()) {

			@Override
			public int getNumberOfControls() {
				return super.getNumberOfControls() + 1;
			}

			@Override
			protected void adjustForNumColumns(int numColumns) {
				GridData gd = (GridData) getTextControl().getLayoutData();
				gd.horizontalSpan = numColumns - 2;
			}
		};
		// The editor builds its controls when it is constructed, so the Reset button, created
		// next, falls into the third cell of that row.
		addField(apiUrl);
		// use StringFieldEditor.getTextControl() to access the text field

		// this Button is for apiUrl
		Button reset = new Button(getFieldEditorParent(), SWT.PUSH);
		reset.setText("Reset");
		reset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the text widget changes here; the store is updated when the page's fields
				// are stored on OK or Apply.
				apiUrl.getTextControl(getFieldEditorParent()).setText(DEFAULT_URL);
			}
		});
		// End this Button is for apiUrl

		// label for setting the apiUrl
		new Label(getFieldEditorParent(), SWT.NONE);
		// In the three-column grid the blank labels before and after this help text fill the first
		// and third cells, so the text lines up under the input fields.
		Label label = new Label(getFieldEditorParent(), SWT.WRAP);
		label.setText(
				"This should be the address of your TeamServer from which vulnerability data should be retrieved. If you\u2019re using our SaaS, it\u2019s okay to leave this in its default.");
		// usually we want a few spaces (at least 2) in between sections.
		new Label(getFieldEditorParent(), SWT.NONE);

		// Small size hints with FILL_BOTH stop the wrapping label from asking for its full
		// single-line width, so it wraps to the width of its column.
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.heightHint = 10;
		layoutData.widthHint = 10;
		label.setLayoutData(layoutData);

		// user name
		StringFieldEditor username = new StringFieldEditor(USER_NAME, "  User&name:", getFieldEditorParent());
		// Each editor loads and stores its value under its key. The test button reads these
		// editors directly, so it can check values that have not been saved yet.
		addField(username);

		// service key
		StringFieldEditor serviceKey = new StringFieldEditor(SERVICE_KEY, "  &Service Key:", getFieldEditorParent());
		addField(serviceKey);

		// API key
		StringFieldEditor apiKey = new StringFieldEditor(API_KEY, "  &API Key:", getFieldEditorParent());
		addField(apiKey);

		// label for setting the API key and SERVICE key.
		new Label(getFieldEditorParent(), SWT.NONE);
		// Same three-cell padding as the address help text.
		Label keyLabel = new Label(getFieldEditorParent(), SWT.WRAP);
		keyLabel.setText(
				"Your Service Key and API key are available by logging into your TeamServer using your regular account credentials. Go \u201cMy Account\u201d, then \u201cAPI Key\u201d.");
		// usually we want a few spaces (at least 2) in between sections.
		new Label(getFieldEditorParent(), SWT.NONE);

		GridData keyLayoutData = new GridData(GridData.FILL_BOTH);
		keyLayoutData.heightHint = 10;
		keyLayoutData.widthHint = 10;
		keyLabel.setLayoutData(keyLayoutData);

		new Label(getFieldEditorParent(), SWT.NONE);
		// A blank label before the button puts it in the middle column.
		final Button test = new Button(getFieldEditorParent(), SWT.PUSH);
		test.setText("Test Connection");

		// This field editor has no text. It is added only so that calling setEnabled on the page's
		// fields also enables or disables the test button. Reporting 1 control keeps it from
		// widening the grid.
		addField(new LabelFieldEditor(getFieldEditorParent(), "") {

			@Override
			public void setEnabled(boolean enabled, Composite parent) {
				super.setEnabled(enabled, parent);

				test.setEnabled(enabled);

			}

			@Override
			public int getNumberOfControls() {
				return 1;
			}
		});

		// Fills the remaining cell of the row.
		new Label(getFieldEditorParent(), SWT.NONE);

		test.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The values are trimmed and captured as finals because the runnable reads them on
				// a worker thread after this handler has returned.
				final String v_username = username.getStringValue().trim();
				final String v_apiKey = apiKey.getStringValue().trim();
				final String v_serviceKey = serviceKey.getStringValue().trim();

				String url = apiUrl.getStringValue().trim();
				// For example, "   " trims to "", so the default address is tested and written
				// back into the field, letting the user see which address was used.
				if ((url == null) || url.isEmpty()) {
					url = DEFAULT_URL;
					apiUrl.getTextControl(getFieldEditorParent()).setText(DEFAULT_URL);
				}
				final String v_apiUrl = url;

				IRunnableWithProgress activation = new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) {
						try {
							// Only coarse progress is reported, one step before the call and more
							// after it returns.
							monitor.beginTask("Validating connection", 2);
							monitor.worked(1);
							try {
								// The call signals failure by throwing, and any Throwable counts
								// as a failed test.
								RestAPIAccess.DEFAULT.testConnection(v_username, v_apiKey, v_serviceKey, v_apiUrl);
								// Set to true only when testConnection returns normally.
								getPreferenceStore().setValue(CON_VALID, true);

								// show a validated dialog
								Display display = ContrastPlugin.getStandardDisplay();

								// dialog.run forks this runnable off the UI thread, so the result
								// dialog has to be opened on the display thread through asyncExec.
								display.asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog dialog = new MessageDialog(getShell(), "Validation", null,
												"Successfully validated!", MessageDialog.INFORMATION,
												new String[] { IDialogConstants.OK_LABEL }, 0);
										dialog.open();
									}
								});

							} catch (Throwable e) {
								// On failure the flag is cleared and the exception's message
								// becomes the text of the error dialog.
								getPreferenceStore().setValue(CON_VALID, false);
								monitor.done();
								final String error = e.getMessage();

								Display display = ContrastPlugin.getStandardDisplay();

								display.asyncExec(new Runnable() {
									@Override
									public void run() {
										MessageDialog dialog = new MessageDialog(getShell(), "Validation error", null,
												error, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL },
												0);
										dialog.open();
									}
								});

								e.printStackTrace();
							}
							monitor.worked(2);

						} finally {
							// Runs on both the success path and the failure path.
							monitor.done();

						}
					}
				};

				// With fork and cancelable both true, the runnable runs on a separate thread. A
				// wrapped exception from it, or an interruption, is only logged and no dialog is
				// shown.
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
				try {
					dialog.run(true, true, activation);
				} catch (InvocationTargetException e) {
					ContrastLog.log(e);
				} catch (InterruptedException e) {
					ContrastLog.log(e);
				}
			}
		});
	}

	/**
	 * Field editor for a label. Used so that the anonymous field editor in
	 * {@link #createFieldEditors()} can set the enabled state of the "test
	 * connection" button
	 */
	private class LabelFieldEditor extends FieldEditor {

		/**
		 * The empty preference name ties this editor to no real key, and the no-op load and store
		 * methods below keep it from touching the store.
		 */
		public LabelFieldEditor(Composite parent, String labelText) {
			super("", labelText, parent);
		}

		@Override
		protected void adjustForNumColumns(int numColumns) {
			// nothing to do;
		}

		@Override
		protected void doFillIntoGrid(final Composite parent, int numColumns) {
			// Creates only the label control; there is no text control.
			getLabelControl(parent);
		}

		@Override
		protected void doLoad() {
			// nothing to do
		}

		@Override
		protected void doLoadDefault() {
			// nothing to do
		}

		@Override
		protected void doStore() {
			// nothing to do
		}

		/**
		 * The anonymous instance in createFieldEditors overrides this to return 1.
		 */
		public int getNumberOfControls() {
			return 0;
		}

	}

	/**
	 * Opens this preference page in its own preference dialog.
	 */
	public static void openPage() {
		// The manager holds only this page's node, so the dialog shows this page alone, with no
		// tree of other pages.
		final ContrastConnectionPreferencePage page = new ContrastConnectionPreferencePage();
		final IPreferenceNode targetNode = new PreferenceNode(page.getPageId(), page);
		PreferenceManager manager = new PreferenceManager();
		manager.addToRoot(targetNode);
		// init is called by hand before the dialog is created, so the page has its store and
		// defaults when its fields load.
		page.init(ContrastPlugin.getDefault().getWorkbench());
		page.setTitle("Contrast Settings");

		// Display.getCurrent() is null off the UI thread, so openPage must be called on the UI
		// thread.
		final PreferenceDialog dialog = new PreferenceDialog(Display.getCurrent().getActiveShell(), manager);

		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			@Override
			public void run() {
				dialog.create();
				// PreferenceNode takes its label from the page title set above, so the dialog
				// message repeats that title.
				dialog.setMessage(targetNode.getLabelText());
				dialog.open();
			}
		});
	}

	/**
	 * The class name gives a stable id for the node built in openPage.
	 */
	protected String getPageId() {
		return ContrastConnectionPreferencePage.class.getName();
	}

	@Override
	public void init(IWorkbench workbench) {
		// Uses the plugin's shared store. The API_URL default is what Restore Defaults and a fresh
		// store show, and CON_VALID reads false until a test succeeds.
		IPreferenceStore store = ContrastPlugin.getDefault().getPreferenceStore();
		setPreferenceStore(store);
		store.setDefault(API_URL, DEFAULT_URL);
		getPreferenceStore().setDefault(CON_VALID, false);
	}

}
