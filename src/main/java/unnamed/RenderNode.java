/*
 * Empty abstract base shared by Glyph and Animator as one type.
 */
package unnamed;

public abstract class RenderNode {
}
