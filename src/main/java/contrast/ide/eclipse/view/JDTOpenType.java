/*
 * Looks up a fully qualified class name in each Java project of the workspace, opens the first
 * match in its editor and, when a line is given, selects and reveals that whole line. Any failure,
 * such as a line past the end of the file, is logged instead of thrown.
 */
package contrast.ide.eclipse.view;

import contrast.ide.eclipse.ContrastLog;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Opens a class of the workspace's Java projects in the Java editor.
 */
public class JDTOpenType {

	/**
	 * @param line the line to show, counted from 1; 0 for none
	 */
	public void startSourceSearch(String className, int line) {
		try {
			for (IJavaProject project : JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProjects()) {
				IType type = project.findType(className);
				if (type == null) {
					continue;
				}
				IEditorPart editor = JavaUI.openInEditor(type);
				if (line > 0 && editor instanceof ITextEditor) {
					ITextEditor textEditor = (ITextEditor) editor;
					IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
					IRegion region = document.getLineInformation(line - 1);
					textEditor.selectAndReveal(region.getOffset(), region.getLength());
				}
				// Stops at the first project that knows the type; if none does, nothing opens and
				// nothing is logged.
				return;
			}
		} catch (Exception e) {
			ContrastLog.log(e);
		}
	}
}
