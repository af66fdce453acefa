package weldaza.housepainter.paintstudio;

import android.graphics.Rect;

import weldaza.housepainter.layers.Layer;

/**
 * The brush and the eraser. A finger down dabs at the touch point, a move dabs along the line
 * from the last dab so fast strokes leave no gaps, and finger up renders the whole image with the
 * layer's new colour statistics, as the flood fill does when it ends.
 */
public class Tool {

	PaintStudio parent;
	boolean strokeActive = false;
	float lastX, lastY;

	public void setParent(PaintStudio p) {
		parent = p;
	}

	private boolean canDab(float x, float y) {
		return parent != null && parent.IMAGE_LOADED && parent.areaSelector != null
				&& parent.getSelectedLayer() != null && parent.withinRangeOfPicture(x, y);
	}

	/** Selects around (x,y) and adds the area to the selected layer, or takes it away erasing. */
	private void dab(float x, float y) {
		if (!canDab(x, y))
			return;
		Layer layer = parent.getSelectedLayer();
		AreaSelector as = parent.areaSelector;
		as.select((int) x, (int) y, parent.gui.getDumbBrush(), parent.gui.getEraseMode());
		if (parent.gui.getEraseMode())
			as.removeLastSelectedAreaFromLayer(layer);
		else
			as.addLastSelectedAreaToLayer(layer);
		Rect r = as.getDimensionsOfLastSelect();
		// The select rect is inclusive; an inverted one means nothing was selected.
		if (r.left <= r.right && r.top <= r.bottom)
			parent.displayBuilder.encueRectIntoDirtyRects(new Rect(r.left, r.top, r.right + 1, r.bottom + 1));
	}

	private void render() {
		boolean erase = parent.gui.getEraseMode();
		parent.postToolRender(erase, erase ? -1 : parent.selectedIndex);
	}

	public void initialFinger() {
		if (strokeActive)
			fingerUp();
		if (!canDab(parent.GX, parent.GY))
			return;
		parent.saveUndoState(false);
		parent.toolCount++;
		parent.UNSAVED_CHANGES = true;
		strokeActive = true;
		lastX = parent.GX;
		lastY = parent.GY;
		dab(lastX, lastY);
		render();
	}

	public void concurrentFinger() {
		if (!strokeActive || parent == null)
			return;
		float step = parent.gui.getDumbBrush() ? Math.max(1, parent.gui.brushSizePicker.realBrushSize() / 2) : 30;
		float dx = parent.GX - lastX, dy = parent.GY - lastY;
		int steps = (int) (Math.sqrt(dx * dx + dy * dy) / step);
		for (int i = 1; i <= steps; i++)
			dab(lastX + dx * i / steps, lastY + dy * i / steps);
		if (steps > 0) {
			lastX = parent.GX;
			lastY = parent.GY;
		}
		parent.displayBuilder.midToolGenerateStats(false);
		render();
	}

	public void fingerUp() {
		if (!strokeActive || parent == null)
			return;
		strokeActive = false;
		parent.postToolRender(true, -1);
		parent.postFullScreenColourChange();
	}

	public void die() {
		parent = null;
		strokeActive = false;
	}
}
