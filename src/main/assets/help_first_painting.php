<!DOCTYPE html><html><head><title>First Painting</title></head><body>
<h2>First Painting</h2>
<p>In the studio, choose the wand and tap a wall: the wall fills as one surface. Use the brush to add to a surface and the eraser to take away from it.</p><p>Tap the colour bucket to pick a colour from a paint chart, by code, by RGB or HSL, with the dropper, or from another room. Save from the menu.</p>
</body></html>
