/*
 * Builds a page layout with the editor area hidden and the layout fixed against moving or zooming
 * parts; it places no views.
 */
package miriro.rcp.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class RatingPerspective implements IPerspectiveFactory {

	public static final String ID = "miriro.rcp.perspectives.RatingPerspective";

	public RatingPerspective() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
	}

}
