package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the WindowBuilder resource helper, which no Maven repository serves. Only the font
 * lookup that the program calls is here: one font per name, height and style, created on first use
 * and kept for the program's life.
 */
public class SWTResourceManager {

	private static Map<String, Font> _fonts = new HashMap<String, Font>();

	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = _fonts.get(key);
		if (font == null) {
			font = new Font(Display.getCurrent(), new FontData(name, height, style));
			_fonts.put(key, font);
		}
		return font;
	}
}
