<!DOCTYPE html><html><head><title>Managing Paintings</title></head><body>
<h2>Managing Paintings</h2>
<p>Tap a painting to show its toolbar: edit it, copy it and edit the copy, see the paint codes of its surfaces, share or export it, or delete it.</p><p>Long press a room to rename or delete it. Tap the painting title to rename it.</p>
</body></html>
