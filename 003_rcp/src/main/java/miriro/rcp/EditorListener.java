/*
 * Receives the editor state as the CLEAR or DIRTY string.
 */
package miriro.rcp;

public interface EditorListener {
    public static final String CLEAR = "CLEAR";
    public static final String DIRTY = "DIRTY";

    public void editorChange(String property);

}
