/*
 * Perspective factory that hides the editor area and marks the layout fixed so its parts stay in
 * place; no views are added here.
 */
package miriro.rcp.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class GatheringPerspective implements IPerspectiveFactory {

	public static final String ID = "miriro.rcp.perspectives.GatheringPerspective";

	public GatheringPerspective() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.setFixed(true);
	}

}
