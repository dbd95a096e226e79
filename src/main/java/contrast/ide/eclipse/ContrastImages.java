package contrast.ide.eclipse;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public class ContrastImages {

	public static final ImageDescriptor DESC_CS_ICON = ImageDescriptor.createFromFile(ContrastImages.class,
			"/icons/contrast.png");

	/**
	 * The image is made once a display and freed with it.
	 */
	public static Image getImage(ImageDescriptor descriptor) {
		return JFaceResources.getResources().createImage(descriptor);
	}
}
