<!DOCTYPE html><html><head><title>Advanced Tips</title></head><body>
<h2>Advanced Tips</h2>
<p>Use two fingers to zoom and move the picture, or switch on the zoom buttons and direction arrows in the settings.</p><p>The fixed size brush paints a square of the chosen size; long press its button to change the size. Undo brings back the last change.</p>
</body></html>
