package contrast.ide.eclipse.pref;

import contrast.ide.eclipse.ContrastImages;
import contrast.ide.eclipse.ContrastLog;

import java.net.URL;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Responsible for creating the info preference page and its contents. It
 * shows an icon, a short info text and a link to the website.
 *
 */
public class InfoPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	public void init(IWorkbench workbench) {
		// This must be called before the page's controls are created; init runs before
		// createContents.
		noDefaultAndApplyButton();

	}

	/**
	 * Creates the contents.
	 */
	protected Control createContents(Composite parent) {
		Composite base = new Composite(parent, SWT.NONE);
		base.setLayout(new GridLayout());
		base.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite summary = new Composite(base, SWT.NONE);
		// Two columns, filled row by row: icon then text, then a blank cell then the link.
		summary.setLayout(new GridLayout(2, false));
		summary.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label icon = new Label(summary, SWT.NONE);
		icon.setAlignment(SWT.RIGHT);
		// Widgets take grid cells in the order they are created, so the text label is created here
		// to sit beside the icon, even though its text is set only at the end.
		Label lblInfo = new Label(summary, SWT.NONE);
		icon.setImage(ContrastImages.getImage(ContrastImages.DESC_CS_ICON));

		// The blank cell pushes the link into the second column, under the text.
		new Label(summary, SWT.NONE);

		Link link = new Link(summary, SWT.NONE);
		link.setText("<A>www.vendor.example</A>");
		link.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					// A bad URL or a browser that cannot be opened throws. The exception is only
					// logged, and the user sees no message.
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
							.openURL(new URL("https://www.vendor.example/"));
				} catch (Exception e) {
					ContrastLog.log(e);
				}
			}

		});

		lblInfo.setText("Example Vendor \nCopyright (c) 2017");

		// The base composite becomes the page's control.
		return base;
	}

}
