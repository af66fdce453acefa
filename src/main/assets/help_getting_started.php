<!DOCTYPE html><html><head><title>Getting Started</title></head><body>
<h2>Getting Started</h2>
<p>Take a photo of a room with the camera button, or import one from the gallery or the web. Give the room a name, and it appears in the room list.</p><p>Pick a room and tap New painting to open the paint studio.</p>
</body></html>
