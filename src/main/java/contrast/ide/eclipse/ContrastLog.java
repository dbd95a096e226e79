package contrast.ide.eclipse;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the plug-in's log, which the workbench keeps in the workspace's .metadata/.log.
 */
public class ContrastLog {

	public static void log(Throwable e) {
		ContrastPlugin.getDefault().getLog()
				.log(new Status(IStatus.ERROR, ContrastPlugin.PLUGIN_ID, e.getMessage(), e));
	}
}
