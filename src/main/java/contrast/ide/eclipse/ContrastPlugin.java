package contrast.ide.eclipse;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle activator. The preference store and the workbench come from AbstractUIPlugin.
 */
public class ContrastPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "contrast.ide.eclipse";

	private static ContrastPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ContrastPlugin getDefault() {
		return plugin;
	}

	/**
	 * The UI thread's display, also from a thread that has none of its own.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
