package com.evernote.skitchkit.views.rendering;

import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

/**
 * Instances in the shadow model tree who can be called by
 * {@link SkitchCurrentDrawingVisitor} to draw themselves or their contents.
 *
 */
public interface Renderable extends Traversable {
	/**
	 * Each node hands itself to the visitor, which picks the draw routine for its concrete type.
	 */
	public void acceptVisitor(SkitchCurrentDrawingVisitor visitor);
}
