package contrast.ide.eclipse.view;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Stacks pages by name and shows one at a time. A page's control is made when the page is first
 * shown; the first page added is shown at once.
 */
public class NamedStackedPane extends Composite {

	public interface StackedPage {
		Control getControl(Composite parent);

		String getKey();
	}

	private final StackLayout layout = new StackLayout();
	private final Map<String, StackedPage> pages = new HashMap<>();

	public NamedStackedPane(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(layout);
	}

	public void add(String name, StackedPage page) {
		pages.put(name, page);
		if (pages.size() == 1) {
			showPane(name);
		}
	}

	public void showPane(String name) {
		layout.topControl = pages.get(name).getControl(this);
		layout(true, true);
	}
}
